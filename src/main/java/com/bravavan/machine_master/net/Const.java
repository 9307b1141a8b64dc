/*
 * Shared configuration: server endpoints, service keys, preference key names and mutable static
 * state that several screens read and write.
 */
package com.bravavan.machine_master.net;

import com.alibaba.mobileim.YWIMKit;

public class Const {
	public static final boolean DEBUG = true;
	public  static int lastClick = 0,lastIndex = 0;
	/**
	 * Created lazily by AsynHttpRequest.logout when still null, then reused for later logouts.
	 */
	public static YWIMKit mIMKit;
	/**
	 * httpPost sends requests to this single endpoint, and the OP parameter selects the operation.
	 */
	public final static String BASE_URL = "https://app.example:6443/mechanic_api/appuser/doAction.do";
	public final static String UPLOAD_PIC_URL = "https://app.example:6443/mechanic_api/appuser/appUploadImg.do";//上传图片接口
	public final static String IMAGE_URL = "https://app.example:6443";

	// 阿里百川
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APPIDSHARE = "YOUR_WECHAT_APP_ID";

	public static final String HAS_BEEN_PUSHED = "has_been_pushed";

   //版本更新的时候，是否需要白色条包着
	public static boolean needWhiteBar;
	public static boolean isDownloading = false;

	public static final String PRIVATE_KEY="YOUR_PRIVATE_KEY";
	public static final String TOKEN = "token";
	public static final String ID = "id";
	public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
	public static final String PRODUCT_HISTORY = "PRODUCT_HISTORY";
	public static final String VIDEO_HISTORY = "VIDEO_HISTORY";


	public static boolean	republishDone;

}
