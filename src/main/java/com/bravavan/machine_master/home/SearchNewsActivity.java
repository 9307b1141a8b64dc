/*
 * Lists keyword search results as NewsResponse.News rows and opens NewsDetailsActivity for a
 * tapped row. The request and paging match the machine search, except that TYPE is "0". onCreate
 * wires the list and overlay, then requests page 1. Pulling down resets begin to 1 and pulling up
 * raises it. The success callback clears the rows only for page 1, then appends the parsed page
 * and notifies the adapter. Failures switch the overlay to ERROR or NO_NETWORK, and its reload
 * button calls getResultList again.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNewsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Page number sent as PAGE; onRefresh sets it to 1, onLoadMore increments it before the
     * request.
     */
    private int begin = 1;
    private XListView xListView;
    private AdapterNews adapterNews;
    private List<NewsResponse.News> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Cleared by either pull gesture and never set again, so after the first pull the overlay
     * stays out of LOADING on every request.
     */
    private boolean showLoadDataLayout = true;//展示加载数据动画

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getResultList();
    }

    public void initView() {
        setTitles("搜索");
        xListView = findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterNews = new AdapterNews(this, list);
        xListView.setAdapter(adapterNews);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more begins disabled; the list view is passed to Utils.onLoad after each response.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getResultList();
            }
        });
    }

    public void getResultList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1063");
        map.put("PAGE", begin + "");//页数
        map.put("TYPE", "0");//类型
        // Keyword from the intent's "key" extra, or null if absent.
        map.put("KEYWORD", getIntent().getStringExtra("key"));//关键词
        AsynHttpRequest.httpPost(null, this, "https://sp.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = jsonArray.length();
                    // Example: begin 3 appends its rows to the earlier pages, while begin 1 after
                    // a refresh drops them first.
                    if (begin == 1) {
                        list.clear();
                    }
                    // Reports success and the count of rows in this page.
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        // Each element is turned back into a JSON string and mapped by Gson onto
                        // NewsResponse.News.
                        JSONObject json = jsonArray.getJSONObject(i);
                        NewsResponse.News bean = new Gson().fromJson(json.toString().trim(), NewsResponse.News.class);
                        list.add(bean);
                    }
                    adapterNews.notifyDataSetChanged();
                    // The empty placeholder is attached only after a successful parse, so it takes
                    // over when the page leaves the list empty.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Failure with a code and message: reports false and 0, then shows ERROR.
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // Error with timeout flag and HTTP status: reports false and 0, then shows
                // NO_NETWORK.
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;//刷新数据时不展示加到动画
        pd = null;
        begin = 1;
        getResultList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;//刷新数据时不展示加到动画
        pd = null;
        begin++;
        getResultList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row's ID is passed on, as the "id" extra.
        NewsResponse.News bean = (NewsResponse.News) parent.getItemAtPosition(position);
        startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("id", bean.ID));
    }
}
