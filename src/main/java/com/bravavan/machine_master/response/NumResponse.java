package com.bravavan.machine_master.response;

/**
 * 关注店铺
 * 
 * 
 */
public class NumResponse {

	/**
	 * TOTALNUM : 3 HASNUM : 0 MSG : 最多可添加3个关注的门店 CODE : 3 NAME : 摔倒进兼容
	 */

	public int TOTALNUM;
	/**
	 * These are ints, unlike the other fields; sample TOTALNUM 3 and HASNUM 0 leave 3 free.
	 */
	public int HASNUM;
	public String MSG;
	public String CODE;
	public String NAME;

}
