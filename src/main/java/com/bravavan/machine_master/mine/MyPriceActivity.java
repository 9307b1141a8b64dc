/*
 * Shows the user's price inquiries as a paged, pull-to-refresh list filled by POST requests.
 * onCreate builds the list and at once requests page 1. Pull-to-refresh, load-more and the loading
 * overlay's retry button all go back through getRecordList. getRecordList reads the shared begin
 * page counter and adds the parsed rows to the single list the adapter holds. Tapping a row opens
 * the machine details screen for that row's machine.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMyPrice;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.home.ErMachineDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MyPriceResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的询价
 */

public class MyPriceActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
    /**
     * Page number sent as PAGE. It starts at 1, onRefresh resets it to 1 and onLoadMore adds one,
     * so two load-mores from the start request page 3.
     */
    private int begin=1;
    private LoadDataLayout loadDataLayout;
    /**
     * Decides whether getRecordList covers the screen with the loading state. It starts true and
     * the first pull gesture sets it false for the rest of the activity's life, so later retries
     * from the overlay also load without it.
     */
    private boolean showLoadDataLayout=true;
    /**
     * Owned here and shared by reference with the adapter, so it is changed in place and never
     * replaced.
     */
    private List<MyPriceResponse> list;
    private XListView xListView;
    private AdapterMyPrice adapterMyPrice;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // Reuses the message layout; initView and the success handler look up its list and empty
        // view ids.
        setContentView(R.layout.activity_msg);
        initView();
        getRecordList();
    }

    public void initView(){
        setTitles("我的询价");
        xListView = (XListView)findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterMyPrice = new AdapterMyPrice(this,list);
        xListView.setAdapter(adapterMyPrice);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled. Each page's row count is later handed to Utils.onLoad
        // together with this list view.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout)findViewById(R.id.loadDataLayout);
        // The overlay's retry reloads whatever page begin currently holds, which is not
        // necessarily page 1.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getRecordList();
            }
        });
    }

    public void getRecordList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The request carries OP and the current page, and the response is expected as a JSON
        // array of inquiry objects.
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1072");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray json, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = json.length();
                    // Only a page-1 response clears the old rows, so a refresh replaces the list
                    // while later pages are added after it.
                    if (begin == 1) {
                        list.clear();
                    }
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        JSONObject object = json.getJSONObject(i);
                        // Each element is turned back into a string and mapped by a new Gson into
                        // MyPriceResponse. An exception on any element ends the loop and goes to
                        // the catch, which only logs it.
                        MyPriceResponse myPriceResponse = new Gson().fromJson(object.toString().trim(), MyPriceResponse.class);
                        list.add(myPriceResponse);
                    }
                    adapterMyPrice.notifyDataSetChanged();
                    // The empty placeholder is attached only after a successful load, so it cannot
                    // appear before the first response arrives.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A server-reported failure and a transport error both call Utils.onLoad with zero
                // rows. They differ only in the overlay state: ERROR here, NO_NETWORK below
                // whatever the timeout flag or status code.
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
        // Returns to page 1 without the full-screen loading state; the success handler then clears
        // the old rows.
        showLoadDataLayout=false;
        pd = null;
        begin = 1;
        getRecordList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        pd = null;
        begin++;
        getRecordList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from the parent adapter view, not from list, and its MACHINEID and NAME
        // go out as the "mid" and "name" extras.
        MyPriceResponse response = (MyPriceResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this,ErMachineDetailsActivity.class).putExtra("mid",response.MACHINEID).putExtra("name",response.NAME));
    }
}
