/*
 * Shows one row per video category with its title, introduction, a select label and a strip of
 * thumbnails built from the category's videolist. getView clears and rebuilds the strip on every
 * bind and gives each thumbnail a click that opens VideoDetailsActivity for that video. The select
 * label opens VideoInfoActivity with the whole category. All thumbnails share one layout params
 * object sized in the constructor, and the context must be a BaseActivity because getView casts
 * it.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.home.VideoInfoActivity;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.response.VideoTypeResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterVideoFragment extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<VideoTypeResponse> videosList;
	private FrameLayout.LayoutParams layoutParams;

	public AdapterVideoFragment(Context context,
			List<VideoTypeResponse> videosList) {
		this.videosList = videosList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		int width = Utils.getScreenWidth(context);
		int margin = Utils.dp2px(context, 10);
		// Fits three thumbnails and four 10dp gaps across the screen. For 1080px with a 30px
		// margin, (1080 - 120) / 3 = 320 wide and 320*4/5 = 256 high, each with a left margin of
		// 30.
		width = (width - margin * 4) / 3;
		this.layoutParams = new FrameLayout.LayoutParams(width, width * 4 / 5);
		this.layoutParams.leftMargin = margin;
	}

	@Override
	public int getCount() {
		return videosList.size();
	}

	@Override
	public VideoTypeResponse getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_video_fragment,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.introduction = (TextView) convertView
					.findViewById(R.id.tv_video_test);
			holder.select = (TextView) convertView
					.findViewById(R.id.tv_video_select);
			holder.layoutVideo = (LinearLayout) convertView
					.findViewById(R.id.layout_video_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoTypeResponse videosResponse = getItem(position);
		holder.name.setText(videosResponse.TITLE);
		holder.introduction.setText(videosResponse.INTRODUCTION);
		holder.select.setText(videosResponse.num);
		int size = videosResponse.videolist.size();
		// A recycled row still holds the previous category's thumbnails, so without this they
		// would pile up.
		holder.layoutVideo.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = ((BaseActivity) context).getLayoutInflater().inflate(
					R.layout.adapter_video, null);
			ImageView imageViewPic = (ImageView) view
					.findViewById(R.id.iv_adapter_home_image_pic);
			imageViewPic.setLayoutParams(layoutParams);
			ImageView imageViewBlack = (ImageView) view
					.findViewById(R.id.iv_adapter_home_image_black);
			imageViewBlack.setLayoutParams(layoutParams);
			imageViewBlack.setBackgroundResource(R.color.black);
			// A black overlay at half opacity dims each thumbnail.
			imageViewBlack.setAlpha(0.5f);
			// A final copy of the loop index, so the click listener, created now but run later,
			// opens the video at this slot rather than reading a changing counter.
			final int index = i;
			imageViewPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Const.needWhiteBar = true;
					context.startActivity(new Intent(context,
							VideoDetailsActivity.class).putExtra("videoId",
							videosResponse.videolist.get(index).ID));
				}
			});
			Utils.showImage(context, videosResponse.videolist.get(i).IMG,
					R.drawable.no_banner, imageViewPic);
			holder.layoutVideo.addView(view);
		}
		// Replaced on each bind, so a recycled row opens the category it now shows.
		holder.select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole category object, videolist included, travels to the next screen under
				// the key videoClass.
				bundle.putSerializable("videoClass", videosResponse);
				context.startActivity(new Intent(context,
						VideoInfoActivity.class).putExtras(bundle));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView introduction;
		TextView select;
		LinearLayout layoutVideo;
	}
}
