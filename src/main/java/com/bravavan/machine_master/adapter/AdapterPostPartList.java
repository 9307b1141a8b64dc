/*
 * Lists PostPartResponse items, each as a single text row showing its MODULENAME. A recycled row
 * reuses the text view cached in its tag, and every call rebinds the text from the item at that
 * position.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.PostPartResponse;

import java.util.List;

public class AdapterPostPartList extends BaseAdapter{

	private Context							context;
	private LayoutInflater					inflater;
	private List< PostPartResponse > 		list;
	
	public AdapterPostPartList(Context context,List< PostPartResponse > list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PostPartResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are only valid until the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse: the layout is inflated and its text
		// view cached in the tag. Otherwise the cached holder is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_filter_list, null);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_filter_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostPartResponse part = getItem(position);
		// The text is set on every bind so a reused row never keeps the previous item's name.
		holder.tvName.setText(part.MODULENAME);
		return convertView;
	}

	
	class ViewHolder {
		TextView tvName;
	}

}
