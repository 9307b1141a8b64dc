/*
 * Holds upgrade info as three Strings: version, downloadurl and ispast.
 */
package com.bravavan.machine_master.response;

/**
 * 版本升级响应
 * 
 * 
 */
public class VersionResponse {

    public String version;
    public String downloadurl;
    public String ispast;

}
