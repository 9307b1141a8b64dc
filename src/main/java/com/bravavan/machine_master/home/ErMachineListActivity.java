/*
 * Shows a paged, filterable list of machine listings fetched from a remote endpoint, and opens a
 * detail screen for a tapped row. Every fetch goes through getMachineList, which posts the current
 * page, type, brand, sort, keyword and address fields. It either replaces (page 1) or appends to
 * listMachine, the list the adapter displays. The sort dialog, search box and the type, brand and
 * city pickers each scroll to the top, reset the page to 1 and refetch; pull refresh also resets
 * the page, while load more advances it. The location service started in initView is torn down
 * either on a manual city pick or in onDestroy.
 */
package com.bravavan.machine_master.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterErMachine;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.ErMachineListResponse;
import com.bravavan.machine_master.tools.LocationService;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.SelectSexIdentifyDialog;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and pull listener for the views wired in initView.
 */
public class ErMachineListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private List<ErMachineListResponse> listMachine;
    private AdapterErMachine adapterErMachine;
    private EditText etSearch;

    /**
     * The 1-based page sent as PAGE. Every filter, search and refresh path sets it back to 1, and
     * only onLoadMore raises it.
     */
    private int begin = 1;
    private TextView tvSort;
    private TextView tvType;
    private TextView tvBrand;
    private SelectSexIdentifyDialog selectSortDialog;
    private LoadDataLayout loadDataLayout;
    /**
     * Decides whether getMachineList switches the layout to LOADING. Pull refresh and load more
     * set it to false and nothing here sets it back, so once either gesture has run, later fetches
     * also skip the loading state.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Filter values sent with every request. Each starts as an empty string and is sent as-is.
     * They persist across pages, so load more asks for the next page of the same filtered result.
     */
    private String sortStr = "";
    private String typeStr = "";
    private String brandStr = "";
    private String keyStr = "";
    /**
     * Set only by setRightStr with isFresh true, and handed to CityListActivity as extras of the
     * same names when the city picker opens.
     */
    public String p = "";
    public String c = "";

    private LocationService locationService;

    /**
     * Holds the live activity from onCreate until onDestroy clears it; it is public and static so
     * code outside the class can reach it.
     */
    public static ErMachineListActivity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_er_machine_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Null after a manual city pick in onActivityResult, which has already done this teardown,
        // so it does not run twice.
        if (locationService != null) {
            locationService.unregisterListener(((App) getApplication()).mListener); //注销掉监听
            locationService.stop(); //停止定位服务
            locationService = null;
        }
    }

    /**
     * Passes a menu text to setRightMenu, then reloads from page 1. With isFresh false the p and c
     * fields keep their old values. The text is c alone when both match, otherwise the two joined
     * by a dash: "A" and "B" give "A-B", while "X" and "X" give "X".
     */
    public void setRightStr(boolean isFresh, String p, String c) {
        if (isFresh) {
            this.p = p;
            this.c = c;
        }
        if (p.equals(c)) {
            setRightMenu(c);
        } else {
            setRightMenu(p + "-" + c);
        }
        xListView.setSelection(0);
        begin = 1;
        getMachineList();

    }

    public void initView() {
        setTitles("二手机械");
        setRightIcon(R.drawable.dizhi3x);
        xListView = (XListView) findViewById(R.id.xlv_er_machine_list);
        listMachine = new ArrayList<>();
        adapterErMachine = new AdapterErMachine(this, listMachine);
        xListView.setAdapter(adapterErMachine);
        xListView.setXListViewListener(this);
        // Load more starts disabled; this class does not enable it directly, and only Utils.onLoad
        // is handed the list together with each reply's row count.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvSort = (TextView) findViewById(R.id.tv_er_machine_sort);
        tvType = (TextView) findViewById(R.id.tv_er_machine_type);
        tvBrand = (TextView) findViewById(R.id.tv_er_machine_brand);
        findViewById(R.id.tv_er_machine_search_submit).setOnClickListener(this);
        findViewById(R.id.layout_er_machine_sort).setOnClickListener(this);
        findViewById(R.id.layout_er_machine_type).setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.et_er_machine_search_input);
        findViewById(R.id.layout_er_machine_brand).setOnClickListener(this);

        findViewById(R.id.layout_er_tel).setOnClickListener(this);

        Utils.verifyCallPermissions(this);



        // Starts in SUCCESS, so no overlay shows before the first fetch. initView requests nothing
        // itself; a reload repeats the request with the current page and filters.
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

            @Override
            public void onReload(View v, int status) {
                getMachineList();
            }
        });
        // Registers the App's shared listener, applies the default options, then starts. Both
        // teardown paths unregister the listener before stopping the service.
        locationService = ((App) getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(((App) getApplication()).mListener);
        //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
        //开始定位

    }

    public void getMachineList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1052");
        map.put("PAGE", String.valueOf(begin));
        map.put("MARCHTYPEID", typeStr);
        map.put("BRANDID", brandStr);
        map.put("SORTCODE", sortStr);
        map.put("KEYWORD", keyStr);
        map.put("ADDRESS", getRightText());
        // The page is copied because begin can change before the reply arrives, and the callback
        // uses this copy to decide whether to clear. For example, a refresh sends page 1, so its
        // reply clears the list even if a load more has since raised begin to 2.
        final int page = begin;

        // There are three outcomes: an array of rows, a failure through onRequestFail that shows
        // ERROR, or a transport error through onError that shows NO_NETWORK. Both failure paths
        // report zero rows to Utils.onLoad.
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String s) {

                        // A parse error on any row ends the loop and shows the failure. Rows added
                        // before it stay in listMachine.
                        try {

                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int size = jsonArray.length();
                            // Page 1 replaces the rows and later pages append: a first page of 10
                            // rows followed by a second of 4 leaves 14.
                            if (page == 1) {
                                listMachine.clear();
                            }
                            Utils.onLoad(true, size, xListView);
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ErMachineListResponse erMachineListResponse = new Gson().fromJson
                                        (jsonObject.toString(), ErMachineListResponse.class);
                                listMachine.add(erMachineListResponse);
                            }
                            adapterErMachine.notifyDataSetChanged();
                            // The empty view is attached only after a successful reply, so no
                            // empty view shows before one arrives.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapterErMachine.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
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

    /**
     * 显示排序选择弹出框
     */
    private void showSortDialog() {
        // Built once and reused. Its listener shows the chosen text, stores the value sent as
        // SORTCODE, and reloads from page 1.
        if (selectSortDialog == null) {
            selectSortDialog = new SelectSexIdentifyDialog(this, "sort");
            selectSortDialog.setOnSkusClickListener(new SelectSexIdentifyDialog.OnSkusClickListener() {
                @Override
                public void onClick(String txt, String value) {
                    tvSort.setText(txt);
                    sortStr = value;
                    xListView.setSelection(0);
                    begin = 1;
                    getMachineList();
                }
            });
            selectSortDialog.getWindow();
        }
        selectSortDialog.show();
    }

    @Override
    public void onClick(View view) {
        // BaseActivity handles the click first; the switch adds handling only for this screen's
        // views.
        super.onClick(view);
        switch (view.getId()) {
            // Request codes 0, 1 and 3 match the type, brand and city branches of
            // onActivityResult.
            case R.id.fl_view_title_menu: //城市
                startActivityForResult(new Intent(this, CityListActivity.class).putExtra("p", p).putExtra("c", c), 3);
                break;
            case R.id.tv_er_machine_search_submit: //搜索
                // Submitting a blank field shows the toast and does not fetch; keyStr keeps the
                // last keyword searched, which later page and filter requests send.
                String key = etSearch.getText().toString().trim();
                if (Utils.isEmpty(key)) {
                    Utils.showToast(this, "请输入关键字搜索");
                    return;
                }
                keyStr = key;

                xListView.setSelection(0);
                begin = 1;
                getMachineList();

                break;
            case R.id.layout_er_machine_sort: //排序
                showSortDialog();
                break;
            case R.id.layout_er_machine_type: //机械分类
                startActivityForResult(new Intent(this, ClassicActivity.class), 0);
                break;
            case R.id.layout_er_machine_brand: //品牌
                startActivityForResult(new Intent(this, BrandActivity.class), 1);
                break;
            case R.id.layout_er_tel: //电话
                // The call starts only after the user confirms the dialog.
                Utils.showAskDialog(this, "确定要拨打示例科技咨询电话吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone("075500000000");
                    }
                });

                break;
        }
    }

    /**
     * ACTION_CALL dials without user confirmation in the dialer; it needs the CALL_PHONE
     * permission, requested in initView. Without it the number opens in the dialer (ACTION_DIAL).
     */
    @SuppressLint("MissingPermission")
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing. Type and brand results carry a name to display and an
        // id that becomes the filter value.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) { //分类
                tvType.setText(data.getStringExtra("name"));
                typeStr = data.getStringExtra("id");
                xListView.setSelection(0);
                begin = 1;
                getMachineList();
            } else if (requestCode == 1) { //品牌
                tvBrand.setText(data.getStringExtra("name"));
                brandStr = data.getStringExtra("id");
                xListView.setSelection(0);
                begin = 1;
                getMachineList();

            } else if (requestCode == 3) { //城市选择
                // A manual city pick stops location updates and nulls the field. setRightStr then
                // runs with isFresh false, so p and c keep their old values while the menu text
                // changes and the list reloads.
                if (locationService != null) {
                    locationService.unregisterListener(((App) getApplication()).mListener); //注销掉监听
                    if (locationService.isStart()) {
                        locationService.stop(); //停止定位服务
                    }
                    locationService = null;
                }
                setRightStr(false, data.getStringExtra("p"), data.getStringExtra("c"));
            }
        }
    }

    @Override
    public void onRefresh() {
        // The page resets to 1, so the reply replaces the rows instead of appending.
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getMachineList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // begin is raised before the request, so the reply's page is above 1 and its rows are
        // appended.
        begin++;
        getMachineList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent view, not listMachine, so the list's adapter resolves
        // the position. Its ID and NAME go to the detail screen as the mid and name extras.
        ErMachineListResponse erMachineListResponse = (ErMachineListResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(this, ErMachineDetailsActivity.class).putExtra("mid",
                erMachineListResponse.ID).putExtra("name", erMachineListResponse.NAME));
    }
}
