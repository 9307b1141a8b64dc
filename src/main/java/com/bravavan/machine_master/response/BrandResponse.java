/*
 * Groups brands under one named entry, and children holds Brand records with ID, NAME and LOGO.
 * children has no initializer, so it is null until set.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 品牌响应
 * 
 * 
 */
public class BrandResponse {
    public String NAME;
    public String ID;
    public List<Brand> children;

    public class Brand {
        /**
         * ID : 11 NAME : 快乐事件 LOGO : /data/upload/img/default/webcontact/20180501/5ae7dc6c8fd38.jpeg
         */

        public String ID;
        public String NAME;
        public String LOGO;
    }
}
