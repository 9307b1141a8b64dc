package com.bravavan.machine_master.response;

/**
 * 新的朋友对象
 * 
 * 
 */
public class SearchFinds {

	/**
	 * These are the same keys as FindsList.Friend, without isChecked.
	 */
	public String SEX;
	public String ID;
	public String HEADIMG;
	public String PHONE;
	public String NICKNAME;

}
