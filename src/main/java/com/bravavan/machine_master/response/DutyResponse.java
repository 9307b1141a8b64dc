/*
 * Holds one job record as seventeen public String fields. Counts such as NEEDNUM and delivenum are
 * Strings too, so code must parse them before doing arithmetic.
 */
package com.bravavan.machine_master.response;

/**
 * 应聘状态响应
 * 
 * 
 */
public class DutyResponse {

    public String DEPARTMENT;
    public String EXPER;
    public String STATUS;
    public String POSITION;
    public String CREATETIME;
    public String DUTY;
    public String ID;
    public String WAGES;
    public String SEX;
    public String EDUCATION;
    public String REQUIRE;
    public String WORKPLACE;
    public String AGE;
    public String NEEDNUM;
    public String EFFECTIME;
    public String UID;
    public String delivenum;

}
