/*
 * Lets the user edit a product description as rich text and hands the result back to the calling
 * screen. onCreate reads a Base_Products from the "bean" extra and keeps its description.
 * trackEvent then binds the views and renders that HTML through setRichContent, which swaps image
 * placeholders for real pictures. Picked images travel through messages: 5 on the main thread is
 * re-posted to the worker as 11, where the presenter uploads them. A main-thread 12 then inserts
 * the resulting files, and 10 reports failure. The right title button converts the editor back to
 * HTML and returns it both as "msg" and inside the product.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.mvp.presenter.ImageUploadPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.richedittext.RichEditText;
import cyrobex.com.project.mvp.view.widget.richedittext.config.HtmlConverter;
import cyrobex.com.project.mvp.view.widget.richedittext.span.StringSpan;
import cyrobex.com.project.utils.DialogUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class ProductDesActivity extends TitleActivity {
    private View contentLayout;
    private View controlLayout;
    private ImageUploadPresenter picker;
    private String description;
    private RichEditText richEditText;
    private TextView boldButton;
    private ImageView hideKeyboardView;
    /**
     * Parsed as a long and then cast, because the value is above Integer.MAX_VALUE and
     * Integer.parseInt would throw. The cast keeps the same 32 bits as an opaque ARGB color.
     */
    private int textColor = (int) Long.parseLong("FF333333", 16);
    private ImageView colorView;
    private ImageView picView;
    private Dialog colorDialog;
    private Base_Products product;

    /**
     * Keeps the button's selected state and the editor's bold mode in step; onClick toggles from
     * the button state, so the two must never be set separately.
     */
    private void setBoldSelected(boolean selected) {
        boldButton.setSelected(selected);
        richEditText.setBold(selected);
    }

    /**
     * Remembers the chosen color in the field and applies it to the editor at once.
     */
    private void setTextColor(int textColor) {
        this.textColor = textColor;
        richEditText.setFontColor(textColor);
    }


    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            // A new Message is obtained instead of re-sending msg, because Android recycles a
            // message after dispatch and refuses to send one that is still in use. Only obj is
            // carried over, as what 11 for the worker.
            case 5:
                showLoading();
                Message message = Message.obtain();
                message.obj = msg.obj;
                message.what = 11;
                postToWorker(message);
                break;
            case 10:
                hideLoading();
                showToast("处理图片失败");
                break;
            case 12:
                hideLoading();
                // Unchecked cast: whoever posts what 12 must put a List<File> in obj.
                insertImages((List<File>) msg.obj);
                break;
        }
    }

    /**
     * Called from onCreate after description is set, so the saved text is available when the views
     * are bound.
     */
    @Override
    public void trackEvent(Object data, String... args) {
        super.trackEvent(data, args);
        initTitleBar14();
        contentLayout = findViewById(R.id.content_layout);
        controlLayout = findViewById(R.id.control_layout);

        boldButton = (TextView) findViewById(R.id.bold_iv);
        richEditText = (RichEditText) findViewById(R.id.rich_et);
        hideKeyboardView = (ImageView) findViewById(R.id.hide_keyboard_iv);
        colorView = (ImageView) findViewById(R.id.color_iv);
        picView = (ImageView) findViewById(R.id.pic_iv);

        addKeyboardListener();

        if (!TextUtils.isEmpty(description)) {
            setRichContent(description);
            // Places the caret after the last character of the plain text, so typing continues at
            // the end.
            richEditText.setSelection(richEditText.getText().toString().length());
        }

        boldButton.setOnClickListener(this);
        hideKeyboardView.setOnClickListener(this);
        colorView.setOnClickListener(this);
        picView.setOnClickListener(this);

        // Starts with bold off so the button and the editor agree from the first keystroke.
        setBoldSelected(false);
    }


    /**
     * Renders the HTML and then replaces each image placeholder span. Text starting with "http"
     * (which also covers https) is downloaded by one AsyncTask per span. The tasks share a
     * single-thread executor, so the downloads run one after another. A span whose download yields
     * no bitmap keeps its placeholder. Any other text is treated as a local path and replaced
     * synchronously.
     */
    protected void setRichContent(final String html) {
        richEditText.setRichText(html);
        StringSpan[] imageSpans = richEditText.getFakeImageSpans();
        if (imageSpans != null && imageSpans.length != 0) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            for (final StringSpan span : imageSpans) {
                final String text = span.getText();
                if (text.startsWith("http")) {
                    new AsyncTask<String, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(String... bitmapUrls) {
                            return decodeImage(bitmapUrls);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            showImage(result);
                        }

                        // Ignores its arguments and opens the captured span text. It returns null
                        // for a malformed URL, an I/O failure, or a stream BitmapFactory cannot
                        // decode.
                        protected Bitmap decodeImage(String... params) {
                            try {
                                return BitmapFactory.decodeStream(new URL(text).openStream());
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        protected void showImage(Bitmap bitmap) {
                            if (null != bitmap) {
                                richEditText.replaceSpanWithBitmap(span, bitmap, text);
                            }
                        }

                    }.executeOnExecutor(executorService, text);
                } else {
                    richEditText.replaceSpanWithLocalImage(span, text);
                }
            }
        }
    }

    /**
     * Inserts the files in list order using their absolute paths; an empty list changes nothing.
     */
    protected void insertImages(List<File> images) {
        for (File file : images) {
            richEditText.insertImage(file.getAbsolutePath());
        }
    }


    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 11:
                // Runs on the worker thread, so the upload does not block the UI; obj is the list
                // re-posted by main-thread message 5.
                picker.uploadImages((List) msg.obj, 500, 500);
                break;
        }
    }

    /**
     * Pushes the control bar up by the keyboard height so it stays visible above the keyboard.
     * requestLayout is needed because editing the LayoutParams object in place does not trigger a
     * new layout. This cast requires the bar's parent to be a RelativeLayout.
     */
    @Override
    public void onKeyboardHeightChanged(int height) {
        ((RelativeLayout.LayoutParams) controlLayout.getLayoutParams()).setMargins(0, 0, 0, height);
        controlLayout.requestLayout();
    }


    public void initTitleBar14() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setRightText("完成");
        setMessageText("商品图文描述");
        setTitleBackground(R.color.color_red);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the picker, which must recognise its own request codes.
        picker.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.commomtitle_right_tv:
                Intent intent = new Intent();
                // The description is rebuilt from the editor's current content, so what is
                // returned always reflects the latest edits, not the text loaded at start.
                description = HtmlConverter.convert(Html.toHtml(richEditText.getText()));

                intent.putExtra("msg", description);
                if (product != null) {
                    product.setDescription(description);
                }
                LogUtils.log("TAG22", Html.toHtml(richEditText.getText()) + "==" + description);
                // When no product came in, "bean" is put as null and only "msg" carries the text.
                intent.putExtra("bean", product);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bold_iv:
                setBoldSelected(!boldButton.isSelected());
                break;
            case R.id.color_iv:
                // colorDialog is assigned before the user can pick a color, so the listener's
                // dismiss call finds it set. The keyboard is hidden while the dialog is shown and
                // brought back, with the editor refocused, after a pick.
                colorDialog = DialogUtils.showColorDialog(this, new DialogUtils.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        setTextColor(color);
                        richEditText.setFocusable(true);
                        richEditText.requestFocus();
                        colorDialog.dismiss();
                        KeyboardUtils.showKeyboard(richEditText, ProductDesActivity.this);
                    }
                }, null);
                DialogUtils.showDialog(colorDialog, ProductDesActivity.this);
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.pic_iv:
                picker.openPicker(this, 9);
                break;
            case R.id.hide_keyboard_iv:
                KeyboardUtils.hideKeyboard(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rich_edit_layout);

        // The picker is created before trackEvent and is later used by onActivityResult and the
        // worker message 11.
        picker = new ImageUploadPresenter(this, null);
        picker.init(getIntent());

        Intent intent = getIntent();
        // If there is no intent, description stays null; trackEvent's isEmpty check treats that
        // the same as an empty string.
        if (intent != null) {
            product = (Base_Products) intent.getSerializableExtra("bean");
            if (product == null) {
                description = "";
            } else {
                description = product.getDescription();
            }
        }
        trackEvent(null);
    }

    @Override
    protected void onDestroy() {
        // Null check covers the case where onCreate failed before the picker was built.
        if (picker != null) {
            picker.release();
        }
        super.onDestroy();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        ((RelativeLayout.LayoutParams) controlLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        controlLayout.requestLayout();
    }
}
