/*
 * Holds one province-level entry and its child areas, in the key layout of the sample comment
 * below. CityList is a static nested class, so it can be created without an enclosing
 * CityListResponse. In the sample the parent id is a bare number while each child id carries a
 * leaf- prefix, so code comparing ids must not assume one format.
 */
package com.bravavan.machine_master.response;

import java.util.List;

public class CityListResponse {
    /**
     * name : 北京市
     * childList : [{"name":"东城区","id":"leaf-110101"},{"name":"西城区","id":"leaf-110102"},{"name":"昌平区","id":"leaf-110114"},{"name":"朝阳区","id":"leaf-110105"},{"name":"丰台区","id":"leaf-110106"},{"name":"顺义区","id":"leaf-110113"},{"name":"通州区","id":"leaf-110112"},{"name":"大兴区","id":"leaf-110115"},{"name":"海淀区","id":"leaf-110108"},{"name":"怀柔区","id":"leaf-110116"},{"name":"门头沟区","id":"leaf-110109"},{"name":"平谷区","id":"leaf-110117"},{"name":"密云区","id":"leaf-110118"},{"name":"延庆区","id":"leaf-110119"},{"name":"石景山区","id":"leaf-110107"},{"name":"京西矿区","id":"leaf-110195"}]
     * id : 110000
     */

    public String name;
    public String id;
    /**
     * Has no initializer, so it is null until assigned.
     */
    public List<CityList> childList;

    public static class CityList {
        /**
         * name : 东城区
         * id : leaf-110101
         */

        public String name;
        public String id;
    }

}
