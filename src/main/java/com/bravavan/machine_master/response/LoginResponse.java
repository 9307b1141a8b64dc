/*
 * Holds the logged-in user's profile and TOKEN as public Strings, numeric values such as INTEGRAL
 * included, so those need parsing before use as numbers.
 */
package com.bravavan.machine_master.response;

/**
 * 登录响应
 * 
 * 
 */
public class LoginResponse {

    public String SEX;
    public String TOKEN;
    public String HEADIMG;

    public String NICKNAME;

    public String BIRTH;
    public String ID;
    public String INDUSTRY;
    public String IDENTIFY;
    public String PW;
    public String REFCODE;
    public String REFUSER;
    public String PHONE;
    public String INTEGRAL;
    public String OCCUPATION;
    public String SIGNATURE;
}
