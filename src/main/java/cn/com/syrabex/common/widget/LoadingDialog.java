/*
 * Builds the dialog's view in code as a padded horizontal row of spinner and text. Setters change
 * the text, its color, and whether back or an outside touch dismisses the dialog.
 */
package cn.com.syrabex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message. */
public class LoadingDialog extends Dialog {
    private final TextView message;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // Converts 16 dp to pixels, so at density 2.0 this gives 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        // Left padding only, to set the text apart from the spinner beside it.
        message.setPadding(pad, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * One flag controls both back-key cancelling and outside-touch cancelling.
     */
    public void setCanceled(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setMessageColor(int color) {
        message.setTextColor(color);
    }
}
