/*
 * Shows one message fetched by ID. It posts operation 1022 with NEWSID taken from the "id" extra
 * that MsgActivity sets, and the response is parsed straight into a MsgResponse. The title, type,
 * time and content are written into four text views. A reload from the error or no-network view
 * runs the same fetch again.
 */
package com.bravavan.machine_master.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MsgResponse;

import java.util.HashMap;
import java.util.Map;

public class MsgDetailsActivity extends BaseActivity {

	private TextView tvTitle, tvType, tvTime, tvContent;
	private LoadDataLayout loadDataLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_msg_details);
		initView();
		getMsgDetails();
	}

	public void initView() {
		setTitles("消息详情");
		tvTitle = (TextView) findViewById(R.id.tv_msg_details_title);
		tvType = (TextView) findViewById(R.id.tv_msg_details_type);
		tvTime = (TextView) findViewById(R.id.tv_msg_details_time);
		tvContent = (TextView) findViewById(R.id.tv_msg_details_content);

		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				getMsgDetails();
			}
		});
	}

	public void getMsgDetails() {
		// Unlike the list screens, every fetch, reloads included, shows the full loading state.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);//loading
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1022");
		params.put("NEWSID", getIntent().getStringExtra("id"));
		AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, MsgResponse.class, new JsonHttpRepSuccessListener<MsgResponse>() {
			@Override
			public void onRequestSuccess(MsgResponse response, String resultInfo) {
				// The success state is set before the fields are filled; an exception while
				// filling them is only printed and the state stays successful.
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//success
					tvTitle.setText(response.TITLE);
					// Only the type gets a visible label prefix; the other fields are shown as
					// returned.
					tvType.setText("消息类型：" + response.TYPE);
					tvTime.setText(response.CREATETIME);
					tvContent.setText(response.CONTENT);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFail(String resultCode, String resultInfo) {
				// Failure and transport error lead to different layout states, error and no
				// network, and both offer reload.
				loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);//error
			}
		});
	}
}
