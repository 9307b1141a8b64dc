/*
 * Binds pending friend requests to list rows and answers them over HTTP. getView fills each row's
 * name and avatar from a NewFriendsListViewData item and wires its two buttons to doCheck with a
 * choice code. doCheck posts the item's ID and that choice. On success it removes the item from
 * the list and refreshes, so the answered row disappears. The constructor keeps the caller's list
 * reference rather than a copy, so that list is changed in place.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.NewFriendsListViewData;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewFriendAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the same object the caller passed in, and doCheck removes entries from it.
     */
    private List<NewFriendsListViewData> list;

    private LayoutInflater inflater;
    public NewFriendAdapter(Context context, List<NewFriendsListViewData> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public NewFriendsListViewData getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view brings its cached ViewHolder, which avoids repeated findViewById lookups.
     * Listeners are set again on every call because a recycled row still holds listeners bound to
     * the item it showed before.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.notice_new_listview, null);
            holder = new ViewHolder();

            holder.ivHead = (CircularImage) view.findViewById(R.id.iv_new_listview_head);
            holder.name = (TextView) view.findViewById(R.id.tv_laixiren);
            holder.accept = (TextView) view.findViewById(R.id.new_listview_jieshou);
            holder.refuse = (TextView) view.findViewById(R.id.new_listview_jujue);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click listeners below can capture this row's item.
        final NewFriendsListViewData data = getItem(position);

        holder.name.setText(data.NICKNAME);
        Utils.showImage(context, data.HEADIMG, R.drawable.aliwx_head_default, holder.ivHead);
        // The accept button sends "1" and the refuse button sends "2" as the ACCEPT value, and
        // doCheck passes it through unchanged.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheck(data, "1");
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheck(data, "2");
            }
        });
        return view;
    }
    /**
     * Posts a form map of MESSID (the item's ID), ACCEPT and a fixed OP code. A failure reported
     * by the server and a transport or parse error both only show a toast and keep the row, so the
     * user can tap again.
     */
    public void doCheck(final NewFriendsListViewData data, String accept){
        Map<String, String> MData = new HashMap<String, String>();
        MData.put("MESSID", data.ID);
        MData.put("ACCEPT", accept);
        MData.put("OP", "2008");
        AsynHttpRequest.httpPost(null, context, "https://app.example:6443/mechanic_api/appuser/doAction.do", MData, JSONObject.class, new JsonHttpRepSuccessListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject result, String msg) {
                try {
                    Utils.showToast(context, msg);
                    // Removes the first element equal to data, and notifyDataSetChanged makes the
                    // list view redraw without it.
                    list.remove(data);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String msg) {
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(context, "请求失败或解析数据错误");
            }
        });
    }
    class ViewHolder {
        CircularImage ivHead;
        TextView name, accept, refuse;
    }

}
