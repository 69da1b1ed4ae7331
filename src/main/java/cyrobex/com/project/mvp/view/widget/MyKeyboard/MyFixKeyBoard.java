/*
 * Provides a fixed on-screen digit pad that types into whichever EditText has focus in the host
 * Activity. The constructors inflate the key layout, and initViews binds the buttons and starts a
 * background thread that re-reads the window's focused view into focusedInput every 500 ms.
 * onClick then appends or removes a character on that remembered field, so a tap acts on the field
 * that held focus at the last poll. The line-switch and done buttons are wired by callers through
 * the two setters. The context must be an Activity, because the handler and the poller both cast
 * it.
 */
package cyrobex.com.project.mvp.view.widget.MyKeyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 自定义数字键盘，按键内容写入当前焦点的输入框
 */
public class MyFixKeyBoard extends LinearLayout implements View.OnClickListener {
    /**
     * Written by the polling thread and read by onClick. It keeps its previous value when the
     * focused view is not an EditText, and it becomes null when nothing has focus, so every key
     * press checks it first.
     */
    private EditText focusedInput;//当前焦点的输入框
    private Button oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton, zeroButton;
    private ImageView backImageView;
    private Button changeLineButton;//键盘切换换行按钮
    private TextView doneTextView;//键盘完成按钮
    //消息1：把当前焦点的输入框交给工具类处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    KeyboardUtils.hideKeyboard((Activity) MyFixKeyBoard.this.getContext(), MyFixKeyBoard.this.focusedInput);
                    break;
                default:
                    break;
            }
        }
    };
    public MyFixKeyBoard(Context context) {
        this(context,null);
    }
    public MyFixKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    /**
     * Both shorter constructors lead here, so each instance inflates the layout into itself and
     * binds its buttons exactly once.
     */
    public MyFixKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.keyboard_layout, this);//获取键盘view
        initViews();
    }

    /**
     * Must run after inflation, because every lookup expects the ids from keyboard_layout. The
     * line-switch button also gets this listener, but onClick has no case for it, so it does
     * nothing until setChangeLineListener replaces it. The done view gets no listener here.
     */
    public void initViews() {
        oneButton= (Button) findViewById(R.id.one_btn);
        twoButton= (Button) findViewById(R.id.two_btn);
        threeButton= (Button) findViewById(R.id.three_btn);
        fourButton= (Button) findViewById(R.id.four_btn);
        fiveButton= (Button) findViewById(R.id.five_btn);
        sixButton= (Button) findViewById(R.id.six_btn);
        sevenButton= (Button) findViewById(R.id.seven_btn);
        eightButton= (Button) findViewById(R.id.eight_btn);
        nineButton= (Button) findViewById(R.id.nine_btn);
        zeroButton= (Button) findViewById(R.id.zero_btn);
        backImageView= (ImageView) findViewById(R.id.back_iv);
        changeLineButton= (Button) findViewById(R.id.change_line_btn);
        doneTextView= (TextView) findViewById(R.id.done_tv);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        changeLineButton.setOnClickListener(this);

        //每500毫秒轮询一次当前焦点的输入框
        new Thread(){
            @Override
            public void run() {
                super.run();
                // polls while its screen is open (a poller left running keeps the closed screen alive)
                while (!((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()){
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try{
                        // A focused view that is not an EditText makes the cast throw, and the
                        // catch skips the assignment, so the previous field is kept.
                        focusedInput = (EditText) ((Activity) getContext()).getWindow().getDecorView().findFocus();
                    }catch (Exception e){
                        continue;
                    }
                }
            }
        }.start();
    }
    @Override
    public void onClick(View view) {
        // Each digit branch rewrites the whole text with the digit added at the end, whatever the
        // cursor position. For example, "12" becomes "123" after the 3 key.
        String s;
        switch (view.getId()) {
            case R.id.one_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "1");
                break;
            case R.id.two_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "2");
                break;
            case R.id.three_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "3");
                break;
            case R.id.four_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "4");
                break;
            case R.id.five_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "5");
                break;
            case R.id.six_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "6");
                break;
            case R.id.seven_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "7");
                break;
            case R.id.eight_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "8");
                break;
            case R.id.nine_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "9");
                break;
            case R.id.back_iv:
                if (focusedInput == null) {return;}
                s = focusedInput.getText().toString();
                // Backspace drops only the final character, so "123" becomes "12". An empty field
                // is left untouched, which avoids calling substring with an end of -1.
                if (!TextUtils.isEmpty(s))
                focusedInput.setText(s.substring(0, s.length() - 1));
                break;
            case R.id.zero_btn:
                if (focusedInput == null) {return;}
                focusedInput.setText(focusedInput.getText().toString() + "0");
                break;
            default:
                break;
        }
    }

    //换行按钮的点击事件由外部设置
    public void setChangeLineListener(OnClickListener changeLineListener) {
        // A null listener is ignored, so the previously set listener stays in place.
        if (changeLineListener != null) {
            changeLineButton.setOnClickListener(changeLineListener);
        }
    }
    //完成按钮的点击事件由外部设置
    public void setDoneListener(OnClickListener doneListener) {
        // Until this is called with a non-null listener, the done view has no click handler at
        // all.
        if (doneListener != null) {
            doneTextView.setOnClickListener(doneListener);
        }
    }

}
