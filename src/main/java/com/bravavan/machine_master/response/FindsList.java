/*
 * A contact group with its member list, where both the group and each Friend carry an isChecked
 * flag that toggle() flips. The helper methods work on FRIENDS directly, and it has no
 * initializer, so they throw NullPointerException until the list is assigned.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 发现/联系人 类
 * 
 * 
 */
public class FindsList {
	public String ID;
	public String NAME;
	public String SORTNUM;
	public String CREATETIME;

	public List<Friend> FRIENDS;

	public class Friend {

		public String ID;
		public String NICKNAME;
		public String SEX;
		public String HEADIMG;
		public String PHONE;
		public boolean isChecked;

		public void toggle() {
			isChecked = !isChecked;
		}
	}

	public boolean isChecked;

	public void toggle() {
		isChecked = !isChecked;

	}

	public void addChildrenItem(Friend item) {

		FRIENDS.add(item);
	}

	public int getChildrenCount() {
		return FRIENDS.size();
	}

	public Friend getChildItem(int location) {
		return FRIENDS.get(location);
	}

}
