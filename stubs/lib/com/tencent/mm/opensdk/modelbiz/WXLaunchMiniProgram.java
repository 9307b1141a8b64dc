// Stand-in for the WeChat SDK's mini program launch request, which can't be had here.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public int miniprogramType;
    }
}
