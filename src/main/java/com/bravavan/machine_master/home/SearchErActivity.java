/*
 * Lists search results for the keyword passed in the "key" extra, page by page in a
 * pull-to-refresh list, and opens ErMachineDetailsActivity for a tapped row. getResultList is the
 * one loader, called by onCreate, the reload button, onRefresh and onLoadMore. They share begin,
 * which chooses the page and whether results replace or extend list, and showLoadDataLayout, which
 * decides whether the full-screen loading state appears.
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
import com.bravavan.machine_master.adapter.AdapterErMachine;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.ErMachineListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旧机搜索
 */
public class SearchErActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private List<ErMachineListResponse> list;
    private AdapterErMachine adapterErMachine;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private int begin = 1;
    private boolean showLoadDataLayout = true;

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

        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterErMachine = new AdapterErMachine(this, list);
        xListView.setAdapter(adapterErMachine);

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int type) {
                getResultList();
            }
        });
    }

    public void getResultList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        // OP 1063 with TYPE 3 and the keyword; the response body is parsed as a JSON array of
        // result objects.
        map.put("OP", "1063");
        map.put("PAGE", String.valueOf(begin));
        map.put("TYPE", "3");
        map.put("KEYWORD", getIntent().getStringExtra("key"));

        AsynHttpRequest.httpPost(null, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = jsonArray.length();
                            // Page 1 clears earlier results before the new ones are added, while
                            // later pages append: begin 2 after one load-more puts its rows below
                            // those of page 1.
                            if (begin == 1)
                                list.clear();
                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each array element is turned back into a string and mapped by
                                // Gson onto ErMachineListResponse.
                                ErMachineListResponse response = new Gson().fromJson(jsonObject.toString().trim(), ErMachineListResponse.class);
                                list.add(response);
                            }
                            adapterErMachine.notifyDataSetChanged();
                            // The empty view is attached only after a successful parse, so a
                            // result with zero rows shows it.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            // A malformed element stops the loop, keeps the rows added so far in
                            // the list and switches to the ERROR screen.
                            e.printStackTrace();
                            adapterErMachine.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Quiet reload of page 1: there is no full-screen loading state, and pd is cleared.
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getResultList();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page, whose rows the success handler appends.
        showLoadDataLayout = false;
        pd = null;
        begin++;
        getResultList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the parent adapter view so the position maps to the right item,
        // then passes its ID as "mid" and its NAME as "name".
        ErMachineListResponse response = (ErMachineListResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, ErMachineDetailsActivity.class)
                .putExtra("mid", response.ID)
                .putExtra("name", response.NAME));
    }
}
