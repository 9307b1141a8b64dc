package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 筛选
 * 
 * 
 */
public class FilterResponse {

	public String NAME;
	public String PARAMID;
	public List<Filter> children;

	public static class Filter {
		/**
		 * ID : 11 PARAMID : 10 SCOPE : 1 MINVAL : 100 MAXVAL : 1000
		 * CODE : 1000
		 */

		public String ID;
		public String PARAMID;
		/** SCOPE 1连续 2有间隙 */
		public String SCOPE;
		/**
		 * MINVAL and MAXVAL are strings, e.g. 100 and 1000 in the sample; parse them before range
		 * checks.
		 */
		public String MINVAL;
		public String MAXVAL;
		public String CODE;
		public String FILTERVALUE;
	}
}
