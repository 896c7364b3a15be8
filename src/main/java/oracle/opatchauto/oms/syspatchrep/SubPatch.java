/*
 * Wraps one patch together with what later checks learn about it: its home relationship,
 * applicability, a status text, an installed component and a serial count, each set through a
 * setter. The id and location are read from the wrapped patch on every call.
 */
package oracle.opatchauto.oms.syspatchrep;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;

/**
 * A sub-patch of a system patch (or a one-off) with the home it applies to. It is not applicable
 * until a home check marks it so.
 */
public class SubPatch {

    private final OPatchPatch patch;
    private OHRep ohRep;
    /**
     * Starts as NOT_APPLICABLE, so isApplicable stays false until setApplicableStatus(APPLICABLE)
     * is called. statusText is kept separately and has no effect on it.
     */
    private Applicability status = Applicability.NOT_APPLICABLE;
    private String statusText = "";
    private OMSInstalledComponent component;
    private int serialCount;

    public SubPatch(OPatchPatch patch) {
        this.patch = patch;
    }

    public boolean isApplicable() {
        return status == Applicability.APPLICABLE;
    }

    public String getSubPatchLocation() {
        return patch.getPatchLocation();
    }

    public String getSubPatchID() {
        return patch.getPatchId();
    }

    /**
     * Null until setOHRep has been called.
     */
    public OHRep getOHRelationship() {
        return ohRep;
    }

    public OPatchPatch getOPatchPatch() {
        return patch;
    }

    public void setOHRep(OHRep ohRep) {
        this.ohRep = ohRep;
    }

    public void setApplicableStatus(Applicability status) {
        this.status = status;
    }

    public void setApplicableStatusAsStr(String statusText) {
        this.statusText = statusText;
    }

    public void setComponent(OMSInstalledComponent component) {
        this.component = component;
    }

    public void setSerialCount(int serialCount) {
        this.serialCount = serialCount;
    }
}
