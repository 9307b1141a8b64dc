/*
 * A screen that searches for users by keyword and sends a friend request to a chosen result. A
 * search runs when the keyboard's search action fires on a non-blank field, or when an activity
 * started with request code 0 returns RESULT_OK with a "result" extra. searchFriends posts KEYWORD
 * and an OP code to the shared action endpoint and parses each returned element into a SearchFinds
 * row of the list behind the adapter. add asks for confirmation and then calls AddFinds with the
 * row's ID, which only reports the outcome in a toast. The static instance is set in onCreate and
 * cleared in onDestroy, so it is non-null only while this screen exists.
 */
package com.bravavan.machine_master.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterAddFindsList;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SearchFinds;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 添加好友
 */
public class AddFriendsActivity extends BaseActivity
{
	private EditText etKeyword;
	private ListView listView;
	private List<SearchFinds> list;
	private AdapterAddFindsList adapter;
	/**
	 * Read by the search callback: while it is 0, each successful search clears the list before
	 * adding rows, so new results replace old ones instead of being appended.
	 */
	private int begin=0;
	public static AddFriendsActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cleared again in onDestroy; callers must check for null before use.
		instance=this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_friends);
		initView();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		instance=null;
	}

	@SuppressLint("InflateParams")
	private void initView()
	{
		setTitles("添加好友");
		setRightMenu("扫一扫");
		
		etKeyword=(EditText) findViewById(R.id.et_add_frieds);
		listView=(ListView) findViewById(R.id.xlv_details);
		list=new ArrayList<SearchFinds>();
		adapter=new AdapterAddFindsList(this, list);
		listView.setAdapter(adapter);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the search action is consumed (returns true); any other action returns
				// false so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm = (InputMethodManager) etKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the request so the results list is not
					// covered.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String key= etKeyword.getText().toString().trim();
					// The text is trimmed first, so input of only spaces counts as empty and sends
					// no request.
					if(Utils.isEmpty(key))
					{
						Utils.showToast(AddFriendsActivity.this,"请输入手机号/ID查询好友");
					}
					else 
					{
						searchFriends(key);
					}
					return true;
				}
				return false;
			}
		});
	}

	public void searchFriends(String keyword)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("KEYWORD",keyword);
		params.put("OP", "2003");
		AsynHttpRequest.httpPost(pd, this,"https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@SuppressLint("InflateParams")
			@Override
			public void onRequestSuccess(JSONArray t, String message)
			{
				try 
				{
					int count=t.length();
					// With begin at 0, searching "138" and then "139" shows only the second
					// search's rows.
					if(begin==0)
					{
						list.clear();
					}
					for(int i=0;i<count;i++)
					{
						JSONObject obj=t.getJSONObject(i);
						// Each element is converted to a string and parsed by Gson. A malformed
						// element jumps to the catch, which notifies for the rows read so far.
						SearchFinds user = new Gson().fromJson(obj.toString().trim(), SearchFinds.class);
						list.add(user);
					}
					adapter.notifyDataSetChanged();
					// The empty view is attached only after a response has arrived, so the
					// placeholder cannot show before the first search.
					listView.setEmptyView(findViewById(R.id.empty));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// Refreshes the adapter even on failure so the list matches whatever rows were
					// added before the exception.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRequestFail(String code, String errorMessage)
			{
				// The server-supplied message is shown as is; the fail listener below shows a
				// fixed text and ignores the status code, body and headers.
				Utils.showToast(AddFriendsActivity.this, errorMessage);
			}
		}, new JsonHttpRepFailListener()
		{
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
			{
				Utils.showToast(AddFriendsActivity.this,"请求失败或解析数据错误");
			}
		});
	}
	
	/**
	 * Posts FRIENDID with its own OP code; success only shows a toast and leaves the result list
	 * unchanged.
	 */
	public void AddFinds(String friendId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("FRIENDID",friendId);
		params.put("OP", "2004");
		AsynHttpRequest.httpPost(pd, this,"https://api.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@SuppressLint("InflateParams")
			@Override
			public void onRequestSuccess(JSONArray t, String message)
			{
				Utils.showToast(AddFriendsActivity.this,"发送好友请求成功");
			}

			@Override
			public void onRequestFail(String code, String errorMessage)
			{
				Utils.showToast(AddFriendsActivity.this, errorMessage);
			}
		}, new JsonHttpRepFailListener()
		{
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
			{
				Utils.showToast(AddFriendsActivity.this,"请求失败或解析数据错误");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK runs the returned "result" string through the same search
		// path as typed input, without the blank check.
		if(requestCode==0)
		{
			if(resultCode== Activity.RESULT_OK)
			{
				String result=data.getStringExtra("result");
				searchFriends(result);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		}
	}
	
	/**
	 * Public entry that shows a confirm dialog; AddFinds runs only when the positive button is
	 * pressed, using the row's ID.
	 */
	public void add(final SearchFinds finds)
	{
		Utils.showAskDialog(AddFriendsActivity.this, "确定要添加好友吗？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				AddFinds(finds.ID);
			}
		});
	}
}
