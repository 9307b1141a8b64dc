/*
 * Binds machine list entries to rows showing an image, the name, the price and up to two parameter
 * lines. The parameter lines are TextViews created in code on each bind and added to a container
 * that is emptied first. They all share one LayoutParams, built in the constructor, with a 5dp top
 * margin.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 适配机器列表
 *
 */
public class AdapterMachine extends BaseAdapter{

	private LayoutInflater inflater;
	private List<MachineListResponse.MachineList> listMachine;
	private Context context;
	private LinearLayout.LayoutParams layoutParams;

	public AdapterMachine(final Context context,List<MachineListResponse.MachineList> listMachine) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.listMachine=listMachine;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is converted from dp, so the gap between parameter lines stays the same
        // across screen densities.
        layoutParams.topMargin = Utils.dp2px(context, 5);
	}
	
	@Override
	public int getCount() {
		return listMachine.size();
	}

	@Override
	public MachineListResponse.MachineList getItem(int position) {
		return listMachine.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_machine, null);
			holder.ivHead=(ImageView) convertView.findViewById(R.id.iv_adapter_machine_head);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_adapter_machine_name);
			holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_adapter_machine_price);
			holder.layoutParam=(LinearLayout) convertView.findViewById(R.id.layout_adapter_machine_param);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		MachineListResponse.MachineList response=getItem(position);
		Utils.showImage(context, response.IMG, R.drawable.no_banner, holder.ivHead);
		holder.tvName.setText(response.NAME);
		holder.tvPrice.setText(response.PRICE);
        // Recycled rows still hold the previous item's parameter views, so the container is
        // cleared before new ones are added; without this, lines would pile up.
        holder.layoutParam.removeAllViews();
        // A null params list leaves the container empty.
        if(response.params!=null){
            // show at most two parameters
            int len = response.params.size();
            if(len>2){
                len = 2;
            }
            for(int a=0;a<len;a++){
                TextView textView;
                textView = new TextView(context);
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                // Each line reads name, a full-width colon, then value and unit with no space
                // between, e.g. NAME "Power", PARAMVALUE "100" and UNITS "kW" give "Power：100kW".
                textView.setText(response.params.get(a).NAME+"："+response.params.get(a).PARAMVALUE+response.params.get(a).UNITS);
                // The same params object is given to every new line, keeping the wrap-content size
                // and the top margin.
                textView.setLayoutParams(layoutParams);
                holder.layoutParam.addView(textView);
            }
        }
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivHead;
		TextView tvName;
		TextView tvPrice;
		LinearLayout layoutParam;
	}

}
