/*
 * Lists the user's collected posts in a paged, pull-to-refresh list whose rows are separated by a
 * transparent gap. The first onCreateView inflates and wires the list and requests page 1; later
 * calls reuse the cached view and its rows. The first load, refresh, load-more and the overlay
 * retry all call getPostList. getPostList sends the begin page counter, maps each array element
 * into PostListResponse and adds it to the list the adapter shares. Tapping a row opens the post
 * detail screen for that row's NOTE_ID.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterPost;
import com.bravavan.machine_master.base.BaseFragment;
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
 * 帖子收藏
 */

public class PostCollectionFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    private XListView xListView;
    private List<PostListResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Page sent as PAGE; for example refresh gives 1, and two load-mores after it give 3.
     */
    private int begin = 1;
    /**
     * Starts true and is set false for good by the first pull gesture, so later loads never cover
     * the list with the loading overlay.
     */
    private boolean showLoadDataLayout = true;
    private AdapterPost adapterPost;
    /**
     * Cached root: it lets onCreateView skip inflation after the first call and is where the empty
     * placeholder is found.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_xl_e, null);
            initView(view);
            // Runs only when the view is first created, so returning to a cached view does not
            // reload.
            getPostList();
        }
        return view;
    }

    private void initView(View v) {
        xListView = (XListView) v.findViewById(R.id.xlv_xl_e_list);
        list = new ArrayList<>();
        adapterPost = new AdapterPost(activity, list);
        // A transparent divider with height Utils.dp2px(activity, 10) separates rows with empty
        // space instead of a drawn line.
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity,10));
        xListView.setAdapter(adapterPost);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; each page's length is handed to Utils.onLoad with this list
        // view.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getPostList();
            }
        });
    }

    public void getPostList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1051");
        // The same OP as the news collection list but with TYPE "3" instead of "0".
        map.put("TYPE", "3");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray json, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = json.length();
                    // Called with the full array length before parsing, so it is not undone if an
                    // element fails below.
                    Utils.onLoad(true, length, xListView);
                    // Page 1 clears the previous rows, which makes a refresh a replacement; other
                    // pages are added after the existing rows.
                    if (begin == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject object = json.getJSONObject(i);
                        // Each element is turned back into a string and mapped by a new Gson into
                        // PostListResponse.
                        PostListResponse postListResponse = new Gson().fromJson(object.toString().trim(), PostListResponse.class);
                        list.add(postListResponse);
                    }
                    adapterPost.notifyDataSetChanged();
                    // Attached only after a successful response, so the placeholder never shows
                    // while the first page is still loading.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    // A failing element stops parsing. Rows already added stay visible after the
                    // adapter refresh, and the overlay shows the error state.
                    e.printStackTrace();
                    adapterPost.notifyDataSetChanged();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // Server-reported failures show the error overlay; transport errors below show the
                // no-network overlay whatever the timeout flag or status code.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent adapter view, and its NOTE_ID is passed as the "pid"
        // extra.
        PostListResponse response = (PostListResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid",response.NOTE_ID));
    }

    @Override
    public void onRefresh() {
        // A silent reload from page 1; the success handler clears the old rows before adding the
        // new ones.
        showLoadDataLayout = false;
        begin = 1;
        getPostList();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request, without showing the loading overlay.
        showLoadDataLayout = false;
        begin++;
        getPostList();
    }
}
