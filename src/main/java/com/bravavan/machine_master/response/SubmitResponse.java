package com.bravavan.machine_master.response;

/**
 * 提交成功响应
 * 
 * 
 */
public class SubmitResponse {
}
