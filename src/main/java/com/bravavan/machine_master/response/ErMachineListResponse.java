/*
 * List-row form of a used-machine record: ten String fields, all of them also present in
 * ErMachineDetailsResponse.
 */
package com.bravavan.machine_master.response;

/**
 * 二手机械响应
 * 
 * 
 */
public class ErMachineListResponse {

	public String NAME;
	public String IMG;
	public String LABELS;
	public String ADDRESS;
	public String DOWNPAY;
	public String PRICETYPE;
	public String YEARS;
	public String HOURS;
	public String ID;
	public String PRICE;

}
