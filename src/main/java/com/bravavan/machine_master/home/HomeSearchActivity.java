/*
 * Shows a search screen whose search history is kept in preferences as one comma-joined string and
 * drawn as clickable labels. A keyboard search action appends a new term to that string, skipping
 * terms already in it, and then swaps the recommendation panel for the results panel. A radio
 * group switches one container between two fragments by hiding and showing them. The clear button
 * opens a confirmation dialog, and its confirm callback empties the history. Both a keyboard
 * search and a label click set keyStr.
 */
package com.bravavan.machine_master.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.LineBreakLayout;
import com.bravavan.machine_master.view.ShowLogoutDialog;

import java.util.Arrays;
import java.util.List;

public class HomeSearchActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, LineBreakLayout.OnTextClickListener, ShowLogoutDialog.OnSkusClickListener {

    /**
     * Created on first display and kept afterwards; null means the fragment was never added to the
     * container, which hideFragment relies on.
     */
    private HomeHotFragment homeHotFragment;
    private HomeNewFragment homeNewFragment;
    private EditText etSearch;
    private LinearLayout layoutHistory ,layoutRecommend , layoutResult ;
    private LineBreakLayout lineBreakLayout;
    /**
     * Current search term, written both by the keyboard search action and by a history label
     * click.
     */
    private String keyStr;
    private GridView gridView;
    /**
     * Created on the first tap of the clear button and reused for later taps.
     */
    private ShowLogoutDialog showLogoutDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_home_search);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is deliberately not called
    }

    public void initView() {
        setStatusBarHeight() ;
        etSearch = (EditText) findViewById(R.id.et_video_search);
        layoutHistory = (LinearLayout) findViewById(R.id.layout_video_search_history);
        lineBreakLayout = (LineBreakLayout) findViewById(R.id.lbl_video_search_label);
        lineBreakLayout.setTextOnClickListener(this);
        findViewById(R.id.tv_video_search_clear).setOnClickListener(this);
        // An empty stored history hides the whole section; otherwise the string is split on
        // commas, so "pump,valve" becomes two labels.
        if (Utils.isEmpty(preferences.getVideoHistory())) {
            layoutHistory.setVisibility(View.GONE);
        } else {
            layoutHistory.setVisibility(View.VISIBLE);
            lineBreakLayout.setHistoryLabels(preferences.getVideoHistory().split(","));
        }
        // Shows the hot tab first; it is called directly because the radio listener is only
        // attached below.
        initHotFragment();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_home_search);
        radioGroup.setOnCheckedChangeListener(this);

        layoutRecommend = (LinearLayout) findViewById(R.id.layout_video_search_recommend);
        layoutResult = (LinearLayout) findViewById(R.id.layout_video_search_result);
        gridView = (GridView) findViewById(R.id.mgv_video_search);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other IME action returns false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    keyStr = etSearch.getText().toString().trim();
                    // Blank input only shows a toast; history and panels stay unchanged and the
                    // action is still reported as handled.
                    if (Utils.isEmpty(keyStr)) {
                        Utils.showToast(HomeSearchActivity.this, "请输入搜索内容");
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        String videoHistory = preferences.getVideoHistory();
                        // Example: history "pump,valve" plus "motor" is saved as
                        // "pump,valve,motor", while searching "valve" again saves the string
                        // unchanged, so labels stay unique and in first-search order.
                        if (Utils.isEmpty(videoHistory)) {//历史搜索记录为空
                            buffer.append(keyStr);
                        } else {
                            buffer.append(videoHistory);
                            List<String> list = Arrays.asList(videoHistory.split(","));
                            if (!list.contains(keyStr)) {
                                buffer.append(",");
                                buffer.append(keyStr);
                            }
                        }
                        preferences.setVideoHistory(buffer.toString());
                        // Labels are rebuilt from the string just saved, so they match what was
                        // persisted.
                        lineBreakLayout.setHistoryLabels(preferences.getVideoHistory().split(","));
                        // The section can be hidden because history was empty or was cleared, so
                        // it is shown again once a term exists.
                        if (layoutHistory.getVisibility() == View.GONE) {
                            layoutHistory.setVisibility(View.VISIBLE);
                        }
                        layoutResult.setVisibility(View.VISIBLE);
                        layoutRecommend.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Adds the hot fragment on the first call only, then hides both fragments and shows this one
     * in one transaction, so repeated tab switches toggle visibility and keep each fragment's
     * state.
     */
    private void initHotFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (homeHotFragment == null){
            homeHotFragment = new HomeHotFragment();
            transaction.add(R.id.fl_home_search , homeHotFragment) ;
        }
        // Hiding comes before showing because transaction operations run in order; when the target
        // is hidden and shown in the same transaction, the later show leaves it visible.
        hideFragment(transaction);
        transaction.show(homeHotFragment);
        transaction.commit();
    }

    /**
     * Same steps as initHotFragment, for the new-items tab.
     */
    private void initNewFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (homeNewFragment == null){
            homeNewFragment = new HomeNewFragment();
            transaction.add(R.id.fl_home_search , homeNewFragment) ;
        }
        hideFragment(transaction);
        transaction.show(homeNewFragment);
        transaction.commit();
    }

    /**
     * The null checks skip a fragment that was never created, so it is never hidden before it is
     * added.
     */
    private void hideFragment(FragmentTransaction transaction){
        if (homeHotFragment != null){
            transaction.hide(homeHotFragment);
        }
        if (homeNewFragment != null){
            transaction.hide(homeNewFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any other checked id is ignored.
        switch (checkedId){
            case R.id.rb_home_search_hot :
                initHotFragment();
                break;
            case R.id.rb_home_search_new :
                initNewFragment();
                break;
        }
    }

    /**
     * Label click from LineBreakLayout: records the label as the term and shows results, without
     * changing the stored history.
     */
    @Override
    public void onClick(String key) {
        keyStr = key;
        layoutResult.setVisibility(View.VISIBLE);
        layoutRecommend.setVisibility(View.GONE);
    }


    /**
     * Receives the clear-button click registered in initView; super.onClick runs first so the base
     * class still handles its own views.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_video_search_clear:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        if (showLogoutDialog == null) {
            showLogoutDialog = new ShowLogoutDialog(this, "确定要清空搜索记录吗？");
            showLogoutDialog.setOnSkusClickListener(this);
            showLogoutDialog.getWindow();
        }

        showLogoutDialog.show();
    }

    /**
     * Confirm callback from the dialog: stores an empty history and hides the section; the labels
     * are rebuilt from storage on the next search.
     */
    @Override
    public void onClick() {
        preferences.setVideoHistory("");
        layoutHistory.setVisibility(View.GONE);
    }
}
