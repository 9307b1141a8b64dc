/*
 * Shows news items as rows with a title, a content preview and a picture, reusing rows through a
 * ViewHolder kept in the view tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 机械资讯适配
 * 
 */
public class AdapterMachineNews extends BaseAdapter{

	private LayoutInflater inflater;
	private List<NewsResponse.News> list;
	private Context context;

	public AdapterMachineNews(final Context context,List<NewsResponse.News> list) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsResponse.News getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift if the list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows read the holder
		// from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_machine_news, null);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_adapter_machine_news_title);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tv_adapter_machine_news_content);
			holder.ivPic=(ImageView) convertView.findViewById(R.id.iv_adapter_machine_news_pic);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		NewsResponse.News response=getItem(position);
		holder.tvTitle.setText(response.TITLE);
		// CONTENT is parsed with Html.fromHtml, so its tags become styled text instead of showing
		// as raw markup.
		holder.tvContent.setText(Html.fromHtml(response.CONTENT));
		// IMGS is handed to Utils.showImage as one value, together with the no_banner drawable.
		Utils.showImage(context, response.IMGS, R.drawable.no_banner, holder.ivPic);
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTitle;
		TextView tvContent;
		ImageView ivPic;
	}

}
