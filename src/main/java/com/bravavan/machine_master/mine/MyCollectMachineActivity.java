/*
 * Shows a paged, pull-to-refresh list of machines fetched with OP 1051 and TYPE 2. This is the
 * same action the collected-post screen calls with TYPE 3. getMachineList posts the page number
 * held in begin. The success callback parses each JSON element into a
 * MachineListResponse.MachineList and appends it to list, which adapterMachine also holds, then
 * notifies the adapter. onRefresh resets begin and onLoadMore raises it before calling the same
 * loader, and tapping a row opens MachineDetailsActivity.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMachine;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.machine.MachineDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏的机械
 */

public class MyCollectMachineActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private List<MachineListResponse.MachineList> list;
    private AdapterMachine adapterMachine;
    /**
     * Page number sent as PAGE. It starts at 1, onRefresh sets it back to 1, and onLoadMore adds
     * one to it.
     */
    private int begin = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Becomes false on the first pull gesture and is never set true again, so later loads,
     * including reloads, do not show LOADING.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        // The first load must follow initView, because the callbacks use loadDataLayout, list and
        // adapterMachine.
        getMachineList();
    }

    private void initView() {
        setTitles("我收藏的机械");
        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterMachine = new AdapterMachine(this, list);
        xListView.setAdapter(adapterMachine);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; nothing in this class enables it.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload reruns the loader with the current begin, so a failed later page is requested
        // again rather than page 1.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineList();
            }

        });

    }

    public void getMachineList() {
        //机械类型 2 帖子类型 3
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1051");
        params.put("TYPE", "2");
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
                            // Here onLoad runs before the old rows are cleared. It receives only
                            // length and the view, so this order does not change what it is given.
                            Utils.onLoad(true, length, xListView);
                            // begin is checked when the response arrives. A begin of 1 swaps in
                            // fresh rows; any other value appends. Example: a refresh after three
                            // load-mores resets begin from 4 to 1, so the reply replaces all
                            // earlier rows.
                            if (begin == 1) {
                                list.clear();
                            }

                            for (int i = 0; i < length; i++) {
                                JSONObject jsonobject = result.getJSONObject(i);
                                String jsonString = jsonobject.toString().trim();
                                // A new Gson is built for every element, and each element's JSON
                                // text is parsed separately.
                                Gson gson = new Gson();
                                MachineListResponse.MachineList response = gson.fromJson(jsonString, MachineListResponse.MachineList.class);
                                list.add(response);
                            }
                            adapterMachine.notifyDataSetChanged();
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // A failure reported to the success listener maps to ERROR; the fail
                        // listener below maps to NO_NETWORK.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from parent's adapter. Its ID and NAME go to MachineDetailsActivity as
        // the id and name extras.
        MachineListResponse.MachineList machineList = (MachineListResponse.MachineList) parent.getItemAtPosition(position);
        startActivity(new Intent(MyCollectMachineActivity.this, MachineDetailsActivity.class).putExtra("id", machineList.ID).putExtra("name", machineList.NAME));
    }

    @Override
    public void onRefresh() {
        // Unlike the post screens, this one leaves the inherited pd untouched before
        // pull-triggered loads.
        showLoadDataLayout = false;
        begin = 1;
        getMachineList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // begin is raised before the request and stays raised if the request fails.
        begin++;
        getMachineList();
    }
}
