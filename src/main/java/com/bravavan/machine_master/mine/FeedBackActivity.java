/*
 * Collects free-text feedback, checks it and posts it to the backend. onCreate registers the
 * activity with App and builds the view. initView binds the text field and routes the submit
 * button to onClick, which calls feedBackSubmit. The submit sends the trimmed text with an
 * operation code. On success it shows the server message and closes the screen; every other
 * outcome only shows a toast.
 */
package com.bravavan.machine_master.mine;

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

public class FeedBackActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    public void initView(){
        setTitles("意见反馈");
        etContent = (EditText)findViewById(R.id.et_feed_back_content);
        findViewById(R.id.btn_feed_back_submit).setOnClickListener(this);
    }

    /**
     * 意见反馈提交
     */
    protected void feedBackSubmit(){
        // Trimmed before the check, so leading and trailing whitespace is never sent, and a blank
        // entry stops here with a prompt toast and no request.
        final String content = etContent.getText().toString().trim();
        if(Utils.isEmpty(content)){
            Utils.showToast(FeedBackActivity.this, "请输入意见反馈内容");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // OP selects the server action at the shared endpoint; the collection list in
        // GoodsCollectionFragment posts to the same URL with a different OP value.
        params.put("OP", "1006");
        params.put("CONTENT", content);

        // pd is handed to the request helper as its first argument, and the reply is parsed into
        // SubmitResponse. The first listener handles server-level results and the second handles
        // transport or parsing errors.
        AsynHttpRequest.httpPost(pd, FeedBackActivity.this,  "https://sp.backend.example:6443/mechanic_api/appuser/doAction.do", params, SubmitResponse.class,
                new JsonHttpRepSuccessListener<SubmitResponse>() {

                    @Override
                    public void onRequestSuccess(SubmitResponse response, String msg) {
                        try{
                            Utils.showToast(FeedBackActivity.this, msg);
                            // finish runs only after a successful submit, so a failed attempt
                            // keeps the screen and the typed text for a retry.
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(FeedBackActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut,
                                        int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        // Transport and parse errors show a fixed message, because no server
                        // message is passed to this callback.
                        Utils.showToast(FeedBackActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first; only the submit button's id is handled here, and other ids
        // fall through.
        switch(v.getId()){
            case R.id.btn_feed_back_submit:
                feedBackSubmit();
                break;
        }
    }

}
