/*
 * Holds one new-friend entry and implements Serializable so it can be passed whole.
 */
package com.bravavan.machine_master.response;

import java.io.Serializable;

/**
 * 新的朋友响应
 * 
 * 
 */
public class NewFriendsListViewData implements Serializable {

	public String ID;
	public String HEADIMG;
	public String NICKNAME;
	public String CONTENT;

}
