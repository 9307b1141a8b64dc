package com.bravavan.machine_master.response;

import java.io.Serializable;

/**
 * 地址管理地址
 * 
 */
public class AddressResponse implements Serializable {

    /**
     * ID : 1 CONSIGNEE : 张三 PROVINCES : 北京市,北京市,昌平区 ADDRESS : XX小区 DEFAULT : 1
     * STREET : 北京市-北京市-昌平区-XX小区
     */

    public String ID;
    public String CONSIGNEE;
    public String PHONE;
    /**
     * In the sample, PROVINCES separates names with commas, while STREET joins those names and
     * ADDRESS with hyphens.
     */
    public String PROVINCES;
    public String ADDRESS;
    public String DEFAULT;
    public String STREET;

}
