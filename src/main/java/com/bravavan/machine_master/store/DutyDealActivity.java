/*
 * Shows one posting, identified by the "id" intent extra. The top section is filled from an OP
 * 1041 request, and a lower frame switches between two fragments that list people records for the
 * posting. onCreate stores the activity in a static field and registers it with App, then runs
 * initView, which reads the id, shows DutyNoneFragment and binds the views, and only then does
 * getDutyDetails send the request. A RadioGroup picks the visible fragment; each fragment is
 * created on first use with the id as its argument and is afterwards only shown or hidden.
 */
package com.bravavan.machine_master.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.DutyResponse;
import com.bravavan.machine_master.view.LineBreakLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * ::::::::::::岗位简历处理页面:::::::::::::::::
 */
public class DutyDealActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate and reset to null in onDestroy.
     */
    public static DutyDealActivity instance;

    private TextView tvPosition, tvEducation, tvWage, tvWorkPlace, tvDeliver, tvTime;
    private LineBreakLayout lblLabel;
    private DutyAllFragment dutyAllFragment;
    private DutyNoneFragment dutyNoneFragment;
    private LoadDataLayout loadDataLayout;
    private String pid;//岗位ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);//将该活动放入缓存
        setContentView(R.layout.activity_duty_deal);
        initView();
        getDutyDetails();//获取岗位详情信息
    }

    /*
   * 初始化页面控件
   * */
    private void initView() {
        setTitles("岗位简历处理");
        setRightMenu("寻找机手");
        // pid must be read before initNoneFragment, which copies it into the fragment's arguments.
        pid = getIntent().getStringExtra("id");
        // This fragment is added before the radio listener is attached, so it is the one visible
        // when the screen opens.
        initNoneFragment();
        ((RadioGroup) findViewById(R.id.rg_duty_details_deal)).setOnCheckedChangeListener(this);
        tvPosition = (TextView) findViewById(R.id.tv_duty_details_position);
        tvEducation = (TextView) findViewById(R.id.tv_duty_details_education);
        tvWage = (TextView) findViewById(R.id.tv_duty_details_wage);
        tvWorkPlace = (TextView) findViewById(R.id.tv_duty_details_workplace);
        tvDeliver = (TextView) findViewById(R.id.tv_duty_details_deliver);
        tvTime = (TextView) findViewById(R.id.tv_duty_details_time);
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_duty_details_label);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Retrying repeats the whole detail request, which puts the layout back into
                // LOADING first.
                getDutyDetails();
            }
        });
    }

    /*
    * 获取岗位详情信息
    * */
    public void getDutyDetails() {
        // The status then moves to SUCCESS, ERROR or NO_NETWORK, depending on which callback runs.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1041");
        map.put("POSTID", pid);
        AsynHttpRequest.httpPost(null, this,
                "https://api.example:6443/mechanic_api/appuser/doAction.do", map, DutyResponse.class, new JsonHttpRepSuccessListener<DutyResponse>() {
                    @Override
                    public void onRequestSuccess(final DutyResponse object, String msg) {
                        try {
                            // SUCCESS is set before the fields are filled. An exception from a
                            // missing field, such as a null DEPARTMENT, is only printed, and the
                            // layout still shows success with the text partly filled.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            tvPosition.setText(object.POSITION);
                            // Education and experience share one view, joined by a slash: values A
                            // and B become "A/B".
                            tvEducation.setText(object.EDUCATION + "/" + object.EXPER);
                            tvWage.setText(object.WAGES);
                            tvWorkPlace.setText(object.WORKPLACE);
                            tvDeliver.setText("投递情况：" + object.delivenum);
                            tvTime.setText(object.EFFECTIME);
                            // Labels are split on single spaces: "A B" gives two labels, while "A
                            // B" gives three, with an empty one in the middle.
                            lblLabel.setDutyLabels(object.DEPARTMENT.split(" "));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A reply the server reports as failed shows the error state, while a
                        // transport error in the listener below shows the no-network state.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    private void initNoneFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Created only once; later calls reuse the existing fragment and change only which
        // fragment is visible.
        if (dutyNoneFragment == null) {
            dutyNoneFragment = new DutyNoneFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", pid);
            dutyNoneFragment.setArguments(bundle);
            transaction.add(R.id.fl_duty_details_deal, dutyNoneFragment);
        }
        // Both fragments are hidden and the chosen one is shown in the same transaction, so only
        // that one is visible after the commit.
        hideFragment(transaction);
        transaction.show(dutyNoneFragment);
        transaction.commit();
    }

    private void initAllFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Created lazily the first time its radio button is checked, so its first list request
        // starts at that moment.
        if (dutyAllFragment == null) {
            dutyAllFragment = new DutyAllFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", pid);
            dutyAllFragment.setArguments(bundle);
            transaction.add(R.id.fl_duty_details_deal, dutyAllFragment);
        }
        hideFragment(transaction);
        transaction.show(dutyAllFragment);
        transaction.commit();
    }

    /**
     * Null fragments are skipped, so this also works before the second fragment exists.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (dutyNoneFragment != null) {
            ft.hide(dutyNoneFragment);
        }
        if (dutyAllFragment != null) {
            ft.hide(dutyAllFragment);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Checked ids other than these two are ignored.
        switch (checkedId) {
            case R.id.rb_duty_details_deal_all:
                initAllFragment();
                break;
            case R.id.rb_duty_details_deal_none:
                initNoneFragment();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_view_title_menu:
                // Opens the people store screen; super.onClick has already run for the click.
                startActivity(new Intent(this, PeopleStoreActivity.class));
                break;
        }
    }

    /**
     * Because the base implementation is skipped, no fragment state goes into the bundle. A
     * recreated activity therefore builds fresh fragments through onCreate instead of getting back
     * restored ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用父类方法，不保存页面状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
