/*
 * Shows CityResponse entries as one text row each, using the adapter_province_dialog layout and
 * the entry's name field. getCount and getItem read the caller's list directly. A recycled row
 * reuses the text view cached in its tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.CityResponse;

import java.util.List;

public class AdapterProvice3 extends BaseAdapter{
	
	private List< CityResponse > 	list;
	private LayoutInflater			inflater;
	private Context 				context;
	
	public AdapterProvice3(Context context, List< CityResponse > list) {
		this.list 	  = list;
		this.context  = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids only hold until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the text view only when there is no row to reuse; otherwise the
		// holder comes from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_province_dialog, null);
			holder 		= new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.tv_ad_province_dialog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityResponse city = getItem(position);
		
		// Rebinding the name on every call keeps a reused row from showing the previous entry.
		holder.name.setText(city.name);
		return convertView;
	}

	
	class ViewHolder {
		TextView name;
	}



}
