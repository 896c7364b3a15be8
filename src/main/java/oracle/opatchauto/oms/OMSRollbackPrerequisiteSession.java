/*
 * Collects the requested ids into a map from home to ids, then for each home in turn points the
 * shared OPatchOMSEnv context, target and auto flag at that home, builds its prerequisite graph
 * and executes it. A failure in one home is remembered and the other homes still run; the session
 * throws once all homes are done. The patching summary is logged in every case, whether the
 * session succeeds or fails.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * checkApplicable -id <sub-patch ids>: finds the home (OMS home or ext home) holding each
 * sub-patch and runs the binary prerequisite checks of its rollback there (the OPatch rollback
 * analysis, done by the LocalRollbackPrerequisites nodes of the patch prerequisite graph). The
 * nodes report per home whether the sub-patches pass. Nothing in the homes is changed.
 */
public class OMSRollbackPrerequisiteSession extends OMSPatchingSession implements Help {

    protected OMSRollbackPrerequisiteSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String[] patchIDs, String oracleHomePath) throws RuntimeException, Error {
        OLogger.debug("OMSRollbackPrerequisiteSession::process()");
        OLogger.logTime(new StringBuffer("Starting OMSRollbackPrerequisiteSession at "));
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
        PatchingSummaryUtil.setSessionType("rollback");
        // The whole id list is registered before the lookup. The per-home call inside the loop
        // registers each home's own subset.
        BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(patchIDs);
        try {
            String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");

            // Each sub-patch is looked up in the OMS home first, then in the ext home.
            String[] oracleHomes = {oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath)};
            Map<String, List<String>> homePatchIDs = new LinkedHashMap<String, List<String>>();
            for (String id : patchIDs) {
                // Null or empty ids are dropped silently, without the skip message that unknown
                // ids get.
                if (id == null || id.equals("")) {
                    continue;
                }
                String home = null;
                for (String oh : oracleHomes) {
                    // The first home with a non-empty rollback map wins, so an id present in both
                    // homes is checked only in the OMS home.
                    if (OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, id).size() != 0) {
                        home = oh;
                        break;
                    }
                }
                if (home == null) {
                    OLogger.println("Patch \"" + id + "\" is skipped as it is not found in any of the System patch bundles.");
                    continue;
                }
                // Because this is a LinkedHashMap, homes run in the order their first id was
                // found. For example, ids [A in ext home, B in OMS home] run the ext home first.
                if (!homePatchIDs.containsKey(home)) {
                    homePatchIDs.put(home, new ArrayList<String>());
                }
                homePatchIDs.get(home).add(id);
            }
            // This fires when every id was empty or found in neither home. The error text comes
            // from message key OUI_68050 and is thrown before any graph runs.
            if (homePatchIDs.isEmpty()) {
                String errorStr = OLogger.getString("OUI_68050", null);
                OLogger.println(errorStr);
                OPatchAutoLogger.println(errorStr);
                throw new RuntimeException(errorStr);
            }

            OPatchAutoStateManagerFactory.getInstance().setCurrentState(
                    "Run sub-patch(es) binary prerequisite checks");
            boolean failed = false;
            for (Map.Entry<String, List<String>> entry : homePatchIDs.entrySet()) {
                String oh = entry.getKey();
                // Every list in the map holds at least one id, so ids[0] below always exists.
                String[] ids = entry.getValue().toArray(new String[0]);
                // The environment holds one home's context at a time, so it is switched to this
                // home before this home's graph is built.
                OPatchOMSEnv.setPatchesForOH(oh, ids);
                BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(oh, ids);
                OPatchContext oc = OPatchOMSEnv.getOPatchContext(oh);
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(new OPatchTarget(oc));

                // Automation is decided from the inventory entry of the home's first sub-patch, as
                // rollback does.
                String inventoryPatch = OPatchOMSEnv.getPatchFilemapInfoLoc(oh, ids[0]);
                // Bit-only mode forces automation off, whatever the inventory entry says.
                boolean auto = ESysPatchSDKHandler.isAutoPatch(inventoryPatch, false) && !OPatchOMSEnv.isBitOnly();
                OPatchOMSEnv.setAutoFlag(auto);

                Object[] obj = BuildExecutionGraph.buildPatchPrereqGraph(null, ids, new String[] {oh}, null,
                        null, auto, true, false, false);
                AdjacencyListGraph alg = (AdjacencyListGraph) obj[0];
                Stack<GenericNode> s = new Stack<GenericNode>();
                // The graph is executed starting from the node returned in obj[1].
                s.push((GenericNode) obj[1]);
                OLogger.debug("<-------Patch Prerequisite Graph------->");
                OLogger.debug(alg.toString());
                Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
                // A non-empty queue holds the visitors of nodes that failed. The failure is only
                // recorded here, so the remaining homes are still checked.
                if (q != null && q.size() != 0) {
                    OLogger.printlnOnLog("\n\n" + OPatchOMSEnv.getPatcher()
                            + " finds that patch(es) binary prerequisite checks have failed.");
                    GraphExecution.printErrorNodesMessage(q);
                    failed = true;
                }
            }
            if (failed) {
                OLogger.println("Please check issue(s) and run again.");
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
            // This block runs on both success and failure, so the summary always reaches the log.
            OLogger.setOPatchCmdLineMode(true);
            PatchingSummaryUtil.getPatchingSummaryMessage(true);
            OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
        }
    }

    @Override
    public void displayHelp() {
        displayHelp(StringConstants.HELP_OPATCHAUTO_PREREQ_FILE);
    }
}
