/*
 * Shows hot posts as tiles of an image and the post title. Every image gets the same size, worked
 * out once in the constructor from the screen width.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 热点适配
 * 
 */
public class AdapterHot extends BaseAdapter{

	private LayoutInflater inflater;
	private List<PostListResponse> list;
	private Context context;
	private FrameLayout.LayoutParams layoutParams;

	public AdapterHot(final Context context,List<PostListResponse> list) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
		// Three tiles share the screen width less 10dp, and each is four fifths as tall as it is
		// wide; with a 1080px screen and 10dp = 30px, the width is 1050/3 = 350 and the height is
		// 280. Integer division drops any remainder.
		int width=(Utils.getScreenWidth(context)-Utils.dp2px(context, 10))/3;
		layoutParams = new FrameLayout.LayoutParams(
				width,width*4/5);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PostListResponse getItem(int position) {
		return list.get(position);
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
			convertView=inflater.inflate(R.layout.adapter_hot, null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.iv_adapter_hot_image_pic);
			holder.tvText=(TextView) convertView.findViewById(R.id.tv_adapter_hot_image_text);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		PostListResponse response=getItem(position);
		// The one shared params object is applied again on each bind, so new and recycled tiles
		// end up the same size.
		holder.imageView.setLayoutParams(layoutParams);
		Utils.showImage(context, response.IMG, R.drawable.no_banner, holder.imageView);
		holder.tvText.setText(response.TITLE);
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView tvText;
	}
}
