package com.bravavan.machine_master.response;

/**
 * 找挖机选择机械响应
 * 
 * 
 */
public class MachineAddResponse {

	public String NAME;
	public String IMG;
	public String ID;
	/**
	 * PRICE is text, and ONSALE below also keeps its codes as strings.
	 */
	public String PRICE;
	/* 为0 表示在二手机界面，为2 表示从二手机转到新机界面,1 表示在 租机 */
	public String ONSALE;

}
