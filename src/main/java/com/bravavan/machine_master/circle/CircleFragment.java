/*
 * A tab container: a RadioGroup switches between the IM kit's conversation fragment and
 * FindsFragment. Both share the fl_friend container. Each is added once and afterwards only hidden
 * or shown, so neither is recreated on a tab switch. The root view is inflated once and cached in
 * a field, so later onCreateView calls return the same hierarchy. The title bar's right menu opens
 * a popup whose two entries start AddFriendsActivity and ManageGroupActivity. Const.mIMKit is
 * static state shared with FindsFragment and is created lazily from the login account and app key.
 */
package com.bravavan.machine_master.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.Const;

public class CircleFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{
	private View view;
	private Fragment msgFragment;
	private FindsFragment findsFragment;
	private PopupWindow popupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reusing the cached view also skips initView, so listeners and the initial transaction
		// are set up only once.
		if (view == null)
		{
			view = inflater.inflate(R.layout.actvity_communication_friend,null);
			initView(view);
		}
		return view;
	}
	
	private void initView(View view)
	{
		setTitles(view, "圈友");
		setRightIcon(view, R.drawable.drag_item_add);
		view.findViewById(R.id.tv_view_title_back).setVisibility(View.GONE);
		
		RadioGroup notice = (RadioGroup) view.findViewById(R.id.rg_notice);
		notice.setOnCheckedChangeListener(this);
		// The conversation tab is shown first, before any radio button is checked.
		initMsgFragment();
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.fl_view_title_menu:
				showPopupWindow();
				break;
		}
	}
	
	/*
	 * 会话
	 */
	private void initMsgFragment()
	{
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (msgFragment == null)
		{
			// The IM kit is created on first need and then reused through the static field by
			// every caller.
			if (Const.mIMKit == null)
			{
				Const.mIMKit = YWAPI.getIMKitInstance(preferences.getLogin_account(), Const.APP_KEY);
			}
			msgFragment = Const.mIMKit.getConversationFragment();
			transaction.add(R.id.fl_friend, msgFragment);
		}
		// Hiding every added fragment and then showing one keeps exactly one visible in the shared
		// container.
		hideFragment(transaction);
		transaction.show(msgFragment);
		transaction.commit();
	}
	
	/*
	 * 圈友
	 */
	private void initFriendsFragment()
	{   
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (findsFragment == null)
		{
			findsFragment = new FindsFragment();
			transaction.add(R.id.fl_friend, findsFragment);
		}
		hideFragment(transaction);
		transaction.show(findsFragment);
		transaction.commit();
	}
	
	private void hideFragment(FragmentTransaction transaction)
	{
		if (msgFragment != null)
		{
			transaction.hide(msgFragment);
		}
		if (findsFragment != null)
		{
			transaction.hide(findsFragment);
		}
	}
	
	@SuppressLint("InflateParams") 
	private void showPopupWindow()
	{
		// The popup and its click listeners are built on first open and reused afterwards.
		if (popupWindow == null)
		{
			View view = LayoutInflater.from(activity).inflate(R.layout.view_menu_list2, null);
			// The last argument makes the popup focusable, so it takes input while open.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returning false passes every touch on to the popup's normal handling.
					return false;
				}
			});
			// The popup needs a background drawable so that a touch outside it dismisses it.
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
			
			TextView add = (TextView) view.findViewById(R.id.tv_pop_window_add);
			TextView manage = (TextView) view.findViewById(R.id.tv_pop_window_manage);
			
			add.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(activity,AddFriendsActivity.class));
					popupWindow.dismiss();
				}
			});
			manage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(activity,ManageGroupActivity.class));
					popupWindow.dismiss();
				}
			});
		}
		// Here `view` is the cached root field, not the popup's content view; the popup drops down
		// under the title menu button with zero offset.
		popupWindow.showAsDropDown(view.findViewById(R.id.fl_view_title_menu), 0, 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
	{
		// Ids other than the two tab buttons are ignored.
		switch (checkedId)
		{
			case R.id.rb_notice:
				initMsgFragment();
				break;
			case R.id.rb_notice_2:
				initFriendsFragment();
				break;
		}
	}
}
