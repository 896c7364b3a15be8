/* Stand-in for the OPatch SDK's IAnalysisReport (not the real library): what an apply or rollback
   analysis of OPatchTarget found. */
package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.List;

public interface IAnalysisReport {
    /** Patches the apply will lay into the home (already installed ones left out). */
    List<OPatchPatch> getNApplyPatches();

    /** Installed patches the operation rolls back. */
    List<OPatchPatch> getNRollbackPatches();

    /** Result of each check: status 0 ok, 1 warning, 2 error. */
    HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults();
}
