/*
 * Holds one record as ten public String fields, pairing its own ID with a CVID and a POSTID.
 */
package com.bravavan.machine_master.response;

/**
 * 责任司机响应
 * 
 * 
 */
public class PeopleStoreResponse {

    public String WORKTIME;

    public String GIFT;

    public String NAME;

    public String EDUCAT;

    public String ID;

    public String REMARK;

    public String CVID;

    public String STATUS;
    public String POSTID;
    public String CREATETIME;

}
