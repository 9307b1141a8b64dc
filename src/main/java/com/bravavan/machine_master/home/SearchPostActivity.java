/*
 * Searches by keyword and lists the results as PostListResponse rows in a pull-to-refresh list,
 * opening PostDetailsWebActivity for a tapped row. It follows the same flow as the other list
 * searches, with TYPE set to "2". The field begin carries the page between the gesture handlers
 * and getResultList. The success callback uses it to decide whether the list is cleared before the
 * new rows are appended. The overlay reflects loading, success, error and no-network states, and
 * reloading repeats the request with the current page.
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
import com.bravavan.machine_master.adapter.AdapterPostG10;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPostActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Current page: 1 at start and after onRefresh, one higher after each onLoadMore.
     */
    private int begin = 1;
    private XListView xListView;
    private AdapterPostG10 adapterPostG10;
    private List<PostListResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Once a pull gesture clears it, LOADING is no longer shown for any later request, reloads
     * included.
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
        adapterPostG10 = new AdapterPostG10(this, list);
        xListView.setAdapter(adapterPostG10);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Reload keeps begin as it is, so a failed load-more is retried for the same page.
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
        map.put("TYPE", "2");
        // Keyword is the "key" intent extra; missing means null.
        map.put("KEYWORD", getIntent().getStringExtra("key"));//关键词
        AsynHttpRequest.httpPost(null, this, "https://sp.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = jsonArray.length();
                    // Only the first page empties the list: loading pages 1 then 2 of 8 rows gives
                    // 16, and refreshing brings it back to the 8 new rows.
                    if (begin == 1) {
                        list.clear();
                    }
                    // Success flag and this page's size go to Utils.onLoad before the rows are
                    // added.
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each array element becomes its JSON text and is mapped by a new Gson
                        // instance onto PostListResponse.
                        PostListResponse bean = new Gson().fromJson(json.toString().trim(), PostListResponse.class);
                        list.add(bean);
                    }
                    adapterPostG10.notifyDataSetChanged();
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    // A failed element leaves the rows added before it in the list, without
                    // notifying the adapter or setting the empty view.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Code-and-message failure: false and 0 to Utils.onLoad, overlay to ERROR.
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // Error callback with timeout flag and status: same report, overlay to NO_NETWORK.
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
        PostListResponse bean = (PostListResponse) parent.getItemAtPosition(position);
        // The row's NOTE_ID is what the details screen receives, under the "pid" extra.
        startActivity(new Intent(this, PostDetailsWebActivity.class).putExtra("pid", bean.NOTE_ID));
    }
}
