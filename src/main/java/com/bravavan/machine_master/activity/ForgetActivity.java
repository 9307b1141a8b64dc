/*
 * Password reset page: the user enters a phone number, asks the server for a verification code,
 * then submits the code with a new password typed twice. Both requests post a form map to the same
 * doAction endpoint, told apart by the OP value, and report results through toasts. The "flag"
 * intent extra is both the page title and the switch for what a successful reset does. The 忘记密码
 * case just closes the page; any other value logs out of IM through the shared Const.mIMKit,
 * clears the stored session and restarts at MainActivity.
 */
package com.bravavan.machine_master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码页
 */
public class ForgetActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Read once in initView and compared against 忘记密码 after a successful reset; it is null when
     * the extra is absent, which sends that case to logout.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this page with the App instance, as each page in these files does on creation.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget);
        initView();
    }

    public void initView() {
        flag = getIntent().getStringExtra("flag");
        setTitles(flag);
        etPhone = (EditText) findViewById(R.id.et_forget_phone);
        etCode = (EditText) findViewById(R.id.et_forget_code);
        tvCode = (TextView) findViewById(R.id.tv_forget_get_code);
        etPwd = (EditText) findViewById(R.id.et_forget_pwd);
        etPwdAgain = (EditText) findViewById(R.id.et_forget_pwd_again);
        // Both clickable views route to onClick below, which dispatches on view id.
        tvCode.setOnClickListener(this);
        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }

    /**
     * Checks run in field order and stop at the first blank field or password mismatch with a
     * single toast; nothing is sent until all pass. Values are trimmed before both the checks and
     * the request.
     */
    protected void reset() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdAgain = etPwdAgain.getText().toString().trim();

        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }

        if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入验证码");
            return;
        }

        if (Utils.isEmpty(pwd)) {
            Utils.showToast(this, "请输入密码");
            return;
        }
        if (Utils.isEmpty(pwdAgain)) {
            Utils.showToast(this, "请再次输入密码");
            return;
        }

        if (!pwd.equals(pwdAgain)) {
            Utils.showToast(this, "两次输入的密码不一致");
            return;
        }

        // OP 1003 selects the reset action; PW and PSW carry the two entries, which are equal by
        // this point.
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1003");// 忘记密码
        map.put("PHONE", phone);
        map.put("CODE", code);
        map.put("PW", pwd);
        map.put("PSW", pwdAgain);

        AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {

            @Override
            public void onRequestSuccess(SubmitResponse response, String msg) {
                // msg is the server's own message text, shown whether the page then closes or logs
                // out.
                Utils.showToast(ForgetActivity.this, msg);
                // LoginActivity passes the text of its forget link as flag, so if that text is
                // 忘记密码 the page simply finishes back to login.
                if ("忘记密码".equals(flag)) {
                    finish();
                } else {
                    logout();
                }
            }

            // onRequestFail carries the server's rejection with its own message, while onError
            // below covers transport or parse failure with a fixed message.
            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                Utils.showToast(ForgetActivity.this, errorMsg);
            }

        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Runs only after a reset whose flag is not 忘记密码.
     */
    public void logout() {
        // Const.mIMKit is set by a successful login. When it is null here, the kit is rebuilt from
        // the account saved in preferences.
        if (null == Const.mIMKit) {
            Const.mIMKit = YWAPI.getIMKitInstance(preferences.getLogin_account(), "YOUR_IM_APP_KEY");
        }
        //退出IM
        Const.mIMKit.getLoginService().logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // 成功(清除缓存)
                preferences.setID("");
                // ID and TOKEN are cleared only when the IM logout succeeds; on error the session
                // stays and the R.string.set5 text is shown.
                preferences.setTOKEN("");
                // MainActivity is started before App exit is called.
                startActivity(new Intent(ForgetActivity.this, MainActivity.class));
                App.getInstance().exit();
            }

            @Override
            public void onError(int code, String message) {
                Utils.showToast(ForgetActivity.this, getResources().getString(R.string.set5));
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * OP 1002 with TYPE 1 requests a code for this reset flow; the quick-login page sends TYPE 2
     * for the same operation.
     */
    protected void getVerificationCode() {
        String phone = etPhone.getText().toString().trim();

        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("OP", "1002");// 获取验证码
        map.put("PHONE", phone);
        map.put("TYPE", "1");

        AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, Integer.class, new JsonHttpRepSuccessListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer intValue, String msg) {

                Utils.showToast(ForgetActivity.this, msg);
                // The countdown on the get-code view starts only after the server accepts, so a
                // failed request starts no countdown.
                Utils.timerCount(ForgetActivity.this, tvCode);
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                Utils.showToast(ForgetActivity.this, errorMsg);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
            }

        });
    }

    /**
     * Unlike LoginActivity, this does not call super.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_forget_get_code:
                getVerificationCode();
                break;
            case R.id.btn_forget_submit:
                reset();
                break;

        }
    }

}
