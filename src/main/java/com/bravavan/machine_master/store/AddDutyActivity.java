/*
 * Collects a job posting from twelve text fields and submits it to the server in a single POST.
 * The fields are bound in initView, and the submit button's click reaches addDuty through onClick.
 * addDuty trims each field, checks them in a fixed order and stops at the first empty one with a
 * prompt; otherwise it builds the parameter map and posts it. On success it returns RESULT_OK and
 * closes, which is the signal DutyActivity uses to reload its list from page 1.
 */
package com.bravavan.machine_master.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

/**
 * 功能 发布岗位
 */
public class AddDutyActivity extends BaseActivity {
    /**
     * These are assigned only in initView, so addDuty relies on initView having run first; before
     * that each one is null.
     */
    private EditText etPosition, etWage, etExper,
            etNeed, etEducation, etAge, etSex, etWorkPlace, etDepart, etTime, etDuty, etRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_duty);
        // This must follow setContentView, because findViewById searches the layout inflated there
        // and would return null for every field before it.
        initView();
    }

    public void initView() {
        setTitles("发布岗位");

        etPosition = (EditText) findViewById(R.id.et_add_duty_position);
        etWage = (EditText) findViewById(R.id.et_add_duty_wage);
        etExper = (EditText) findViewById(R.id.et_add_duty_exper);
        etNeed = (EditText) findViewById(R.id.et_add_duty_need);
        etEducation = (EditText) findViewById(R.id.et_add_duty_education);
        etAge = (EditText) findViewById(R.id.et_add_duty_age);
        etSex = (EditText) findViewById(R.id.et_add_duty_sex);
        etWorkPlace = (EditText) findViewById(R.id.et_add_duty_workplace);
        etDepart = (EditText) findViewById(R.id.et_add_duty_depart);
        etTime = (EditText) findViewById(R.id.et_add_duty_time);
        etDuty = (EditText) findViewById(R.id.et_add_duty_duty);
        etRequest = (EditText) findViewById(R.id.et_add_duty_request);

        // Passing this as the listener compiles only because BaseActivity is a
        // View.OnClickListener; the click comes back to the onClick override below.
        findViewById(R.id.btn_add_duty_submit).setOnClickListener(this);
    }

    /**
     * 添加岗位
     */
    public void addDuty() {
        // Each value is trimmed before the emptiness check, so input made only of spaces is judged
        // as an empty string. The checks run in the order of this method rather than the order of
        // the fields: duty and request are checked before workplace, department and time. For
        // example, with position filled and wage blank, only the wage prompt appears and nothing
        // is sent.
        String position = etPosition.getText().toString().trim();
        if (Utils.isEmpty(position)) {
            Utils.showToast(AddDutyActivity.this, "请输入岗位名称");
            return;
        }
        String wage = etWage.getText().toString().trim();
        if (Utils.isEmpty(wage)) {
            Utils.showToast(AddDutyActivity.this, "请输入工资范围");
            return;
        }
        String exper = etExper.getText().toString().trim();
        if (Utils.isEmpty(exper)) {
            Utils.showToast(AddDutyActivity.this, "请输入工作经验年限");
            return;
        }
        String need = etNeed.getText().toString().trim();
        if (Utils.isEmpty(need)) {
            Utils.showToast(AddDutyActivity.this, "请输入所需人数");
            return;
        }
        String education = etEducation.getText().toString().trim();
        if (Utils.isEmpty(education)) {
            Utils.showToast(AddDutyActivity.this, "请输入学历要求");
            return;
        }
        String age = etAge.getText().toString().trim();
        if (Utils.isEmpty(age)) {
            Utils.showToast(AddDutyActivity.this, "请输入年龄要求");
            return;
        }
        String sex = etSex.getText().toString().trim();
        if (Utils.isEmpty(sex)) {
            Utils.showToast(AddDutyActivity.this, "请输入性别要求");
            return;
        }
        String duty = etDuty.getText().toString().trim();
        if (Utils.isEmpty(duty)) {
            Utils.showToast(AddDutyActivity.this, "请输入岗位职责");
            return;
        }
        String request = etRequest.getText().toString().trim();
        if (Utils.isEmpty(request)) {
            Utils.showToast(AddDutyActivity.this, "请输入岗位要求");
            return;
        }
        String workPlace = etWorkPlace.getText().toString().trim();
        if (Utils.isEmpty(workPlace)) {
            Utils.showToast(AddDutyActivity.this, "请输入工作地点");
            return;
        }
        String depart = etDepart.getText().toString().trim();
        if (Utils.isEmpty(depart)) {
            Utils.showToast(AddDutyActivity.this, "请输入部门");
            return;
        }
        String time = etTime.getText().toString().trim();
        if (Utils.isEmpty(time)) {
            Utils.showToast(AddDutyActivity.this, "请输入有效时间");
            return;
        }
        // Every value is sent as the trimmed text with no numeric parsing, so wage, head count and
        // age reach the server exactly as typed; for example, " 3 " in the head-count field is
        // sent as "3".
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1039");//添加岗位
        map.put("TYPE", "0");
        // The poster's identity comes from the stored login preferences rather than from any field
        // on this screen.
        map.put("UID", preferences.getID());
        map.put("POSITION", position);//岗位名称
        map.put("WAGES", wage);
        map.put("EXPER", exper);
        map.put("NEEDNUM", need);
        map.put("EDUCATION", education);
        map.put("AGE", age);
        map.put("SEX", sex);
        map.put("DUTY", duty);
        map.put("REQUIRE", request);
        map.put("WORKPLACE", workPlace);
        map.put("DEPARTMENT", depart);
        map.put("EFFECTIME", time);

        // The request is asynchronous, so this method returns at once. Exactly one of the success,
        // failure or error callbacks then reports the outcome on this activity.
        AsynHttpRequest.httpPost(pd, AddDutyActivity.this, "https://server.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class, new JsonHttpRepSuccessListener<SubmitResponse>() {
            @Override
            public void onRequestSuccess(SubmitResponse mSubmitResponse, String msg) {
                try {
                    Utils.showToast(AddDutyActivity.this, msg);
                    // The result code has to be set before finish so that the launching screen
                    // receives RESULT_OK and refreshes.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String msg) {
                // On a server-side failure the activity stays open with every field intact, so the
                // user can correct the input and submit again.
                Utils.showToast(AddDutyActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // The timeout flag, status code and body are ignored, so every transport or parse
                // error shows the same fixed message.
                Utils.showToast(AddDutyActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; of the ids that reach this method, only the submit
        // button is acted on here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_duty_submit:
                addDuty();
                break;
            default:
                break;
        }
    }
}
