/*
 * Checks whether the sub-patches of a system patch could be applied, without applying them.
 * process confirms the patch top is a system patch and records its ID. It then opens an OPatch
 * context on the OMS home, reads the sub-patches through ESysPatchSDKHandler, drops those already
 * in either home, maps the rest to the OMS and ext homes and runs the prerequisite graph. Any
 * remaining work item or failed patch ends the session with an error. Whatever happens, the home's
 * sub-patches file is put back as it was and the patching summary is logged.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * checkApplicable -ph <system patch>: runs the binary prerequisite checks of an apply of the
 * patch's sub-patches (the OPatch apply analysis of each home, done by the LocalApplyPrerequisites
 * nodes of the patch prerequisite graph) on the OMS home and the ext home. The nodes report per
 * home whether its sub-patches pass. Nothing in the homes is changed.
 */
public class OMSApplyPrerequisiteSession extends OMSPatchingSession implements Help {

    protected OMSApplyPrerequisiteSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error {
        OLogger.debug("OMSApplyPrerequisiteSession::process()");
        OLogger.logTime(new StringBuffer("Starting OMSApplyPrerequisiteSession at "));
        // A patch location holding a space is refused before any state or log is set up.
        if (patchLocation.contains(" ")) {
            OLogger.println(StringConstants.PATCH_LOC_ERROR);
            throw new RuntimeException(StringConstants.PATCH_LOC_ERROR);
        }
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
        PatchingSummaryUtil.setSessionType("apply");

        // The prerequisite nodes record the sub-patches of each home in <home>/<system id>_subpatches,
        // which a pending deploy/update reads. Its content is put back when the checks are done.
        String subpatchesFile = null;
        byte[] subpatchesContent = null;
        try {
            String patchTop = OPatchOMSEnv.getPatchTopLocation();
            if (!ESysPatchSDKHandler.isSystemPatchLoc(patchTop)) {
                OLogger.println(OPatchOMSEnv.getPatcher() + " supports only System patch."
                        + " Please check patch location input.");
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " supports only System patch."
                        + " Please check patch location input.");
            }
            // isSystemPatchLoc must run first, because it stores patchTop as the location
            // getPatchObjects later reads. The ID read here is also added to OPatchOMSEnv's ID
            // list, and is null when bundle.xml has no id attribute.
            String eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
            OPatchOMSEnv.setESysPatchID(eSysPatchID);
            String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
                    eSysPatchID == null ? "SystemPatch" : eSysPatchID, null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");

            OPatchPatch[] patchObjects = null;
            try {
                // Console output is off while the SDK is read and is turned back on in the finally
                // block. Any failure here, including the zero-patch case below, is logged and
                // replaced by one general message.
                OLogger.disableConsoleOutput();
                // Any held context reference is dropped first, so that the new context is made
                // from this home and its oraInst.loc.
                OPatchContext.destroyContextReference();
                OPatchContext oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath + File.separator
                        + "oraInst.loc");
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(new OPatchTarget(oc));
                patchObjects = ESysPatchSDKHandler.getPatchObjects();
                if (patchObjects == null || patchObjects.length == 0) {
                    throw new RuntimeException("Patch Objects retreived from patchsdk api is zero");
                }
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(OPatchOMSEnv.getPatcher()
                        + " was not able to read patches from input patch location.");
            } finally {
                OLogger.enableConsoleOutput();
            }

            // When the list is still empty, the patch folder's name becomes the ID. For example, a
            // patch top ending in a folder named 12345 yields the ID 12345.
            if (OPatchOMSEnv.getESysPatchIDList().isEmpty()) {
                OPatchOMSEnv.getESysPatchIDList().add(new File(patchTop).getName());
            }
            String[] oracleHomes = {oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath)};

            // Sub-patches already applied to either home are left out, as apply does.
            patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
            // Only the installed lists of the two homes decide: a sub-patch found in the OMS home
            // or the ext home is logged as already applied and is left out.
            List<OPatchPatch> notApplied = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(
                    OPatchOMSEnv.getESysPatchIDList(), oracleHomes, patchObjects);
            patchObjects = notApplied.toArray(new OPatchPatch[0]);
            OracleHomePatchMapUtil.resetOMSPatchMap();
            // With no sub-patch left, or no home to put them in, the OUI-68044 warning is logged
            // and the session returns without running checks. subpatchesFile is still null then,
            // so the finally block touches no file.
            OracleHomePatchMap ohp = patchObjects.length == 0 ? null
                    : OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects, oracleHomes);
            if (ohp == null || ohp.getAllHomes() == null || ohp.getAllHomes().length == 0) {
                String msg = OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(),
                        OPatchOMSEnv.getProd()});
                OLogger.warn(msg);
                OPatchAutoLogger.println(msg);
                return;
            }

            // Automation counts only when the patch top has an apply automation file and the run
            // is not bit-only.
            boolean auto = ESysPatchSDKHandler.isAutoPatch(patchTop, true) && !OPatchOMSEnv.isBitOnly();
            OPatchOMSEnv.setAutoFlag(auto);

            // The file is snapshotted before the graph runs. Null content means the file did not
            // exist, and the finally block then removes whatever the nodes wrote.
            subpatchesFile = StringConstants.getSubpatchesFile(oracleHomePath, OPatchOMSEnv.getESysPatchID());
            if (new File(subpatchesFile).exists()) {
                subpatchesContent = Files.readAllBytes(Paths.get(subpatchesFile));
            }

            OPatchAutoStateManagerFactory.getInstance().setCurrentState(
                    "Run sub-patch(es) binary prerequisite checks");
            Object[] obj = BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null, oracleHomes, null,
                    null, auto, false, true, false);
            // obj[0] is the graph, and obj[1] is its start node, pushed as the root the executor
            // walks from.
            AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
            Stack<GenericNode> s = new Stack<GenericNode>();
            s.push((GenericNode) obj[1]);
            OLogger.debug("<-------Patch Prerequisite Graph------->");
            OLogger.debug(alg.toString());
            Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");

            // A failed check removes the home's sub-patches from the map and lists them as failed.
            if ((q != null && q.size() != 0) || !OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
                // The checks fail when the executor returns a non-empty queue or when any patch
                // was put on the failure list.
                OLogger.println("");
                OLogger.println(OLogger.getString("OUI-68012"));
                String msg = OPatchOMSEnv.getPatcher() + " failed to validate some or all of patches"
                        + " binary prerequisite checks. Please refer log file(s) for more details.";
                OPatchAutoLogger.println(msg);
                throw new RuntimeException(msg);
            }
        } catch (ExitOPatchautoException e) {
            throw e;
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        } finally {
            try {
                // Restoring runs even after a failure or the early return. An error here is only
                // logged, so it cannot replace the exception already being thrown.
                if (subpatchesFile != null && subpatchesContent != null) {
                    Files.write(Paths.get(subpatchesFile), subpatchesContent);
                } else if (subpatchesFile != null) {
                    OMSSessionHelper.removeFile(subpatchesFile);
                }
            } catch (Exception e) {
                OLogger.printStackTrace(e);
            }
            // The summary is first requested with true and its return value is not kept. The text
            // from the second call, with false, is what goes to the session log.
            OLogger.setOPatchCmdLineMode(true);
            PatchingSummaryUtil.getPatchingSummaryMessage(true);
            OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
        }
    }

    @Override
    public void displayHelp() {
        // Passes the prerequisite help file to displayHelp(String).
        displayHelp(StringConstants.HELP_OPATCHAUTO_PREREQ_FILE);
    }
}
