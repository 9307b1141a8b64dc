/*
 * Edits an existing delivery address using the same form layout as adding one. initView fills the
 * fields from the AddressResponse passed under the addr extra. The region picker works as in the
 * add form: request code 0 to ProvinceActivity, with the parts joined into the region text.
 * editAddress checks the fields in the same order, then posts OP 1007 with TYPE 1 and the address
 * ID as AID. On success it returns RESULT_OK and finishes.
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
import com.bravavan.machine_master.response.AddressResponse;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class EditAddressActivity extends BaseActivity {
    private EditText name;
    private EditText phone;
    private EditText address;
    private Button button;
    /**
     * The address being edited; its fields only fill the form, and its ID is what the server uses
     * to find the record.
     */
    private AddressResponse data;
    private TextView province;
    private String pName, cName, dName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_address);
        initView();
    }

    private void initView() {
        setTitles("修改地址");
        name = (EditText) findViewById(R.id.et_add_name);
        phone = (EditText) findViewById(R.id.et_add_phone);
        address = (EditText) findViewById(R.id.et_add_address);
        province = (TextView) findViewById(R.id.tv_address_province);
        button = (Button) findViewById(R.id.add_btn_submit);
        // The starting intent must carry extras with an AddressResponse under addr; with no
        // extras, getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        data = (AddressResponse) bundle.getSerializable("addr");
        name.setText(data.CONSIGNEE);
        phone.setText(data.PHONE);
        address.setText(data.STREET);
        // The stored region text is shown as it is, so if the user does not pick again, the same
        // PROVINCES value is sent back.
        province.setText(data.PROVINCES);
        province.setOnClickListener(this);
        button.setOnClickListener(this);

    }

    public void editAddress() {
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
        // TYPE 1 marks an edit, while the add form sends 0 to the same OP 1007 action.
        params.put("TYPE", "1");
        params.put("OP", "1007");
        params.put("PROVINCES", province.getText().toString());
        params.put("STREET", street);
        params.put("CONSIGNEE", consignee);
        params.put("PHONE", phoneNumber);
        params.put("AID", data.ID);
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse data, String msg) {
                Utils.showToast(EditAddressActivity.this, msg);
                // Reports success to whichever screen started this activity for a result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(EditAddressActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetWorkError, int statusCode, byte[] errorResponse,
                                Map<String, String> headers) {
                Utils.showToast(EditAddressActivity.this, "请求失败或解析数据错误");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the region picker started in onClick; a cancelled pick keeps the
        // prefilled region.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            pName = data.getStringExtra("province");
            cName = data.getStringExtra("city");
            dName = data.getStringExtra("distr");
            // Example: province A, city B and district C become ABC; a missing extra is appended
            // as the text null.
            province.setText(pName + cName + dName);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_btn_submit:
                editAddress();
                break;
            case R.id.tv_address_province:
                startActivityForResult(new Intent(this, ProvinceActivity.class), 0);
                break;
        }
    }
}
