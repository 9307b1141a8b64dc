// Stand-in for the IM cloud service SDK's YWAPI, which can't be had here.
package com.alibaba.mobileim;

public class YWAPI {
    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit();
    }
}
