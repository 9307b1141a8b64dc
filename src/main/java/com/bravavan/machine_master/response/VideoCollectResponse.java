/*
 * Plain holder for one saved video entry, with all four fields as Strings.
 */
package com.bravavan.machine_master.response;

/**
 * 收藏视频响应
 * 
 * 
 */
public class VideoCollectResponse {

    public String URL;
    public String ID;
    public String TITLE;
    public String IMG;

}
