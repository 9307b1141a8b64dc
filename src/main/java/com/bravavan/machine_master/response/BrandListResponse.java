/*
 * Two-level brand list: each entry has a name and ids plus a children list of BrandList items, a
 * non-static inner class. children has no initializer, so it stays null until assigned.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 品牌制造列表
 * 
 * 
 */
public class BrandListResponse {

    public String NAME;
    public String BRANID;
    public String PARENTID;
    public List<BrandList> children;
    public class BrandList {
        public String NAME;
        public String CHID;
        public String BRANID;
    }

}
