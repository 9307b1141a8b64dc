/*
 * Carries storage connection values as public fields, and EXPIRE is the only numeric one, held as
 * a long.
 */
package com.bravavan.machine_master.response;

/**
 * 阿里云token 响应
 * 
 * 
 */
public class AliyunTokenResponse {

	public String ENDPOINT;
	public String ACCESSKEYID;
	public String ACCESSKEYSECRET;
	public String SECURITYTOKEN;
	public String BUCKET;
	public long EXPIRE;
}
