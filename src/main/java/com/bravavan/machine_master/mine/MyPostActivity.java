/*
 * Shows a paged, pull-to-refresh list of posts fetched with OP 1048, sending OP and PAGE only.
 * onCreate builds the views and calls getMyPostList, which posts the page held in begin. The
 * success callback clears list for page 1, turns each JSON element into a PostListResponse,
 * appends it, and notifies adapterPost, which wraps the same list. A parse error shows ERROR. Pull
 * gestures change begin and call the same loader, and a row tap opens PostDetailsWebActivity with
 * the post's NOTE_ID.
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
 * 我发布的帖子
 */

public class MyPostActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private List<PostListResponse> list;
    private AdapterPost adapterPost;
    /**
     * Page number sent as PAGE. Its value is 1 at start and after onRefresh, and onLoadMore adds
     * one to it.
     */
    private int begin = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Only the first load and reloads made before any pull show LOADING. The first pull gesture
     * clears this flag for good.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        // Must follow initView, since the callbacks use loadDataLayout, list and adapterPost
        // assigned there.
        getMyPostList();
    }

    public void initView() {
        setTitles("我发布的帖子");
        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterPost = new AdapterPost(this, list);
        // The divider is transparent and 10 dp high, so rows are separated by empty space.
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(this, 10));
        xListView.setAdapter(adapterPost);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more is disabled at start, and no code in this class enables it.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload reruns getMyPostList with begin unchanged, so a failed page is asked for again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyPostList();
            }
        });
    }

    public void getMyPostList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the collect screens, no TYPE is sent alongside OP.
        params.put("OP", "1048");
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
                            // begin is read when the reply arrives. A value of 1 replaces the
                            // rows; any other value appends. Example: after a refresh begin is 1,
                            // so the earlier rows are discarded before the new ones are added.
                            if (begin == 1) {
                                list.clear();
                            }

                            // onLoad receives this page's row count, not the total held in list.
                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                // Each element is re-serialized and parsed by Gson. One bad
                                // element stops the loop, leaving earlier rows in list; the catch
                                // below notifies the adapter and shows the failure.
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
                            adapterPost.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // A failure reported to the success listener shows ERROR. The fail
                        // listener below shows NO_NETWORK instead; both pass false and zero to
                        // onLoad.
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
        // pd is reset only on pull-triggered loads; the load from onCreate leaves it alone.
        pd = null;
        begin = 1;
        getMyPostList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // begin rises before the request is sent and is not lowered when it fails.
        begin++;
        getMyPostList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from parent's adapter instead of indexing list, and its NOTE_ID
        // becomes the pid extra.
        PostListResponse post = (PostListResponse) parent.getItemAtPosition(position);
        Intent info = new Intent(MyPostActivity.this, PostDetailsWebActivity.class);
        info.putExtra("pid", post.NOTE_ID);
        startActivity(info);
    }
}
