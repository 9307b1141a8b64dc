/*
 * Plain holder for one balance entry, with all four fields as Strings.
 */
package com.bravavan.machine_master.response;

/**
 * 余额明细
 * 
 * 
 */
public class BalanceResponse {

    public String CONTENT;
    public String AMOUNT;
    public String CREATETIME;
    public String TYPE;
}
