/*
 * Binds second-hand machine records to list rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. getView fills in the image, the name, an info line joined from YEARS,
 * HOURS and ADDRESS, an optional label, and a price block chosen by PRICETYPE and DOWNPAY. The
 * list is kept by reference, so the caller edits it and then notifies the adapter.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.ErMachineListResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 二手机适配
 * 
 */
public class AdapterErMachine extends BaseAdapter{

	private LayoutInflater inflater;
	private List<ErMachineListResponse> listMachine;
	private Context context;
	private LinearLayout.LayoutParams layoutParams;

	public AdapterErMachine(final Context context,List<ErMachineListResponse> listMachine) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.listMachine=listMachine;
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.dp2px(context, 5);
	}
	
	@Override
	public int getCount() {
		return listMachine.size();
	}

	@Override
	public ErMachineListResponse getItem(int position) {
		return listMachine.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only once for each newly inflated row; a recycled row reads the
		// holder back from its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_er_machine, null);
			holder.ivHead=(ImageView) convertView.findViewById(R.id.iv_adapter_er_machine_head);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_adapter_er_machine_name);
			holder.tvInfo=(TextView) convertView.findViewById(R.id.tv_adapter_er_machine_info);
			holder.tvPoint=(TextView) convertView.findViewById(R.id.tv_adapter_er_machine_point);
			holder.layoutPrice=(LinearLayout) convertView.findViewById(R.id.layout_adapter_er_machine);
			holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_adapter_er_machine_price);
			holder.tvFirst=(TextView) convertView.findViewById(R.id.tv_adapter_er_machine_first_price);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ErMachineListResponse response=getItem(position);
		Utils.showImage(context, response.IMG, R.drawable.no_banner, holder.ivHead);
		holder.tvName.setText(response.NAME);
		// The YEARS suffix depends on its length: four characters such as "2015" become "2015年|",
		// seven such as "2015-06" become "2015-06月|", ten are kept as they are plus "|", and any
		// other length adds nothing.
		String year = "";
		if(!Utils.isEmpty(response.YEARS)){
			if(response.YEARS.length()==4){
				year=response.YEARS+"年"+"|";
			}else if(response.YEARS.length()==7){
				year=response.YEARS+"月"+"|";
			}else if(response.YEARS.length()==10){
				year=response.YEARS+"|";
			}
		}
		String hours="";
		if(!Utils.isEmpty(response.HOURS)){
			hours=response.HOURS+"|";
		}
		// The info line hides only when year, hours and address are all empty; a null ADDRESS adds
		// nothing, so "2015年|" with hours "3000" gives "2015年|3000|".
		if(Utils.isEmpty(year)&&Utils.isEmpty(hours)&&Utils.isEmpty(response.ADDRESS)){
			holder.tvInfo.setVisibility(View.GONE);
		}else{
			holder.tvInfo.setVisibility(View.VISIBLE);
			holder.tvInfo.setText(year+hours+(response.ADDRESS==null?"":response.ADDRESS));
		}
		if(!Utils.isEmpty(response.LABELS)){
			holder.tvPoint.setVisibility(View.VISIBLE);
			holder.tvPoint.setText(response.LABELS);
		}else{
			holder.tvPoint.setVisibility(View.GONE);
		}
		if(!Utils.isEmpty(response.PRICETYPE)){
			holder.layoutPrice.setVisibility(View.VISIBLE);
			if(response.PRICETYPE.equals("0")){
				holder.tvPrice.setText(response.PRICE);
				if(Utils.isEmpty(response.DOWNPAY)||response.DOWNPAY.equals("0")){
					holder.tvFirst.setText("万");
				}else{
					holder.tvFirst.setText("万　首付"+response.DOWNPAY+"万");
				}
			}else if(response.PRICETYPE.equals("1")){
				holder.tvPrice.setText("面议");
				if(Utils.isEmpty(response.DOWNPAY)||response.DOWNPAY.equals("0")){
					holder.tvFirst.setText("");
				}else{
					holder.tvFirst.setText("　首付"+response.DOWNPAY+"万");
				}
			}
		}else{
			// Both texts are cleared as well as hidden, since a recycled row may still hold the
			// previous item's price.
			holder.layoutPrice.setVisibility(View.GONE);
			holder.tvPrice.setText("");
			holder.tvFirst.setText("");
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivHead;
		TextView tvName;
		TextView tvInfo;
		TextView tvPoint;
		LinearLayout layoutPrice;
		TextView tvPrice;
		TextView tvFirst;
	}

}
