/*
 * A dialog that shows a title and a message with cancel and confirm buttons, each calling its own
 * optional listener before the dialog closes. The title and message are only copied into the
 * layout in onCreate, so they must be set before the dialog is first shown.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.machine_master.R;

// 提示框: title, message, cancel and confirm
public class ShowTipDialog extends Dialog implements View.OnClickListener
{
    private CharSequence title;
    private String message;

    private OnCancelListener onCancelListener;
    private OnConfirmListener onConfirmListener;

    public interface OnCancelListener
    {
        void onCancel();
    }

    public interface OnConfirmListener
    {
        void onConfirm();
    }

    public ShowTipDialog(Context context)
    {
        super(context, R.style.ShareDialog);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Only stores the text for this dialog's own title view; the framework window title is not
        // set.
        this.title = title;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener)
    {
        this.onCancelListener = onCancelListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener)
    {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_tip_title, tv_tip_message, btn_tip_cancel and
        // btn_tip_confirm, which are looked up below.
        setContentView(R.layout.view_tip_dialog);
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.tv_tip_title)).setText(title);
        ((TextView) findViewById(R.id.tv_tip_message)).setText(message);
        findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
        findViewById(R.id.btn_tip_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_tip_cancel:
            if (onCancelListener != null)
            {
                onCancelListener.onCancel();
            }
            break;
        case R.id.btn_tip_confirm:
            if (onConfirmListener != null)
            {
                onConfirmListener.onConfirm();
            }
            break;
        }
        // The listener runs first and the dialog closes after it, whichever button was pressed and
        // even if no listener was set.
        dismiss();
    }
}
