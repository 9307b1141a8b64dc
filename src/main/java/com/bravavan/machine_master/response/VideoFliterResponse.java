package com.bravavan.machine_master.response;

/**
 * Plain holder for one video filter option, with ID and NAME as Strings.
 */
public class VideoFliterResponse {

    /**
     * ID : 1 NAME : 二手机械
     */

    public String ID;
    public String NAME;
}
