/*
 * Manages friend groups shown in a draggable list: adding, renaming and deleting them. Every
 * change goes through CRUDFinds, which posts TYPE "0" with NAME from the add dialog, "1" with NAME
 * and GROUPID from the rename dialog, or "2" with only GROUPID from the adapter's delete callback.
 * The fields edit_text and id carry the dialog's input field and the target group into CRUDFinds,
 * so they must be set before it runs. Each successful change calls getGroupList, which clears and
 * refills the list behind the adapter. The static instance is set in onCreate and never cleared
 * here.
 */
package com.bravavan.machine_master.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.DragListAdapter;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.FindsGrouping;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageGroupActivity extends BaseActivity
{
	public static ManageGroupActivity instance;
	/**
	 * Shared with DragListAdapter, so getGroupList's clear-and-refill is what the adapter shows
	 * after notifyDataSetChanged.
	 */
	public List<FindsGrouping> list;
	/**
	 * Points at the input field of the most recent dialog whose positive button was pressed; it
	 * stays null until then.
	 */
	private EditText edit_text;
	private DragListView dragListView;    
	private RelativeLayout manageGroupRl; 
	private DragListAdapter mAdapter;     
	/**
	 * Target group for rename and delete; it holds the last group chosen and is sent as GROUPID.
	 */
	public String id="";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{  
	   super.onCreate(savedInstanceState);  
	   instance=this;
	   App.getInstance().addActivity(this);
	   setContentView(R.layout.manage_group_activity);
	   initView();
	   // The list starts empty and is filled by this first request.
	   getGroupList();
	}

	private void initView()
	{
		setTitles("管理分组");
		list = new ArrayList<FindsGrouping>();
		manageGroupRl=(RelativeLayout) findViewById(R.id.manageGroupRl);
		manageGroupRl.setOnClickListener(this);
		dragListView=(DragListView) findViewById(R.id.dragList);
		mAdapter = new DragListAdapter(this, list);
		mAdapter.listener(new DragListAdapter.ManageGroupLister() 
		{
			@SuppressLint("InflateParams") 
			@Override
			public void onItemClick(final FindsGrouping group) 
			{
				// A new view is inflated per dialog, so each rename reads its own input field.
				final View view = LayoutInflater.from(ManageGroupActivity.this).inflate(R.layout.edit_text, null);
				new AlertDialog.Builder(ManageGroupActivity.this)  
				.setTitle("修改分组名")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// id and edit_text are assigned before CRUDFinds reads both.
						id=group.ID;
						edit_text=(EditText) view.findViewById(R.id.edit_text);
						CRUDFinds("1");
					}
				})
				.show(); 
			}
			@Override
			public void onItemDelete(FindsGrouping group)
			{
				// Delete goes straight to the request with no confirmation dialog.
				id=group.ID;
				CRUDFinds("2");			
			}
			@Override
			public void updateView(List<FindsGrouping> l)
			{
				list = l;
			}
		});
		dragListView.setAdapter(mAdapter);
	}
	
	@SuppressLint("InflateParams")
	public void onManageClick()
	{
		final View view = LayoutInflater.from(this).inflate(R.layout.edit_text, null);
		new AlertDialog.Builder(this)  
		.setTitle("添加分组")
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The field must be looked up from this dialog's view before CRUDFinds reads the
				// text.
				edit_text=(EditText) view.findViewById(R.id.edit_text);
				CRUDFinds("0");
			}
		})
		.show(); 
	}
	
	public void CRUDFinds(String type)
	{
		// Defaults to empty, so with no dialog used yet, types "0" and "1" stop at the empty-name
		// toast.
		String text="";
		if(edit_text!=null)
		{
			text=edit_text.getText().toString().trim();
		}
		Map<String,String> param=new HashMap<String, String>();
		param.put("OP", "2001");
		param.put("TYPE",type);
		// Add and rename both require a non-blank trimmed name; a blank one shows a toast and
		// sends nothing.
		if(type.equals("0"))
		{
			if(Utils.isEmpty(text)) 
			{
				Utils.showToast(ManageGroupActivity.this,"请输入分组名");
				return;
			}
			param.put("NAME",text);
		}
		else if(type.equals("1"))
		{
			if(Utils.isEmpty(text)) 
			{
				Utils.showToast(ManageGroupActivity.this,"请输入分组名");
				return;
			}
			param.put("NAME",text);
			param.put("GROUPID",id);
		}
		else if(type.equals("2"))
		{
			// Delete sends only the group id; any leftover text from an earlier dialog is read but
			// not sent.
			param.put("GROUPID",id);
		}
		// No progress dialog is passed for changes; the follow-up getGroupList passes pd.
		AsynHttpRequest.httpPost(null, ManageGroupActivity.this,"https://api.example:6443/mechanic_api/appuser/doAction.do", param,
				JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@Override
			public void onRequestSuccess(JSONArray t, String message) 
			{
				   // Reloads the whole list from the server rather than patching the changed row
				   // locally.
				   getGroupList();
			}

    		@Override
    		public void onRequestFail(String code, String errorMessage)
    		{
    			Utils.showToast(ManageGroupActivity.this, errorMessage);
    		}
		},new JsonHttpRepFailListener()
    	{
    		@Override
    		public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
    		{
    			Utils.showToast(ManageGroupActivity.this,"请求失败或解析数据错误");
    		}
    	});
	}
	
	public void getGroupList()
	{
		Map<String,String> param=new HashMap<String, String>();
		param.put("OP", "2002");
		AsynHttpRequest.httpPost(pd, ManageGroupActivity.this,"https://api.example:6443/mechanic_api/appuser/doAction.do", param,
				JSONArray.class,new JsonHttpRepSuccessListener<JSONArray>()
		{
			@Override
			public void onRequestSuccess(JSONArray t, String message)
			{
				try 
				{
					int count=t.length();
					// Clearing first means the server response fully defines the list after every
					// reload.
					list.clear();
					for(int i=0;i<count;i++)
					{
						JSONObject obj=t.getJSONObject(i);
						FindsGrouping group = new Gson().fromJson(obj.toString().trim(), FindsGrouping.class);
						list.add(group);
					}
					mAdapter.notifyDataSetChanged();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

    		@Override
    		public void onRequestFail(String code, String errorMessage)
    		{
    			Utils.showToast(ManageGroupActivity.this, errorMessage);
    		}
		},new JsonHttpRepFailListener()
    	{
    		@Override
    		public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) 
    		{
    			Utils.showToast(ManageGroupActivity.this,"请求失败或解析数据错误");
    		}
    	});
	}
	
	public void GroupingSort(String id,String weight)
	{
		
	}
	
	@Override  
	public void onClick(View v)  
	{  
		super.onClick(v);  
	    switch(v.getId())  
	    {
	      // The manageGroupRl row opens the add-group dialog.
	      case R.id.manageGroupRl:
	    	onManageClick();
	    	break;
	    }  
	}  
}
