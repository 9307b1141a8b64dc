/*
 * Binds video entries into grid cells holding a thumbnail, an overlay image of the same size and
 * an optional title. The constructor computes one set of layout params from the screen width, and
 * getView applies it to both images on every bind. The public showText flag decides on each bind
 * whether the title is shown.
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
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterVideo extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<VideoResponse.Video> list;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Read in getView at bind time, so changing it affects only rows bound afterwards.
	 */
	public boolean showText = false;

	public AdapterVideo(Context context, List<VideoResponse.Video> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Splits the screen width less 10dp into three columns with a 5:4 width-to-height shape.
		// For a 1080px screen where 10dp = 30px, 1050/3 = 350 wide and 350*4/5 = 280 high, with
		// the division by 3 done before the multiply.
		int width = Utils.getScreenWidth(context) - Utils.dp2px(context, 10);
		layoutParams = new FrameLayout.LayoutParams(width / 3, width / 3 * 4
				/ 5);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VideoResponse.Video getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_video, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_adapter_home_image_pic);
			holder.ivBlack = (ImageView) convertView
					.findViewById(R.id.iv_adapter_home_image_black);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.tv_adapter_home_image_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoResponse.Video video = getItem(position);
		holder.imageView.setLayoutParams(layoutParams);
		holder.ivBlack.setLayoutParams(layoutParams);
		Utils.showImage(context, video.IMG, R.drawable.no_banner,
				holder.imageView);
		if (showText) {
			holder.tvText.setVisibility(View.VISIBLE);
			holder.tvText.setText(video.TITLE);
		} else {
			holder.tvText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView ivBlack;
		TextView tvText;
	}
}
