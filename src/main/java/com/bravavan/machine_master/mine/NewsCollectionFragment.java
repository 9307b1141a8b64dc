/*
 * Lists the user's collected news items in a paged, pull-to-refresh list. The first onCreateView
 * inflates the layout, wires the list and requests page 1; later calls return the cached view, so
 * the loaded rows survive. The first load, pull-to-refresh, load-more and the overlay retry all
 * call getNewsList. getNewsList posts the request with the begin page counter, parses each array
 * element into NewsResponse.News and adds it to the list the adapter wraps. Tapping a row opens
 * the news details screen for that row's ID.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMachineNews;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯收藏
 */

public class NewsCollectionFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
    /**
     * Cached root, returned on every onCreateView after the first. The success handler also
     * searches it for the empty placeholder.
     */
    private View view;
    private XListView xListView;
    private List<NewsResponse.News> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Current page: 1 on the first load and after a refresh, one higher per load-more, so after
     * two load-mores PAGE is "3".
     */
    private int begin=1;
    /**
     * True only until the first pull gesture. After that no request shows the loading overlay,
     * retries from the overlay included.
     */
    private boolean showLoadDataLayout=true;
    private AdapterMachineNews adapterMachineNews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view==null){
            view = inflater.inflate(R.layout.fragment_xl_e,null);
            initView(view);
            // Sits inside the null check, so the first request runs once per fragment instance
            // rather than each time the view is handed out.
            getNewsList();
        }
        return view;
    }

    private void initView(View v){
        xListView = (XListView) v.findViewById(R.id.xlv_xl_e_list);
        list = new ArrayList<>();
        adapterMachineNews = new AdapterMachineNews(activity,list);
        xListView.setAdapter(adapterMachineNews);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; each page's length is later passed to Utils.onLoad with this
        // list view.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout)v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getNewsList();
            }
        });
    }

    public void getNewsList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1051");
        // PostCollectionFragment sends the same OP with TYPE "3"; this list sends "0".
        map.put("TYPE", "0");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray json, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = json.length();
                    // Utils.onLoad gets the full page length before any element is parsed, so a
                    // parse failure below does not change what it was told.
                    Utils.onLoad(true, length, xListView);
                    // A page-1 response replaces the old rows; any later page is added after them.
                    if (begin == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject object = json.getJSONObject(i);
                        NewsResponse.News news = new Gson().fromJson(object.toString().trim(), NewsResponse.News.class);
                        list.add(news);
                    }
                    adapterMachineNews.notifyDataSetChanged();
                    // The placeholder is looked up in the cached root and attached only after a
                    // successful response.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    // On a parse failure, rows added before it stay in the list. The adapter is
                    // refreshed so they show, and the overlay switches to the error state.
                    e.printStackTrace();
                    adapterMachineNews.notifyDataSetChanged();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A server-reported failure ends with the error overlay; a transport error below
                // ends with the no-network overlay. Both report zero rows to Utils.onLoad.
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
        // The row comes from the parent adapter view, and its ID goes out as the "id" extra.
        NewsResponse.News response = (NewsResponse.News) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("id",response.ID));
    }

    @Override
    public void onRefresh() {
        // Returns to page 1 without the full-screen loading state; the next success clears the old
        // rows before adding the new ones.
        showLoadDataLayout=false;
        begin = 1;
        getNewsList();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page silently. begin has already moved forward before the response
        // arrives.
        showLoadDataLayout=false;
        begin++;
        getNewsList();
    }
}
