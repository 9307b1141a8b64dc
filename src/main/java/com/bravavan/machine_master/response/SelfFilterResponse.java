/*
 * Plain holder for one filter entry, with ID, NAME and PARENTID as Strings.
 */
package com.bravavan.machine_master.response;

/**
 * 自定义筛选
 * 
 * 
 */
public class SelfFilterResponse {

    public String NAME;
    public String ID;
    public String PARENTID;

}
