/*
 * Inverts the session's patch-to-home map into a map from home to sub-patches. For each home, it
 * checks that every sub-patch is in that home's inventory, then commits the whole list there in
 * one call. In report mode the map is still built, but only the node's "command" attribute is
 * logged.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Last step of an automated apply: records the system patch metadata of the applied sub-patches
 * (the session's patch-to-home map) in the inventory of each home they were applied to. A
 * sub-patch that is not installed there fails the step.
 */
public class CommitApplyAutomation extends OperationErrorHandler implements NodeExecuteVisitor {

    public CommitApplyAutomation() {
        super("Commit Apply Automation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        // Example: {p1=/oh, p2=/oh, p3=/ext} becomes {/oh=[p1, p2], /ext=[p3]}. LinkedHashMap
        // keeps the homes in the order first seen.
        Map<String, List<String>> homePatches = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String> entry : OPatchOMSEnv.getPatchDetails().entrySet()) {
            if (!homePatches.containsKey(entry.getValue())) {
                homePatches.put(entry.getValue(), new ArrayList<String>());
            }
            homePatches.get(entry.getValue()).add(entry.getKey());
        }
        // Report mode returns before any inventory check or commit.
        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + gv.getAttributes().getAttribute("command"));
            return;
        }
        for (Map.Entry<String, List<String>> entry : homePatches.entrySet()) {
            // A missing sub-patch fails the node before anything is committed for that home. Homes
            // already handled earlier in the loop keep what was committed for them.
            for (String id : entry.getValue()) {
                if (!ESysPatchMetadataCommit.isDesiredPatchAvailableInInventory(new String[] {entry.getKey()}, id)) {
                    throw fail(gv, "Sub-patch " + id + " is not installed in Oracle Home \"" + entry.getKey()
                            + "\", so the system patch metadata is not recorded for it.", null);
                }
            }
            OPatchAutoLogger.println("Recording system patch " + OPatchOMSEnv.getESysPatchID() + " for sub-patch(es) "
                    + entry.getValue() + " in Oracle Home \"" + entry.getKey() + "\"");
            try {
                ESysPatchMetadataCommit.commitPatch(entry.getValue().iterator(), entry.getKey());
            } catch (RuntimeException e) {
                // A RuntimeException from commitPatch is turned into a failure of this operation,
                // with the original kept as the cause.
                throw fail(gv, e.getMessage(), e);
            }
        }
    }
}
