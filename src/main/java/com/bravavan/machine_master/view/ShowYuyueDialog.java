/*
 * Collects a name, phone number and viewing time for one machine and posts them, with the machine
 * id, as a single form request to the backend. onCreate inflates the layout, keeps the three
 * fields and routes both buttons to onClick, which either submits or dismisses. submitYuyue checks
 * the trimmed fields in order, stops at the first empty one with a toast, then builds the
 * parameters and posts them with AsynHttpRequest. Only a successful reply closes the dialog; a
 * server-reported failure or a transport or parse error shows a toast and leaves the typed input
 * in place for another try.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

// 预约看车: books a viewing of one second-hand machine (OP 1073); MyPriceActivity lists the bookings (OP 1072)
public class ShowYuyueDialog extends Dialog implements View.OnClickListener
{
    private Context context;
    private String machineId;
    private EditText etName;
    private EditText etPhone;
    private EditText etTime;

    /**
     * machineId is sent unchanged as MACHINEID; context is kept for the toasts and the request.
     */
    public ShowYuyueDialog(Context context, String machineId)
    {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.machineId = machineId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yuyue_dialog);
        // A tap outside the dialog closes it the same way the cancel button does.
        setCanceledOnTouchOutside(true);

        // The fields exist only after setContentView, so submitYuyue, reached only from the submit
        // button, can rely on them being set.
        etName = (EditText) findViewById(R.id.et_yuyue_name);
        etPhone = (EditText) findViewById(R.id.et_yuyue_phone);
        etTime = (EditText) findViewById(R.id.et_yuyue_time);
        findViewById(R.id.btn_yuyue_cancel).setOnClickListener(this);
        findViewById(R.id.btn_yuyue_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_yuyue_submit:
            submitYuyue();
            break;
        case R.id.btn_yuyue_cancel:
            dismiss();
            break;
        }
    }

    private void submitYuyue()
    {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String time = etTime.getText().toString().trim();
        // Each check runs on the trimmed text, so input of only spaces counts as empty; only the
        // first missing field is reported.
        if (Utils.isEmpty(name))
        {
            Utils.showToast(context, "请输入姓名");
            return;
        }
        if (Utils.isEmpty(phone))
        {
            Utils.showToast(context, "请输入联系电话");
            return;
        }
        if (Utils.isEmpty(time))
        {
            Utils.showToast(context, "请输入看车时间");
            return;
        }

        // OP picks the action at the shared endpoint, and the other keys are that action's form
        // fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1073");
        params.put("MACHINEID", machineId);
        params.put("NAME", name);
        params.put("PHONE", phone);
        params.put("TIME", time);

        // Failures come back two ways: onRequestFail carries an error the server reported, while
        // the separate JsonHttpRepFailListener handles timeouts, bad status codes and replies that
        // could not be parsed.
        AsynHttpRequest.httpPost(null, context, "https://api.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>()
        {
            @Override
            public void onRequestSuccess(SubmitResponse response, String msg)
            {
                Utils.showToast(context, msg);
                // Dismissing only here keeps the user's input on every failure path.
                dismiss();
            }

            @Override
            public void onRequestFail(String errorId, String errMsg)
            {
                Utils.showToast(context, errMsg);
            }
        }, new JsonHttpRepFailListener()
        {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders)
            {
                Utils.showToast(context, "请求失败或解析数据错误");
            }
        });
    }
}
