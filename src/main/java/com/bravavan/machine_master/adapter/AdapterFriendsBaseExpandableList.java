/*
 * Feeds an expandable list where each group is a FindsList and its children are the Friend entries
 * in that group's FRIENDS list. Group rows show the group name with its member count. Child rows
 * show a nickname and a round avatar that opens the friend's detail screen. The context must be a
 * BaseFragmentActivity, because the avatar click casts it to start that screen for a result.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;
import com.bravavan.machine_master.circle.ActivityDetailsFrinds;
import com.bravavan.machine_master.response.FindsList;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.List;

/**
 * 朋友列表适配
 * 
 */
public class AdapterFriendsBaseExpandableList extends
		BaseExpandableListAdapter {
	private List<FindsList> list;
	private LayoutInflater inflater;
	private Context mContext;

	public AdapterFriendsBaseExpandableList(final Context context, final List<FindsList> data) {

		this.list = data;
		this.mContext=context;
		inflater =LayoutInflater.from(context);

	}
	/**
	 * 取得父条目的个数
	 */
	public int getGroupCount() {

		return list.size();
	}
	/**
	 * 取得子条目的个数
	 */
	public int getChildrenCount(int groupPosition) {

		// FRIENDS must be non-null for every group, since its size is read directly.
		return list.get(groupPosition).FRIENDS.size();
	}
	/**
	 * 取得指定的父条目数据
	 * 根据指定下标定位
	 */
	public FindsList getGroup(int groupPosition) {
		//获得下标指定的父条目
		return list.get(groupPosition);
	}

	/**
	 * 取得指定的子条目数据
	 * 根据指定下标定位父条目，根据指定下标定位子条目
	 */
	public FindsList.Friend getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).FRIENDS.get(childPosition);
	}
	/**
	 * 取得父条目id
	 */
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}
	/**
	 * 取得子条目id
	 */
	public long getChildId(int groupPosition, int childPosition) {

		// Only the child position is returned, so children in different groups share ids; with
		// hasStableIds false the list does not rely on them.
		return childPosition;
	}
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * 取得父条目显示的视图
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup viewHolderGroup;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_friends_obj_im, null);
			viewHolderGroup = new ViewHolderGroup();
			viewHolderGroup.tv_group_name = (TextView) convertView.findViewById(R.id.tv_data_obj);
			convertView.setTag(viewHolderGroup);
		} else {
			viewHolderGroup=(ViewHolderGroup) convertView.getTag();
		}
		FindsList parent_item = this.getGroup(groupPosition);
		// The header shows the name and then the count in full-width brackets, e.g. NAME "Work"
		// with three friends gives "Work （3）".
		viewHolderGroup.tv_group_name.setText(parent_item.NAME+" （"+parent_item.FRIENDS.size()+"）");

		// The checkbox is hidden on every bind, for new and recycled rows alike.
		convertView.findViewById(R.id.cb_ad_car_group).setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 取得子条目所显示的视图
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolderItem;
		final FindsList.Friend child_item = this.getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_friends_son_im, parent, false);
			viewHolderItem = new ViewHolderItem();
			viewHolderItem.number = (TextView) convertView.findViewById(R.id.tv_ad_friends_im_number);
			viewHolderItem.tv_name = (TextView) convertView.findViewById(R.id.tv_ad_friends_im_name);
			viewHolderItem.image = (CircularImage) convertView.findViewById(R.id.img_ad_im_head);
			convertView.setTag(viewHolderItem);
		} else {
			viewHolderItem=(ViewHolderItem) convertView.getTag();
		}
		viewHolderItem.tv_name.setText(child_item.NICKNAME);
		Utils.showImage(mContext,child_item.HEADIMG,R.drawable.no_pic_fang,viewHolderItem.image);
		// A new listener is set on each bind so it captures the current child; a click starts
		// ActivityDetailsFrinds with the child's ID under "findsId" and request code 0.
		viewHolderItem.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseFragmentActivity)mContext).startActivityForResult(new Intent(mContext,ActivityDetailsFrinds.class).putExtra("findsId",child_item.ID),0);
			}
		});

		return convertView;
	}



	/**
	 * 设置子条目是否可选中
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Returning true lets child rows be selected.
		return true;
	}
	private static class ViewHolderGroup {
		private TextView tv_group_name;
	}

	private static class ViewHolderItem {
		private CircularImage image;
		private TextView number;
		private TextView tv_name;

	}
}
