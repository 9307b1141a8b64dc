/*
 * Binds collected videos into grid cells holding a thumbnail, a same-sized overlay image and a
 * title. The constructor sizes a cell once from the screen width, and getView applies that shared
 * layout params object to both images on each bind. Row views are reused through the ViewHolder
 * kept in the tag.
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
import com.bravavan.machine_master.response.VideoCollectResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterVideoCollection extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, and getCount and getItem read it live, so items added to it show once the
     * list redraws.
     */
    private List<VideoCollectResponse> videosList;
    private FrameLayout.LayoutParams layoutParams;

    public AdapterVideoCollection(Context context,
                                  List<VideoCollectResponse> videos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videosList = videos;
        // Two columns across the screen width less 10dp, with a 5:4 shape. For 1080px where 10dp =
        // 30px, 1050/2 = 525 wide and 525*4/5 = 420 high.
        int width = Utils.getScreenWidth(context) - Utils.dp2px(context, 10);
        layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2 * 4
                / 5);
    }

    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public VideoCollectResponse getItem(int position) {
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
            convertView = inflater
                    .inflate(R.layout.adapter_video_collection, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_video_collection_pic);
            holder.ivBlack = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_video_collection_black);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_adapter_video_collection_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoCollectResponse video = getItem(position);
        holder.tvTitle.setText(video.TITLE);
        Utils.showImage(context, video.IMG, R.drawable.no_banner, holder.ivPic);
        // Reapplied on every bind, because the same params object sizes every cell, whether
        // recycled or new.
        holder.ivPic.setLayoutParams(layoutParams);
        // The overlay gets the very same size, so it covers the thumbnail exactly.
        holder.ivBlack.setLayoutParams(layoutParams);
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        ImageView ivBlack;
        TextView tvTitle;
    }
}
