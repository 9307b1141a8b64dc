/*
 * Shows a paged list of news items on the same layout as the message list, with pull-to-refresh
 * and the same loading, error and no-network states. getNewsList posts operation 1011 with the
 * current page and receives a NewsResponse whose inforlist is added to the list directly. Page 1
 * replaces the list and later pages append to it. onRefresh and onLoadMore set begin before
 * refetching, and tapping an item opens NewsDetailsActivity with its ID.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterNews;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表
 */
public class NewsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView xListView;
	private List<NewsResponse.News> list;
	private AdapterNews adapterNews;
	/**
	 * 1-based page number; onRefresh resets it to 1 and onLoadMore increments it before
	 * requesting.
	 */
	private int begin = 1;
	private LoadDataLayout loadDataLayout;
	/**
	 * Stays true only until the first pull gesture, so only the initial load and reloads before
	 * any pull show the full loading state.
	 */
	private boolean showLoadDataLayout = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		// The message-list layout is reused, which is why the view ids below are the message ones.
		setContentView(R.layout.activity_msg);
		initView();
		getNewsList();
	}

	public void initView() {
		setTitles("资讯列表");
		xListView = (XListView) findViewById(R.id.xlv_msg_list);
		list = new ArrayList<>();
		adapterNews = new AdapterNews(this, list);
		xListView.setAdapter(adapterNews);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				getNewsList();
			}
		});
	}

	public void getNewsList() {
		if (showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);//loading
		}
		Map<String, String> params = new HashMap<>();
		params.put("OP", "1011");
		params.put("PAGE", String.valueOf(begin));
		AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, NewsResponse.class, new JsonHttpRepSuccessListener<NewsResponse>() {
			@Override
			public void onRequestSuccess(NewsResponse response, String resultInfo) {
				loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//success
				// The count passed is the size of this page alone, taken before the list is
				// changed.
				Utils.onLoad(true, response.inforlist.size(), xListView);
				// Clearing happens only after a successful page-1 response, so a failed refresh
				// leaves the current items visible.
				if (begin == 1) {
					list.clear();
				}
				// Example: a page 2 response with 10 items grows a 10-item list to 20.
				list.addAll(response.inforlist);
				adapterNews.notifyDataSetChanged();
				xListView.setEmptyView(findViewById(R.id.empty));
			}

			@Override
			public void onRequestFail(String resultCode, String resultInfo) {
				// The failure callback shows the error state and the transport-error listener
				// shows the no-network state; both report zero loaded items to Utils.onLoad.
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
		getNewsList();
	}

	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		pd = null;
		begin++;
		getNewsList();
	}

	/**
	 * No views are matched here, so every click is handled by the base class alone.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsResponse.News news = (NewsResponse.News) parent.getItemAtPosition(position);
		// Passes the item's ID as the "id" extra for the detail screen.
		startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("id", news.ID));
	}
}
