/*
 * Supplies a grid of square image cells with a black background, each a third of the screen width
 * less 40 dp. The count and items come from an internal three-element array, so the adapter shows
 * three cells. Each cell reuses its tagged holder when recycled.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.tools.Utils;

public class AdapterPostImg extends BaseAdapter{

	private Context							context;
	private LayoutInflater					inflater;
	private String[] 						array = new String[]{"","",""};
	private LinearLayout.LayoutParams 		layoutParams;
	
	public AdapterPostImg(Context context, String[] images) {
		this.context 	= context;
		this.inflater 	= LayoutInflater.from(context);
		// With a 1080-pixel screen and dp2px(40) returning 120, each cell is (1080 - 120) / 3 =
		// 320 pixels square.
		int imageWidth 	= (Utils.getScreenWidth(context)-Utils.dp2px(context, 40))/3;
		layoutParams 	= new LinearLayout.LayoutParams(imageWidth, imageWidth);
		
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_apple_img, null);
			holder 		= new ViewHolder();
			holder.ivPic 		 = (ImageView)convertView.findViewById(R.id.iv_adapter_discovery_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Size and background are set on every bind, so a recycled cell looks the same as a newly
		// inflated one.
		holder.ivPic.setLayoutParams(layoutParams);
		holder.ivPic.setBackgroundColor(Color.parseColor("#000000"));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

	
	class ViewHolder {
		ImageView ivPic;
	}

}
