/*
 * Shows a list of PostPartResponse items in a dialog titled as a module picker and hands the
 * tapped item to a registered listener. The constructor keeps its own copy of the list, onCreate
 * inflates the shared list layout and binds the copy through AdapterPostPartList, and onItemClick
 * reports the choice and closes the dialog. The listener has to be set before the user taps.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterPostPartList;
import com.bravavan.machine_master.response.PostPartResponse;

import java.util.ArrayList;
import java.util.List;

// 选择模块
public class SelectPostPartDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private Context context;
	private ListView listView;
	private TextView tvTitle;

	private OnSkusClickListener onSkusClickListener;
	private AdapterPostPartList adapterPostPartList;

	private List<PostPartResponse> list;

	public interface OnSkusClickListener
	{
		public abstract void onClick(PostPartResponse responsePostPart);
	}

	public void setOnSkusClickListener(OnSkusClickListener onSkusClickListener)
	{
		this.onSkusClickListener = onSkusClickListener;
	}

	public SelectPostPartDialog(Context context, final List<PostPartResponse> list)
	{
		super(context, R.style.ShareDialog);
		this.context = context;

		// A separate ArrayList holds the same elements, so later adds or removals on the caller's
		// list do not reach the adapter; a null list throws at addAll.
		this.list = new ArrayList<PostPartResponse>();
		this.list.addAll(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);

		findViewsInit();
	}

	private void findViewsInit()
	{
		tvTitle = (TextView) findViewById(R.id.tv_dialog_list_title);
		tvTitle.setText("请选择模块");

		listView = (ListView) findViewById(R.id.lv_dialog_list_data);
		adapterPostPartList = new AdapterPostPartList(context, list);
		listView.setAdapter(adapterPostPartList);
		listView.setOnItemClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The item is read back through the ListView, so the cast requires the adapter to return
		// the PostPartResponse at that position.
		PostPartResponse responsePostPart = (PostPartResponse) parent.getItemAtPosition(position);
		// Dismissal sits inside the null check, so with no listener set a tap does nothing and the
		// dialog stays open.
		if (onSkusClickListener != null)
		{
			onSkusClickListener.onClick(responsePostPart);
			dismiss();
		}
	}

}
