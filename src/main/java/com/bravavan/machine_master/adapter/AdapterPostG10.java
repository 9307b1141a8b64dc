/*
 * Binds a list of post summaries to list rows in one of four layouts, chosen by each post's
 * picture count. getItemViewType reads the post's PICPROP field as a number. getView uses that
 * number to pick which layout to inflate or which tagged holder to reuse, and how many images to
 * load from the comma-separated IMG field. The constructor computes square LayoutParams for two-
 * and three-image rows once, and getView applies them on every bind. Tapping a shown image starts
 * ImageCheckActivity with that image's index and the whole IMG string.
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

public class AdapterPostG10 extends BaseAdapter{

	private Context					context;
	private LayoutInflater			inflater;
	private List< PostListResponse > list;
	/**
	 * One holder field per view type. Each getView call assigns the one for the row's type, either
	 * newly built or read from the recycled view's tag, and binds through it within that same
	 * call.
	 */
	private ViewHolder				holder;
	private ViewHolder				holder2;
	private ViewHolder				holder3;
	private ViewHolder				holder4;
	/**
	 * Square sizes for the two images of a two-image row, built once in the constructor and shared
	 * by every such row.
	 */
	private LinearLayout.LayoutParams twoColumnLeft;
	private LinearLayout.LayoutParams twoColumnRight;
	/**
	 * Square sizes for the three images of a three-image row; the middle one has margins on both
	 * sides.
	 */
	private LinearLayout.LayoutParams threeColumnFirst;
	private LinearLayout.LayoutParams threeColumnMiddle;
	private LinearLayout.LayoutParams threeColumnLast;
	
	public AdapterPostG10(Context context,List< PostListResponse > list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// Two-column cell side is the screen width less 30 dp, halved. With a 1080-pixel screen
		// and dp2px(30) returning 90, each cell is (1080 - 90) / 2 = 495 pixels square. The 5 dp
		// margins on the facing sides make the gap between them.
		int screenWidth = Utils.getScreenWidth(context)-Utils.dp2px(context, 30);
		int twoWidth =screenWidth/2;
		twoColumnLeft = new LinearLayout.LayoutParams(twoWidth, twoWidth);
		twoColumnLeft.rightMargin = Utils.dp2px(context, 5);
		twoColumnRight = new LinearLayout.LayoutParams(twoWidth, twoWidth);
		twoColumnRight.leftMargin = Utils.dp2px(context, 5);
		
		// Three-column side subtracts 40 dp before dividing by three. With a 1080-pixel screen and
		// dp2px(40) returning 120, each cell is 960 / 3 = 320 pixels square.
		int threeWidth = (Utils.getScreenWidth(context)-Utils.dp2px(context, 40))/3;
		threeColumnFirst = new LinearLayout.LayoutParams(threeWidth, threeWidth);
		threeColumnFirst.rightMargin = Utils.dp2px(context, 5);
		threeColumnMiddle = new LinearLayout.LayoutParams(threeWidth, threeWidth);
		threeColumnMiddle.leftMargin = Utils.dp2px(context, 5);
		threeColumnMiddle.rightMargin = Utils.dp2px(context, 5);
		threeColumnLast = new LinearLayout.LayoutParams(threeWidth, threeWidth);
		threeColumnLast.leftMargin 	 = Utils.dp2px(context, 5);
		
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both the layout and which holder field is used below. ListView hands
		// back only convert views built for the same type, so the tag matches it.
		int vtype = getItemViewType(position);
		View view = convertView;
		//0:无图，1：1张图，2：2张，3：3张
		if (view == null) {
			// Types 0 and 1 inflate the same single-picture layout; type 0 hides the picture at
			// bind time.
			if(vtype==0){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.adapter_post_g10, null);
				holder.ivHead 	 	= (CircularImage)view.findViewById(R.id.iv_adapter_post_head);
				holder.tvName 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_name);
				holder.tvPart 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_part);
				holder.tvContent 	= (TextView)view.findViewById(R.id.tv_adapter_post_content);
				holder.ivPic 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic);
				holder.tvView 		= (TextView )view.findViewById(R.id.tv_adapter_post_view);
				holder.tvComment 	= (TextView )view.findViewById(R.id.tv_adapter_post_comment);
				holder.tvCollect 	= (TextView )view.findViewById(R.id.tv_adapter_post_sc);
				// Storing the holder as the tag lets a recycled view skip the findViewById
				// lookups.
				view.setTag(holder);
			}else if(vtype==1){
				holder2 = new ViewHolder();
				view = inflater.inflate(R.layout.adapter_post_g10, null);
				holder2.ivHead 	 	= (CircularImage)view.findViewById(R.id.iv_adapter_post_head);
				holder2.tvName 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_name);
				holder2.tvPart 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_part);
				holder2.tvContent 	= (TextView)view.findViewById(R.id.tv_adapter_post_content);
				holder2.ivPic 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic);
				holder2.tvView 		= (TextView )view.findViewById(R.id.tv_adapter_post_view);
				holder2.tvComment 	= (TextView )view.findViewById(R.id.tv_adapter_post_comment);
				holder2.tvCollect 	= (TextView )view.findViewById(R.id.tv_adapter_post_sc);
				view.setTag(holder2);
			}else if(vtype==2){
				holder3 = new ViewHolder();
				// The two-image layout has ivPic1 and ivPic2 instead of a single ivPic.
				view = inflater.inflate(R.layout.adapter_post_g10_2, null);
				holder3.ivHead 	 	= (CircularImage)view.findViewById(R.id.iv_adapter_post_head);
				holder3.tvName 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_name);
				holder3.tvPart 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_part);
				holder3.tvContent 	= (TextView)view.findViewById(R.id.tv_adapter_post_content);
				holder3.ivPic1 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic1);
				holder3.ivPic2 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic2);
				holder3.tvView 		= (TextView )view.findViewById(R.id.tv_adapter_post_view);
				holder3.tvComment 	= (TextView )view.findViewById(R.id.tv_adapter_post_comment);
				holder3.tvCollect 	= (TextView )view.findViewById(R.id.tv_adapter_post_sc);
				view.setTag(holder3);
			}else if(vtype==3){
				holder4 = new ViewHolder();
				// The three-image layout adds ivPic3.
				view = inflater.inflate(R.layout.adapter_post_g10_3, null);
				holder4.ivHead 	 	= (CircularImage)view.findViewById(R.id.iv_adapter_post_head);
				holder4.tvName 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_name);
				holder4.tvPart 	 	= (TextView)view.findViewById(R.id.tv_adapter_post_part);
				holder4.tvContent 	= (TextView)view.findViewById(R.id.tv_adapter_post_content);
				holder4.ivPic1 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic1);
				holder4.ivPic2 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic2);
				holder4.ivPic3 		= (ImageView)view.findViewById(R.id.iv_adapter_post_pic3);
				holder4.tvView 		= (TextView )view.findViewById(R.id.tv_adapter_post_view);
				holder4.tvComment 	= (TextView )view.findViewById(R.id.tv_adapter_post_comment);
				holder4.tvCollect 	= (TextView )view.findViewById(R.id.tv_adapter_post_sc);
				view.setTag(holder4);
			}
			
		} else {
			// A recycled view came from a row of the same type, so its tag is the holder built for
			// this layout.
			if(vtype==0){
				holder = (ViewHolder) view.getTag();
			}else if(vtype==1){
				holder2 = (ViewHolder) view.getTag();
			}else if(vtype==2){
				holder3 = (ViewHolder) view.getTag();
			}else if(vtype==3){
				holder4 = (ViewHolder) view.getTag();
			}
		}
		// Declared final so the click listeners below can capture the current post.
		final PostListResponse postList = getItem(position);
		if(vtype==0){
			Utils.showImage(context, postList.HEADIMG, R.drawable.no_banner, holder.ivHead);
			holder.tvName.setText(postList.NICKNAME);
			holder.tvPart.setText(postList.MODULENAME);
			holder.tvContent.setText(postList.TITLE);
			// No-image rows hide the picture view that the shared layout contains.
			holder.ivPic.setVisibility(View.GONE);
			holder.tvView.setText(postList.READNUM);
			holder.tvComment.setText(postList.REPLYNUM);
			holder.tvCollect.setText(postList.COLLECTNUM);
		}else if(vtype==1){
			Utils.showImage(context, postList.HEADIMG, R.drawable.no_banner, holder2.ivHead);
			holder2.tvName.setText(postList.NICKNAME);
			holder2.tvPart.setText(postList.MODULENAME);
			holder2.tvContent.setText(postList.TITLE);
			// For a one-image row the whole IMG string is loaded as one URL and passed unchanged
			// as the viewer's urls extra.
			Utils.showImage(context, postList.IMG, R.drawable.no_banner, holder2.ivPic);
			// Listeners are set on every bind, replacing the one from the post this view showed
			// before, so a tap refers to the current post.
			holder2.ivPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0).putExtra("urls", postList.IMG));
				}
			});
			holder2.tvView.setText(postList.READNUM);
			holder2.tvComment.setText(postList.REPLYNUM);
			holder2.tvCollect.setText(postList.COLLECTNUM);
		}else if(vtype==2){
			Utils.showImage(context, postList.HEADIMG, R.drawable.no_banner, holder3.ivHead);
			holder3.tvName.setText(postList.NICKNAME);
			holder3.tvPart.setText(postList.MODULENAME);
			holder3.tvContent.setText(postList.TITLE);
			// IMG holds comma-separated URLs, and a slot is loaded only if the split yields that
			// many pieces. For example, "a,b" fills both slots.
			if(postList.IMG.split(",").length>0){
				Utils.showImage(context, postList.IMG.split(",")[0], R.drawable.no_banner, holder3.ivPic1);
			}
			if(postList.IMG.split(",").length>1){
				Utils.showImage(context, postList.IMG.split(",")[1], R.drawable.no_banner, holder3.ivPic2);
			}
			// Params are reapplied on each bind; every two-image row shares these same two
			// objects.
			holder3.ivPic1.setLayoutParams(twoColumnLeft);
			holder3.ivPic2.setLayoutParams(twoColumnRight);
			holder3.ivPic1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0).putExtra("urls", postList.IMG));
				}
			});
			// Each image passes its own index with the full IMG string, so the viewer can open at
			// the tapped image among all of them.
			holder3.ivPic2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 1).putExtra("urls", postList.IMG));
				}
			});
			holder3.tvView.setText(postList.READNUM);
			holder3.tvComment.setText(postList.REPLYNUM);
			holder3.tvCollect.setText(postList.COLLECTNUM);
		}else if(vtype==3){
			Utils.showImage(context, postList.HEADIMG, R.drawable.no_banner, holder4.ivHead);
			holder4.tvName.setText(postList.NICKNAME);
			holder4.tvPart.setText(postList.MODULENAME);
			holder4.tvContent.setText(postList.TITLE);
			// Same per-slot check as the two-image case: "a,b,c" fills all three slots and "a,b"
			// fills the first two.
			if(postList.IMG.split(",").length>0){
				Utils.showImage(context, postList.IMG.split(",")[0], R.drawable.no_banner, holder4.ivPic1);
			}
			if(postList.IMG.split(",").length>1){
				Utils.showImage(context, postList.IMG.split(",")[1], R.drawable.no_banner, holder4.ivPic2);
			}
			if(postList.IMG.split(",").length>2){
				Utils.showImage(context, postList.IMG.split(",")[2], R.drawable.no_banner, holder4.ivPic3);
			}
			// Reapplies the shared three-column sizes on each bind.
			holder4.ivPic1.setLayoutParams(threeColumnFirst);
			holder4.ivPic2.setLayoutParams(threeColumnMiddle);
			holder4.ivPic3.setLayoutParams(threeColumnLast);
			holder4.ivPic1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0).putExtra("urls", postList.IMG));
				}
			});
			holder4.ivPic2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 1).putExtra("urls", postList.IMG));
				}
			});
			holder4.ivPic3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 2).putExtra("urls", postList.IMG));
				}
			});
			holder4.tvView.setText(postList.READNUM);
			holder4.tvComment.setText(postList.REPLYNUM);
			holder4.tvCollect.setText(postList.COLLECTNUM);
		}
		

		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A non-empty PICPROP is parsed as the type, and an empty one gives type 0.
		// Integer.valueOf throws NumberFormatException for non-numeric text. The value must be 0
		// to 3 to match getViewTypeCount and the branches in getView.
		if(!Utils.isEmpty(getItem(position).PICPROP)){
			return Integer.valueOf(getItem(position).PICPROP);
		}else {
			return 0;
		}
	}


	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 3, so ListView keeps a
		// separate recycle pool per layout.
		return 4;
	}

	
	
	/**
	 * One holder class serves all four layouts. Only the image fields for the inflated layout are
	 * filled: ivPic for types 0 and 1, ivPic1 to ivPic3 for the others.
	 */
	class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
		TextView tvPart;
		TextView tvContent;
		TextView tvView;
		TextView tvComment;
		TextView tvCollect;
		ImageView ivPic;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
	}

}
