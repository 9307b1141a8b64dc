/*
 * Sets up the invitation screen: registers the activity with App, sets the layout and title, and
 * binds an image button and a code text view. Both views send their clicks to this activity's
 * onClick, which dispatches by view id.
 */
package com.bravavan.machine_master.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;

/**
 * 邀请界面
 */
public class InvitationActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton weixing;
    private TextView code;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_invitation);
        initView();
    }

    private void initView() {
        setTitles("邀请有礼");
        weixing =  (ImageButton)findViewById(R.id.ib_invtation_weixing);
        code =  (TextView)findViewById(R.id.tv_invitation_code);

        // Both listeners point to this activity, so a click on either view lands in onClick below.
        weixing.setOnClickListener(this);
        code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case  R.id.ib_invtation_weixing:
        break;


        }
    }
}
