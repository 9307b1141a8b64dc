/*
 * Holds one brand's details as public String fields and implements Serializable, so an instance
 * can be passed where Java serialization is used. Only five of its nine fields appear in the
 * commented sample keys below.
 */
package com.bravavan.machine_master.response;

import java.io.Serializable;

/**
 *品牌信息
 * 
 * 
 */
public class BrandDetailsResponse implements Serializable {

	// 'LOGO': 'LOGO',
	// 'HANDLETIME':'成立时间',
	// 'INTRODUCTION':'一发的公司岁的身份给你大宝',
	// 'NAME':'相关故事',
	// 'ADDRESS':'波多黎各分分公司的算法的余额了地方'

	public String LOGO;
	public String HANDLETIME;
	public String INTRODUCTION;
	public String NAME;
	public String ADDRESS;
	public String WEBSITE;
	public String ID;
	public String IMG;
	public String BRIEF;

}
