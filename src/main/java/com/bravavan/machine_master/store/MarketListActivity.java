/*
 * Shows a product list screen with a fixed title. The list is backed by AdapterMarket over a list
 * created empty in initView, and no code in this class fills it. MarketActivity opens this screen
 * without passing any extras.
 */
package com.bravavan.machine_master.store;

import android.os.Bundle;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMarket;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.response.MachineAddResponse;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * :::::::::::::::::配件商城分类产品列表页面::::::::::::::
 */
public class MarketListActivity extends BaseActivity {

    private XListView xListView;
    private AdapterMarket adapterMarket;
    private List<MachineAddResponse> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);//将该活动放入缓存
        setContentView(R.layout.activity_market_list);
        initView();
    }

    public void initView() {
        // The title is fixed, whichever category entry opened the screen.
        setTitles("机油");
        xListView = (XListView) findViewById(R.id.xlv_market_list);
        list = new ArrayList<MachineAddResponse>();
        adapterMarket = new AdapterMarket(this, list);
        xListView.setAdapter(adapterMarket);
    }
}
