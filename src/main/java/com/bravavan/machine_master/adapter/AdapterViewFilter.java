/*
 * Shows each filter entry's NAME as one row, using the same row layout and text view id as the
 * string-array filter adapter. Row views are reused through a ViewHolder stored in the tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.VideoFliterResponse;

import java.util.List;

public class AdapterViewFilter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and read live by getCount and getItem.
	 */
	private List<VideoFliterResponse> list;

	public AdapterViewFilter(Context context,
			List<VideoFliterResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VideoFliterResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_filter_list, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_filter_list_name);
			// Storing the holder lets later binds of this view skip the findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoFliterResponse info = getItem(position);
		holder.tvName.setText(info.NAME);

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
