/*
 * Shows a small menu screen titled "我的" with three entries, which open MyPostActivity,
 * MyCommentActivity and MyCollectActivity. initView routes the clicks of all three entries to this
 * activity, and onClick picks the screen by view id.
 */
package com.bravavan.machine_master.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.mine.MyCollectActivity;
import com.bravavan.machine_master.mine.MyCommentActivity;
import com.bravavan.machine_master.mine.MyPostActivity;

public class PostMineActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_post_mine);
        initView();
    }

    public void initView() {
        setTitles("我的");
        findViewById(R.id.tv_post_mine_republish).setOnClickListener(this);
        findViewById(R.id.tv_post_mine_comment).setOnClickListener(this);
        findViewById(R.id.tv_post_mine_collect).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; ids other than the three entries fall through the
        // switch and start nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_post_mine_republish:
                startActivity(new Intent(this, MyPostActivity.class));
                break;
            case R.id.tv_post_mine_comment:
                startActivity(new Intent(this, MyCommentActivity.class));
                break;
            case R.id.tv_post_mine_collect:
                startActivity(new Intent(this, MyCollectActivity.class));
                break;
        }
    }
}
