/*
 * Shows one forum post as a web page and lets that page drive native actions. The "pid" extra is
 * used twice: in the details page, which is loaded with the user's id, and in a separate
 * share-page URL given to the share dialog. The page's script calls back through the object
 * registered as "wv" to close the screen, comment, reply or share. Comment screens start with
 * request code 0, and a RESULT_OK reply reloads the page.
 */
package com.bravavan.machine_master.post;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ProgressWebView;
import com.bravavan.machine_master.view.ShowShareDialog;

public class PostDetailsWebActivity extends BaseActivity {
    private ProgressWebView webView;
    private ShowShareDialog showShareDialog;
    private String pid;
    private String url;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static PostDetailsWebActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public void initView() {
        pid = getIntent().getStringExtra("pid");
        // Kept in a field because the share dialog gets this share-page address, not the details
        // page loaded below.
        url = "https://service.example:6443/mechanic_api/video_share/note_sharePage?NOTE_ID=" + pid;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setBuiltInZoomControls(false);//不显示缩放工具
        // Registered before loadUrl so the object is present for the first page that loads.
        webView.addJavascriptInterface(this, "wv");
        webView.loadUrl("https://service.example:6443/mechanic_api/weixin/note/noteDetails.do?" +
                "NOTE_ID=" + pid + "&UID=" + preferences.getID());
        //本站页面在webview内加载，其他页面交给默认浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only https links to the service host stay inside this web view. Anything else,
                // including plain http, goes to whatever app handles ACTION_VIEW, and is only
                // logged if none does.
                if (isServiceUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches stops the web view from loading the link on its
                // own.
                return true;
            }
        });
    }

    private static boolean isServiceUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "service.example".equalsIgnoreCase(uri.getHost());
    }

    //返回上一界面
    @JavascriptInterface
    public void goBack() {
        finish();
    }

    //帖子评论
    @JavascriptInterface
    public void comment(String pid) {
        // Without a stored user id the login screen opens instead, started without a result, so no
        // reload follows.
        if (Utils.isEmpty(preferences.getID())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // A top-level comment sends fixed fid and tid of "0" and an empty tname, whereas
            // reComments takes these from the page.
            startActivityForResult(new Intent(this, CommentActivity.class)
                    .putExtra("pid", pid)
                    .putExtra("fid", "0")
                    .putExtra("tid", "0")
                    .putExtra("tname", ""), 0);
        }
    }

    //帖子二级评论
    @JavascriptInterface
    public void reComments(String pid) {
        // The page must pass at least four comma-separated fields, in the order pid, fid, tid,
        // tname; tname may be empty.
        String[] commentData = pid.split(",", -1);
        if (Utils.isEmpty(preferences.getID())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Example: "12,3,4," yields pid 12, fid 3, tid 4 and tname "", because the limit of -1
            // keeps the trailing empty field.
            startActivityForResult(new Intent(this, CommentActivity.class)
                    .putExtra("pid", commentData[0])
                    .putExtra("fid", commentData[1])
                    .putExtra("tid", commentData[2])
                    .putExtra("tname", commentData[3]), 0);
        }
    }

    //分享
    @JavascriptInterface
    public void share(String title, String desc) {
        showShareDialog(title, desc);
    }

    //弹出分享框
    private void showShareDialog(String title, String desc) {
        // The dialog is built once, with the title and description of the first call; later calls
        // show that same dialog again.
        if (showShareDialog == null) {
            showShareDialog = new ShowShareDialog(this, title, desc, url);
            showShareDialog.getWindow().setWindowAnimations(R.style.mystyle);  //添加动画
        }
        showShareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 covers both comment paths, so a successful comment or reply refreshes the post
        // page.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                webView.reload();
            }
        }
    }

    @Override
    public void back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also finish the
        // screen while web history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
