package oracle.opatchauto.oms;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * commit -id <sub-patch id>: records, in each home (OMS home or ext home) that holds the given
 * applied sub-patches, their system-patch metadata (ESysPatchMetadataCommit.commitPatch), the
 * same record the commit node of an apply writes. The system patch is the one given with
 * -systemid, else the system patch at the -ph location, else the one whose sub-patch list in
 * install/systempatch names the sub-patch.
 */
public class OMSCommitApplyAutomationSession extends OMSPatchingSession implements Help {

    protected OMSCommitApplyAutomationSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
            throws RuntimeException, Error {
        OLogger.debug(getClass().getSimpleName() + "::process()");
        try {
            String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");
            String[] oracleHomes = {oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath)};

            List<String> ids = new ArrayList<String>();
            for (String id : patchIDs) {
                if (id != null && !id.equals("")) {
                    ids.add(id);
                }
            }
            if (ids.isEmpty()) {
                throw new RuntimeException("Please provide valid Patch ID using 'id' option.");
            }

            // Installed sub-patches per home; ids not installed in either home are reported.
            Map<String, List<String>> homePatchIDs = new LinkedHashMap<String, List<String>>();
            boolean noneInstalled = true;
            for (String id : ids) {
                String home = null;
                for (String oh : oracleHomes) {
                    if (!ESysPatchMetadataCommit.getInstalledPatchMetadata(oh, id).isEmpty()) {
                        home = oh;
                        for (String key : OracleHomePatchMapUtil.getCommitPatchOHMap(oh, id).keySet()) {
                            if (!key.equals("")) {
                                home = key;
                            }
                        }
                        break;
                    }
                }
                if (home == null) {
                    reportNotInstalled(id);
                    continue;
                }
                noneInstalled = false;
                if (!homePatchIDs.containsKey(home)) {
                    homePatchIDs.put(home, new ArrayList<String>());
                }
                homePatchIDs.get(home).addAll(getPatchIDsToRecord(home, id));
            }
            if (noneInstalled) {
                if (isCommitSession()) {
                    throw new RuntimeException("Patch does not exist");
                }
                return;
            }
            String systemPatchID = getSystemPatchID(patchLocation, oracleHomes,
                    homePatchIDs.values().iterator().next().get(0));
            if (systemPatchID == null || systemPatchID.equals("")) {
                String msg = OPatchOMSEnv.getPatcher() + " was not able to find the System patch of the"
                        + " sub-patch(es). Please provide the System patch with '-systemid' or its location"
                        + " with '-ph'.";
                OLogger.println(msg);
                throw new RuntimeException(msg);
            }
            OPatchOMSEnv.setESysPatchID(systemPatchID);
            OPatchOMSEnv.getESysPatchIDList().add(systemPatchID);

            for (Map.Entry<String, List<String>> entry : homePatchIDs.entrySet()) {
                ESysPatchMetadataCommit.commitPatch(entry.getValue().iterator(), entry.getKey());
                String msg = getRecordedMessage(String.join(",", entry.getValue()), systemPatchID, entry.getKey());
                OLogger.println(msg);
                OPatchAutoLogger.println(msg);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * -systemid, else the system patch at the given or -ph location, else (commit only) the
     * installed system patch whose install/systempatch record lists the sub-patch.
     */
    protected String getSystemPatchID(String patchLocation, String[] oracleHomes, String patchID)
            throws Exception {
        String given = OPatchOMSEnv.getESysPatchID();
        if (given != null && !given.equals("")) {
            return given;
        }
        String loc = (patchLocation == null || patchLocation.equals("")) ? OPatchOMSEnv.getPatchloc()
                : patchLocation;
        if (loc != null && !loc.equals("") && ESysPatchSDKHandler.isSystemPatchLoc(loc)) {
            return ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(loc);
        }
        // An identical patch belongs to an earlier system patch, so only commit searches these.
        for (String oh : isCommitSession() ? oracleHomes : new String[0]) {
            if (OMSUtil.getOHForSubpatch(patchID, oh)) {
                return new File(OPatchOMSEnv.getSystemPatchFilesForRB().get(0)).getName();
            }
        }
        return null;
    }

    /**
     * True for commit: an id installed in neither home fails the session. updateidenticalpatches
     * only reports it.
     */
    protected boolean isCommitSession() {
        return true;
    }

    /**
     * The ids whose metadata is written for an installed id: the id itself.
     */
    protected List<String> getPatchIDsToRecord(String oracleHome, String patchID) throws Exception {
        List<String> ids = new ArrayList<String>();
        ids.add(patchID);
        return ids;
    }

    protected void reportNotInstalled(String patchID) {
        OLogger.println("subpatch " + patchID + " not found in any of the OH.");
        OPatchAutoLogger.println("subpatch " + patchID + " not found in any of the OH.");
    }

    protected String getRecordedMessage(String patchIDs, String systemPatchID, String oracleHome) {
        return "Sub-patch(es) \"" + patchIDs + "\" are committed to System patch \"" + systemPatchID
                + "\" in Oracle Home \"" + oracleHome + "\".";
    }

    @Override
    public void displayHelp() {
        displayHelp(StringConstants.HELP_OMS_COMMIT_FILE);
    }
}
