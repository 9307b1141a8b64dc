/*
 * Hosts the machine details screen. It reads the machine id and name from the launching intent,
 * sets the title to the name and switches four tab fragments in one container through a
 * RadioGroup. Each fragment is created on its first selection, given its arguments and added, and
 * after that only hidden and shown, so its view and loaded data stay through tab switches. A
 * static instance field lets DescribeFragment reach rbParam to change tabs; it is set in onCreate
 * and cleared in onDestroy.
 */
package com.bravavan.machine_master.machine;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;

/**
 * 功能：机械详情
 */
public class MachineDetailsActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Null before onCreate and after onDestroy, so outside code that reads it must run while this
     * activity exists.
     */
    public static MachineDetailsActivity instance;

    /**
     * Public so DescribeFragment can check it; checking it fires onCheckedChanged just as a tap
     * does.
     */
    public RadioButton rbParam;// 规格参数

    /**
     * Both come from the intent extras "id" and "name". mid goes to three fragments as "id", and
     * mname goes to DailyFragment as "name".
     */
    private String mid, mname;
    
    private DescribeFragment describeFragment;// 描述
    private DailyFragment dailyFragment;// 日常保养
    private ParamFragment paramFragment;// 规格参数
    private ImageFragment imageFragment;// 图片
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_machine_details);
        initView();
    }

    /**
     * Overridden without calling super, so the framework's saved state, including fragment state,
     * is not written; on recreation the fragment fields start null and nothing is restored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initView() {
        mid = getIntent().getStringExtra("id");
        mname = getIntent().getStringExtra("name");
        setTitles(mname);
        // The describe tab is shown before the radio listener is attached, so the first tab does
        // not depend on a check event.
        initDescribeFragment();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_machine_details);
        radioGroup.setOnCheckedChangeListener(this);
        rbParam= (RadioButton) findViewById(R.id.rb_machine_details_param);// 规格参数
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_machine_details_describe://  描述
                initDescribeFragment();
                break;
            case R.id.rb_machine_details_param:// 规格参数
                initParamFragment();
                break;
            case R.id.rb_machine_details_image:// 图片
                initImageFragment();
                break;
            case R.id.rb_machine_details_daily:// 日常保养
                initDailyFragment();
                break;
        }
    }

    // 描述
    private void initDescribeFragment(){
        // One transaction adds the fragment if needed, hides every created tab and shows this one,
        // so after commit only this tab is visible.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();// 一个事物
        if (describeFragment == null) {// 只初始化一次
            describeFragment = new DescribeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", mid);
            describeFragment.setArguments(bundle);
            ft.add(R.id.fl_machine_details_content, describeFragment);
        }
        // This also hides describeFragment itself; the show that follows in the same transaction
        // takes effect because operations run in order.
        hideFragment(ft);
        ft.show(describeFragment);

        ft.commit();// 提交
    }

    // 日常保养
    private void initDailyFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (dailyFragment == null) {
            dailyFragment = new DailyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", mname);
            dailyFragment.setArguments(bundle);
            ft.add(R.id.fl_machine_details_content, dailyFragment);
        }
        hideFragment(ft);
        ft.show(dailyFragment);
        ft.commit();
    }

    // 规格参数
    private void initParamFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (paramFragment == null) {
            paramFragment = new ParamFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", mid);
            paramFragment.setArguments(bundle);
            ft.add(R.id.fl_machine_details_content, paramFragment);
        }
        hideFragment(ft);
        ft.show(paramFragment);
        ft.commit();
    }

    // 图片
    private void initImageFragment(){
        FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
        if (imageFragment == null) {
            imageFragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", mid);
            imageFragment.setArguments(bundle);
            ft.add(R.id.fl_machine_details_content, imageFragment);
        }
        hideFragment(ft);
        ft.show(imageFragment);
        ft.commit();
    }

    // 隐藏Fragment
    private void hideFragment(FragmentTransaction ft) {
        if (describeFragment != null) {// 描述
            ft.hide(describeFragment);
        }
        if (dailyFragment != null) {// 日常保养
            ft.hide(dailyFragment);
        }
        if (paramFragment != null) {// 规格参数
            ft.hide(paramFragment);
        }
        if (imageFragment != null) {// 图片
            ft.hide(imageFragment);
        }
    }
}
