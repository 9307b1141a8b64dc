/*
 * A bottom-sheet style dialog with WeChat friend, moments and cancel buttons that shares a web
 * page link built from the title, description and URL given to its constructor. A share button
 * sends one SendMessageToWX request for the chosen scene; every button then closes the dialog. If
 * WeChat is not installed a toast is shown and nothing is sent.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 分享: the page's link to WeChat friends or moments
public class ShowShareDialog extends Dialog implements View.OnClickListener
{
    /**
     * Kept for the WeChat API and the toast, which both need a Context.
     */
    private Context context;
    private String title;
    private String content;
    private String url;

    public ShowShareDialog(Context context, String title, String content, String url)
    {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_dialog);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moments).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The cancel button has no case of its own; it only reaches the dismiss below.
        case R.id.tv_share_wechat:// 微信好友
            share(SendMessageToWX.Req.WXSceneSession);
            break;
        case R.id.tv_share_moments:// 朋友圈
            share(SendMessageToWX.Req.WXSceneTimeline);
            break;
        }
        // Runs after every click, so the dialog closes whether the share was sent, skipped or
        // cancelled.
        dismiss();
    }

    private void share(int scene)
    {
        // A new API object is created and registered for each share, so the dialog holds no WeChat
        // state between taps.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.APPIDSHARE);
        api.registerApp(Const.APPIDSHARE);
        // Checked before building the message, so nothing is sent when the app is missing.
        if (!api.isWXAppInstalled())
        {
            Utils.showToast(context, "您还未安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string only has to tell requests apart; a millisecond timestamp does
        // that for taps made by hand.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
