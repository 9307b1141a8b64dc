/*
 * Form for creating a delivery address. initView routes taps on the region text and on the submit
 * button to onClick. Tapping the region opens ProvinceActivity with request code 0, and
 * onActivityResult joins the returned province, city and district into the region text. addAddress
 * checks the consignee, phone, region and street in that order and stops with a toast at the first
 * empty one. It then posts OP 1007 with TYPE 0, and on success returns RESULT_OK and finishes,
 * which makes AddressActivity reload its list.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {
    private EditText name;
    private EditText phone;
    private EditText address;
    private Button button;
    private TextView province;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static AddAddressActivity instance;
    /**
     * These hold the parts last picked in ProvinceActivity; only their joined text in the region
     * view is ever sent.
     */
    private String pName, cName, dName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        instance = this;
        setContentView(R.layout.activity_add_address);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initView() {
        setTitles("添加新地址");
        name = (EditText) findViewById(R.id.et_add_name);
        phone = (EditText) findViewById(R.id.et_add_phone);
        address = (EditText) findViewById(R.id.et_add_address);
        button = (Button) findViewById(R.id.add_btn_submit);
        province = (TextView) findViewById(R.id.tv_address_province);
        // This activity is the click listener, and onClick dispatches on the view id.
        province.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    public void addAddress() {
        String consignee = name.getText().toString().trim();
        if (Utils.isEmpty(consignee)) {
            Utils.showToast(this, "请输入收货人");
            return;
        }
        String phoneNumber = phone.getText().toString().trim();
        if (Utils.isEmpty(phoneNumber)) {
            Utils.showToast(this, "请输入手机号");
            return;
        }
        String provinces = province.getText().toString().trim();
        if (Utils.isEmpty(provinces)) {
            Utils.showToast(this, "请选择所在地区");
            return;
        }
        String street = address.getText().toString().trim();
        if (Utils.isEmpty(street)) {
            Utils.showToast(this, "请输入地址");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("TYPE", "0");
        params.put("OP", "1007");
        // The region is sent untrimmed; the trimmed copy is only used for the emptiness check
        // above.
        params.put("PROVINCES", province.getText().toString());
        params.put("STREET", street);
        params.put("CONSIGNEE", consignee);
        params.put("PHONE", phoneNumber);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse result, String msg) {
                Utils.showToast(AddAddressActivity.this, msg);
                // AddressActivity started this screen with request code 0 and reloads from page 1
                // when it gets RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A rejection from the server shows its message and keeps the form open, so the
                // user can correct it and submit again.
                Utils.showToast(AddAddressActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetWorkError, int statusCode, byte[] errorResponse,
                                Map<String, String> headers) {
                Utils.showToast(AddAddressActivity.this, "请求失败或解析数据错误");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the region picker started in onClick; a cancelled pick leaves the
        // region text unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            pName = data.getStringExtra("province");
            cName = data.getStringExtra("city");
            dName = data.getStringExtra("distr");
            // Example: extras province A, city B and district C give the text ABC; a missing extra
            // is appended as the text null.
            province.setText(pName + cName + dName);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_btn_submit:
                addAddress();
                break;
            case R.id.tv_address_province:
                startActivityForResult(new Intent(this, ProvinceActivity.class), 0);
                break;
        }
    }
}
