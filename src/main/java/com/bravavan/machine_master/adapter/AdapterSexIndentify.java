/*
 * Shows each string of an array as one row of the filter-list layout. getView inflates a row only
 * when the list supplies no recycled view, and otherwise reuses the ViewHolder kept in that view's
 * tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;

public class AdapterSexIndentify extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so edits to its entries appear on the next redraw.
	 */
	private String[] array;

	public AdapterSexIndentify(Context context,
			String[] array) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public String getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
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
			// The tag carries the holder so a recycled row can skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String info = getItem(position);
		holder.tvName.setText(info);

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
