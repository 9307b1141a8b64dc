/*
 * Lets the user find machines by drilling down through brand, then category, then a paged machine
 * list, each step a POST to the same endpoint with a different OP value. onCreate loads the brand
 * tree; tapping a brand label stores brandId and fetches that brand's categories; tapping a
 * category label stores classicId and fetches machines filtered by both ids. brandId, classicId
 * and the page counter begin are fields shared by these requests and the pull-to-refresh
 * callbacks. Each response is a JSON array, parsed element by element with Gson, and nested
 * children are flattened into the label panels. Three header text views toggle the brand panel,
 * the category panel and the list.
 */
package com.bravavan.machine_master.store;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMarket;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BrandListResponse;
import com.bravavan.machine_master.response.BrandResponse;
import com.bravavan.machine_master.response.MachineAddResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.LineBreakLayout;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能 添加机械
 */
public class AddMachineActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private TextView tvBrand, tvClassic, tvSelect;
    private LineBreakLayout lblBrand, lblClassic;
    private XListView xListView;
    private AdapterMarket adapterMarket;
    /**
     * The same list instance is handed to adapterMarket, so adding to it and then calling
     * notifyDataSetChanged is what updates the list on screen.
     */
    private List<MachineAddResponse> listMachine;
    private List<BrandResponse> listBrand;
    /**
     * Holds the flattened children of every top-level brand; these, not the top-level entries,
     * become the brand labels.
     */
    private List<BrandResponse.Brand> listBrandSmall;
    private List<BrandListResponse> listBig;
    /**
     * Holds the flattened children of every top-level category entry; these become the category
     * labels.
     */
    private List<BrandListResponse.BrandList> listSmall;
    /**
     * Both stay null until the matching label is tapped, and they are sent as-is in the
     * machine-list request.
     */
    private String brandId, classicId;
    /**
     * A one-based page number for the machine list. It is reset to 1 by a brand tap and by
     * refresh, and incremented by load-more.
     */
    private int begin = 1;
    /**
     * Shows the loading, error and no-network states of the initial brand request, and its reload
     * button repeats that request.
     */
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_machine);
        initView();

        // The brand request starts right after the views exist, because its callbacks write into
        // lblBrand and loadDataLayout.
        getBrandList();
    }

    public void initView() {
        setTitles("添加机械");

        xListView = (XListView) findViewById(R.id.xlv_add_machine_list);
        listMachine = new ArrayList<>();

        adapterMarket = new AdapterMarket(AddMachineActivity.this, listMachine);
        xListView.setAdapter(adapterMarket);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);//刷新
        // With load-more off, only pull-to-refresh triggers a new machine request from the list
        // itself.
        xListView.setPullLoadEnable(false);//不加载更多
        xListView.setOnItemClickListener(this);

        lblBrand = (LineBreakLayout) findViewById(R.id.lbl_add_machine_brand);
        lblBrand.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {//点击标签回调brandId
            @Override
            public void onClick(String id) {
                // Starting again from page 1 means the next machine query replaces the list
                // instead of appending to it. classicId, however, still holds the earlier category
                // until a new category label is tapped.
                begin = 1;
                lblBrand.setVisibility(View.GONE);
                brandId = id;
                getBrandTypeList();
            }
        });
        lblClassic = (LineBreakLayout) findViewById(R.id.lbl_add_machine_classic);
        lblClassic.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(String id) {
                // begin is not reset here, so the query uses whatever page the counter currently
                // holds.
                lblClassic.setVisibility(View.GONE);
                classicId = id;
                getMachineList();
            }
        });

        tvBrand = (TextView) findViewById(R.id.tv_add_machine_brand);
        tvClassic = (TextView) findViewById(R.id.tv_add_machine_classic);
        tvSelect = (TextView) findViewById(R.id.tv_add_machine_select);
        tvBrand.setOnClickListener(this);
        tvClassic.setOnClickListener(this);
        tvSelect.setOnClickListener(this);

        //品牌数组
        listBrand = new ArrayList<>();
        listBrandSmall = new ArrayList<>();

        //分类数组
        listBig = new ArrayList<>();
        listSmall = new ArrayList<>();

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int connectionStatus) {
                // The reload button retries only the brand request; the later drill-down steps are
                // repeated by tapping labels.
                getBrandList();
            }
        });
    }

    /**
     * 获取品牌列表
     */
    public void getBrandList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1024");//品牌列表

        // null is passed where later requests pass pd, and loadDataLayout reports progress for
        // this request instead.
        AsynHttpRequest.httpPost(null, AddMachineActivity.this, "https://server.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray mJSONArray, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Both lists are cleared before they are refilled, so a reload replaces the
                    // labels instead of duplicating them.
                    listBrand.clear();
                    int len = mJSONArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = mJSONArray.getJSONObject(i);
                        BrandResponse mBrandResponse = new Gson().fromJson(jo.toString().trim(), BrandResponse.class);
                        listBrand.add(mBrandResponse);
                    }
                    listBrandSmall.clear();
                    int aSize = listBrand.size();
                    // Only the children are kept; for example, two top-level brands with 3 and 2
                    // children give 5 labels, and the two parents are not shown. Any exception in
                    // parsing or flattening is caught below, after SUCCESS has already been set.
                    for (int a = 0; a < aSize; a++) {
                        listBrandSmall.addAll(listBrand.get(a).children);
                    }
                    lblBrand.setBrandLabels(listBrandSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * 获取品牌子类
     */
    protected void getBrandTypeList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1026");
        // brandId is the id passed back by the brand label tap, which is this method's only
        // caller.
        map.put("BRANDID", brandId);

        AsynHttpRequest.httpPost(pd, AddMachineActivity.this, "https://server.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray mJSONArray, String msg) {
                try {
                    // The category panel is shown before parsing, so an empty array still opens
                    // it, showing whatever labels it held before.
                    lblClassic.setVisibility(View.VISIBLE);
                    listBig.clear();
                    int len = mJSONArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = mJSONArray.getJSONObject(i);
                        BrandListResponse mBrandListResponse = new Gson().fromJson(jo.toString().trim(), BrandListResponse.class);
                        listBig.add(mBrandListResponse);
                    }

                    listSmall.clear();
                    int aSize = listBig.size();
                    for (int a = 0; a < aSize; a++) {
                        // The two-level response is flattened the same way as the brands: the
                        // children of every entry are joined in response order.
                        listSmall.addAll(listBig.get(a).children);
                    }
                    lblClassic.setBrandListLabels(listSmall);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {

            }
        });
    }

    /**
     * 获取机械列表
     */
    public void getMachineList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1042");//机械列表
        // The page number is sent as text; for example, begin 2 is sent as "2".
        map.put("PAGE", String.valueOf(begin));
        map.put("BRANDID", brandId);
        map.put("MARCHTYPEID", classicId);

        AsynHttpRequest.httpPost(pd, AddMachineActivity.this, "https://server.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray mJSONArray, String msg) {
                try {
                    int len = mJSONArray.length();
                    Utils.onLoad(true, len, xListView);
                    // Only page 1 clears the list; later pages append. For example, after refresh
                    // (begin 1) returns 10 items, a load-more with begin 2 adds its items after
                    // those 10.
                    if (begin == 1) listMachine.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = mJSONArray.getJSONObject(i);
                        MachineAddResponse mMachineAddResponse = new Gson().fromJson(jo.toString().trim(), MachineAddResponse.class);
                        listMachine.add(mMachineAddResponse);
                    }
                    adapterMarket.notifyDataSetChanged();
                    // The empty view is attached only after a response, so it cannot show before
                    // the first machine query completes.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_machine_brand:
                // Each header toggles its panel between VISIBLE and GONE, so a panel that a label
                // tap has hidden can be reopened here.
                if (lblBrand.getVisibility() == View.VISIBLE) {
                    lblBrand.setVisibility(View.GONE);
                } else lblBrand.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_add_machine_classic:
                if (lblClassic.getVisibility() == View.VISIBLE) {
                    lblClassic.setVisibility(View.GONE);
                } else lblClassic.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_add_machine_select:
                if (xListView.getVisibility() == View.VISIBLE) {
                    xListView.setVisibility(View.GONE);
                } else xListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Once set to null, pd stays null for the rest of this activity, so every later category
        // and machine request passes null as its first argument.
        pd = null;
        begin = 1;
        getMachineList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // The counter rises before the request is sent, so the request asks for the next page and
        // its items are appended.
        begin++;
        getMachineList();
    }

    /**
     * Tapping a machine row has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
