package com.bravavan.machine_master.response;

/**
 * 二手机械响应
 * 
 * 
 */
public class ErMachineDetailsResponse {

	public String NAME;//标题
	public String IMG;//封面图 
	/**
	 * WHOLEIMGS, PARTIMGS and OTHERIMGS are single strings, not lists; callers must split them
	 * before showing several images.
	 */
	public String WHOLEIMGS;//整机图
	public String PARTIMGS;
	public String OTHERIMGS;
	public String LABELS;//标签

	public String YEARS;//年份
	public String HOURS;//小时
	public String ADDRESS;//地址,逗号分割多选
	/**无，首付*/
	public String PRICETYPE;
	/**首付*/
	public String DOWNPAY;
	/**价格*/
	public String PRICE;
	public String SELLERPHONE;
	public String SELLERNAME;
	public String SELLERSAID;
	public String CREATETIME;//发布时间
	public String CODENUM;//二手机编码
	/** 0 未收藏（未登录也是0） ， 1 已经收藏 */
	public String iscollect;

	public String ID;

}
