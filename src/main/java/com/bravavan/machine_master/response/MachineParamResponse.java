/*
 * Param has its own params list, so parameters can nest to any depth, and every list starts null.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 租机参数响应
 * 
 * 
 */
public class MachineParamResponse {

	public String NAME;
	public List<Param> children;
	public List<Param> params;

	public class Param {
		public String PARAMVALUE;
		public String NAME;
		public String UNITS;
		public List<Param> params;
	}
}
