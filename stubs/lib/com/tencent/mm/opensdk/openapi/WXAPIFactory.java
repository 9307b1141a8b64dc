// Stand-in for the WeChat SDK's WXAPIFactory, which can't be had here. WeChat is never installed
// here: sendReq tells the user so and sends nothing.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
                return false;
            }
        };
    }
}
