/*
 * Shows a one-row preview of a comment list. getCount caps the row count at one, getView binds the
 * first talk's nickname, time and text, and the number field shows how many talks the whole list
 * holds.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.AffairDetailsResponse;

import java.util.List;

public class AdapterTalk extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AffairDetailsResponse.Talk> list;

	public AdapterTalk(Context context, List<AffairDetailsResponse.Talk> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Returns 0 for an empty list and 1 otherwise, so only position 0 is ever requested; with
		// three talks the list still shows one row.
		return list.size() <= 1 ? list.size() : 1;
	}

	@Override
	public AffairDetailsResponse.Talk getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_talk, null);
			holder = new ViewHolder();
			holder.nameTime = (TextView) convertView
					.findViewById(R.id.tv_affair_details_msg_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_affair_details_msg_test);
			holder.number = (TextView) convertView
					.findViewById(R.id.tv_affair_details_msg_nubmer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AffairDetailsResponse.Talk talk = getItem(position);
		// Nickname and add time are joined by a full-width space.
		holder.nameTime.setText(talk.nickname + "　" + talk.addtime);
		holder.content.setText(talk.content);
		// Counts the whole list rather than the rows shown, so three talks put "3" beside the
		// single previewed talk.
		holder.number.setText(String.valueOf(list.size()));
		return convertView;
	}

	class ViewHolder {
		TextView nameTime;
		TextView content;
		TextView number;
	}
}
