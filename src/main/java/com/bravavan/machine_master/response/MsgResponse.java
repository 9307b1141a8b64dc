/*
 * Plain holder for one message, with all five fields as public Strings.
 */
package com.bravavan.machine_master.response;

/**
 * 消息响应
 * 
 * 
 */
public class MsgResponse {

    public String TITLE;
    public String CREATETIME;
    public String CONTENT;
    public String ID;
    public String TYPE;

}
