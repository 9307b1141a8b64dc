/*
 * Plain data holder for one ad record, with every field a public, mutable String.
 */
package com.bravavan.machine_master.response;

/**
 * 广告响应
 * 
 * 
 */
public class AdResponse {
	public String ID;
	public String NAME;
	public String IMG;
	public String URL;
	public String TITLE;// 广告
	public String TYPE;// 广告

}
