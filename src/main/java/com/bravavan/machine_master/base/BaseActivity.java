/*
 * Base for plain activities. In onCreate it sets a translucent, light-mode status bar, builds a
 * loading dialog and gets the preferences instance. Its helpers fill a shared title bar found by
 * fixed view IDs, so they need setContentView with a layout that includes that bar. Title bar
 * clicks go to this class's empty onClick, which subclasses override. onResume and onPause report
 * page start and end to MobclickAgent under the subclass's simple name.
 */
package com.bravavan.machine_master.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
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

public class BaseActivity extends Activity implements View.OnClickListener {
	public MyPreferences preferences;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarUtil.StatusBarLightMode(this);
        // Created before any subclass code runs after super.onCreate, and a touch outside does not
        // dismiss it.
        pd = MyDialog.showDialog(this);
        pd.setCanceledOnTouchOutside(false);
        preferences = MyPreferences.getInstance(this);
    }

    /**
     * 设置title 所在LinearLayout状态栏高度
     */
    public void setStatusBarHeight(){
		// From KITKAT on, the translucent status bar lets content draw beneath it. A fixed 25dp
		// top padding, not the measured height, pushes the title below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.llayout_view_title);
			int statusBarHeight = Utils.dp2px(this, 25);
			titleLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	public void setStatusBarHeight(int layoutId){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout titleLayout = (LinearLayout) findViewById(layoutId);
			int statusBarHeight = Utils.dp2px(this, 25);
			titleLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	public void setStatusBarHeight(View view){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
			int statusBarHeight = Utils.dp2px(this, 25);
			titleLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}


	public TextView rightTv,rightTv2;
	public TextView titleTv;
	public MyDialog pd;
	/**
	 * 设置标题
	 */
	public void setTitles(String msg) {
		setStatusBarHeight();//设置状态栏高度
		titleTv = (TextView) findViewById(R.id.tv_view_title);
		titleTv.setText(msg);
	}
	public void setRightMenu(String msg){
		rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
		rightTv.setText(msg);
        // The listener sits on the surrounding fl_view_title_menu, so onClick receives that
        // container, not the text view.
        findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
	}
	public String getRightText(){
		// rightTv is assigned only by setRightMenu or setRightIcon, so calling this first throws a
		// NullPointerException.
		return rightTv.getText().toString();
	}
	public void setRightIcon(int res){
		rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
		rightTv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
	}
	public void setRightIcon2(int res){
		rightTv2 = (TextView) findViewById(R.id.tv_view_title_menu2);
		rightTv2.setVisibility(View.VISIBLE);
		rightTv2.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		// Unlike the first right item, this one is made visible here and listens on the TextView
		// itself.
		rightTv2.setOnClickListener(this);
	}

	public TextView leftTv;
	/**
	 * Has the (View) signature that a layout onClick attribute needs, and only finishes the
	 * activity.
	 */
	public void back(View v) {
		this.finish();
	}
	public void setLeftMenu(String msg){
		leftTv = (TextView) findViewById(R.id.tv_view_title_back);
		leftTv.setText(msg);
		// setLeftMenu clears the icon and setLeftIcon clears the text, so the last call decides
		// what shows; neither sets a click listener.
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
	@Override
	public void onResume() {
		super.onResume();
		// This page start pairs with the page end in onPause, so subclass overrides of either must
		// call super.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
