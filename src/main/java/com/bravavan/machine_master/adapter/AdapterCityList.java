/*
 * Feeds an expandable list of cities grouped under parent entries. Each CityListResponse in the
 * list is one group, and its childList supplies that group's child rows. Both row kinds are built
 * from their own layout and reuse recycled views through a holder stored in the view's tag, so
 * findViewById runs only when a view is first inflated. The group view shows the group name plus
 * an arrow that follows the expanded state, and child views show only the child name. Group and
 * child positions index straight into the list passed to the constructor.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.CityListResponse;

import java.util.List;

public class AdapterCityList extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CityListResponse> list;

    public AdapterCityList(Context context, List<CityListResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's own childList, so a group with an empty list
        // expands to nothing.
        return list.get(groupPosition).childList.size();
    }

    @Override
    public CityListResponse getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public CityListResponse.CityList getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within a group;
        // hasStableIds returning false tells the list not to rely on ids across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolderGroup holderGroup;
        // A null view means there is nothing to recycle, so the group layout is inflated once and
        // its two views are cached in a holder on the tag.
        if (view == null) {
            holderGroup = new ViewHolderGroup();
            view = inflater.inflate(R.layout.adapter_city_group, null);
            holderGroup.tvName = (TextView) view.findViewById(R.id.tv_adapter_city_group_name);
            holderGroup.ivArrow = (ImageView) view.findViewById(R.id.iv_adapter_city_group_arrow);
            view.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) view.getTag();
        }
        CityListResponse response = getGroup(groupPosition);
        holderGroup.tvName.setText(response.name);
        // Down arrow when the group is open, right arrow when closed. It is set on
        // every bind because a recycled view keeps the previous group's arrow.
        holderGroup.ivArrow.setImageResource(isExpanded ? R.drawable.down_arrow :
                R.drawable.right_arrow);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ViewHolderChild holderChild;
        if (view == null) {
            holderChild = new ViewHolderChild();
            view = inflater.inflate(R.layout.adapter_city_child, null);
            holderChild.tvName = (TextView) view.findViewById(R.id.tv_adapter_city_child_name);
            view.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) view.getTag();
        }
        final CityListResponse.CityList childList = getChild(groupPosition, childPosition);
        holderChild.tvName.setText(childList.name);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolderGroup {
        TextView tvName;
        ImageView ivArrow;
    }

    class ViewHolderChild {
        TextView tvName;
    }
}
