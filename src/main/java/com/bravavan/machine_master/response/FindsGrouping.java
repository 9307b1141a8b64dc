package com.bravavan.machine_master.response;

/**
 * 发现/通讯录联系人 类
 * 
 * 
 */
public class FindsGrouping {
	// groupname 为分组名称
	// id 为分组id
	// uid 为用户id
	// sortnum 为排序编号
	// creattime 通讯录分组创建时间
	public String ID;// id
	public String NAME;// 组名
	/**
	 * SORTNUM is a string; parse it before sorting numerically.
	 */
	public String SORTNUM;
	public String CREATETIME;
}
