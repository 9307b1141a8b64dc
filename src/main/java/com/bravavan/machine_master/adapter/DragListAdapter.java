/*
 * Adapts a caller-owned list of friend groups to rows for a draggable list. Each row shows the
 * group name and a delete control. Taps on either control, and each reorder, are reported to the
 * ManageGroupLister set through listener, which may be absent. Reordering changes the passed list
 * in place, so the caller's list holds the new order.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.DragItemInfo;
import com.bravavan.machine_master.response.FindsGrouping;

import java.util.List;

/**
 * 分组管理列表: each friend group's name (tap to rename), a delete button and a handle that
 * DragListView drags the row by.
 */
public class DragListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FindsGrouping> list;
    private ManageGroupLister lister;

    public DragListAdapter(Context context, List<FindsGrouping> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Callbacks for the screen holding the list; every call site checks for a missing listener
     * first.
     */
    public interface ManageGroupLister {
        void onItemClick(FindsGrouping Finds);

        void onItemDelete(FindsGrouping Finds);

        void updateView(List<FindsGrouping> l);
    }

    public void listener(ManageGroupLister lister) {
        this.lister = lister;
    }

    /**
     * Moves the row at from to to (DragListView calls this on a drop) and hands the reordered list
     * to the listener.
     */
    public void exchange(int from, int to) {
        // Removing before inserting shifts later rows, so to indexes the shortened list. For
        // example, with [A, B, C], exchange(0, 2) removes A to get [B, C], then inserts it at 2,
        // giving [B, C, A].
        FindsGrouping finds = list.remove(from);
        list.add(to, finds);
        notifyDataSetChanged();
        if (lister != null) {
            lister.updateView(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FindsGrouping getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_drag_list, null);
            // The holder with the drag handle is built only when a row view is first inflated;
            // recycled views keep their tag.
            DragItemInfo info = new DragItemInfo();
            info.dragImgView = (ImageView) convertView.findViewById(R.id.iv_drag_list_drag);
            convertView.setTag(info);
        }
        // Listeners are set again on every bind, so a recycled row reports the group now at this
        // position and not the one it first showed.
        final FindsGrouping finds = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_drag_list_name);
        tvName.setText(finds.NAME);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lister != null) {
                    lister.onItemClick(finds);
                }
            }
        });
        convertView.findViewById(R.id.tv_drag_list_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lister != null) {
                    lister.onItemDelete(finds);
                }
            }
        });
        return convertView;
    }
}
