/*
 * Shows friend-search results with avatar, nickname and the PHONE value after an ID label, each
 * row with an add button. Pressing the button hands that row's SearchFinds to the static
 * AddFriendsActivity.instance. The adapter therefore depends on that activity for the add action,
 * and a press does nothing while instance is null. Rows are recycled through a tagged ViewHolder.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.circle.AddFriendsActivity;
import com.bravavan.machine_master.response.SearchFinds;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 添加好友列表
 * ==============================================
 */
public class AdapterAddFindsList extends BaseAdapter {
    private List<SearchFinds> list;
    private LayoutInflater inflater;
    private Context context;

    public AdapterAddFindsList(Context context, List<SearchFinds> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchFinds getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_add_finds_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.img_add_finds_head);
            holder.name = (TextView) v.findViewById(R.id.tv_add_finds_name);
            holder.url = (TextView) v.findViewById(R.id.tv_add_finds_url);
            holder.btnAdd = (Button) v.findViewById(R.id.btn_add_friend);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        // Declared final so the click listener built below captures the item this view shows on
        // this bind.
        final SearchFinds finds = getItem(position);
        // HEADIMG is loaded into the avatar view through Utils.showImage, with
        // R.drawable.no_pic_fang as the drawable argument.
        Utils.showImage(context, finds.HEADIMG, R.drawable.no_pic_fang, holder.imageView);
        holder.name.setText(finds.NICKNAME);
        holder.url.setText("ID：" + finds.PHONE);

        // A new listener is set on every bind and replaces the one left from the row this recycled
        // view showed before. The button therefore always adds the item currently on screen, not
        // an older one.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no AddFriendsActivity instance is set, the press is ignored instead of
                // throwing.
                if (AddFriendsActivity.instance != null)
                    AddFriendsActivity.instance.add(finds);
            }
        });

        return v;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView url;
        Button btnAdd;
    }
}
