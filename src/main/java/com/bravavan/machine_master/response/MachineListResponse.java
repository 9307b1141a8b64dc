/*
 * Holds a machine count and a list of machine entries, and each MachineList has its own params
 * list of Param name, value and unit rows. machinenum is a separate String, and nothing here keeps
 * it in step with machinelist.size().
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 租机列表响应
 * 
 * 
 */
public class MachineListResponse {

    public String machinenum;
    public List<MachineList> machinelist;

    public class MachineList {
        public String WHOLEIMGS;
        public String PRICE;
        public String NAME;
        public String ID;
        public String PARTIMGS;
        public String OTHERIMGS;
        public String IMG;

        public List<Param> params;
    }

    public class Param {
        public String PARAMVALUE;
        public String NAME;
        public String UNITS;
    }
}
