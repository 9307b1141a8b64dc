/*
 * Machine tab that switches between a classic and a brand sub-fragment in one container, chosen
 * through a RadioGroup. Each sub-fragment is created and added on its first selection and
 * afterwards only hidden or shown, and the classic one is shown when the view is first built.
 * onClick handles the id tv_view_title_back by opening the search screen.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.SearchActivity;

/**
 * 功能：机械
 */
public class MachineFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Cached so the layout and the first sub-fragment are set up only once per fragment instance.
     */
    private View view;

    private BrandFragment brandFragment;// 品牌
    private ClassicFragment classicFragment;// 经典

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflate.inflate(R.layout.fragment_machine, null);
            initView(view);
        }
        return view;
    }

    private void initView(View v) {
        setLeftIcon(v, R.drawable.home_search);
        setTitles(v, "机械");
        initClassicFragment();
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_machine);
        radioGroup.setOnCheckedChangeListener(this);
    }

    // 经典
    private void initClassicFragment(){
        // Uses the hosting activity's fragment manager rather than a child manager, so the
        // sub-fragments are attached to the activity and R.id.fl_machine is looked up in its
        // views.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();// 一个事物
        if (classicFragment == null) {// 只初始化一次
            classicFragment = new ClassicFragment();
            ft.add(R.id.fl_machine, classicFragment);
        }
        // Both sub-fragments are hidden before the chosen one is shown, so after commit only one
        // is visible.
        hideFragment(ft);
        ft.show(classicFragment);

        ft.commit();// 提交
    }

    // 品牌
    private void initBrandFragment(){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (brandFragment == null) {
            brandFragment = new BrandFragment();
            ft.add(R.id.fl_machine, brandFragment);
        }
        hideFragment(ft);
        ft.show(brandFragment);
        ft.commit();
    }

    // 隐藏Fragment
    private void hideFragment(FragmentTransaction ft) {
        if (classicFragment != null) {// 经典
            ft.hide(classicFragment);
        }
        if (brandFragment != null) {// 品牌
            ft.hide(brandFragment);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_back:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known ids switch the view; any other id is ignored.
        switch (checkedId) {
            case R.id.rb_machine_classic:
                initClassicFragment();
                break;
            case R.id.rb_machine_brand:
                initBrandFragment();
                break;
        }
    }
}
