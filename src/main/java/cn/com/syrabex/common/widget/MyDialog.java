package cn.com.syrabex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog on a given layout: each view of the given ids reports its click to the listener and
 * closes the dialog.
 */
public class MyDialog extends Dialog implements View.OnClickListener {
    private final int[] ids;
    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog dialog, View view);
    }

    public MyDialog(Context context, int layoutResId, int[] ids) {
        super(context);
        this.ids = ids;
        setContentView(layoutResId);
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the text in the view of ids[index]. */
    public void setMessage(String text, int index) {
        ((TextView) findViewById(ids[index])).setText(text);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
