/*
 * Binds NewsResponse.News items to list rows in one of four layouts, chosen per item from its
 * PICPROP value. getItemViewType turns PICPROP into a type, getView inflates or recycles the
 * matching layout and fills it, and image taps open ImageCheckActivity with the item's IMGS. Four
 * ViewHolder fields, one per type, are shared across calls and reassigned from the row's tag
 * before each bind, so each bind reads only the holder it has just set.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.ImageCheckActivity;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.MyGridView;

import java.util.List;

public class AdapterNews extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<NewsResponse.News> list;

    public AdapterNews(Context context, List<NewsResponse.News> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring four types makes the ListView keep a separate recycle pool per type, so a
        // convertView handed to getView was built for the same type and the holder in its tag has
        // the views that type needs; types must stay in 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Utils.isEmpty decides whether PICPROP is used; for example "1" gives type 1 and the
        // big-image layout, "3" gives the image grid, and an empty value gives 2. Integer.valueOf
        // throws NumberFormatException for a non-numeric value.
        if (!Utils.isEmpty(getItem(position).PICPROP)) {
            return Integer.valueOf(getItem(position).PICPROP);

        } else {
            return 2;
        }
        //PICPROP：图片样式：1-大图， 0小图（资讯页面），2-没有图
    }

    /**
     * One holder field per view type; each is overwritten whenever a row of that type is created
     * or recycled, so its value is only meaningful within the current getView call.
     */
    private ViewHolder holder;
    private ViewHolder holder2;
    private ViewHolder holder3;
    private ViewHolder holder4;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Each branch inflates a different layout and looks up only the views that layout has;
        // unused holder fields stay null, such as ivBig in a type 0 holder.
        if (null == convertView) {
            if (type == 0) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_news, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_news_title);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_news_content);
                holder.ivSmall = (ImageView) convertView.findViewById(R.id.iv_adapter_news_small);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_news_time);
                convertView.setTag(holder);
            } else if (type == 1) {
                holder2 = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_news4, null);
                holder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_news_title);
                holder2.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_news_content);
                holder2.ivBig = (ImageView) convertView.findViewById(R.id.iv_adapter_news_big);
                holder2.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_news_time);
                convertView.setTag(holder2);
            } else if (type == 2) {
                holder3 = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_news3, null);
                holder3.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_news_title);
                holder3.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_news_content);
                holder3.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_news_time);
                convertView.setTag(holder3);
            } else if (type == 3) {
                holder4 = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_news2, null);
                holder4.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_news_title);
                holder4.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_news_content);
                holder4.mgvImage = (MyGridView) convertView.findViewById(R.id.mgv_adapter_news_pics);
                holder4.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_news_time);
                convertView.setTag(holder4);
            }

        } else {
            // The tag is read into the holder field for this type only; the other three fields
            // keep whatever an earlier call left there.
            if (type == 0) {
                holder = (ViewHolder) convertView.getTag();
            } else if (type == 1) {
                holder2 = (ViewHolder) convertView.getTag();
            } else if (type == 2) {
                holder3 = (ViewHolder) convertView.getTag();
            } else if (type == 3) {
                holder4 = (ViewHolder) convertView.getTag();
            }
        }
        final NewsResponse.News news = getItem(position);
        if (type == 0) {
            holder.tvTitle.setText(news.TITLE);
            holder.tvContent.setText(news.INTRODUCTION);
            Utils.showImage(context, news.IMGS, R.drawable.no_banner, holder.ivSmall);
            holder.tvTime.setText(news.CREATETIME);
            // The listener is reset on every bind so that a recycled row opens the current item's
            // images. It opens the first of IMGS, which it sends unchanged as "urls".
            holder.ivSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0).putExtra("urls",news.IMGS));
                }
            });
        } else if (type == 1) {
            holder2.tvTitle.setText(news.TITLE);
            holder2.tvContent.setText(news.INTRODUCTION);
            Utils.showImage(context, news.IMGS, R.drawable.no_banner, holder2.ivBig);
            holder2.tvTime.setText(news.CREATETIME);
            holder2.ivBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0).putExtra("urls",news.IMGS));
                }
            });
        } else if (type == 2) {
            holder3.tvTitle.setText(news.TITLE);
            holder3.tvContent.setText(news.INTRODUCTION);
            // Type 2 has no image view, so IMGS is not used.
            holder3.tvTime.setText(news.CREATETIME);
        } else if (type == 3) {
            holder4.tvTitle.setText(news.TITLE);
            holder4.tvContent.setText(news.INTRODUCTION);
            holder4.tvTime.setText(news.CREATETIME);
            // A new AdapterAppleImg is built from IMGS on every bind of a type 3 row, replacing
            // the grid's previous adapter.
            holder4.mgvImage.setAdapter(new AdapterAppleImg(context, news.IMGS));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        ImageView ivSmall;
        ImageView ivBig;
        TextView tvTime;
        MyGridView mgvImage;
    }
}
