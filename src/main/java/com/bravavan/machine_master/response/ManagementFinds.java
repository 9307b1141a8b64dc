package com.bravavan.machine_master.response;

/**
 * 我的分组列表 类
 * 
 * 
 */
public class ManagementFinds {
	/**
	 * groupname 为分组名称 id 为分组id uid 为用户id sortnum 为排序编号 creattime 通讯录分组创建时间
	 */
	public String id;// 分组id
	public String groupname;// 分组名称
	/**
	 * sortnum is a string; parse it before ordering numerically.
	 */
	public String sortnum;// 排序编号
	public String addtime;// 创建时间

}
