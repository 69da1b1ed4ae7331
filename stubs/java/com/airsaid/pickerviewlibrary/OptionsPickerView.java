// Stands in for Airsaid PickerView (com.airsaid.pickerviewlibrary), written from the app's callers: a dialog at
// the bottom of the screen with a head bar (cancel, title, submit) and up to three linked wheels; submit reports
// the chosen indices to the OnOptionsSelectListener.
package com.airsaid.pickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView<T> {

    private final Dialog dialog;
    private final LinearLayout headLayout;
    private final TextView cancelView, titleView, submitView;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private boolean cyclic;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        headLayout = new LinearLayout(context);
        cancelView = headText(context, "取消");
        titleView = headText(context, "");
        submitView = headText(context, "确定");
        headLayout.addView(cancelView);
        headLayout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        headLayout.addView(submitView);
        titleView.setGravity(Gravity.CENTER);

        LinearLayout wheelLayout = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // the wheels below show the children of the new choice
                    if (level == 0) {
                        fillChildren(newVal, 0, 0);
                    } else if (level == 1) {
                        fill(wheels[2], at(at(options3, wheels[0].getValue()), newVal), 0);
                    }
                }
            });
            wheelLayout.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(headLayout);
        root.addView(wheelLayout);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null && options1 != null && !options1.isEmpty()) {
                    listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
                }
            }
        });
    }

    private static TextView headText(Context context, String text) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fillChildren(fill(wheels[0], options1, option1), option2, option3);
    }

    private void fillChildren(int option1, int option2, int option3) {
        option2 = fill(wheels[1], at(options2, option1), option2);
        fill(wheels[2], at(at(options3, option1), option2), option3);
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() ? lists.get(index) : null;
    }

    /**
     * Shows items on the wheel (hidden when there are none) and selects one; returns the selected index.
     */
    private int fill(NumberPicker wheel, List<T> items, int selected) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setValue(Math.min(Math.max(selected, 0), labels.length - 1));
        return wheel.getValue();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setCancelTextSize(float size) {
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSubmitText(String text) {
        submitView.setText(text);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    public void setSubmitTextSize(float size) {
        submitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setHeadBackgroundColor(int color) {
        headLayout.setBackgroundColor(color);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }
}
