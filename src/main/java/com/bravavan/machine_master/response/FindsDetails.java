/*
 * Holds one contact's details as a Friend record plus two lists of Relyaffairlist records. Both
 * lists share one record type, so each item has the same fields whichever list it came from. All
 * nested classes are non-static inner classes, and every reference field starts null.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 发现//人脉详情响应类
 * 
 * 
 */
public class FindsDetails {
	public String conum;
	public Friend friend;
	public List<Relyaffairlist> relyaffairlist;
	public List<Relyaffairlist> shareaffairlist;

	public class Friend {
		public String sex;
		public String id;
		public String headimg;
		public String nickname;
		public String code;

	}

	public class Relyaffairlist {
		public String id;
		/**
		 * 如果有,就会有addtime,title,content,remind_type,remind,cycle,label字段
		 * 都是 当type为1,2,3,时候才有
		 */
		public String addtime;
		public String title;
		public String content;
		public String remind_type;
		public String remind;
		public String cycle;
		public String label;
	}

}
