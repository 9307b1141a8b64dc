/*
 * Feeds SortModel rows (name, image, sort letter) to a list view and exposes letter sections for
 * fast scrolling. A row's section is the character code of the first character of its sort
 * letters. getView shows the letter header only on the first row of each section, which
 * getPositionForSection finds by a linear scan. Only the first match gets a header, so rows that
 * share a letter need to be adjacent. updateListView swaps in a new list and redraws.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.tools.SortModel;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class SortAdapter extends BaseAdapter implements  SectionIndexer  {
    private List<SortModel> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * The adapter stores the passed reference, so it reads that list directly from then on.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final SortModel mContent = list.get(position);


        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.ivBrand = (ImageView) view.findViewById(R.id.brand);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if(position == getPositionForSection(section)){
            // For example, sort letters A, A, B give sections 65, 65 and 66. Position 1 is in
            // section 65, whose first position is 0, so its header is hidden. Position 2 is the
            // first B, so it shows the header.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        }else{
            // GONE, unlike INVISIBLE, leaves no header space, and it must be set explicitly
            // because a recycled view may still have a visible header.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(this.list.get(position).getName());

        Utils.showImage(mContext, list.get(position).getImg(), R.drawable.no_banner, viewHolder.ivBrand);

        return view;

    }


    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw character code with no case change; an empty sort string throws here.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Runs once per getView call, so binding cost grows with list size. It uppercases before
        // comparing, so only uppercase codes can match, and it returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        String  sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }



    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        ImageView ivBrand;
        LinearLayout layout;
    }
}
