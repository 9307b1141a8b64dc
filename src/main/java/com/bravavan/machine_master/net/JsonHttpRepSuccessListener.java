package com.bravavan.machine_master.net;

/**
 * 成功响应回调接口
 * @param <T> 返回数据类型
 */
public interface JsonHttpRepSuccessListener<T> {

    /***
     * 接口请求成功
     * @param body 返回数据
     * @param msg 返回消息
     */
    public void onRequestSuccess(T body, String msg);

    /***
     * 接口请求失败
     * @param code 服务器返回的错误码
     * @param msg 返回消息
     */
    public void onRequestFail(String code, String msg);
}
