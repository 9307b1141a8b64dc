// Stand-in for the IM cloud service SDK's chat screen, which can't be had here: it only names the user.
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This screen shows only the target user id and a fixed no-messages text, whereas the IM SDK's
 * chat screen holds a real conversation.
 */
public class ChattingActivity extends Activity {
    static final String EXTRA_USER = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView user = new TextView(this);
        user.setText(getIntent().getStringExtra(EXTRA_USER));
        user.setTextSize(18);
        user.setPadding(24, 24, 24, 24);
        TextView empty = new TextView(this);
        empty.setText("暂无消息");
        empty.setGravity(Gravity.CENTER);
        root.addView(user);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
