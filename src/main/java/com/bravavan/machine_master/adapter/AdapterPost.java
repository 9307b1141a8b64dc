/*
 * Binds a list of post records to list rows, picking one of four row layouts from each post's
 * PICPROP value. Types 0 and 1 share the single-picture layout, with type 0 hiding the picture;
 * type 2 uses a two-picture layout and type 3 a three-picture layout. The constructor works out
 * square picture sizes from the screen width once. getView then inflates or reuses a row, caches
 * its children in a ViewHolder tag, fills in the texts and avatar, and wires each picture to open
 * ImageCheckActivity. getItemViewType must stay inside the range that getViewTypeCount declares so
 * the list can recycle rows by type.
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
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.home.ImageCheckActivity;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.List;

public class AdapterPost extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared layout parameters for the picture cells, built once in the constructor and applied to
     * every two- or three-picture row on each bind.
     */
    private LinearLayout.LayoutParams twoColumnLeft;
    private LinearLayout.LayoutParams twoColumnRight;
    private LinearLayout.LayoutParams threeColumnFirst;
    private LinearLayout.LayoutParams threeColumnMiddle;
    private LinearLayout.LayoutParams threeColumnLast;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getItem always read its
     * current contents.
     */
    private List<PostListResponse> list;


    /**
     * Holds the child views of one inflated row so that a reused row skips findViewById. Types 0
     * and 1 fill ivPic, type 2 fills ivPic1 and ivPic2, and type 3 fills ivPic1 to ivPic3.
     */
    class ViewHolder {
        CircularImage ivHead;
        ImageView ivPic;
        ImageView ivPic1;
        ImageView ivPic2;
        ImageView ivPic3;
        TextView tvCollect;
        TextView tvComment;
        TextView tvContent;
        TextView tvName;
        TextView tvPart;
        TextView tvView;
    }

    public AdapterPost(Context context, List<PostListResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // Worked example on a 1080 px wide screen at density 3: 5dp = 15 px, 30dp = 90 px and 40dp
        // = 120 px.
        int space5dp = Utils.dp2px(context, 5.0f);
        int space30dp = Utils.dp2px(context, 30.0f);
        int space40dp = Utils.dp2px(context, 40.0f);
        // With those numbers, width2 = (1080 - 90) / 2 = 495 px per square cell. Each cell gets a
        // 5dp margin on its inner side only, so the gap between the two is 10dp.
        int width2 = (Utils.getScreenWidth(context) - space30dp) / 2;
        this.twoColumnLeft = new LinearLayout.LayoutParams(width2, width2);
        this.twoColumnLeft.rightMargin = space5dp;
        this.twoColumnRight = new LinearLayout.LayoutParams(width2, width2);
        this.twoColumnRight.leftMargin = space5dp;
        // With the same screen, width3 = (1080 - 120) / 3 = 320 px. The middle cell carries
        // margins on both sides and the outer cells on their inner side only, giving a 10dp gap
        // between neighbours.
        int width3 = (Utils.getScreenWidth(context) - space40dp) / 3;
        this.threeColumnFirst = new LinearLayout.LayoutParams(width3, width3);
        this.threeColumnFirst.rightMargin = space5dp;
        this.threeColumnMiddle = new LinearLayout.LayoutParams(width3, width3);
        this.threeColumnMiddle.leftMargin = space5dp;
        this.threeColumnMiddle.rightMargin = space5dp;
        this.threeColumnLast = new LinearLayout.LayoutParams(width3, width3);
        this.threeColumnLast.leftMargin = space5dp;
    }

    public int getCount() {
        return this.list.size();
    }

    public PostListResponse getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Must cover every value getItemViewType can return; the list uses it to keep one pool of
     * recycled rows per type.
     */
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * An empty PICPROP maps to type 0. Otherwise the text is parsed as an integer, so "2" gives
     * type 2, and text that is not a number makes Integer.valueOf throw NumberFormatException. The
     * result has to lie in 0..3 to match getViewTypeCount.
     */
    public int getItemViewType(int position) {
        if (!Utils.isEmpty(getItem(position).PICPROP)) {
            return Integer.valueOf(getItem(position).PICPROP);
        }
        return 0;
    }

    /**
     * One holder field per row type. Each getView call assigns the field for its type before
     * reading it, so no binding depends on what an earlier call left here.
     */
    private ViewHolder holder;
    private ViewHolder holder2;
    private ViewHolder holder3;
    private ViewHolder holder4;

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View itemView = convertView;
        // No row to reuse: inflate the layout for this type and look up its children once, then
        // store the holder as the view's tag.
        if (itemView == null) {
            if (type == 0) {
                this.holder = new ViewHolder();
                itemView = this.inflater.inflate(R.layout.adapter_post, null);
                this.holder.ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_post_head);
                this.holder.tvName = (TextView) itemView.findViewById(R.id.tv_adapter_post_name);
                this.holder.tvPart = (TextView) itemView.findViewById(R.id.tv_adapter_post_part);
                this.holder.tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_post_content);
                this.holder.ivPic = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic);
                this.holder.tvView = (TextView) itemView.findViewById(R.id.tv_adapter_post_view);
                this.holder.tvComment = (TextView) itemView.findViewById(R.id.tv_adapter_post_comment);
                this.holder.tvCollect = (TextView) itemView.findViewById(R.id.tv_adapter_post_sc);
                itemView.setTag(this.holder);
            } else if (type == 1) {
                this.holder2 = new ViewHolder();
                // Type 1 inflates the same layout as type 0; the two differ only in how the
                // picture is bound below.
                itemView = this.inflater.inflate(R.layout.adapter_post, null);
                this.holder2.ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_post_head);
                this.holder2.tvName = (TextView) itemView.findViewById(R.id.tv_adapter_post_name);
                this.holder2.tvPart = (TextView) itemView.findViewById(R.id.tv_adapter_post_part);
                this.holder2.tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_post_content);
                this.holder2.ivPic = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic);
                this.holder2.tvView = (TextView) itemView.findViewById(R.id.tv_adapter_post_view);
                this.holder2.tvComment = (TextView) itemView.findViewById(R.id.tv_adapter_post_comment);
                this.holder2.tvCollect = (TextView) itemView.findViewById(R.id.tv_adapter_post_sc);
                itemView.setTag(this.holder2);
            } else if (type == 2) {
                this.holder3 = new ViewHolder();
                itemView = this.inflater.inflate(R.layout.adapter_post2, null);
                this.holder3.ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_post_head);
                this.holder3.tvName = (TextView) itemView.findViewById(R.id.tv_adapter_post_name);
                this.holder3.tvPart = (TextView) itemView.findViewById(R.id.tv_adapter_post_part);
                this.holder3.tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_post_content);
                this.holder3.ivPic1 = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic1);
                this.holder3.ivPic2 = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic2);
                this.holder3.tvView = (TextView) itemView.findViewById(R.id.tv_adapter_post_view);
                this.holder3.tvComment = (TextView) itemView.findViewById(R.id.tv_adapter_post_comment);
                this.holder3.tvCollect = (TextView) itemView.findViewById(R.id.tv_adapter_post_sc);
                itemView.setTag(this.holder3);
            } else if (type == 3) {
                this.holder4 = new ViewHolder();
                itemView = this.inflater.inflate(R.layout.adapter_post3, null);
                this.holder4.ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_post_head);
                this.holder4.tvName = (TextView) itemView.findViewById(R.id.tv_adapter_post_name);
                this.holder4.tvPart = (TextView) itemView.findViewById(R.id.tv_adapter_post_part);
                this.holder4.tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_post_content);
                this.holder4.ivPic1 = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic1);
                this.holder4.ivPic2 = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic2);
                this.holder4.ivPic3 = (ImageView) itemView.findViewById(R.id.iv_adapter_post_pic3);
                this.holder4.tvView = (TextView) itemView.findViewById(R.id.tv_adapter_post_view);
                this.holder4.tvComment = (TextView) itemView.findViewById(R.id.tv_adapter_post_comment);
                this.holder4.tvCollect = (TextView) itemView.findViewById(R.id.tv_adapter_post_sc);
                itemView.setTag(this.holder4);
            }
        } else if (type == 0) {
            this.holder = (ViewHolder) itemView.getTag();
        } else if (type == 1) {
            this.holder2 = (ViewHolder) itemView.getTag();
        } else if (type == 2) {
            this.holder3 = (ViewHolder) itemView.getTag();
        } else if (type == 3) {
            this.holder4 = (ViewHolder) itemView.getTag();
        }
        // The post is final so the click listeners created below can capture it.
        final PostListResponse postList = getItem(position);
        if (type == 0) {
            Utils.showImage(this.context, postList.HEADIMG, R.drawable.no_banner, this.holder.ivHead);
            this.holder.tvName.setText(postList.NICKNAME);
            this.holder.tvPart.setText(postList.MODULENAME);
            this.holder.tvContent.setText(postList.TITLE);
            // Posts without a picture take no space for it.
            this.holder.ivPic.setVisibility(View.GONE);
            this.holder.tvView.setText(postList.READNUM);
            this.holder.tvComment.setText(postList.REPLYNUM);
            this.holder.tvCollect.setText(postList.COLLECTNUM);
        } else if (type == 1) {
            Utils.showImage(this.context, postList.HEADIMG, R.drawable.no_banner, this.holder2.ivHead);
            this.holder2.tvName.setText(postList.NICKNAME);
            this.holder2.tvPart.setText(postList.MODULENAME);
            this.holder2.tvContent.setText(postList.TITLE);
            // Type 1 passes the whole IMG string as a single image address.
            Utils.showImage(this.context, postList.IMG, R.drawable.no_banner, this.holder2.ivPic);
            this.holder2.ivPic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ImageCheckActivity receives "index", the position of the tapped picture, and
                    // "urls", the full IMG string exactly as stored.
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",0).putExtra("urls",postList.IMG));
                }
            });
            this.holder2.tvView.setText(postList.READNUM);
            this.holder2.tvComment.setText(postList.REPLYNUM);
            this.holder2.tvCollect.setText(postList.COLLECTNUM);
        } else if (type == 2) {
            Utils.showImage(this.context, postList.HEADIMG, R.drawable.no_banner, this.holder3.ivHead);
            this.holder3.tvName.setText(postList.NICKNAME);
            this.holder3.tvPart.setText(postList.MODULENAME);
            this.holder3.tvContent.setText(postList.TITLE);
            // IMG is split on commas, and each slot is loaded only when the split yields an entry
            // for it. For example, "a.jpg,b.jpg" gives two entries, filling ivPic1 and ivPic2. A
            // slot without an entry keeps whatever image it already shows.
            if (postList.IMG.split(",").length > 0) {
                Utils.showImage(this.context, postList.IMG.split(",")[0], R.drawable.no_banner, this.holder3.ivPic1);
            }
            if (postList.IMG.split(",").length > 1) {
                Utils.showImage(this.context, postList.IMG.split(",")[1], R.drawable.no_banner, this.holder3.ivPic2);
            }
            // Sizes are applied on every bind instead of once at inflation; all type-2 rows share
            // the same two LayoutParams objects.
            this.holder3.ivPic1.setLayoutParams(this.twoColumnLeft);
            this.holder3.ivPic2.setLayoutParams(this.twoColumnRight);
            // Each picture's listener passes its own slot number as the index, and all of them
            // pass the same comma-joined string as the URLs.
            this.holder3.ivPic1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",0).putExtra("urls",postList.IMG));
                }
            });
            this.holder3.ivPic2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",1).putExtra("urls",postList.IMG));

                }
            });
            // Counts are set as text directly from the record's fields, which have the same names
            // in every type.
            this.holder3.tvView.setText(postList.READNUM);
            this.holder3.tvComment.setText(postList.REPLYNUM);
            this.holder3.tvCollect.setText(postList.COLLECTNUM);
        } else if (type == 3) {
            Utils.showImage(this.context, postList.HEADIMG, R.drawable.no_banner, this.holder4.ivHead);
            this.holder4.tvName.setText(postList.NICKNAME);
            this.holder4.tvPart.setText(postList.MODULENAME);
            this.holder4.tvContent.setText(postList.TITLE);
            // Same per-slot guard as type 2, extended to a third entry. "x,y,z" loads all three
            // cells, while "x" loads only the first.
            if (postList.IMG.split(",").length > 0) {
                Utils.showImage(this.context, postList.IMG.split(",")[0], R.drawable.no_banner, this.holder4.ivPic1);
            }
            if (postList.IMG.split(",").length > 1) {
                Utils.showImage(this.context, postList.IMG.split(",")[1], R.drawable.no_banner, this.holder4.ivPic2);
            }
            if (postList.IMG.split(",").length > 2) {
                Utils.showImage(this.context, postList.IMG.split(",")[2], R.drawable.no_banner, this.holder4.ivPic3);
            }
            // First, middle and last cells get their own margin settings so the three squares fit
            // within the width the constructor computed.
            this.holder4.ivPic1.setLayoutParams(this.threeColumnFirst);
            this.holder4.ivPic2.setLayoutParams(this.threeColumnMiddle);
            this.holder4.ivPic3.setLayoutParams(this.threeColumnLast);
            this.holder4.ivPic1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",0).putExtra("urls",postList.IMG));
                }
            });
            this.holder4.ivPic2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",1).putExtra("urls",postList.IMG));
                }
            });
            // The third picture opens the viewer at index 2 of the same URL string.
            this.holder4.ivPic3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.startActivity(new Intent(context,ImageCheckActivity.class).putExtra("index",2).putExtra("urls",postList.IMG));
                }
            });
            this.holder4.tvView.setText(postList.READNUM);
            this.holder4.tvComment.setText(postList.REPLYNUM);
            this.holder4.tvCollect.setText(postList.COLLECTNUM);
        }
        // The returned view is either the freshly inflated row or the reused convertView, now
        // bound to this position's post.
        return itemView;
    }
}
