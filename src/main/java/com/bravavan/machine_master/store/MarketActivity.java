/*
 * Shows a list screen whose header holds five category entries, each of which opens
 * MarketListActivity. initView sets the title and a right-side search icon, inflates the header
 * and attaches AdapterMarket over a list that starts empty. Nothing in this class adds items to
 * that list. Clicks on the header entries arrive in this activity's onClick, which calls the base
 * handler first.
 */
package com.bravavan.machine_master.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMarket;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.response.MachineAddResponse;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * :::::::::::::::::配件商城主页面:::::::::::::::::::::
 */
public class MarketActivity extends BaseActivity {

    private XListView xListView;
    private AdapterMarket adapterMarket;
    private List<MachineAddResponse> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);//将该活动放入缓存
        setContentView(R.layout.fragment_home);
        initView();
    }

    public void initView() {
        setTitles("配件商城");
        setRightIcon(R.drawable.search_black);
        xListView = (XListView) findViewById(R.id.mlv_home_news);
        // Inflated with no parent, so the layout params on the header's root in XML are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.view_market_head, null);
        list = new ArrayList<MachineAddResponse>();
        adapterMarket = new AdapterMarket(this, list);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        xListView.addHeaderView(view);
        xListView.setAdapter(adapterMarket);
        //分类选项
        view.findViewById(R.id.tv_market_jy).setOnClickListener(this);
        view.findViewById(R.id.tv_market_jl).setOnClickListener(this);
        view.findViewById(R.id.tv_market_gj).setOnClickListener(this);
        view.findViewById(R.id.tv_market_ysp).setOnClickListener(this);
        view.findViewById(R.id.tv_market_ns).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // All five categories start the same activity with no extras, so the opened screen
            // gets nothing that says which entry was chosen.
            case R.id.tv_market_jy:
                startActivity(new Intent(this, MarketListActivity.class));
                break;
            case R.id.tv_market_jl:
                startActivity(new Intent(this, MarketListActivity.class));
                break;
            case R.id.tv_market_gj:
                startActivity(new Intent(this, MarketListActivity.class));
                break;
            case R.id.tv_market_ysp:
                startActivity(new Intent(this, MarketListActivity.class));
                break;
            case R.id.tv_market_ns:
                startActivity(new Intent(this, MarketListActivity.class));
                break;
        }
    }
}
