/*
 * Shows a paged, pull-to-refresh list of posts fetched with OP 1051 and TYPE 3. onCreate builds
 * the views and then calls getMyPostList, which posts the page number held in begin. The success
 * callback parses each JSON element into a PostListResponse and appends it to list. adapterPost
 * holds that same list, so after the callback notifies it the new rows appear. onRefresh and
 * onLoadMore only change begin before calling the same loader, and tapping a row opens the post by
 * its NOTE_ID.
 */
package com.bravavan.machine_master.mine;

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

/**
 * 我收藏的帖子
 */

public class MyCollectActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private List<PostListResponse> list;
    private AdapterPost adapterPost;
    /**
     * Page number sent as PAGE. It starts at 1, onRefresh sets it back to 1, and onLoadMore raises
     * it by one.
     */
    private int begin = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * True only until the first pull gesture. Nothing sets it back, so every later load, including
     * one from the reload button, skips the LOADING state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        // Must come after initView, because the loader and its callbacks use loadDataLayout, list
        // and adapterPost, which are assigned there.
        getMyPostList();
    }

    public void initView() {
        setTitles("我收藏的帖子");
        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterPost = new AdapterPost(this, list);
        // A transparent divider 10 dp high leaves a blank gap between rows.
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(this, 10));
        xListView.setAdapter(adapterPost);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, and nothing in this class turns it on.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The reload button reruns the loader with whatever value begin holds at that moment.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyPostList();
            }
        });
    }

    public void getMyPostList() {
        //机械类型 2 帖子类型 3
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1051");
        params.put("TYPE", "3");
        params.put("PAGE", begin + "");
        AsynHttpRequest.httpPost(
                null,
                this,
                "https://api.service.example:6443/mechanic_api/appuser/doAction.do",
                params,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray result, String message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = result.length();
                            // begin is read when the response arrives, not when the request was
                            // sent, so page 1 replaces the list and any other page is appended.
                            // Example: after two load-mores begin is 3, and the page-3 rows go
                            // after those of pages 1 and 2.
                            if (begin == 1) {
                                list.clear();
                            }

                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonobject = result.getJSONObject(i);
                                String jsonString = jsonobject.toString().trim();
                                Gson gson = new Gson();
                                PostListResponse response = gson.fromJson(jsonString, PostListResponse.class);
                                list.add(response);
                            }
                            adapterPost.notifyDataSetChanged();
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // A failure reported to the success listener shows ERROR. The separate
                        // fail listener below shows NO_NETWORK.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                },
                new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // pd is cleared only before loads started by a pull gesture; the first load from onCreate
        // leaves it as it is.
        pd = null;
        begin = 1;
        getMyPostList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // begin is raised before the request and is not lowered if the request fails, so the next
        // load asks for the page after it.
        begin++;
        getMyPostList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through parent's adapter rather than by indexing list, and its NOTE_ID
        // is passed to PostDetailsWebActivity as the pid extra.
        PostListResponse post = (PostListResponse) parent.getItemAtPosition(position);
        Intent info = new Intent(MyCollectActivity.this, PostDetailsWebActivity.class);
        info.putExtra("pid", post.NOTE_ID);
        startActivity(info);
    }
}
