/*
 * Binds videos into two-column cells showing a thumbnail with a same-sized overlay, the title, the
 * machine name, the type, and counts for praise, comments and collections. The praise and collect
 * counters change colour and top icon depending on whether the video's isparaise and iscollect
 * flags equal "1". Cell size is worked out once in the constructor and shared by every bind.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class AdapterVideoMain extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<VideoResponse.Video> videosList;
	private FrameLayout.LayoutParams layoutParams;

	public AdapterVideoMain(Context context, List<VideoResponse.Video> videos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.videosList = videos;
		// Two columns across the screen width less 30dp, with a 5:4 shape. A 1080px screen where
		// 30dp = 90px gives 990/2 = 495 wide and 495*4/5 = 396 high.
		int width = Utils.getScreenWidth(context) - Utils.dp2px(context, 30);
		layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2 * 4
				/ 5);
	}

	@Override
	public int getCount() {
		return videosList.size();
	}

	@Override
	public VideoResponse.Video getItem(int position) {
		return videosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_video_main, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_adapter_video_main_pic);
			holder.ivBlack = (ImageView) convertView
					.findViewById(R.id.iv_adapter_video_main_black);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_title);
			holder.tvMachine = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_machine);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_type);
			holder.tvDz = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_dz);
			holder.tvPl = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_pl);
			holder.tvCs = (TextView) convertView
					.findViewById(R.id.tv_adapter_video_main_sc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoResponse.Video video = getItem(position);
		holder.tvTitle.setText(video.TITLE);
		Utils.showImage(context, video.IMG, R.drawable.no_banner, holder.ivPic);
		// Sizes are reapplied on every bind, and the overlay matches the thumbnail so it covers it
		// exactly.
		holder.ivPic.setLayoutParams(layoutParams);
		holder.ivBlack.setLayoutParams(layoutParams);
		holder.tvMachine.setText(video.MACHNAME);
		holder.tvType.setText(video.CONTPROP);
		holder.tvDz.setText(video.PRAISENUM);
		holder.tvPl.setText(video.COMMENT);
		holder.tvCs.setText(video.ATTENTIONS);
		// Only the exact string "1" counts as set. Any other value gives grey #999999 and the
		// false icon, and a null flag throws because equals is called on it.
		holder.tvDz.setTextColor(Color.parseColor(video.isparaise.equals("1") ? "#F74D4D"
				: "#999999"));
		holder.tvCs.setTextColor(Color.parseColor(video.iscollect.equals("1") ? "#F74D4D"
				: "#999999"));
		// The arguments are left, top, right, bottom, so the icon sits above the count and the
		// other three sides are cleared.
		holder.tvDz.setCompoundDrawablesWithIntrinsicBounds(
				0,
				video.isparaise.equals("1") ? R.drawable.xdz_true
						: R.drawable.xdz_false, 0, 0);
		holder.tvCs.setCompoundDrawablesWithIntrinsicBounds(
				0,
				video.iscollect.equals("1") ? R.drawable.xsc_true
						: R.drawable.xsc_false, 0, 0);
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		ImageView ivBlack;
		TextView tvTitle;
		TextView tvMachine;
		TextView tvType;
		TextView tvDz;
		TextView tvPl;
		TextView tvCs;
	}
}
