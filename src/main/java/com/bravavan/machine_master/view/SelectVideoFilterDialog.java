/*
 * Lists VideoFliterResponse filter entries in a dialog and passes the tapped entry to a listener,
 * then closes. The constructor copies the list, onCreate inflates its own filter layout, which has
 * no title, and binds the copy through AdapterViewFilter. A tap with no listener set neither
 * reports nor dismisses.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterViewFilter;
import com.bravavan.machine_master.response.VideoFliterResponse;

import java.util.ArrayList;
import java.util.List;

// 视频筛选
public class SelectVideoFilterDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private Context context;
	private ListView listView;

	private OnSkusClickListener onSkusClickListener;
	private AdapterViewFilter adapterViewFilter;

	private List<VideoFliterResponse> list;

	public interface OnSkusClickListener
	{
		public abstract void onClick(VideoFliterResponse filter);
	}

	public void setOnSkusClickListener(OnSkusClickListener onSkusClickListener)
	{
		this.onSkusClickListener = onSkusClickListener;
	}

	public SelectVideoFilterDialog(Context context, final List<VideoFliterResponse> list)
	{
		super(context, R.style.ShareDialog);
		this.context = context;

		// Copying the elements keeps the adapter's data separate from later changes to the
		// caller's list; a null argument throws at addAll.
		this.list = new ArrayList<VideoFliterResponse>();
		this.list.addAll(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video_filter);
		findViewsInit();
	}

	private void findViewsInit()
	{
		listView = (ListView) findViewById(R.id.lv_view_video_filter_list);
		adapterViewFilter = new AdapterViewFilter(context, list);
		listView.setAdapter(adapterViewFilter);
		listView.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The cast requires the adapter to return a VideoFliterResponse for each row.
		VideoFliterResponse filter = (VideoFliterResponse) parent.getItemAtPosition(position);
		if (onSkusClickListener != null)
		{
			onSkusClickListener.onClick(filter);
			dismiss();
		}
	}
}
