package com.bravavan.machine_master.response;

/**
 * 热门品牌响应
 * 
 * 
 */
public class HotBrandResponse {

    /**
     * ID : 1 NAME : 三一重工 LOGO : /data/upload/img/default/webcontact/an.png
     */

    public String ID;
    public String NAME;
    /**
     * LOGO holds a relative path in the sample, not a full URL.
     */
    public String LOGO;
}
