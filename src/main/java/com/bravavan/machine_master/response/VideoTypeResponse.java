/*
 * Holds a video category with its list of Video items. The outer class and Video both implement
 * Serializable, and Video, as an inner class, also holds a reference to its enclosing instance.
 */
package com.bravavan.machine_master.response;

import java.io.Serializable;
import java.util.List;

/**
 * 视频类型响应
 * 
 * 
 */
public class VideoTypeResponse implements Serializable {

	public List<Video> videolist;
	public String TITLE;

	public String num;
	public String ID;

	public String INTRODUCTION;

	public class Video implements Serializable {

		public String IMG;
		public String ID;
	}

}
