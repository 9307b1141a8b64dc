/*
 * Shows the user's store machines in a pull-to-refresh list, fetching one page at a time by HTTP
 * POST and decoding each JSON array entry with Gson into the list the adapter displays. The begin
 * page counter and the showLoadDataLayout flag are shared state. Refresh and load-more set them
 * and then call getMachineList, whose callback clears the list only when begin is 1.
 * LoadDataLayout shows loading, success, error or no-network states and retries the request on
 * reload. Header and tab buttons start other activities.
 */
package com.bravavan.machine_master.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMachineStore;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineStoreResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Wraps the same list object the request callback fills, so adding items and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private AdapterMachineStore adapterMachineStore;
    /**
     * Cached root view, so inflation, wiring and the first fetch happen once per fragment
     * instance.
     */
    private View view;
    private XListView xListView;
    private List<MachineStoreResponse> list;

    // 页数
    private int begin = 1;

    private LoadDataLayout loadDataLayout;

    /**
     * True until the first refresh or load-more. After that, no later fetch, including reload
     * retries, switches LoadDataLayout to its loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls return the cached view as it is and send no new request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_store, null);
            // initView must run first, because getMachineList uses the loadDataLayout, list and
            // adapter it creates.
            initView(view);
            getMachineList();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void initView(View mainView) {

        setStatusBarHeight(mainView);

        xListView = (XListView) mainView.findViewById(R.id.xlv_store_list);
        // 设置数据
        list = new ArrayList<>();
        // The adapter holds this list instance, so the list must never be replaced, only cleared
        // and added to.
        adapterMachineStore = new AdapterMachineStore(activity, list);
        xListView.setAdapter(adapterMachineStore);
        xListView.setXListViewListener(this);
        // Pull-down refresh is enabled here and pull-up load-more is disabled.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        // Every one of these clicks lands in onClick, which dispatches by view id.
        mainView.findViewById(R.id.tv_view_title_back).setOnClickListener(this);
        mainView.findViewById(R.id.tv_view_title_menu).setOnClickListener(this);
        mainView.findViewById(R.id.hire).setOnClickListener(this);
        mainView.findViewById(R.id.repair).setOnClickListener(this);
        mainView.findViewById(R.id.market).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) mainView.findViewById(R.id.loadDataLayout);
        // A retry repeats the request with the current begin value.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineList();
            }
        });

    }

    /**
     * 获取机器列表数据
     *
     */
    public void getMachineList() {

        // The first fetch shows the loading overlay, but fetches started by pull gestures do not.
        if (showLoadDataLayout == true) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> params = new HashMap<>();

        // OP selects the server action, PAGE is the 1-based page taken from begin, and UID is read
        // from preferences.
        params.put("OP", "1037");
        params.put("PAGE", String.valueOf(begin));
        params.put("UID", preferences.getID());

        // The body is parsed as a JSONArray. Success, server-reported failure and transport error
        // each go to their own listener below.
        AsynHttpRequest.httpPost(null, activity, "https://service.example:6443/mechanic_api/appuser/doAction.do", params,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray array, String msg) {

                        try {
                            // 加载成功
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            int length = array.length();

                            // A refresh sets begin to 1, so the old rows are dropped. A load-more
                            // with begin at 2 appends after the existing rows instead.
                            if (begin == 1) {//下拉刷新
                                list.clear();//若为刷新要清空listview
                            }
                            // Passes the success flag and this page's item count before the rows
                            // are added.
                            Utils.onLoad(true, length, xListView);

                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);

                                // Each entry goes back to JSON text and is decoded by Gson into
                                // one MachineStoreResponse.
                                MachineStoreResponse jsonBean =
                                        new Gson().fromJson(jsonObject.toString().trim(), MachineStoreResponse.class);
                                list.add(jsonBean);
                            }
                            adapterMachineStore.notifyDataSetChanged();
                            // Set only after a successful response, so the empty placeholder
                            // cannot appear before data has arrived.
                            xListView.setEmptyView(view.findViewById(R.id.empty));

                        } catch (Exception e) {
                            // Rows added before the exception stay in the list. For example, a
                            // failure at index 2 of 5 keeps this page's first two rows shown under
                            // the error state.
                            e.printStackTrace();
                            adapterMachineStore.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String msg) {
                        // A server-reported failure shows ERROR, while a transport failure below
                        // shows NO_NETWORK. Both pass false and 0 to Utils.onLoad.
                        Utils.onLoad(false, 0, xListView);
                        // 请求失败
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                },
                new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNetworkError, int code,
                                        byte[] error, Map<String, String> headers) {
                        Utils.onLoad(false, 0, xListView);
                        // 网络错误
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Nothing in this class sets this flag back to true.
        showLoadDataLayout = false;
        pd = null;
        // Restarting at page 1 makes the callback clear the list before adding rows.
        begin = 1;
        getMachineList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // Moves to the next page. For example, after pages 1 and 2 have loaded, begin becomes 3.
        begin++;
        getMachineList();
    }


    @Override
    public void onClick(View v) {
        // Base handling runs before the dispatch on this fragment's own ids.
        super.onClick(v);

        // Ids without a case here, such as the title menu, get no handling beyond super.onClick.
        switch (v.getId()) {

            case R.id.hire:
                startActivity(new Intent(activity, DutyActivity.class));
                break;
            case R.id.repair:
                break;
            case R.id.market:
                startActivity(new Intent(activity, MarketActivity.class));
                break;
            case R.id.tv_view_title_back:
                startActivity(new Intent(activity, AddMachineActivity.class));
                break;
        }
    }


}
