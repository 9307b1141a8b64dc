/*
 * Shows a comment entry screen and posts the typed text as a reply. initView reads the parent id,
 * target user id and target name from the launching intent. submitComment sends those values, plus
 * the post id from the same intent. On success the screen sets RESULT_OK and closes, so a caller
 * that started it for a result can reload.
 */
package com.bravavan.machine_master.post;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 回复页面
 */
public class CommentActivity extends BaseActivity {

    private EditText etContent;
    /**
     * These defaults are replaced in initView by intent extras; getStringExtra returns null when
     * an extra is missing, and that null is then put into the request map.
     */
    private String fid="0";//根目录为0，如果有父目录则传父目录ID
    private String tid="0";//根目录为0，如果回复某人则传某人的ID
    private String tname="";//如果回复某人则传某人的名字


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_comment);
        initView();
    }

    public void initView() {
        setTitles("评论");
        fid=getIntent().getStringExtra("fid");
        tid=getIntent().getStringExtra("tid");
        tname=getIntent().getStringExtra("tname");
        etContent = (EditText) findViewById(R.id.et_comment_content);
        // The hint names the reply target only when a name was passed, e.g. tname "A" gives the
        // hint 回复A：.
        if(!Utils.isEmpty(tname)){
            etContent.setHint("回复"+tname+"：");
        }
        findViewById(R.id.btn_comment_submit).setOnClickListener(this);
    }

    /**
     * 提交评论
     */
    public void submitComment() {
        // Trimmed first, so input of only spaces counts as empty and is rejected before any
        // request is built.
        String content=etContent.getText().toString().trim();
        if(Utils.isEmpty(content)){
            Utils.showToast(this,"请输入评论内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1060");
        map.put("CONTENT",content);
        map.put("NID", getIntent().getStringExtra("pid"));
        map.put("PARENTID",fid);//当前操作的回复ID
        map.put("TOUID", tid);//回复给用户
        // On success it toasts the server message, sets RESULT_OK and finishes. A business failure
        // shows the server's msg and keeps the typed text. A transport or parse error shows a
        // fixed message.
        AsynHttpRequest.httpPost(pd, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object o, String s) {
                try {
                    Utils.showToast(CommentActivity.this,s);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String msg) {
                Utils.showToast(CommentActivity.this,msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.showToast(CommentActivity.this,"请求失败或解析数据错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super handles shared controls first; only the submit button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_comment_submit:
                submitComment();
                break;
        }
    }
}
