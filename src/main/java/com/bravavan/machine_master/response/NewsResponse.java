/*
 * Holds one page of news items plus totalnum, a String total kept apart from the size of
 * inforlist. Each item's PICPROP selects its image layout.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 资讯类型
 * 
 * 
 */
public class NewsResponse {

	/**
	 * PICPROP 1 一张图片 2 三张图 3 大图
	 */
	public List<News> inforlist;
	public String totalnum;

	public class News {

		public String ID;
		public String IMGS;
		public String PICPROP;
		public String CONTENT;
		public String TITLE;
		/*INTRODUCTION 为摘要*/
		public String INTRODUCTION;
		public String CREATETIME;

	}

}
