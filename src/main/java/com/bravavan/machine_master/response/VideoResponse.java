package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 视频响应
 * 
 * 
 */
public class VideoResponse {

	/**
	 * videonum is text; parse it before comparing it with videoList.size().
	 */
	public String videonum;
	public List<Video> videoList;

	public class Video {
		/* CONTPROP 内容属性：0视频 */
		/*iscollect 是否关注0 未关注 1：以关注*/
		public String CONTPROP;
		/* ATTENTIONS 活跃度 */
		public String TITLE;
		public String IMG;
		/* PRAISENUM 点赞数量 */
		public String PRAISENUM;
		/**
		 * ATTENTIONS and PRAISENUM are strings here, unlike the int fields in
		 * VideoDetailsResponse.Details.
		 */
		public String ATTENTIONS;
		/* isparaise 是否点赞 0 未点赞,1点赞 */
		public String isparaise;
		public String COMMENT;
		public String iscollect;
		public String ID;
		public String MACHNAME;

	}

}
