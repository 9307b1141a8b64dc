/*
 * Search entry screen: a radio group picks one of five result categories, and the keyboard's
 * search key opens the matching result activity with the trimmed text as the "key" extra.
 * onCheckedChanged and the editor listener share searchType, which stays "0" (the news search)
 * until another button is checked.
 */
package com.bravavan.machine_master.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;
import com.bravavan.machine_master.tools.Utils;

public class SearchActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private EditText etSearch;
    private String searchType = "0";
    private String keyStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        initView();
    }

    public void initView() {
        setStatusBarHeight();

        etSearch = (EditText) findViewById(R.id.et_search_input);
        ((RadioGroup) findViewById(R.id.rg_search_type)).setOnCheckedChangeListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; other actions return false
                // so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the text is checked, so it also closes when
                    // the input is empty.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyStr = etSearch.getText().toString().trim();
                    // Blank or whitespace-only input only shows a toast and opens nothing.
                    if (Utils.isEmpty(keyStr))
                        Utils.showToast(SearchActivity.this, "请输入搜索内容");
                    else {
                        // searchType "0" to "4" picks SearchNewsActivity, SearchVideoActivity,
                        // SearchPostActivity, SearchErActivity or SearchMachineActivity, and each
                        // receives the keyword under "key".
                        if ("0".equals(searchType))
                            startActivity(new Intent(SearchActivity.this, SearchNewsActivity.class)
                                    .putExtra("key", keyStr));
                        else if ("1".equals(searchType))
                            startActivity(new Intent(SearchActivity.this, SearchVideoActivity.class)
                                    .putExtra("key", keyStr));
                        else if ("2".equals(searchType))
                            startActivity(new Intent(SearchActivity.this, SearchPostActivity.class)
                                    .putExtra("key", keyStr));
                        else if ("3".equals(searchType))
                            startActivity(new Intent(SearchActivity.this, SearchErActivity.class)
                                    .putExtra("key", keyStr));
                        else if ("4".equals(searchType))
                            startActivity(new Intent(SearchActivity.this, SearchMachineActivity.class)
                                    .putExtra("key", keyStr));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Checked ids outside the five buttons leave searchType unchanged.
        switch (checkedId) {
            case R.id.rb_search_news:
                searchType = "0";
                break;
            case R.id.rb_search_video:
                searchType = "1";
                break;
            case R.id.rb_search_post:
                searchType = "2";
                break;
            case R.id.rb_search_er:
                searchType = "3";
                break;
            case R.id.rb_search_machine:
                searchType = "4";
                break;
        }
    }
}
