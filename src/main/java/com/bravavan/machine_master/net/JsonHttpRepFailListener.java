package com.bravavan.machine_master.net;

import java.util.Map;

/**
 * 错误处理回调
 */
public interface JsonHttpRepFailListener {
    /**
     * Http处理错误
     * @param isTimeOut 是否没有收到响应
     * @param statusCode http状态码
     * @param body 响应内容
     * @param responseHeaders 响应头
     */
    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders);
}
