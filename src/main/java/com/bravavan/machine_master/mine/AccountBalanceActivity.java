/*
 * Loads the user's balance records page by page and shows them in a pull-to-refresh list.
 * getBalance posts OP 1010 with the page held in begin. On success, each JSON array element is
 * parsed with Gson into a BalanceResponse and added to the list behind the adapter; the list is
 * cleared first only when the page is 1. onRefresh resets begin to 1 and onLoadMore advances it,
 * and both stop the full-screen loading state so later requests only use the list's own indicator.
 * The LoadDataLayout switches between loading, success, error and no-network views, and its reload
 * action re-runs getBalance for the current page.
 */
package com.bravavan.machine_master.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterAccountBalance;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BalanceResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountBalanceActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private TextView money;
    /**
     * The adapter holds this same instance, so rows are changed in place and never by assigning a
     * new list.
     */
    public List<BalanceResponse> list;
    private AdapterAccountBalance adapter;
    /**
     * One-based page number sent as PAGE; page 1 replaces the list and any higher page appends to
     * it.
     */
    private int begin = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * True only until the first pull-to-refresh or load-more, so only the first load covers the
     * screen with the loading view.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_account_balance);
        initView();
        getBalance();
    }

    private void initView() {
        setTitles("账户余额");
        money = (TextView) findViewById(R.id.tv_voucher_money);
        xListView = (XListView) findViewById(R.id.xlv_voucher);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload keeps begin as it is, so after a failed load-more it asks for that same page
        // again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getBalance();
            }
        });
        list = new ArrayList<>();
        adapter = new AdapterAccountBalance(this, list);
        xListView.setAdapter(adapter);
        // Starts with only pull-to-refresh enabled.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
    }

    public void getBalance() {
        if (showLoadDataLayout) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1010");
        params.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            // success
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int size = result.length();
                            // Utils.onLoad gets the success flag and the row count of this page;
                            // every failure path passes false and 0.
                            Utils.onLoad(true, size, xListView);
                            money.setText("￥0.0");
                            // Example: on page 1 a result of 5 items leaves exactly 5 rows, while
                            // on page 3 the 5 items are appended after the rows already shown.
                            if (begin == 1) {
                                list.clear();
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                Gson gson = new Gson();
                                BalanceResponse voucherResponse = gson.fromJson(jsonObject
                                        .toString().trim(), BalanceResponse.class);
                                list.add(voucherResponse);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view is attached only after a response is handled, so the
                            // empty placeholder is not shown before any data has arrived.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            // If parsing fails partway, the rows added before the failure are
                            // still shown, and the error view is displayed over them.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetWorkError, int statusCode, byte[] errorResponse,
                                        Map<String, String> headers) {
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
        getBalance();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // begin is advanced before the request is sent, so a failed load leaves it pointing at the
        // page that failed.
        begin++;
        getBalance();
    }
}
