/*
 * Shows the values of one filter as rows, writing each FILTERVALUE into a single text view and
 * reusing rows through a ViewHolder stored in the view tag.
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
public class AdapterFilterList extends BaseAdapter{

	private LayoutInflater inflater;
	private List<FilterResponse.Filter> list;
	private Context context;
	
	public AdapterFilterList(final Context context,List<FilterResponse.Filter> list) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// The count follows the list passed in, which the caller must supply non-null.
		return list.size();
	}

	@Override
	public FilterResponse.Filter getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its text view cached once; recycled rows take the holder from
		// the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_filter_list, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_adapter_filter_list_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FilterResponse.Filter response=getItem(position);
		// The text is set on each bind, replacing whatever a recycled row showed.
		holder.tvName.setText(response.FILTERVALUE);
		return convertView;
	}
	
	class ViewHolder{
		TextView tvName;
	}
}
