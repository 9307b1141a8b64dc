/*
 * Asks for confirmation under a title supplied by the caller and calls the listener only when
 * btn_tip_pay is pressed. Both buttons then close the dialog. Tapping outside cancels it without
 * calling the listener.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.machine_master.R;

// 退出提示
public class ShowLogoutDialog
    extends Dialog
    implements
        View.OnClickListener
{
    private Context          context;
    private String           title;
    private TextView         tvTitle;

    private OnSkusClickListener onSkusClickListener;

    public void setOnSkusClickListener(OnSkusClickListener onSkusClickListener)
    {
        this.onSkusClickListener = onSkusClickListener;
    }

    public interface OnSkusClickListener
    {
        /**
         * Takes no arguments because the callback only signals that the user confirmed.
         */
        public abstract void onClick();
    }

    public ShowLogoutDialog(Context context, String title)
    {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_logout_dialog);
        findViewsInit();
    }

    private void findViewsInit()
    {
        setCanceledOnTouchOutside(true);

        findViewById(R.id.btn_tip_back).setOnClickListener(this);
        findViewById(R.id.btn_tip_pay).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_logout_title);

        tvTitle.setText(title);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The back button does nothing here and falls through to the dismiss below.
        case R.id.btn_tip_back:
        	break;
        case R.id.btn_tip_pay:// 退出
            if (onSkusClickListener != null)
            {
                onSkusClickListener.onClick();
            }
            break;
        }
        // Dismissal comes after the listener returns, so the listener runs while the dialog is
        // still showing.
        dismiss();
    }

}
