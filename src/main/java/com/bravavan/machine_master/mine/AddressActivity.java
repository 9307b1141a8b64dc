/*
 * Lists the user's delivery addresses page by page. When started with the submitOrder extra set to
 * true, it also works as a picker that returns the tapped address to its caller. getAddress posts
 * OP 1008 with the page held in begin, parses each array element into an AddressResponse, and
 * either replaces the list on page 1 or appends to it. The add button opens AddAddressActivity
 * with request code 0, and a RESULT_OK from it resets to page 1 and reloads. begin and
 * showLoadDataLayout are public fields, and instance is set to the current activity in onCreate.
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
import com.bravavan.machine_master.adapter.AdapterAddress;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.AddressResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    /**
     * The adapter holds this same instance, so it is only changed in place.
     */
    private List<AddressResponse> list;
    private AdapterAddress adapter;
    public static AddressActivity instance;

    /**
     * One-based page number sent as PAGE; page 1 clears the list before adding rows.
     */
    public int begin = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Stays true until the first pull-to-refresh or load-more, after which requests no longer show
     * the full-screen loading view.
     */
    public boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_address);
        initView();
        getAddress();
    }

    private void initView() {
        setTitles("收货地址");
        xListView = (XListView) findViewById(R.id.xlv_address_list);
        list = new ArrayList<>();
        adapter = new AdapterAddress(this, list);
        xListView.setAdapter(adapter);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        // Without this extra the value defaults to false, and tapping a row does nothing here.
        boolean submitOrder = getIntent().getBooleanExtra("submitOrder", false);
        if (submitOrder) {
            // When picking an address for an order, return the tapped item to the caller
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    AddressResponse addressResponse = (AddressResponse) parent
                            .getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // putSerializable accepts AddressResponse only because it is Serializable; the
                    // caller reads it back under the key address.
                    bundle.putSerializable("address", addressResponse);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The picked address travels back in the result intent, and the screen closes
                    // straight away.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
        // The add button is handled in onClick below.
        findViewById(R.id.tv_address_add).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload keeps the current begin, so a failed later page is asked for again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAddress();
            }
        });
    }

    public void getAddress() {
        if (showLoadDataLayout) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1008");
        params.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            // success
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int size = result.length();
                            // The list is cleared before Utils.onLoad and before parsing, so a
                            // page-1 response that fails to parse leaves only the rows read before
                            // the failure.
                            if (begin == 1) {
                                list.clear();
                            }
                            Utils.onLoad(true, size, xListView);
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                AddressResponse addressResponse = new Gson().fromJson(jsonObject
                                        .toString().trim(), AddressResponse.class);
                                list.add(addressResponse);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view is attached only after the first handled response, so
                            // it does not appear while the first request is still running.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            // The adapter is notified even on failure, so rows added before the
                            // exception still show behind the error view.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // The server reported failure, so the error view is used; transport
                        // failures in onError show the no-network view instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetWorkError, int statusCode, byte[] errorResponse,
                                        Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the add-address screen; after a successful add the list is rebuilt
        // from page 1, so the new entry appears without duplicating rows.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            begin = 1;
            // showLoadDataLayout is left as it is, so the full loading view appears only if no
            // refresh or load-more has happened yet.
            getAddress();
        }
    }


    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getAddress();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // begin is advanced before sending, so a failed request leaves it on the page that failed.
        begin++;
        getAddress();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_address_add:
                // Request code 0 is what onActivityResult checks before reloading.
                startActivityForResult(new Intent(this, AddAddressActivity.class), 0);
                break;
        }
    }
}
