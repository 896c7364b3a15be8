package oracle.opatchauto.oms.syspatchrep;

import java.util.List;

import oracle.opatchauto.oms.ESysPatchSDKHandler;

/** A system patch location with its sub-patches. */
public class SystemPatch {

    private final String sysPatchID;
    private final String location;
    private final List<SubPatch> subPatches;

    public SystemPatch(String sysPatchID, String location, List<SubPatch> subPatches) {
        this.sysPatchID = sysPatchID;
        this.location = location;
        this.subPatches = subPatches;
    }

    /** Applicable when at least one of its sub-patches is. */
    public boolean isApplicable() {
        for (SubPatch sp : subPatches) {
            if (sp.isApplicable()) {
                return true;
            }
        }
        return false;
    }

    public String getLocation() {
        return location;
    }

    public String getSysPatchID() {
        return sysPatchID;
    }

    /** A patch without apply automation only lays its binaries. */
    public boolean isBitOnly() {
        return !ESysPatchSDKHandler.isAutoPatch(location, true);
    }
}
