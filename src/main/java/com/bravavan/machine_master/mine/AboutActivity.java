/*
 * Shows the about screen: it registers itself in the app-wide activity list, inflates the about
 * layout and sets the page title through the inherited setTitles helper.
 */
package com.bravavan.machine_master.mine;

import android.os.Bundle;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        initView();
    }

    public void initView() {
        setTitles("关于我们");
    }
}
