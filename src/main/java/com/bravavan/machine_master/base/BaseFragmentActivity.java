/*
 * Base for activities that host support fragments, set up like the plain activity base. onCreate
 * configures a translucent light status bar, builds a loading dialog that an outside touch does
 * not cancel, and gets the preferences instance. The title bar helpers look up fixed IDs in the
 * content view, so they work only after setContentView with a layout that includes the title bar.
 * Title bar clicks go to onClick, which is empty here for subclasses to override.
 */
package com.bravavan.machine_master.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.tools.MyPreferences;
import com.bravavan.machine_master.tools.StatusBarUtil;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{

    public MyDialog pd;
    public MyPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarUtil.StatusBarLightMode(this);
        pd = MyDialog.showDialog(this);
        pd.setCanceledOnTouchOutside(false);
        preferences = MyPreferences.getInstance(this);

    }

    /**
     * 设置title 所在LinearLayout状态栏高度
     */
    public void setStatusBarHeight(){
        // A fixed 25dp top padding, not the measured status bar height, keeps the title below the
        // translucent status bar on KITKAT and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.llayout_view_title);
            int statusBarHeight = Utils.dp2px(this, 25);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    /**
     * Applies the same padding to a container with another ID; that view must be a LinearLayout or
     * the cast fails.
     */
    public void setStatusBarHeight(int layoutId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(layoutId);
            int statusBarHeight = Utils.dp2px(this, 25);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Searches inside the given view, for a title bar in an inflated layout that is not the
     * content view.
     */
    public void setStatusBarHeight(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            int statusBarHeight = Utils.dp2px(this, 25);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    //标题栏
    public TextView rightTv;
    public TextView titleTV;

    public void setTitles(String msg) {
        setStatusBarHeight();//设置状态栏高度
        titleTV = (TextView) findViewById(R.id.tv_view_title);
        titleTV.setText(msg);
    }

    public void setRightMenu(String msg){
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setText(msg);
        // The listener is on the container, so onClick receives fl_view_title_menu rather than
        // rightTv.
        findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
    }

    public void setRightIcon(int res){
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
    }

    public TextView leftTv;
    public void back(View v) {
        this.finish();
    }

    /**
     * Clears any icon so only the text shows, while setLeftIcon clears the text instead. No click
     * listener is set here.
     */
    public void setLeftMenu(String msg){
        leftTv = (TextView) findViewById(R.id.tv_view_title_back);
        leftTv.setText(msg);
        leftTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public String getLeftText(){
        return leftTv.getText().toString();
    }
    public void setLeftIcon(int res){
        leftTv = (TextView) findViewById(R.id.tv_view_title_back);
        leftTv.setText("");
        leftTv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }
    @Override
    public void onClick(View v) {

    }


    //友盟统计
    public void onResume() {
        super.onResume();
        // Page start and end are keyed by the subclass's simple name and must pair, so overrides
        // of onResume and onPause must call super.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
