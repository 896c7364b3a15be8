/* Stand-in for the system model's OMSSystem (not the real library): the primary and standby
   OMS instances of an Enterprise Manager system (the product driver adds primary ones only). */
package model.oms;

import java.util.ArrayList;
import java.util.List;

import model.BaseClass;

public class OMSSystem extends BaseClass {

    private final List<OMS> primaryOMSs = new ArrayList<OMS>();
    private final List<OMS> standByOMSs = new ArrayList<OMS>();

    public OMSSystem() {
    }

    public void addPrimaryOMS(OMS oms) {
        primaryOMSs.add(oms);
    }

    public List<OMS> getPrimaryOMSs() {
        return primaryOMSs;
    }

    public List<OMS> getStandByOMSs() {
        return standByOMSs;
    }
}
