/*
 * Base for support fragments, set up like the activity bases. onCreate stores the host activity
 * and uses it for the status bar, the loading dialog and the preferences. Every title bar helper
 * takes the fragment's root view, because a fragment has no findViewById of its own. The activity
 * field is set only in onCreate, so the helpers and analytics calls depend on onCreate having run.
 * Subclasses must override onCreateView, since this one returns null, and override onClick to
 * handle title bar buttons.
 */
package com.bravavan.machine_master.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.tools.MyPreferences;
import com.bravavan.machine_master.tools.StatusBarUtil;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class BaseFragment extends Fragment implements View.OnClickListener {
    public MyPreferences preferences;
    public MyDialog pd;
    public FragmentActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // These settings change the host activity's window, so they affect every fragment it
        // shows.
        StatusBarCompat.translucentStatusBar(activity, true);
        StatusBarUtil.StatusBarLightMode(activity);
        pd = MyDialog.showDialog(activity);

        pd.setCanceledOnTouchOutside(false);
        preferences = MyPreferences.getInstance(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Null means the fragment has no view, so a subclass that does not override this gets no
        // UI and has no root view to pass to the helpers.
        return null;
    }
    /**
     * 设置title 所在LinearLayout状态栏高度
     */
    public void setStatusBarHeight(View view,int layoutId){
        // Pads the title bar by a fixed 25dp so it clears the translucent status bar that KITKAT
        // and later draw over content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(layoutId);
            int statusBarHeight = Utils.dp2px(activity, 25);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
    }
    }
    /**
     * 设置title 所在FrameLayout状态栏高度
     */
    public void setStatusBarHeightF(View view,int layoutId){
        // For a FrameLayout title: 25dp top to clear the status bar, 20dp left and right, and 10dp
        // bottom. These values replace any padding set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout titleLayout = (FrameLayout) view.findViewById(layoutId);
            titleLayout.setPadding(  Utils.dp2px(activity, 20), Utils.dp2px(activity, 25),   Utils.dp2px(activity, 20),   Utils.dp2px(activity, 10));
        }
    }
    public void setStatusBarHeight(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            int statusBarHeight = Utils.dp2px(activity, 25);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    public TextView rightTv;
    public TextView titleTv;

    /**
     * 设置标题
     */
    public void setTitles(View view,String msg) {
        // The view must contain both llayout_view_title and tv_view_title, or the lookups return
        // null and the calls throw.
        setStatusBarHeight(view);//设置状态栏高度
        titleTv = (TextView) view.findViewById(R.id.tv_view_title);
        titleTv.setText(msg);
    }

    public void setRightMenu(View view,String msg){
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setText(msg);
        // The listener is on the container, so onClick receives fl_view_title_menu rather than the
        // text view.
        view.findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
    }

    public void setRightIcon(View view,int res){
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        view.findViewById(R.id.fl_view_title_menu).setOnClickListener(this);
    }

    public String getRightText(){
        // rightTv is null until setRightMenu or setRightIcon has run.
        return rightTv.getText().toString();
    }

    public TextView leftTv;

    public void setLeftMenu(View view,String msg){
        leftTv = (TextView) view.findViewById(R.id.tv_view_title_back);
        leftTv.setText(msg);
        leftTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Unlike the activity bases, the left item also gets this fragment as its listener, so
        // onClick receives back-item clicks too.
        leftTv.setOnClickListener(this);
    }

    public String getLeftText(){
        return leftTv.getText().toString();
    }
    public void setLeftIcon(View view,int res){
        leftTv = (TextView) view.findViewById(R.id.tv_view_title_back);
        leftTv.setText("");
        leftTv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        leftTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    //友盟统计
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Reports against the host activity but names the page after the fragment class, so each
        // fragment counts as a separate page; overrides must call super to keep start and end
        // paired.
        MobclickAgent.onResume(activity);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }
}
