/*
 * Binds NewsDetailsResponse.Reply entries to rows showing the replier's head image, nickname,
 * creation time and content. getView inflates adapter_reply only when no row is offered for reuse,
 * and caches the four views in a tagged holder. On every call it rebinds all four from the item at
 * that position, so a reused row never keeps the previous reply.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.NewsDetailsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.List;

public class AdapterReply extends BaseAdapter{

	private Context							context;
	private LayoutInflater					inflater;
	private List< NewsDetailsResponse.Reply > list;
	
	public AdapterReply(Context context,List< NewsDetailsResponse.Reply > list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsDetailsResponse.Reply getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids only hold until the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each holder field is found once per inflated row; later binds of the same row read the
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_reply, null);
			holder.ivHead 	 	= (CircularImage)convertView.findViewById(R.id.iv_adapter_reply_head);
			holder.tvName 	 	= (TextView)convertView.findViewById(R.id.tv_adapter_reply_name);
			holder.tvTime 	 	= (TextView)convertView.findViewById(R.id.tv_adapter_reply_time);
			holder.tvContent 	= (TextView)convertView.findViewById(R.id.tv_adapter_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsDetailsResponse.Reply reply = getItem(position);
		// The head image goes through Utils.showImage with the reply's HEADIMG URL, the no_banner
		// drawable and the target view, the same call the post adapter uses for avatars.
		Utils.showImage(context, reply.HEADIMG, R.drawable.no_banner, holder.ivHead);
		holder.tvName.setText(reply.NICKNAME);
		// CREATETIME is shown as the text it arrives in, without formatting here.
		holder.tvTime.setText(reply.CREATETIME);
		holder.tvContent.setText(reply.CONTENT);
		return convertView;
	}

	
	class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}

}
