/*
 * Combines one article's details with its list of replies. Details and Reply are non-static inner
 * classes, and both fields stay null until assigned, so readers should check them first.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 资讯响应
 * 
 * 
 */
public class NewsDetailsResponse {

	public Details infordetail;
	public List<Reply> inforcommet;

	public class Details {
		/*iscollect 是否关注0 未关注 1：以关注*/

		public String ID;
		public String IMGS;
		public String INTRODUCTION;
		/*CONTENT 为正文*/
		public String CONTENT;
		public String TITLE;
		public String CREATETIME;
		public String iscollect;

	}

	public class Reply {
		public String NICKNAME;
		public String HEADIMG;
		public String CONTENT;
		public String CREATETIME;
		public String rank;

	}
}
