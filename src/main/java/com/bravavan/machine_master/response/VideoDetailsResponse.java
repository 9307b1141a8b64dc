/*
 * Holds one video's details, its comments and a comment count. Each Commet keeps its replies in a
 * chilist of CommetTo records, giving two levels of comments. Count types differ: PRAISENUM is an
 * int in Details and Commet but a String in CommetTo, and comnum is a String, so code moving
 * counts between levels must convert them.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 视频详情
 * 
 * 
 */
public class VideoDetailsResponse {
	public String comnum;
	public Details viDetail;
	public List<Commet> videcommet;

	public class Details {
		/** 0未点赞，1已点赞 */
		public String isparaise;
		/*关注 0 未关注 1 关注*/
		public String iscollect;

		public int ATTENTIONS;
		public int PRAISENUM;
		public String IMG;
		public String COMMENT;
		public String CONTENT;
		public String INTRODUCTION;
		public String TITLE;
		public String URL;
        public String ID;
	}

	public class Commet {
		public String CONTENT;
		public String HEADIMG;
		public String CREATETIME;
		public int PRAISENUM;
		public String UID;
		public String NICKNAME;
		public String ID;
		public String OBJID;
		/** 0未点赞，1已点赞 */
		public String isparaise;
		public List<CommetTo> chilist;
	}

	public class CommetTo {
		public String CONTENT;
		public String CREATETIME;
		public String UID;
		public String NICKNAME;
		public String PARENTID;
		public String PRAISENUM;
		public String TOUID;
		public String ID;

		public String TONAME;
	}

}
