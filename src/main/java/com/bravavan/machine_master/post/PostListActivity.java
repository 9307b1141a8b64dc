/*
 * Shows a paged list of posts for one category, whose id and title arrive as the "id" and "title"
 * extras. getPostList posts the category and the page number held in begin to the service, turns
 * each JSON array element into a PostListResponse with Gson and fills the adapter's list.
 * Pull-to-refresh goes back to page 1 and replaces the list, while loading more requests the next
 * page and appends to it. Tapping a row opens PostDetailsWebActivity for that post.
 */
package com.bravavan.machine_master.post;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterPost;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private AdapterPost adapterPost;
    private XListView xListView;
    private List<PostListResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * A 1-based page number sent as PAGE; onRefresh resets it to 1 and onLoadMore advances it
     * before requesting.
     */
    private int begin = 1;
    /**
     * True only until the first refresh or load-more, so the full-screen loading state covers the
     * first load but not later list gestures or reloads after them.
     */
    private boolean showLoadDataLayout = true;
    private String typeId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getPostList();
    }

    public void initView() {
        setTitles(getIntent().getStringExtra("title"));
        typeId = getIntent().getStringExtra("id");

        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        // The adapter shares this list instance, so the success callback changes it in place and
        // then calls notifyDataSetChanged.
        adapterPost = new AdapterPost(this, list);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(this, 10.0F));
        xListView.setAdapter(adapterPost);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Retries with the current page number.
                getPostList();
            }
        });

    }
    //获取论坛信息
    public void getPostList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1067");
        map.put("MID", typeId);
        map.put("PAGE", String.valueOf(begin));

        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int len = jsonArray.length();
                    // Page 1 replaces the list, so a refresh does not duplicate rows. Example:
                    // begin 2 appends its rows after those of page 1.
                    if (begin == 1) {
                        list.clear();
                    }
                    Utils.onLoad(true, len, xListView);
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PostListResponse postListResponse = new Gson().fromJson(jsonObject.toString().trim(), PostListResponse.class);
                        list.add(postListResponse);
                    }
                    adapterPost.notifyDataSetChanged();
                    // The empty view is set only after a successful response, so an empty first
                    // page shows it instead of a blank list.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                // A server-reported failure shows the ERROR state and a transport failure below
                // shows NO_NETWORK; both call Utils.onLoad with false and a count of 0.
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
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        begin = begin + 1;
        getPostList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's getItemAtPosition rather than from the list by index.
        // Its NOTE_ID becomes the "pid" extra that the details screen reads.
        PostListResponse response = (PostListResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, PostDetailsWebActivity.class).putExtra("pid", response.NOTE_ID));
    }
}
