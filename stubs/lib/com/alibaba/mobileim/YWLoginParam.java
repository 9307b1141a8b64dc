// Stand-in for the IM cloud service SDK's YWLoginParam, which can't be had here. The stand-in
// login accepts any account, so nothing is kept.
package com.alibaba.mobileim;

public class YWLoginParam {
    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
