/*
 * Turns a comma-separated string of image URLs into a grid of square thumbnails. Tapping a
 * thumbnail opens ImageCheckActivity with the tapped index and the full original string. The
 * string is split once in the constructor, and the resulting array supplies both the count and the
 * items.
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

public class AdapterAppleImg extends BaseAdapter {
    private String[] array;
    private LayoutInflater inflater;
    private Context context;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * The unsplit string is kept so the viewer receives every URL, not just the tapped one.
     */
    private String urls;

    public AdapterAppleImg(Context context, String urls) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.urls = urls;

        // Each cell side is a third of the screen width less 40dp. For example, if dp2px(context,
        // 40) returns 120 on a 1080px screen, w is 960 and each cell is 320px square.
        int w = Utils.getScreenWidth(context) - Utils.dp2px(context, 40);
        layoutParams = new LinearLayout.LayoutParams(w / 3, w / 3);
        // String.split drops trailing empty entries, so "a,b," gives two cells. A null urls throws
        // here in the constructor.
        array = urls.split(",");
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
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_apple_img, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) v.findViewById(R.id.iv_adapter_discovery_img);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        // The params are applied again on every bind, so each reused view gets the same square
        // size.
        holder.ivPic.setLayoutParams(layoutParams);
        Utils.showImage(context, array[position], R.drawable.no_banner, holder.ivPic);

        // position is final, so each new listener sends the index of this bind and replaces the
        // recycled view's earlier listener.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //超大图片查看
                context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", position).putExtra("urls", urls));
            }
        });
        return v;
    }

    class ViewHolder {
        ImageView ivPic;
    }
}
