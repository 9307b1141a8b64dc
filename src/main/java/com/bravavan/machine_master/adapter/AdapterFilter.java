/*
 * Shows filter entries as single-line rows holding each entry's NAME, reusing inflated rows
 * through a ViewHolder kept in the view tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.FilterResponse;

import java.util.List;

/**
 * 适配筛选条件
 * 
 */
public class AdapterFilter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<FilterResponse> list;
	private Context context;
	
	public AdapterFilter(final Context context,List<FilterResponse> list) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FilterResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The text view is looked up only for a new row; recycled rows read the holder back from
		// their tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_filter, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_adapter_filter_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FilterResponse response=getItem(position);
		// Every bind overwrites the text, so a recycled row never keeps the previous name.
		holder.tvName.setText(response.NAME);
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
	}
}
