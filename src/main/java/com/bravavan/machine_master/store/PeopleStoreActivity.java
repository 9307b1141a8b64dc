/*
 * Shows a list screen with a title and a right-side text menu. The list is backed by
 * AdapterPeopleStore over a new empty list. Only the adapter is kept in a field, not the list, so
 * this class has no handle for adding rows later. DutyDealActivity's title menu opens this screen.
 */
package com.bravavan.machine_master.store;

import android.os.Bundle;
import android.view.View;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterPeopleStore;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.response.PeopleStoreResponse;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;

/**
 * ::::::::::::人才库页面::::::::::::::::
 */

public class PeopleStoreActivity extends BaseActivity {

    private AdapterPeopleStore adapterPeopleStore;
    private XListView xListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);//将该活动放入缓存
        setContentView(R.layout.activity_people_store);
        initView();
    }

    /*
    * 初始化页面控件
    * */
    public void initView() {
        setTitles("人才库");
        setRightMenu("筛选");
        xListView = (XListView) findViewById(R.id.xlv_people_store);
        // The backing list is created inline and not stored, so the adapter is the only holder of
        // it.
        adapterPeopleStore=new AdapterPeopleStore(this,new ArrayList<PeopleStoreResponse>());
        xListView.setAdapter(adapterPeopleStore);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The menu click is matched here but does nothing beyond the base handling in
            // super.onClick.
            case R.id.fl_view_title_menu:

                break;
        }
    }
}
