/*
 * An EditText that rejects insertions containing characters outside the allowed set. When at least
 * two characters are added at once and any of them fails isValidChar, it shows a toast, puts back
 * the text from before the change and moves the cursor to the end. The isRestoring flag makes the
 * watcher skip the change that its own setText causes.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

public class ContainsEmojiEditText extends EditText {
    /**
     * cursorPosition and lastText are snapshots taken before each user change; they locate the
     * insertion and supply the text to restore.
     */
    private int cursorPosition;
    private String lastText;
    private boolean isRestoring;
    private Context context;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWatcher();
    }

    private void initWatcher() {
        cursorPosition = getSelectionEnd();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isRestoring) {
                    cursorPosition = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isRestoring) {
                    // Only pure insertions are checked; replacements, deletions and
                    // single-character inserts pass unchecked.
                    if (before == 0) {
                        // 新增字符
                        if (count >= 2) {//表情符号的字符长度最小为2
                            // The inserted run is read from the pre-change cursor: text ab with
                            // cursor 2 and two new chars gives subSequence(2, 4).
                            CharSequence input = s.subSequence(cursorPosition, cursorPosition + count);
                            if (containsEmoji(input.toString())) {
                                // The flag is set before setText because setText runs this watcher
                                // again at once; that nested pass skips the snapshot and clears
                                // the flag.
                                isRestoring = true;
                                Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                                setText(lastText);
                                CharSequence text = getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    // The cursor goes to the end of the restored text, not back to
                                    // where it was.
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    }
                } else {
                    isRestoring = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检测是否有emoji字符
     *
     * @return 含有emoji字符时返回true
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // Each char is tested on its own, so either half of a surrogate pair, 0xD800 to
            // 0xDFFF, falls outside every range and is reported.
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是非Emoji的合法字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isValidChar(char codePoint) {
        // Besides surrogates, this also rejects 0xFFFE, 0xFFFF and the control characters below
        // 0x20 other than NUL, tab, LF and CR.
        return (codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10ffff));
    }
}
