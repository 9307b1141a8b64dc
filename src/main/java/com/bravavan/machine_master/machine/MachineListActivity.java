/*
 * Shows a paged list of machines of one type, with a grid of filter cells above it that narrow the
 * list. On start two requests go out. One fetches entries whose IDs are matched against the
 * current type id; when it succeeds, it chains into a fetch of server-defined filters, after which
 * the filter grid is rebuilt. The other fetches page one of machines. Picking in a filter dialog
 * relabels the tapped cell, stores the chosen ID in bid, sid or aid, resets paging and refetches,
 * while pull-to-refresh, load-more and row taps drive paging and navigation.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterFilter;
import com.bravavan.machine_master.adapter.AdapterMachine;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.FilterResponse;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.response.SelfFilterResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyGridView;
import com.bravavan.machine_master.view.SelectBrandFilterListDialog;
import com.bravavan.machine_master.view.SelectFilterListDialog;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机械列表
 */
public class MachineListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Holds the most recently created instance and is cleared in onDestroy; being public and
     * static, any class can read it while the activity lives.
     */
    public static MachineListActivity instance = null;
    private MyGridView myGridView;
    //机械筛选列表
    private List<SelfFilterResponse> listSelf;
    /**
     * Backing list of the filter grid, rebuilt whole by getFilterList; its positions are what
     * index and both dialog listeners refer to.
     */
    private List<FilterResponse> list;
    private AdapterFilter adapterFilter;

    private XListView xListView;
    private List<MachineListResponse.MachineList> listMachine;
    private AdapterMachine adapterMachine;

    /**
     * Sent as PAGE; when it is 1 the success handler clears the machine rows before appending,
     * otherwise it appends.
     */
    private int begin = 1;//请求的页数

    private TextView tvCount;
    /**
     * Starts true and is only ever set false (by refresh, load more or a pick), so after the first
     * such action every later request, reloads included, skips the LOADING overlay.
     */
    private boolean showLoadDataLayout = true;//是否显示加载状态
    private LoadDataLayout loadDataLayout;

    /**
     * mid comes from the launching intent's "id" extra and is sent as MARCHTYPEID in all three
     * requests; bid, sid and aid start empty, are filled by brand, sort and sale picks, and are
     * sent as BARNDID, ISHOT and ONSALE.
     */
    public String mid = "";
    public String bid = "";
    public String sid = "";
    public String aid = "";//在售情况id
    private SelectFilterListDialog filterListDialog;
    /**
     * Grid position of the last tapped filter cell; both dialog listeners write their pick into
     * list.get(index), so it must be set before a dialog opens.
     */
    private int index = 0;
    /** The sort and sale cells, told apart by the cell itself, as a pick overwrites their NAME. */
    private FilterResponse sortTable, saleTable;
    private SelectBrandFilterListDialog brandFilterListDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_machine_list);
        initView();
        getSelfFilterList();
        getMachineList();
    }

    public void initView() {
        setTitles(getIntent().getStringExtra("name"));
        // Read here because onCreate fires the requests that send mid right after initView
        // returns.
        mid = getIntent().getStringExtra("id");
        myGridView = (MyGridView) findViewById(R.id.mgv_machine_list_classic);
        listSelf = new ArrayList<>();
        list = new ArrayList<>();
        tvCount = (TextView) findViewById(R.id.tv_machine_list_count);

        adapterFilter = new AdapterFilter(this, list);
        myGridView.setAdapter(adapterFilter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                // Any other cell opens the generic dialog titled with the cell's current NAME,
                // which after a pick is the chosen value rather than the original heading.
                if (position != 1) {
                    FilterResponse table = (FilterResponse) parent.getItemAtPosition(position);
                    showFilterDialog(table, table.NAME);
                } else {
                    //跳转品牌筛选
                    showBrandFilterDialog();
                }
            }
        });

        xListView = (XListView) findViewById(R.id.xlv_machine_list);
        listMachine = new ArrayList<>();
        adapterMachine = new AdapterMachine(this, listMachine);
        xListView.setAdapter(adapterMachine);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; nothing in this class turns it on directly.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Starts in SUCCESS so the content is visible until a request switches the layout to
        // LOADING.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Reload restarts the filter chain and requests the machine list's current page
                // again.
                getSelfFilterList();
                getMachineList();
            }
        });
    }

    /**
     * 自身筛选数据
     */
    private void fillSelfData() {
        // Builds the first cell with one option per entry in listSelf, labelled by the NAME of the
        // entry whose ID equals mid; if none matches, NAME stays unset. It depends on listSelf
        // already being filled, which the request chain ensures, and its options carry no ID, so a
        // pick here only relabels the cell.
        FilterResponse table = new FilterResponse();
        table.children = new ArrayList<>();
        int size = listSelf.size();
        for (int i = 0; i < size; i++) {
            FilterResponse.Filter filter = new FilterResponse.Filter();
            if (listSelf.get(i).ID.equals(mid)) {
                table.NAME = listSelf.get(i).NAME;
            }
            filter.FILTERVALUE = listSelf.get(i).NAME;
            table.children.add(filter);
        }
        list.add(table);
    }

    /**
     * 品牌
     */
    private void fillBrandData() {
        FilterResponse table = new FilterResponse();
        // The brand cell has no children; clicks on it reach the brand dialog by its position, not
        // by its content.
        table.NAME = "品牌";
        list.add(table);
    }

    /**
     * 排序
     */
    private void fillSortData() {
        FilterResponse table = new FilterResponse();
        table.NAME = "排序";
        sortTable = table;
        table.children = new ArrayList<>();
        String[] sort = {"默认排序", "按最新排序", "按热度排序"};
        for (int i = 0; i < 3; i++) {
            FilterResponse.Filter filter = new FilterResponse.Filter();
            filter.FILTERVALUE = sort[i];
            // Option 0 gets an empty ID and the rest their index minus one: default sort → "",
            // newest → "0", by popularity → "1"; a pick stores this as sid, sent as ISHOT.
            if (i == 0) {
                filter.ID = "";
            } else {
                filter.ID = String.valueOf(i - 1);
            }
            table.children.add(filter);
        }
        list.add(table);
    }

    /**
     * 在售情况
     */
    private void fillSaleData() {
        FilterResponse table = new FilterResponse();
        table.NAME = "在售情况";
        saleTable = table;
        table.children = new ArrayList<>();
        String[] sale = {"全部", "停售", "在售"};
        for (int i = 0; i < 3; i++) {
            FilterResponse.Filter filter = new FilterResponse.Filter();
            filter.FILTERVALUE = sale[i];
            // Same ID scheme as sort: all → "", discontinued → "0", on sale → "1"; a pick stores
            // this as aid, sent as ONSALE.
            if (i == 0) {
                filter.ID = "";
            } else {
                filter.ID = String.valueOf(i - 1);
            }
            table.children.add(filter);
        }
        list.add(table);
    }

    /**
     * 获取自身筛选
     */
    public void getSelfFilterList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1036");
        params.put("MARCHTYPEID", mid);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray array, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int size = array.length();
                    // Cleared only after a successful response, so a failed reload keeps the
                    // previous entries.
                    listSelf.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Gson gson = new Gson();
                        SelfFilterResponse table = gson.fromJson(jsonObject.toString().trim(), SelfFilterResponse.class);
                        listSelf.add(table);
                    }
                    // Chained here because fillSelfData, run in getFilterList's success path,
                    // needs listSelf filled first.
                    getFilterList();
                } catch (Exception e) {
                    // A parse failure partway through the array is only printed: the status stays
                    // SUCCESS and getFilterList is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String statusCode, String message) {
                // onRequestFail shows ERROR, while onError in the second listener shows
                // NO_NETWORK.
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
     * 获取筛选
     */
    public void getFilterList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1028");
        params.put("MARCHTYPEID", mid);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray array, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int size = array.length();
                    // Rebuilt in a fixed order: self table, brand, then server filters in response
                    // order, then sort and sale last. The click handler relies on brand being at
                    // position 1.
                    list.clear();
                    fillSelfData();
                    fillBrandData();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Gson gson = new Gson();
                        FilterResponse table = gson.fromJson(jsonObject.toString().trim(), FilterResponse.class);
                        list.add(table);
                    }
                    fillSortData();
                    fillSaleData();
                    adapterFilter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String statusCode, String message) {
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
     * 显示dialog
     *
     * @param table data
     * @param title title
     */
    private void showFilterDialog(FilterResponse table, final String title) {
        // The dialog and its listener are built once; later opens only swap in the tapped cell's
        // data and title through setData.
        if (filterListDialog == null) {
            filterListDialog = new SelectFilterListDialog(MachineListActivity.this, table, title);
            filterListDialog.setOnSkusClickListener(new SelectFilterListDialog.OnSkusClickListener() {
                @Override
                public void onClick(String title, String id, String filtervalue) {
                    MachineListActivity.this.list.get(index).NAME = filtervalue;
                    adapterFilter.notifyDataSetChanged();
                    // Identity comparison against the stored cells, so only sort and sale picks
                    // reach a request field; picks in the other cells just change their label.
                    if (MachineListActivity.this.list.get(index) == sortTable) {
                        sid = id;
                    } else if (MachineListActivity.this.list.get(index) == saleTable) {
                        aid = id;
                    }
                    // Hiding the overlay, scrolling to the top and going back to page 1 makes the
                    // success handler replace the rows instead of appending.
                    showLoadDataLayout = false;
                    xListView.setSelection(0);
                    begin = 1;
                    getMachineList();
                }
            });
        } else {
            filterListDialog.setData(table, title);
        }
        filterListDialog.show();
    }

    /**
     * 显示品牌dialog
     */
    private void showBrandFilterDialog() {
        // Unlike the generic dialog, this one is given no data from here; a pick sets bid and
        // restarts paging the same way.
        if (brandFilterListDialog == null) {
            brandFilterListDialog = new SelectBrandFilterListDialog(MachineListActivity.this);
            brandFilterListDialog.setOnSkusClickListener(new SelectBrandFilterListDialog.OnSkusClickListener() {
                @Override
                public void onClick(String id, String filtervalue) {
                    MachineListActivity.this.list.get(index).NAME = filtervalue;
                    adapterFilter.notifyDataSetChanged();
                    bid = id;
                    showLoadDataLayout = false;
                    xListView.setSelection(0);
                    begin = 1;
                    getMachineList();
                }
            });
        }
        brandFilterListDialog.show();
    }

    /**
     * 获取机械列表
     */
    public void getMachineList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1029");
        params.put("PAGE", String.valueOf(begin));
        params.put("MARCHTYPEID", mid);
        params.put("BARNDID", bid);
        params.put("ISHOT", sid);
        params.put("ONSALE", aid);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, MachineListResponse.class, new JsonHttpRepSuccessListener<MachineListResponse>() {
            @Override
            public void onRequestSuccess(MachineListResponse machineListResponse, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    tvCount.setText("共" + machineListResponse.machinenum + "个机型");
                    int number = machineListResponse.machinelist.size();
                    // Page 1 replaces the rows and any later page appends; e.g. begin 3 adds its
                    // rows after those of pages 1 and 2.
                    if (begin == 1) {
                        listMachine.clear();
                    }
                    Utils.onLoad(true, number, xListView);
                    listMachine.addAll(machineListResponse.machinelist);
                    adapterMachine.notifyDataSetChanged();
                    // Attached on each successful load, so the empty view only appears once a load
                    // has succeeded.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String statusCode, String message) {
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
        // Refresh reloads page 1 of machines only; the filter cells are not refetched.
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getMachineList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // Advances before requesting; e.g. after page 2 this asks for PAGE 3, which the success
        // handler appends.
        begin++;
        getMachineList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object supplies the ID and NAME that MachineDetailsActivity receives as its "id"
        // and "name" extras.
        MachineListResponse.MachineList machine = (MachineListResponse.MachineList) parent.getItemAtPosition(position);
        startActivity(new Intent(this, MachineDetailsActivity.class)
                .putExtra("id", machine.ID)
                .putExtra("name", machine.NAME));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
