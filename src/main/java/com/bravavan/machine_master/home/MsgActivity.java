/*
 * Shows a paged list of messages with pull-to-refresh and a full-screen loading, error and
 * no-network state. getMsgList posts operation 1021 with the current page and parses each element
 * of the returned array into a MsgResponse. Page 1 replaces the list and later pages append to it.
 * onRefresh and onLoadMore adjust begin before refetching, and tapping an item opens
 * MsgDetailsActivity with the message ID.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMsg;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MsgResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView xListView;
	private AdapterMsg adapterMsg;
	private List<MsgResponse> list;
	/**
	 * 1-based page number sent as PAGE; reset to 1 by onRefresh and incremented by onLoadMore.
	 */
	private int begin = 1;
	private LoadDataLayout loadDataLayout;
	/**
	 * True only until the first pull gesture; afterwards it stays false, so later loads, reloads
	 * from the error view included, do not show the loading state.
	 */
	private boolean showLoadDataLayout = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_msg);
		initView();
		getMsgList();
	}

	public void initView() {
		setTitles("消息列表");
		xListView = (XListView) findViewById(R.id.xlv_msg_list);
		list = new ArrayList<>();
		adapterMsg = new AdapterMsg(this, list);
		xListView.setAdapter(adapterMsg);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				getMsgList();
			}
		});
	}

	public void getMsgList() {
		if (showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);//loading
		}
		Map<String, String> params = new HashMap<>();
		params.put("OP", "1021");
		params.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray response, String resultInfo) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//success
					int length = response.length();
					// The list is cleared only inside the success path, so a failed refresh keeps
					// the old items on screen.
					if (begin == 1) {
						list.clear();
					}
					Utils.onLoad(true, length, xListView);
					for (int i = 0; i < length; i++) {
						JSONObject json = response.getJSONObject(i);
						// Each element is re-serialized and parsed on its own; if one fails, the
						// items added before it stay, the adapter is notified and the error state
						// is shown.
						MsgResponse res = new Gson().fromJson(json.toString().trim(), MsgResponse.class);
						list.add(res);
					}
					adapterMsg.notifyDataSetChanged();
					// The empty placeholder is attached only after a successful response, so it
					// cannot appear during the first load.
					xListView.setEmptyView(findViewById(R.id.empty));
				} catch (Exception e) {
					e.printStackTrace();
					adapterMsg.notifyDataSetChanged();
					loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
				}
			}

			@Override
			public void onRequestFail(String resultCode, String resultInfo) {
				// The failure callback shows the error state, while the separate error listener
				// below shows the no-network state; both report a load of zero items to
				// Utils.onLoad.
				Utils.onLoad(false, 0, xListView);
				loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				Utils.onLoad(false, 0, xListView);
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);//error
			}
		});
	}

	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		pd = null;
		begin = 1;
		getMsgList();
	}

	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		pd = null;
		// Example: after page 1, begin becomes 2 and that page is requested; its success branch
		// appends instead of clearing.
		begin++;
		getMsgList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MsgResponse msg = (MsgResponse) parent.getItemAtPosition(position);
		// The ID is passed as the "id" extra, which MsgDetailsActivity reads as a string for
		// NEWSID.
		startActivity(new Intent(this, MsgDetailsActivity.class).putExtra("id", msg.ID));
	}
}
