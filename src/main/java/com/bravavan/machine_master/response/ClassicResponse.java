/*
 * Holds a category tree node: an id, a name, its parent's id and a children list of Classic nodes.
 * In the sample the root has ID 1 and PARENTID 0, and each of its 23 children has PARENTID 1, so a
 * child points to its parent by matching PARENTID to the parent's ID. Classic is static and has no
 * children field of its own, so this type holds only two levels.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 所有分类响应
 * 
 * 
 */
public class ClassicResponse {

    /**
     * ID : 1 NAME : 所有分类 PARENTID : 0 children : [{"ID":"29","NAME":"电机械","PARENTID":"1"},{"ID":"30","NAME":"工程机械","PARENTID":"1"},{"ID":"31","NAME":"模具设备","PARENTID":"1"},{"ID":"32","NAME":"家居设备","PARENTID":"1"},{"ID":"33","NAME":"木工机械","PARENTID":"1"},{"ID":"34","NAME":"石材设备","PARENTID":"1"},{"ID":"35","NAME":"水暖设备","PARENTID":"1"},{"ID":"36","NAME":"食品机械","PARENTID":"1"},{"ID":"37","NAME":"物流设备","PARENTID":"1"},{"ID":"38","NAME":"橡胶设备","PARENTID":"1"},{"ID":"39","NAME":"印刷包装","PARENTID":"1"},{"ID":"40","NAME":"塑料机械","PARENTID":"1"},{"ID":"41","NAME":"纺织机械","PARENTID":"1"},{"ID":"42","NAME":"化工设备","PARENTID":"1"},{"ID":"43","NAME":"机床设备","PARENTID":"1"},{"ID":"44","NAME":"气体设备","PARENTID":"1"},{"ID":"45","NAME":"制冷设备","PARENTID":"1"},{"ID":"46","NAME":"玻璃设备","PARENTID":"1"},{"ID":"47","NAME":"冶炼设备","PARENTID":"1"},{"ID":"48","NAME":"铸造设备","PARENTID":"1"},{"ID":"49","NAME":"农业设备","PARENTID":"1"},{"ID":"50","NAME":"其他行业设备","PARENTID":"1"},{"ID":"51","NAME":"机电一体","PARENTID":"1"}]
     */

    public String ID;
    public String NAME;
    public String PARENTID;
    /**
     * Null until assigned, since it has no initializer.
     */
    public List<Classic> children;

    public static class Classic {
        /**
         * ID : 29 NAME : 电机械 PARENTID : 1
         */

        public String ID;
        public String NAME;
        public String PARENTID;
    }
}
