/*
 * Displays the store's QR code and sends it to a printer through PrinterPresenter. onCreate
 * creates the presenter with this activity as its view and ToggleView and initialises it with the
 * intent. This class never calls trackEvent itself; when it runs, it binds the views, renders the
 * QR for action[0] into an image file and shows the store name from action[1]. The presenter can
 * enable or disable printing through setEnabled.
 */
package cyrobex.com.project.mvp.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.presenter.PrinterPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.ToggleView;
import cyrobex.com.project.utils.ScreenUtils;

public class PrintQRCodeActivity extends TitleActivity implements ToggleView {

    private PrinterPresenter presenter;
    private Button printButton;
    private ImageView qrImageView;
    private TextView storeNameTv;

    @Override
    public void trackEvent(Object data, String... action) {
        super.trackEvent(data, action);
        initTitleBar11();
        qrImageView = (ImageView) findViewById(R.id.qrcode_iv);
        printButton = (Button) findViewById(R.id.print_btn);
        storeNameTv = (TextView) findViewById(R.id.store_name_tv);
        // action must hold at least two values, the encoded text and the store name, or indexing
        // throws.
        String orderNo = action[0];
        storeNameTv.setText("云商店名称："+action[1]);

        String path = presenter.getImagePath();
        // The QR is rendered at 193 dp square into the presenter's image path. The image view is
        // only filled when saveBitmap reports success, and it then decodes that same file.
        if (presenter.saveBitmap(orderNo, ScreenUtils.dpToPx(this, 193), ScreenUtils.dpToPx(this, 193), null, path)) {
            qrImageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        printButton.setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enable) {
        // printButton is only bound inside trackEvent, so a call that comes before it would find
        // the field null.
        printButton.setEnabled(enable);
    }


    public void initTitleBar11() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setMessageText("店铺二维码");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.print_btn:
                // Printing uses the presenter's URL with a size argument of 400, not the orderNo
                // used for the on-screen image.
                presenter.printBarcode(presenter.getUrl(), 400);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_qrcode_layout);
        presenter = new PrinterPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
