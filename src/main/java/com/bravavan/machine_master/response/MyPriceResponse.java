/*
 * Holds one appointment record as eight public Strings, with APPOINT_RECORD_ID and MACHINEID as
 * separate identifiers.
 */
package com.bravavan.machine_master.response;

/**
 * 我的预约
 * 
 * 
 */
public class MyPriceResponse {

    public String APPOINT_RECORD_ID;
    public String MACHINEID;
    public String NAME;
    public String REMARK;
    public String STATUS;
    public String CREATETIME;
    public String PHONE;
    public String CONTENT;

}
