package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;

import com.bravavan.machine_master.R;

/**
 * Dialog with the MyDialog style and dialog_layout, for use through showDialog.
 */
public class MyDialog extends Dialog {

	private Context context = null;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Each call builds a new dialog. The dialog is not
	 * shown here, so the caller must call show(). Touching outside never cancels it.
	 */
	public static MyDialog showDialog(Context context) {
		MyDialog customProgressDialog = new MyDialog(context, R.style.MyDialog);
		customProgressDialog.setContentView(R.layout.dialog_layout);
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}

}
