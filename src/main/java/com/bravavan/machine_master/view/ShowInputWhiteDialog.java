/*
 * Edits the text of a given TextView and saves it as one user-profile field. findViewsInit fills
 * the input from the TextView with the cursor at the end. On submit, the new text is written back
 * to the TextView and passed with key to MineDataActivity.updateUserInfo. Either button closes the
 * dialog.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.mine.MineDataActivity;

// 文本输入框对话框
public class ShowInputWhiteDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private EditText etInput;
	private String title;
	private String key;

	private TextView textView;

	public ShowInputWhiteDialog(Context context, String title, String key, TextView textView)
	{
		super(context, R.style.ShareDialog);
		this.context = context;
		this.title = title;
		this.key = key;
		this.textView = textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_input_dialog_white);
		findViewsInit();
	}

	private void findViewsInit()
	{
		setCanceledOnTouchOutside(true);

		findViewById(R.id.btn_input_cancel).setOnClickListener(this);
		findViewById(R.id.btn_input_submit).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_input_title);
		etInput = (EditText) findViewById(R.id.et_input_content);

		tvTitle.setText(title);

		String content = textView.getText().toString();
		etInput.setText(content);
		// The cursor goes after the last character, so typing adds to the existing text.
		etInput.setSelection(content.length());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_input_submit:
			// With no live MineDataActivity, submit changes neither the TextView nor the stored
			// field and only closes the dialog.
			if (MineDataActivity.instance != null)
			{
				textView.setText(etInput.getText().toString());
				MineDataActivity.instance.updateUserInfo(key, etInput.getText().toString());
				etInput.setText("");
			}
			break;

		default:
			break;
		}
		dismiss();
	}

}
