/*
 * Collects a phone number, a verification code and a password entered twice, and posts them to
 * create an account. getVerificationCode asks the server to send a code to the phone, and register
 * checks the form and submits it. A successful registration returns RESULT_OK to the caller and
 * closes the screen. The submit button follows the rules checkbox, and the rules text opens a web
 * page.
 */
package com.bravavan.machine_master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.LoginResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Also handed to Utils.timerCount once a code request succeeds.
     */
    private TextView tvCode;
    private Button   btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * The activity handles clicks for the code link, the rules text and the submit button in
     * onClick, and the checkbox in onCheckedChanged.
     */
    public void initView() {
        setTitles("注册");
        etPhone = (EditText) findViewById(R.id.et_register_phone);
        etCode = (EditText) findViewById(R.id.et_register_code);
        etPwd = (EditText) findViewById(R.id.et_register_pwd);
        etPwdAgain = (EditText) findViewById(R.id.et_register_pwd_again);
        CheckBox cbRule = (CheckBox) findViewById(R.id.cb_register_rule);
        tvCode = (TextView) findViewById(R.id.tv_register_get_code);
        btnSubmit = (Button) findViewById(R.id.btn_register_submit);

        tvCode.setOnClickListener(this);
        findViewById(R.id.tv_register_rule).setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        cbRule.setOnCheckedChangeListener(this);

    }

    /**
     * Checks the fields in a fixed order and stops at the first problem with a single toast:
     * phone, code, password, repeated password, then whether the two passwords match. Each value
     * is trimmed first, so surrounding spaces are neither checked nor sent.
     */
    protected void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdAgain = etPwdAgain.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        } else if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入验证码");
            return;
        } else if (Utils.isEmpty(pwd)) {
            Utils.showToast(this, "请输入密码");
            return;
        } else if (Utils.isEmpty(pwdAgain)) {
            Utils.showToast(this, "请再次输入密码");
            return;
        } else if (!pwd.equals(pwdAgain)) {
            Utils.showToast(this, "两次输入的密码不一致");
            return;
        }

        // Operation 1001; both password copies are sent, as PW and PSW, even though they were
        // already found equal.
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1001");
        params.put("PHONE", phone);
        params.put("CODE", code);
        params.put("PW", pwd);
        params.put("PSW", pwdAgain);
        AsynHttpRequest.httpPost(pd, this, "https://app-server.example:6443/mechanic_api/appuser/doAction.do", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse response, String msg) {
                Utils.showToast(RegisterActivity.this, msg);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(RegisterActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Only the phone is checked here; it is sent with operation 1002 and TYPE 0, and the Integer
     * body of the reply is not used. On success tvCode goes to Utils.timerCount before the server
     * message shows; on failure tvCode is left as it was, so the user can ask again.
     */
    protected void getVerificationCode() {
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("OP", "1002");
        params.put("PHONE", phone);
        params.put("TYPE", "0");
        AsynHttpRequest.httpPost(pd, this, "https://app-server.example:6443/mechanic_api/appuser/doAction.do", params, Integer.class, new JsonHttpRepSuccessListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer count, String msg) {
                Utils.timerCount(RegisterActivity.this, tvCode);
                Utils.showToast(RegisterActivity.this, msg);
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(RegisterActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_get_code:
                getVerificationCode();
                break;
            case R.id.btn_register_submit:
                register();
                break;
            case R.id.tv_register_rule:
                // Passes index 0 as an extra to WebActivity.
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 0));
                break;
        }
    }

    /**
     * Submit is enabled only while the rules checkbox is ticked; before the first change its state
     * comes from the layout.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        btnSubmit.setEnabled(isChecked);
    }
}
