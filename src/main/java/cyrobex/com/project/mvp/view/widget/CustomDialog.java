/*
 * Builds dialogs from dialog_normal_layout with a title, optional positive and negative buttons,
 * and either a text message or a caller-supplied content view. The Builder only stores values;
 * nothing is inflated until create, so the setters may be called in any order. Each create call
 * produces a fresh CustomDialog with the Dialog style.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder fields stay null unless set. create treats a null button text as "hide the button"
     * and a null message as "use the content view if one is set".
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View contentView;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * OnClickListener here is DialogInterface.OnClickListener, inherited through Dialog. It is
         * called with the built dialog and BUTTON_POSITIVE, so it can dismiss the dialog itself.
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each button follows the same rule. A null text hides it. Text with a null listener shows
         * a button that does nothing when tapped, since no click handler is set and the dialog is
         * not dismissed automatically.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The final local lets the anonymous click handlers pass this same dialog on to the
            // listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView)layout.findViewById(R.id.title)).setText(title);
            //刷新Positive
            if(positiveText != null){
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if(positiveListener != null){
                    ((Button)layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }else{
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            //刷新Negative
            if(negativeText != null){
                ((Button)layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if(negativeListener != null){
                    ((Button)layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }else{
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // A non-null message wins, and contentView is then ignored even if set. Otherwise the
            // content container's default children are removed and contentView fills it.
            if(message != null){
                ((TextView)layout.findViewById(R.id.message)).setText(message);
            }else if(contentView != null){
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            // Makes the inflated layout the dialog's whole content.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setTitle(String string) {
            this.title = string;
            return this;
        }

        /**
         * Same contract as setPositiveButton, reported as BUTTON_NEGATIVE.
         */
        public Builder setNegativeButton(
                String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }
    }
}
