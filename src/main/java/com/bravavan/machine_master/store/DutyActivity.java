/*
 * Lists the job postings of the logged-in user page by page, sending OP 1040 with the stored UID
 * and the page counter begin. Page 1 replaces the list and later pages append to it.
 * loadDataLayout shows loading, error and no-network states; the showLoadDataLayout flag keeps the
 * loading state off during pull gestures. The title menu opens AddDutyActivity with request code
 * 0, and a RESULT_OK result reloads page 1 with the loading state shown. Tapping a row opens
 * DutyDealActivity with that posting's ID.
 */
package com.bravavan.machine_master.store;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterDuty;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.DutyResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能 我发布的岗位
 */
public class DutyActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private AdapterDuty adapterDuty;
    private List<DutyResponse> list;
    private int begin = 1;
    /**
     * This starts true for the first load. Pull gestures set it to false, and only a successful
     * return from AddDutyActivity sets it back to true, so a reload from loadDataLayout after a
     * pull also skips the loading state.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // The list view is taken from the activity_msg layout, which is why its id is
        // xlv_msg_list.
        setContentView(R.layout.activity_msg);
        initView();

        getDutyList();
    }

    public void initView() {
        setTitles("我发布的岗位");
        setRightMenu("发布");
        xListView = (XListView) findViewById(R.id.xlv_msg_list);

        list = new ArrayList<>();

        adapterDuty = new AdapterDuty(DutyActivity.this, list);
        xListView.setAdapter(adapterDuty);
        //去除分割线
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
//设置分割线的高度
        xListView.setDividerHeight(Utils.dp2px(this, 10));

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);//刷新
        xListView.setPullLoadEnable(false);//不加载更多
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int connectionStatus) {
                getDutyList();
            }
        });
    }

    /**
     * 获取我发布的岗位列表
     */
    public void getDutyList() {
        // Only the loading state depends on the flag; the success, error and no-network states are
        // always set.
        if (showLoadDataLayout) loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        map.put("OP", "1040");//我发布的岗位列表
        map.put("PAGE", String.valueOf(begin));//页数
        map.put("UID", preferences.getID());

        AsynHttpRequest.httpPost(null, DutyActivity.this, "https://server.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray mJSONArray, String msg) {
                try {
                    // SUCCESS is set before parsing; if parsing then throws, the catch below
                    // overrides it with ERROR.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    int len = mJSONArray.length();
                    // The list is cleared only on page 1; for example, a refresh that returns 0
                    // items leaves it empty, and the empty view then shows.
                    if (begin == 1) list.clear();
                    Utils.onLoad(true, len, xListView);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = mJSONArray.getJSONObject(i);
                        DutyResponse mDutyResponse = new Gson().fromJson(jo.toString().trim(), DutyResponse.class);
                        list.add(mDutyResponse);
                    }
                    adapterDuty.notifyDataSetChanged();
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    // The adapter is still notified here, so any items added before the exception
                    // are shown beneath the error state.
                    e.printStackTrace();
                    adapterDuty.notifyDataSetChanged();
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
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);

            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        pd = null;
        // Resetting to page 1 makes the next response replace the whole list.
        begin = 1;
        getDutyList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // The counter is incremented before the request, so the new page is appended after the
        // items already loaded.
        begin++;
        getDutyList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used when AddDutyActivity is launched from the title
        // menu, and only RESULT_OK triggers a reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            showLoadDataLayout = true;
            begin = 1;
            getDutyList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_view_title_menu:
                // The request code 0 here is what onActivityResult checks before reloading.
                startActivityForResult(new Intent(DutyActivity.this, AddDutyActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // parent.getItemAtPosition is used rather than list.get(position), so header rows that the
        // list view inserts do not shift the index.
        DutyResponse item = (DutyResponse) parent.getItemAtPosition(position);
        // DutyDealActivity receives the posting's ID under the extra key "id".
        Intent intent = new Intent(DutyActivity.this, DutyDealActivity.class).putExtra("id", item.ID);
        startActivity(intent);
    }
}
