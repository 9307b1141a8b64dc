/*
 * Holds one task's details as public fields plus three lists of inner records, kept in enclist,
 * chilist and talklist. Those three lists start as empty ArrayLists rather than null, so code can
 * loop over them or add to them before any data arrives. Email, Child and Talk are non-static
 * inner classes, so creating one directly needs an enclosing AffairDetailsResponse instance.
 */
package com.bravavan.machine_master.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 * 
 * 
 */
public class AffairDetailsResponse {

	/**
	 * id is the only int field here; every other field, including the ids inside the nested
	 * records, is a String.
	 */
	public int id;// 节点ID
	public String sourceid;
	public String sourcename;
	public String title;
	public String nickname;
	public String uid;
	public String content;
	public String talknum;// 动态个数
	public String isdone;
	public String cycle;
	public String special;
	public String remind;
	public String label;
	public String foldname;
	public String ishare;
	public String sharetype;
	public String sharename;
	public List<Email> enclist = new ArrayList<Email>();// 附件
	public List<Child> chilist = new ArrayList<Child>();// 任务分解
	public List<Talk> talklist = new ArrayList<Talk>();// 任务评论

	public class Email {
		public String id;
		public String name;
		public String url;
		public String type;
		public String isdel;
	}

	public class Child {
		public String id;
		public String title;
		public String isdone;// 子任务完成 0未完成，1完成
	}

	public class Talk {
		public String id;
		public String nickname;// 发表动态人的昵称
		public String uid;// 发表动态人的uid
		public String remark;// 写的评论
		public String content;// 内容
		public String affairid;// 评论任务的id
		public String addtime;// 时间

	}

}
