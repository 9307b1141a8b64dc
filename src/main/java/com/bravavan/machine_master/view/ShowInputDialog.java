/*
 * Collects a free-text report about the video open in VideoDetailsActivity and posts it with
 * operation type 10069 and module Video. Pressing submit calls submitReport, and both buttons then
 * close the dialog. Because onClick dismisses as soon as submitReport returns, the dialog is
 * already closed when the empty-input toast appears and when the request callbacks run.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 文本输入框对话框
public class ShowInputDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private EditText etInput;
	private String title;

	public ShowInputDialog(Context context, String title)
	{
		super(context, R.style.ShareDialog);
		this.context = context;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_input_dialog);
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
		etInput.setLines(3);
		etInput.setHint("请具体说明问题，我们会尽快处理");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_input_submit:
			submitReport();
			break;

		default:
			break;
		}
		// Runs after every button, submit included, so the dialog closes before the asynchronous
		// request completes; the dismiss in the success callback then runs on a dialog that is
		// already closed.
		dismiss();
	}

	// 上传
	private void submitReport()
	{
		// Trimming makes whitespace-only text count as empty, and the toast is then the only
		// result of pressing submit.
		String strContent = etInput.getText().toString().trim();
		if (Utils.isEmpty(strContent))
		{
			Utils.showToast(context, "请输入举报内容");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("module", "Video");
		params.put("operate_type", "10069");
		params.put("video_id", VideoDetailsActivity.instance.videoId);
		params.put("des", strContent);

		// The reply is parsed as a plain JSONObject and its content is not read; only the
		// listener's msg is shown to the user.
		AsynHttpRequest.httpPost(null, context, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONObject.class, new JsonHttpRepSuccessListener<JSONObject>()
		{
			@Override
			public void onRequestSuccess(JSONObject response, String msg)
			{
				try
				{
					// Clears the draft so that reopening this same instance starts with an empty
					// field.
					etInput.setText("");
					Utils.showToast(context, msg);
					dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorId, String errMsg)
			{
				Utils.showToast(context, errMsg);
			}
		}, new JsonHttpRepFailListener()
		{
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders)
			{
				Utils.showToast(context, "请求失败或解析数据错误");
			}
		});
	}
}
