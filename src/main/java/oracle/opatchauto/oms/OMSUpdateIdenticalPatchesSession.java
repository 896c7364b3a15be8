package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * updateidenticalpatches -id <id>: a sub-patch of a system patch whose identical content is
 * already installed (skipped by apply) gets the system-patch metadata of that system patch, as
 * commit writes it. For an installed composite patch the record also covers its installed
 * sub-patches. The system patch is the one given with -systemid or found at the -ph location. An
 * id that is installed in neither home is only reported.
 */
public class OMSUpdateIdenticalPatchesSession extends OMSCommitApplyAutomationSession {

    protected OMSUpdateIdenticalPatchesSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    @Override
    protected boolean isCommitSession() {
        return false;
    }

    @Override
    protected List<String> getPatchIDsToRecord(String oracleHome, String patchID) throws Exception {
        OPatchContext oc = OPatchOMSEnv.getOPatchContext(oracleHome);
        OPatchPatch installed = oc.getInstalledActivePatch(patchID);
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        patches.add(installed);
        if (installed.isComposite()) {
            for (String subID : installed.getSubPatchIds()) {
                OPatchPatch sub = oc.getInstalledActivePatch(subID);
                if (sub != null) {
                    patches.add(sub);
                }
            }
        }
        List<String> ids = OMSSessionHelper.getPatchIdListToUpateESysId(patches.toArray(new OPatchPatch[0]));
        if (ids.isEmpty()) {
            ids.add(patchID);
        }
        return ids;
    }

    @Override
    protected void reportNotInstalled(String patchID) {
        String msg = "No patch identical to \"" + patchID + "\" is installed in the Oracle Homes.";
        OLogger.println(msg);
        OPatchAutoLogger.println(msg);
    }

    @Override
    protected String getRecordedMessage(String patchIDs, String systemPatchID, String oracleHome) {
        return "Identical patch(es) \"" + patchIDs + "\" are recorded under System patch \"" + systemPatchID
                + "\" in Oracle Home \"" + oracleHome + "\".";
    }

    @Override
    public void displayHelp() {
        displayHelp(StringConstants.HELP_OMS_IDENTICAL_PATCHES_UPDATE_FILE);
    }
}
