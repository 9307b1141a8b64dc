/*
 * Shows the comments on the video open in VideoDetailsActivity, lets the user post a comment or a
 * reply, and reloads the list after each post. It reads the video id, the first comment list and
 * the activity's comment-count view through the static VideoDetailsActivity.instance, so that
 * activity must stay alive while the dialog is in use. pid and tid hold the reply target: the
 * adapter's callback sets them from a tapped comment, and they return to "0" and "" after a
 * successful post or when the keyboard hides. submitDiscuss sends operation 1018 and, on success,
 * calls getVideoDetails, which sends 1017 and refills commentList in place.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterDiscussDialog;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.response.VideoDetailsResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 评论列表 */
public class ShowDiscussDialog extends Dialog implements View.OnClickListener, XListView2.IXListViewListener, AdapterDiscussDialog.OnSkusClickListener
{
	private Context context;
	private XListView2 xListView;
	private AdapterDiscussDialog adapterDiscussDialog;
	private LinearLayout layoutTop;
	private TextEditTextView etInput;
	private TextView tvSize;

	/**
	 * These defaults are what submitDiscuss sends as PARENTID and TOUID when no comment has been
	 * picked to reply to.
	 */
	private String pid = "0";
	private String tid = "";

	/**
	 * The adapter is built on this same list, so reloads clear and refill it rather than assigning
	 * a new list, which the adapter would not see.
	 */
	public List<VideoDetailsResponse.Commet> commentList;

	public ShowDiscussDialog(Context context)
	{
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_discuss_dialog);
		findViewsInit();
	}

	private void findViewsInit()
	{
		setCanceledOnTouchOutside(true);

		// 关闭
		findViewById(R.id.iv_discuss_dialog_close).setOnClickListener(this);

		// 评论列表
		xListView = (XListView2) findViewById(R.id.xlv_discuss);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		commentList = new ArrayList<VideoDetailsResponse.Commet>();
		// The first rows come from the activity's already loaded response; this throws if
		// instance, videoResponse or videcommet is null.
		commentList.addAll(VideoDetailsActivity.instance.videoResponse.videcommet);
		adapterDiscussDialog = new AdapterDiscussDialog(context, commentList);
		adapterDiscussDialog.setOnSkusClickListener(this);
		xListView.setAdapter(adapterDiscussDialog);

		etInput = (TextEditTextView) findViewById(R.id.et_discuss_input);
		findViewById(R.id.btn_discuss_submit).setOnClickListener(this);
		tvSize = (TextView) findViewById(R.id.tv_discuss_size);
		layoutTop = (LinearLayout) findViewById(R.id.layout_discuss_dialog_top);
		// The header shows only when there is at least one comment, but after any successful
		// reload it is made visible whatever the count.
		layoutTop.setVisibility(commentList.size() > 0 ? View.VISIBLE : View.GONE);

		// Hiding the keyboard drops a pending reply: the target resets, the default hint returns
		// and the draft is cleared.
		etInput.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener()
		{
			@Override
			public void onKeyHide(int keyCode, KeyEvent event)
			{
				pid = "0";
				tid = "";
				etInput.setHint("有爱评论，说点好听的");
				etInput.setText("");
			}
		});
	}

	// 上传评论
	public void submitDiscuss()
	{
		// Trimming makes whitespace-only input count as empty, so it is rejected before any
		// request is sent.
		String strContent = etInput.getText().toString().trim();
		if (Utils.isEmpty(strContent))
		{
			Utils.showToast(context, "请输入评论内容");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1018");
		params.put("VIDEOID", VideoDetailsActivity.instance.videoId);
		params.put("CONTENT", strContent);
		params.put("PARENTID", pid);
		params.put("TOUID", tid);

		AsynHttpRequest.httpPost(null, context, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>()
		{
			@Override
			public void onRequestSuccess(SubmitResponse response, String msg)
			{
				try
				{
					// Resets the reply state the same way the keyboard-hide listener does, then
					// reloads so the new comment appears in the list.
					pid = "0";
					tid = "";
					etInput.setHint("有爱评论，说点好听的");
					etInput.setText("");
					getVideoDetails();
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

	// 刷新评论
	public void getVideoDetails()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1017");
		params.put("VIDEOID", VideoDetailsActivity.instance.videoId);

		AsynHttpRequest.httpPost(null, context, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, VideoDetailsResponse.class, new JsonHttpRepSuccessListener<VideoDetailsResponse>()
		{
			@Override
			public void onRequestSuccess(VideoDetailsResponse response, String msg)
			{
				try
				{
					// Refills the shared list and copies response.comnum into the activity's count
					// view before the adapter is told to redraw.
					commentList.clear();
					commentList.addAll(response.videcommet);
					VideoDetailsActivity.instance.tvDiscuss.setText(response.comnum);
					layoutTop.setVisibility(View.VISIBLE);
					adapterDiscussDialog.notifyDataSetChanged();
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

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_discuss_submit:// 提交内容
			submitDiscuss();
			break;

		case R.id.iv_discuss_dialog_close:// 关闭
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore()
	{
	}

	@Override
	public void onClick(String strName, String tidData, String pidData)
	{
		// Called by the adapter when a comment is tapped. The target stays set until a post
		// succeeds or the keyboard hides. Requesting focus before showSoftInput brings up the
		// keyboard on the input field.
		pid = pidData;
		tid = tidData;
		etInput.setHint("回复" + strName + "：");
		etInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
	}

}
