/*
 * Runs a keyword search with TYPE "1" and shows the results as VideoCollectResponse items in a
 * grid, opening VideoDetailsActivity when one is tapped. Unlike the list searches, it has no pull
 * gestures, so onCreate and the overlay's reload button are the only callers of getResultList.
 * Each success clears the grid and fills it with page 1. Failures only switch the overlay to ERROR
 * or NO_NETWORK.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideoCollection;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.VideoCollectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索视频
 */
public class SearchVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Never changed in this activity, so every request asks for page 1.
     */
    private int begin = 1;
    private GridView gridView;
    private List<VideoCollectResponse> list;
    private AdapterVideoCollection adapterVideoCollection;
    private LoadDataLayout loadDataLayout;
    /**
     * Never cleared here, so every request, including reloads, first shows LOADING.
     */
    private boolean showLoadDataLayout = true;//展示加载数据动画

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_video);
        initView();
        getResultList();
    }

    public void initView() {
        setTitles("搜索");
        gridView = findViewById(R.id.gv_search_video);
        list = new ArrayList<>();
        adapterVideoCollection = new AdapterVideoCollection(this, list);
        gridView.setAdapter(adapterVideoCollection);
        gridView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Reload is the only way to repeat the search after the first load.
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
        map.put("TYPE", "1");//类型 1:视频
        // Keyword is the "key" extra of the launching intent, null if it was not set.
        map.put("KEYWORD", getIntent().getStringExtra("key"));//关键词
        AsynHttpRequest.httpPost(null, this, "https://sp.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = jsonArray.length();
                    // begin is always 1 here, so each success replaces the grid's items rather
                    // than adding to them.
                    if (begin == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each element is re-serialized and mapped by Gson onto
                        // VideoCollectResponse.
                        VideoCollectResponse bean = new Gson().fromJson(json.toString().trim(), VideoCollectResponse.class);
                        list.add(bean);
                    }
                    adapterVideoCollection.notifyDataSetChanged();
                    // The empty placeholder is attached after the first successful parse, so an
                    // empty result shows it.
                    gridView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    // If parsing fails midway, items added so far stay in the list but the grid is
                    // not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Failure with a code and message shows ERROR; there is no list view state to
                // reset here.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // The error callback with timeout flag and HTTP status shows NO_NETWORK.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoCollectResponse bean = (VideoCollectResponse) parent.getItemAtPosition(position);
        // Passes the item's ID as the "videoId" extra.
        startActivity(new Intent(this, VideoDetailsActivity.class).putExtra("videoId", bean.ID));
    }
}
