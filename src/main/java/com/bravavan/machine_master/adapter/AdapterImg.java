/*
 * Shows an array of image URLs as square thumbnails. Tapping one opens ImageCheckActivity with the
 * tapped index and all the URLs, which getUrls joins into one comma-separated string.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.ImageCheckActivity;
import com.bravavan.machine_master.tools.Utils;

/**
 * 图片适配
 * 
 */
public class AdapterImg extends BaseAdapter{

	private LayoutInflater inflater;
	private String[] array;
	private Context context;
	private LinearLayout.LayoutParams layoutParams;

	public AdapterImg(final Context context,String[] array) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.array=array;
		// Four thumbnails share the screen width less 40dp; at 1080px with 40dp = 120px, each side
		// is 960/4 = 240px.
		int width=(Utils.getScreenWidth(context)-Utils.dp2px(context, 40))/4;
		layoutParams = new LinearLayout.LayoutParams(
				width,width);
	}
	
	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public String getItem(int position) {
		return array[position];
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
			convertView=inflater.inflate(R.layout.adapter_apple_img, null);
			holder.ivPic=(ImageView) convertView.findViewById(R.id.iv_adapter_discovery_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.ivPic.setLayoutParams(layoutParams);
		Utils.showImage(context, array[position], R.drawable.no_banner, holder.ivPic);
		// The listener is replaced on each bind so that it carries the current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ImageCheckActivity.class)
				.putExtra("index",position).putExtra("urls",getUrls()));
			}
		});
		return convertView;
	}

	/**
	 * Joins the URLs with commas and no trailing comma, e.g. {"a.jpg","b.jpg"} gives
	 * "a.jpg,b.jpg"; a single URL is returned on its own.
	 */
	private String getUrls(){
		StringBuffer buffer=new StringBuffer();
		int num=array.length;
		for(int a=0;a<num;a++){
			buffer.append(array[a]);
			if(a!=num-1){
				buffer.append(",");
			}
		}
		return buffer.toString();
	}
	
	class ViewHolder{
		ImageView ivPic;
	}

}
