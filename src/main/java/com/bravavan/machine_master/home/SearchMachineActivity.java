/*
 * Runs a keyword search for machine models and shows the results in a pull-to-refresh list,
 * opening a model's details when a row is tapped. onCreate builds the views, then fires the first
 * request through getResultList. getResultList posts the keyword, page and TYPE, parses the
 * returned JSON array into rows and refreshes the adapter. onRefresh and onLoadMore only move the
 * page counter before calling getResultList again. The success handler then either replaces the
 * rows or appends to them. LoadDataLayout shows the loading, success, error or no-network state,
 * and its reload button repeats the request.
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
import com.bravavan.machine_master.adapter.AdapterMachine;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.machine.MachineDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索机型
 */
public class SearchMachineActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Page sent as PAGE: starts at 1, onRefresh resets it to 1 and onLoadMore raises it by one
     * before requesting.
     */
    private int begin = 1;
    private XListView xListView;
    private AdapterMachine adapterMachine;
    private List<MachineListResponse.MachineList> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Only decides whether getResultList first switches the overlay to LOADING; the pull gestures
     * set it false and nothing sets it back, so later reloads also skip LOADING.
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
        adapterMachine = new AdapterMachine(this, list);
        xListView.setAdapter(adapterMachine);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Reload reruns the request with the current begin, so after a failed load-more it asks
        // for that raised page again.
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
        map.put("TYPE", "4");//类型4-机型
        // Taken from the launching intent's "key" extra; getStringExtra gives null when the caller
        // put none.
        map.put("KEYWORD", getIntent().getStringExtra("key"));//关键词
        AsynHttpRequest.httpPost(null, this, "https://sp.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = jsonArray.length();
                    // Page 1 replaces the rows, later pages append: after pages 1 and 2 of 10 rows
                    // the list holds 20, and a refresh clears it here so only the 10 new rows
                    // remain.
                    if (begin == 1) {
                        list.clear();
                    }
                    // Called with true and this page's row count before the rows are added; the
                    // failure handlers pass false and 0.
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        MachineListResponse.MachineList bean = new Gson().fromJson(json.toString().trim(), MachineListResponse.MachineList.class);
                        list.add(bean);
                    }
                    adapterMachine.notifyDataSetChanged();
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A failure reported with a code and message shows the ERROR state.
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.onLoad(false, 0, xListView);
                // The error callback, which carries a timeout flag and HTTP status, shows
                // NO_NETWORK instead.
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
        // Sends the tapped model's ID and NAME to MachineDetailsActivity as the "id" and "name"
        // extras.
        MachineListResponse.MachineList bean = (MachineListResponse.MachineList) parent.getItemAtPosition(position);
        startActivity(new Intent(this, MachineDetailsActivity.class)
                .putExtra("id", bean.ID)
                .putExtra("name", bean.NAME)
        );
    }
}
