/*
 * Password login page: account and password are posted to the doAction endpoint with OP 1000 and
 * TYPE 1, and the server's LoginResponse then drives a login to the IM SDK. Only when the IM login
 * succeeds are the account, ID and token written to preferences and the page closed with
 * RESULT_OK. Registration and quick login are started with request code 0, and their RESULT_OK is
 * passed on to this page's caller. The reset page receives the forget link's text as its flag.
 * Each click, back key and back() call here clears the beenPushed preference.
 */
package com.bravavan.machine_master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.LoginResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        initView();
    }

    public void initView() {
        setTitles("登录");
        setRightMenu("验证码登录");
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
    }

    /**
     * The account is validated before the password field is even read; the first blank one shows a
     * toast and stops.
     */
    protected void login() {
        String account = etAccount.getText().toString().trim();

        if (Utils.isEmpty(account)) {
            Utils.showToast(this, "请输入账号");
            return;
        }

        String pwd = etPwd.getText().toString().trim();

        if (Utils.isEmpty(pwd)) {
            Utils.showToast(this, "请输入密码");
            return;
        }

        Map<String, String> map = new HashMap<>();
        // PHONE carries whatever was typed as the account.
        map.put("PHONE", account);
        map.put("PW", pwd);
        map.put("TYPE", "1");
        map.put("OP", "1000");// 登录

        AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(final LoginResponse data, String msg) {
                // Any exception thrown while starting the IM login, for example when data is null,
                // is only printed, and the user gets no toast.
                try {
                    loginIM(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                Utils.showToast(LoginActivity.this, errorMsg);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(LoginActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Logs into IM with PHONE and PW taken from the server response, not from the text fields.
     */
    private void loginIM(final LoginResponse data) {
        YWAPI.getIMKitInstance(data.PHONE, "YOUR_IM_APP_KEY").getLoginService().login(YWLoginParam.createLoginParam(data.PHONE, data.PW), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // 成功
                Const.mIMKit = YWAPI.getIMKitInstance(data.PHONE, "YOUR_IM_APP_KEY");
                preferences.setLogin_account(data.PHONE);
                Utils.showToast(LoginActivity.this, "登录成功");
                preferences.setID(data.ID);
                preferences.setTOKEN(data.TOKEN);
                // RESULT_OK tells the caller that a login happened; leaving by the back key
                // finishes without setting it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Utils.showToast(LoginActivity.this, errMsg);
            }

            @Override
            public void onProgress(int progress) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by RegisterActivity and LoginFastActivity, so a successful
        // result from either also closes this page with RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void back(View view) {
        preferences.setBeenPushed(false);
        super.back(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and finishes directly after clearing beenPushed, instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            preferences.setBeenPushed(false);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; beenPushed is then cleared for every click, including submit.
        super.onClick(v);
        preferences.setBeenPushed(false);
        switch (v.getId()) {

            case R.id.tv_login_register:
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
                break;
            case R.id.tv_login_forget:
                TextView tv = (TextView) v;
                // The link's displayed text becomes ForgetActivity's flag, deciding whether that
                // page finishes or logs out after a reset.
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class).putExtra("flag", tv.getText().toString()));
                break;
            case R.id.btn_login_submit:
                login();
                break;
            case R.id.fl_view_title_menu:
                // The title menu opens quick login with the current, untrimmed account text
                // prefilled as the phone.
                startActivityForResult(new Intent(LoginActivity.this, LoginFastActivity.class).putExtra("phone", etAccount.getText().toString()), 0);
                break;

        }
    }

}
