/*
 * Holds one post-list row. Counters such as READNUM and UPNUM are Strings, so they must be parsed
 * before any arithmetic or numeric comparison.
 */
package com.bravavan.machine_master.response;

/**
 * 帖子列表响应接口
 * 
 * 
 */
public class PostListResponse {

	public String NOTE_ID;
	public String NICKNAME;
	public String TITLE;
	/** 判断图的大小 0小图 1大图 */
	public String PICPROP;

	public String IMG;

	public String COLLECTNUM;
	public String MODULENAME;

	public String HEADIMG;
	public String READNUM;
	public String REPLYNUM;
	public String UPNUM;

}
