/*
 * Shows one row per top-level category: a title with the category NAME, and a LineBreakLayout
 * filled with that category's children as tappable labels. Tapping a label opens
 * MachineListActivity, passing the tapped label's id and the parent category's NAME.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.machine.MachineListActivity;
import com.bravavan.machine_master.response.ClassicResponse;
import com.bravavan.machine_master.view.LineBreakLayout;

import java.util.List;

public class AdapterClassic extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ClassicResponse> list;

	public AdapterClassic(Context context, List<ClassicResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClassicResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only on first inflation; later binds take it back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_classic, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_classic_title);
			holder.lblLabel = (LineBreakLayout) convertView.findViewById(R.id.lbl_adapter_classic_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassicResponse classic = getItem(position);
		holder.tvTitle.setText(classic.NAME);
		holder.lblLabel.setClassicLabels(classic.children);
		// The click listener is replaced on every bind, so a recycled row's labels always launch
		// with the category the row now shows. The name extra is the row's NAME, not the tapped
		// label's text.
		holder.lblLabel.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
			@Override
			public void onClick(String id) {
				context.startActivity(new Intent(context, MachineListActivity.class)
						.putExtra("id", id).putExtra("name", classic.NAME));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		LineBreakLayout lblLabel;
	}
}
