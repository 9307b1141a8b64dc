/*
 * Plain holder for one board entry, with three public String fields.
 */
package com.bravavan.machine_master.response;

/**
 * 帖子部类响应接口
 * 
 * 
 */
public class PostPartResponse {

	/** 板块ID */
	public String MID;
	public String MODULENAME;
	/** 图标前缀 */
	public String IMG;
}
