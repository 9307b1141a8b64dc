/*
 * Shows one paged list of people records for a posting. It requests OP 1045 with TYPE 2 and the
 * posting id passed in the "id" argument. onCreateView inflates the layout once, wires up the
 * XListView and starts the first fetch. Pull-to-refresh resets the page counter to 1 and load-more
 * advances it, and each then calls getPeopleStoreList again. Rows from each reply are parsed with
 * Gson into the list that backs AdapterPeopleStore.
 */
package com.bravavan.machine_master.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterPeopleStore;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.PeopleStoreResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ::::::::::::简历处理页面::::::::::::::::
 */

public class DutyAllFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private List<PeopleStoreResponse> list;
    private AdapterPeopleStore adapterPeopleStore;
    private View view;
    /**
     * Page number sent as PAGE, starting at 1. The success callback reads the value current when
     * the reply arrives, not the value that was sent.
     */
    private int begin = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // returns it as is and neither rebuilds the list nor fetches again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_xl_e, null);
            initView(view);
            getPeopleStoreList();
        }
        return view;
    }

    /*
    * 初始化页面控件
    * */
    private void initView(View v) {
        xListView = (XListView) v.findViewById(R.id.xlv_xl_e_list);
        list = new ArrayList();
        adapterPeopleStore = new AdapterPeopleStore(activity, list);
        xListView.setAdapter(adapterPeopleStore);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is switched on here; load-more starts disabled.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
    }

    public void getPeopleStoreList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1045");
        map.put("PAGE", String.valueOf(begin));
        // Reads the posting id that DutyDealActivity puts under "id" when it creates this
        // fragment.
        map.put("POSTID", getArguments().getString("id"));
        map.put("TYPE", "2");
        AsynHttpRequest.httpPost(null, activity,
                "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray array, String msg) {
                        try {
                            int length = array.length();
                            // Page 1 replaces the list and any other page appends. Example: a
                            // refresh sets begin to 1, and a 10-row reply leaves 10 rows; a
                            // following load-more sends PAGE 2, and a 5-row reply makes 15.
                            if (begin == 1) {
                                list.clear();
                            }
                            // Gets true and the number of rows received here, while both failure
                            // paths pass false and 0.
                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                JSONObject json = array.getJSONObject(i);
                                // A malformed element throws here. Rows parsed before it stay in
                                // the list, and the catch below notifies the adapter.
                                PeopleStoreResponse psr = new Gson().fromJson(json.toString().trim(),
                                        PeopleStoreResponse.class);
                                list.add(psr);
                            }
                            adapterPeopleStore.notifyDataSetChanged();
                            // The empty view is attached only after a reply has been handled
                            // without error.
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Notifying here as well shows any rows added before the exception was
                            // thrown.
                            adapterPeopleStore.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onRefresh() {
        pd = null;
        // Restarting at page 1 makes the next reply replace the list instead of appending to it.
        begin = 1;
        getPeopleStoreList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Advanced before the request, so PAGE carries the next page and the reply appends because
        // begin is now above 1.
        begin++;
        getPeopleStoreList();
    }

    /**
     * Item clicks are received but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
