/*
 * Shows job postings, one row per DutyResponse: position, education and experience, wages,
 * workplace, a delivery count, effective time, and the department split into tag labels. Rows
 * reuse a cached holder, and every field is set on each bind, so a recycled row takes on the
 * current posting's values.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.DutyResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.LineBreakLayout;

import java.util.List;

public class AdapterDuty extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DutyResponse> list;

	public AdapterDuty(Context context, List<DutyResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DutyResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_duty, null);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_adapter_duty_position);
			holder.tvEducation = (TextView) convertView.findViewById(R.id.tv_adapter_duty_education);
			holder.tvWage = (TextView) convertView.findViewById(R.id.tv_adapter_duty_wage);
			holder.tvWorkPlace = (TextView) convertView.findViewById(R.id.tv_adapter_duty_workplace);
			holder.tvDeliver = (TextView) convertView.findViewById(R.id.tv_adapter_duty_deliver);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_duty_time);
			holder.lblLabel = (LineBreakLayout) convertView.findViewById(R.id.lbl_adapter_duty_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DutyResponse duty = getItem(position);
		holder.tvPosition.setText(duty.POSITION);
		// Education and experience are joined with a slash; for example, "Bachelor" and "3 years"
		// give "Bachelor/3 years".
		holder.tvEducation.setText(duty.EDUCATION + "/" + duty.EXPER);
		holder.tvWage.setText(duty.WAGES);
		holder.tvWorkPlace.setText(duty.WORKPLACE);
		// The delivery count follows a fixed label prefix, with delivenum concatenated as is.
		holder.tvDeliver.setText("投递情况：" + duty.delivenum);
		holder.tvTime.setText(duty.EFFECTIME);
		// DEPARTMENT is split on single spaces into labels, so "Sales Support" gives two labels;
		// doubled spaces would yield empty entries between them.
		if (!Utils.isEmpty(duty.DEPARTMENT)) {
			holder.lblLabel.setDutyLabels(duty.DEPARTMENT.split(" "));
		} else {
			// When there is no department, the row's labels are removed, because a recycled layout
			// would still hold those of an earlier posting.
			holder.lblLabel.removeAllViews();
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvPosition;
		TextView tvEducation;
		TextView tvWage;
		TextView tvWorkPlace;
		TextView tvDeliver;
		TextView tvTime;
		LineBreakLayout lblLabel;
	}
}
