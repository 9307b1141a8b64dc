/*
 * Plain holder for one banner entry, with all four fields as public Strings.
 */
package com.bravavan.machine_master.response;

/**
 * 首页Banner类型
 * 
 * 
 */
public class BannerResponse {
	public String BTYPE;
	public String TYPE;
	public String IMG;
	public String OBJID;
}
