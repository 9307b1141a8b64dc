/*
 * Quick login by phone and SMS code: a code is requested with OP 1002 and TYPE 2, then phone and
 * code are posted with OP 1000 and TYPE 2 to the same doAction endpoint. The returned
 * LoginResponse drives an IM SDK login, and only that success sets Const.mIMKit, stores the
 * session and finishes with RESULT_OK. LoginActivity forwards that result to its own caller.
 * Validation failures and request errors are reported by toast.
 */
package com.bravavan.machine_master.activity;

import android.os.Bundle;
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
 * 快捷登录页
 */
public class LoginFastActivity extends BaseActivity {

	private EditText etPhone;
	private EditText etCode;
	private TextView tvCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_fast);
		initView();
	}

	public void initView() {
		setTitles("手机号快捷登录");
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		// Prefilled from the "phone" extra that LoginActivity sends; a missing extra gives null,
		// which setText shows as an empty field.
		etPhone.setText(getIntent().getStringExtra("phone"));
		etCode = (EditText) findViewById(R.id.et_login_code);
		tvCode = (TextView) findViewById(R.id.tv_login_get_code);
		tvCode.setOnClickListener(this);
		findViewById(R.id.btn_login_submit).setOnClickListener(this);
	}

	/**
	 * The phone is checked before the code field is read; the first blank one stops with a toast.
	 */
	protected void login() {
		String phone = etPhone.getText().toString().trim();

		if (Utils.isEmpty(phone)) {
			Utils.showToast(this, "请输入手机号码");
			return;
		}

		String code = etCode.getText().toString().trim();

		if (Utils.isEmpty(code)) {
			Utils.showToast(this, "请输入验证码");
			return;
		}

		Map<String, String> map = new HashMap<>();
		map.put("PHONE", phone);
		map.put("CODE", code);
		// TYPE 2 marks code login, where LoginActivity sends TYPE 1 with a password.
		map.put("TYPE", "2");
		map.put("OP", "1000");// 登录

		AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
			@Override
			public void onRequestSuccess(final LoginResponse data, String msg) {
				// Exceptions while starting the IM login are printed only, with no toast.
				try {
					loginIM(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String errorCode, String errorMsg) {
				Utils.showToast(LoginFastActivity.this, errorMsg);
			}

		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				Utils.showToast(LoginFastActivity.this, "请求失败或解析数据错误");
			}
		});
	}

	private void loginIM(final LoginResponse data) {
		// The IM login uses PHONE and PW from the server response, since no password is typed on
		// this page.
		YWAPI.getIMKitInstance(data.PHONE, "YOUR_IM_APP_KEY").getLoginService().login(YWLoginParam.createLoginParam(data.PHONE, data.PW), new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// 成功
				Const.mIMKit = YWAPI.getIMKitInstance(data.PHONE, "YOUR_IM_APP_KEY");
				// The account, ID and token are stored only after IM login succeeds. An IM error leaves
				// the page open with a toast.
				preferences.setLogin_account(data.PHONE);
				Utils.showToast(LoginFastActivity.this, "登录成功");
				preferences.setID(data.ID);
				preferences.setTOKEN(data.TOKEN);
				// RESULT_OK reaches LoginActivity.onActivityResult under request code 0, which
				// then finishes that page too.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				Utils.showToast(LoginFastActivity.this, errMsg);
			}

			@Override
			public void onProgress(int progress) {
			}

		});
	}

	/**
	 * Same request as the reset page's code fetch except for TYPE 2.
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
		map.put("TYPE", "2");

		AsynHttpRequest.httpPost(pd, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, Integer.class, new JsonHttpRepSuccessListener<Integer>() {
			@Override
			public void onRequestSuccess(Integer intValue, String msg) {
				// The countdown on the get-code view starts only after the server accepts the
				// request, ahead of the message toast.
				Utils.timerCount(LoginFastActivity.this, tvCode);
				Utils.showToast(LoginFastActivity.this, msg);
			}

			@Override
			public void onRequestFail(String errorCode, String errorMsg) {
				Utils.showToast(LoginFastActivity.this, errorMsg);
			}

		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				Utils.showToast(LoginFastActivity.this, "请求失败或解析数据错误");
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches the two registered views; super.onClick is not called.
		switch (v.getId()) {

		case R.id.tv_login_get_code:
			getVerificationCode();
			break;
		case R.id.btn_login_submit:
			login();
			break;

		}
	}

}
