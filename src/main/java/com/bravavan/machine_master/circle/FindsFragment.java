/*
 * Lists the user's friend groups in an expandable list and shows a badge with the count from a
 * second request. Both requests run in onResume and again whenever the fragment is un-hidden.
 * Hidden/shown switching does not call onResume, so onHiddenChanged is what refreshes it on tab
 * changes. getGroupList fills the list shared with the adapter. getFriendsList uses only the
 * length of its response for the badge. Tapping a child opens an IM chat keyed by that friend's
 * NICKNAME, creating the shared IM kit if needed. Tapping the new-items row opens
 * NewFriendsActivity.
 */
package com.bravavan.machine_master.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterFriendsBaseExpandableList;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.FindsList;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener
{
	private View view;
	private TextView tvNewNum; 
	/**
	 * Set on each onCreateView call, even when the cached view is reused; it is never cleared
	 * here.
	 */
	public static FindsFragment instance;
	private ExpandableListView exlist;
	private List<FindsList> list;
	private AdapterFriendsBaseExpandableList myAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Both requests run on every resume; with no ordering between them, either response may
		// arrive first.
		getGroupList();
		getFriendsList();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Refreshes only when becoming visible; hiding the fragment sends no request.
		if(!hidden)
		{
			getGroupList();
			getFriendsList();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		instance=this;
		// The root view is inflated once and kept; initView runs only on that first inflation.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_friends_im, null);
			initView(view);
		}
		return view;
	}
	
	private void initView(View view)
	{
		exlist=(ExpandableListView) view.findViewById(R.id.elv_data);
		list=new ArrayList<FindsList>();
		myAdapter=new AdapterFriendsBaseExpandableList(activity, list);
		exlist.setAdapter(myAdapter);
		exlist.setOnChildClickListener(this);
		tvNewNum=(TextView) view.findViewById(R.id.tv_data_new_num);
		view.findViewById(R.id.layout_data_new).setOnClickListener(this);
	}
	
	public void getFriendsList()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "2007");
		// Passes null instead of pd, unlike getGroupList, so this request is passed no progress
		// dialog.
		AsynHttpRequest.httpPost(null, activity,"https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@SuppressLint("InflateParams")
			@Override
			public void onRequestSuccess(JSONArray t, String message)
			{
				try 
				{
					int count=t.length();
					// Only the element count matters: 3 elements show "3" on the badge, while an
					// empty array hides it.
					if(count>0)
					{
						tvNewNum.setVisibility(View.VISIBLE);
						tvNewNum.setText(String.valueOf(count));
					}
					else 
					{
						tvNewNum.setVisibility(View.GONE);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String code, String errorMessage)
			{
				Utils.showToast(activity, errorMessage);
			}
		}, new JsonHttpRepFailListener()
		{
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
			{
				Utils.showToast(activity,"请求失败或解析数据错误");
			}
		});
	}
	
	public void getGroupList()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "2006");
		AsynHttpRequest.httpPost(pd, activity,"https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@SuppressLint("InflateParams")
			@Override
			public void onRequestSuccess(JSONArray t, String message)
			{
				try 
				{
					int count=t.length();
					// Clearing before the loop makes each response replace the groups entirely.
					list.clear();
					for(int i=0;i<count;i++)
					{
						JSONObject obj=t.getJSONObject(i);
						FindsList group = new Gson().fromJson(obj.toString().trim(), FindsList.class);
						list.add(group);
					}
					myAdapter.notifyDataSetChanged();
					// As in the other screens, the empty placeholder is attached only after the
					// first group response.
					exlist.setEmptyView(view.findViewById(R.id.empty));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String code, String errorMessage)
			{
				Utils.showToast(activity, errorMessage);
			}
		}, new JsonHttpRepFailListener()
		{
			@Override
    		public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
    		{
    			Utils.showToast(activity,"请求失败或解析数据错误");
    		}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.layout_data_new:
				startActivity(new Intent(activity,NewFriendsActivity.class));
				break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id)
	{
		// groupPosition selects the group and childPosition the friend inside it; that friend's
		// NICKNAME is the chat target.
		String name=list.get(groupPosition).getChildItem(childPosition).NICKNAME;
		if (Const.mIMKit == null)
		{
			Const.mIMKit = YWAPI.getIMKitInstance(preferences.getLogin_account(), Const.APP_KEY);
		}
		startActivity(Const.mIMKit.getChattingActivityIntent(name, Const.APP_KEY));
		// Returning true marks the click as handled.
		return true;
	}
}
