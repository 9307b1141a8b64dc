/*
 * Lists categories as titled rows of child labels, like AdapterClassic on the same layout, but
 * works as a picker. Tapping a label hands that label's name and id back to the calling screen and
 * closes the current one. Labels are filled through setClassicLabels2, and the adapter keeps no
 * selection state of its own.
 */
package com.bravavan.machine_master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.response.ClassicResponse;
import com.bravavan.machine_master.view.LineBreakLayout;

import java.util.List;

/**
 * 两级分类列表
 */
public class AdapterClassicEr extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ClassicResponse> list;

	public AdapterClassicEr(Context context, List<ClassicResponse> list) {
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
		// Unlike in AdapterClassic, the callback here receives the label's own name, so the result
		// carries the child's name rather than the row title.
		holder.lblLabel.setClassicLabels2(classic.children);
		holder.lblLabel.setOnClassicClickListener(new LineBreakLayout.OnClassicClickListener() {
			@Override
			public void onClick(String name, String id) {
				// The context must be a BaseActivity, because it is cast to one to set RESULT_OK
				// with the name and id extras and then finish. The result reaches the caller only
				// if this screen was started for a result.
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
				((BaseActivity) context).finish();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		LineBreakLayout lblLabel;
	}
}
