/*
 * Holds one store machine's details with a params list of name, value and unit rows. Param is a
 * non-static inner class, and params stays null until assigned.
 */
package com.bravavan.machine_master.response;

import java.util.List;

/**
 * 门店机械详情
 * 
 * 
 */
public class MachineStoreResponse {
    public String PRICE;

    public String WHOLEIMGS;
    public String PARTIMGS;

    public String OTHERIMGS;

    public String IMG;

    public String MACHINEOLD;

    public String NAME;

    public String ID;

    public List<Param> params;

    public class Param {

        public String PARAMVALUE;
        public String UNITS;
        public String NAME;

    }
}
