/*
 * Fetches the pending friend requests with one POST and shows them in a pull-to-refresh list that
 * has paging turned off. onCreate builds the views and then starts the first fetch, and later
 * fetches come from the LoadDataLayout reload listener and from the pull gesture, all through
 * getFriendsList. The list field is handed to NewFriendAdapter once and is only cleared and
 * refilled after that. The three outcomes of the request map to the SUCCESS, ERROR and NO_NETWORK
 * states of the layout.
 */
package com.bravavan.machine_master.circle;

import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.NewFriendAdapter;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.NewFriendsListViewData;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendsActivity extends BaseActivity implements XListView.IXListViewListener {
    private List<NewFriendsListViewData> list;
    private NewFriendAdapter newFriendAdapter;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    /**
     * While true, every fetch first sets loadDataLayout to LOADING. A pull-to-refresh sets it to
     * false, and nothing here sets it back.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.notice_new_friends);
        initView();
        getFriendsList();
    }

    public void initView() {
        setTitles("好友申请");
        xListView = (XListView) findViewById(R.id.notice_friends);
        list = new ArrayList<>();
        // Later fetches clear and refill this same list and then call notifyDataSetChanged, rather
        // than assigning a new list.
        newFriendAdapter = new NewFriendAdapter(NewFriendsActivity.this, list);
        xListView.setAdapter(newFriendAdapter);
        xListView.setXListViewListener(this);
        // Only pull-to-refresh is enabled, which matches the empty onLoadMore below.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getFriendsList();
            }
        });
    }

    /**
     * Posts OP 2007 and, on success, replaces the whole list with the parsed items, so repeated
     * calls never pile up duplicates. The LOADING state is shown only while showLoadDataLayout is
     * still true.
     */
    public void getFriendsList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "2007");
        AsynHttpRequest.httpPost(null, NewFriendsActivity.this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = result.length();
                    Utils.onLoad(false, 0, xListView);
                    // Clearing before parsing means an empty JSON array leaves an empty list,
                    // which the empty view set below then covers.
                    list.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = result.getJSONObject(i);
                        NewFriendsListViewData data = new Gson().fromJson(obj.toString().trim(), NewFriendsListViewData.class);
                        list.add(data);
                    }
                    newFriendAdapter.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so before the first
                    // success an empty list has no empty view.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String error, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                // Every callback, success included, calls Utils.onLoad on the list with the same
                // arguments.
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onRefresh() {
        pd = null;
        // Set before fetching, so this fetch and every later one skip the LOADING state.
        showLoadDataLayout = false;
        getFriendsList();
    }

    @Override
    public void onLoadMore() {

    }
}
