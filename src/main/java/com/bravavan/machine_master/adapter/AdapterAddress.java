/*
 * Shows the user's addresses and marks the default one. Each row can make its address default,
 * open it for editing, or delete it after confirmation. Set-default and delete both go through
 * dealAddress, which posts OP 1007 with the row's ID and a TYPE of "2" or "3". On success it
 * resets AddressActivity.instance and reloads, so the list is refreshed from the server rather
 * than edited in place. Editing needs the context to be a BaseActivity, and one confirmation
 * dialog is built lazily and reused for every row.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.mine.AddressActivity;
import com.bravavan.machine_master.mine.EditAddressActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.AddressResponse;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ShowLogoutDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址列表
 * ==============================================
 */
public class AdapterAddress extends BaseAdapter {
    private List<AddressResponse> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until the first delete request, then kept for all later ones.
     */
    private ShowLogoutDialog showLogoutDialog;

    public AdapterAddress(Context context, List<AddressResponse> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AddressResponse getItem(int position) {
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
            v = inflater.inflate(R.layout.adapter_address, null);
            holder = new ViewHolder();
            holder.checkBox = (TextView) v.findViewById(R.id.cb_ad_address);
            holder.name = (TextView) v.findViewById(R.id.tv_ad_address_name);
            holder.phone = (TextView) v.findViewById(R.id.tv_ad_address_phone);
            holder.address = (TextView) v.findViewById(R.id.tv_address);
            holder.edit = (TextView) v.findViewById(R.id.tv_ad_address_edit);
            holder.delete = (TextView) v.findViewById(R.id.tv_ad_address_delete);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        // Declared final so the three listeners below capture the address for this bind.
        final AddressResponse address = getItem(position);
        holder.name.setText(address.CONSIGNEE);
        holder.phone.setText(address.PHONE);
        holder.address.setText(address.ADDRESS);
        // A DEFAULT of "1" picks the addr_true icon and any other value picks addr_false. A null
        // DEFAULT makes equals throw here.
        holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(address.DEFAULT.equals("1") ? R.drawable.addr_true : R.drawable.addr_false, 0, 0, 0);

        //修改
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the icon on the address that is already the default sends nothing. On
                // any other row it asks the server, with TYPE "2", to make that address the
                // default.
                if (!address.DEFAULT.equals("1"))
                    dealAddress(address, "2");
            }
        });
        //编辑
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address travels as the Serializable extra "addr" together with flag
                // "update", and the request code is 0. The cast throws ClassCastException if the
                // adapter was built with a Context that is not a BaseActivity.
                Bundle bundle = new Bundle();
                bundle.putSerializable("addr", address);
                ((BaseActivity) context).startActivityForResult(new Intent(context, EditAddressActivity.class).putExtra("flag", "update").putExtras(bundle), 0);
            }
        });
        //删除
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is never sent straight away; it waits for the confirmation dialog.
                showLogoutDialog(address);
            }
        });
        return v;
    }

    /**
     * 处理地址选项
     */
    private void dealAddress(AddressResponse address, String type) {
        // TYPE chooses the action ("2" from the icon, "3" from delete), OP is fixed at "1007", and
        // AID carries the address ID.
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", type);
        map.put("OP", "1007");
        map.put("AID", address.ID);
        // AddressActivity.instance supplies pd here and is used again in the success callback, so
        // that activity must exist for the whole request. There are three outcomes: a reload on
        // success, a toast with the server's message on a reported failure, and a fixed toast on a
        // transport or parse error.
        AsynHttpRequest.httpPost(AddressActivity.instance.pd, context, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse data, String msg) {
                // showLoadDataLayout is cleared and begin is set to 1 before getAddress, so the
                // reload runs from begin 1 rather than continuing from the activity's current
                // value.
                AddressActivity.instance.showLoadDataLayout = false;
                AddressActivity.instance.begin = 1;
                AddressActivity.instance.getAddress();
            }

            @Override
            public void onRequestFail(String status, String msg) {
                // msg comes from the server's failure reply and is shown unchanged.
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // This covers timeouts, HTTP errors and responses that cannot be parsed into
                // SubmitResponse.
                Utils.showToast(context, "请求失败或者解析数据错误");
            }
        });
    }

    /**
     * 删除提醒
     */
    private void showLogoutDialog(final AddressResponse address) {
        // The dialog is built only once per adapter, on the first delete request.
        if (showLogoutDialog == null) {
            showLogoutDialog = new ShowLogoutDialog(context, "确定删除地址吗？");
            showLogoutDialog.getWindow();
        }
        // the dialog is reused, so bind it to the address being deleted each time
        showLogoutDialog.setOnSkusClickListener(new ShowLogoutDialog.OnSkusClickListener() {
            @Override
            public void onClick() {
                // TYPE "3" sends the delete for the address captured when this listener was set.
                dealAddress(address, "3");
            }
        });
        showLogoutDialog.show();
    }

    class ViewHolder {
        TextView checkBox;
        TextView name;
        TextView phone;
        TextView address;
        TextView edit;
        TextView delete;
    }
}
