package com.bravavan.machine_master.response;

/**
 * 城市响应
 * 
 * 
 */
public class CityResponse {

    /**
     * name : 省直辖行政单位 id : leaf-659000
     */

    public String name;
    /**
     * id can carry the "leaf-" prefix, as in the sample, so keep it as text.
     */
    public String id;
}
