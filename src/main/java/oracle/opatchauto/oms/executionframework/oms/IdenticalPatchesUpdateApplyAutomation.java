/*
 * Gathers sub-patch IDs from the -skip_patch_ids list and from the constituents of composite patch
 * objects. Each ID goes to the first of the core home and its ext home whose inventory contains
 * it, and the system patch metadata is then committed home by home. An ID found in neither home is
 * dropped without error. Report mode still runs the inventory lookups but logs the node's
 * "command" and stops before committing.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Records the system patch metadata for the sub-patches the apply did not lay down itself: the
 * identical patches skipped with -skip_patch_ids and the constituents of composite patches
 * ("patch_objects"). Each is recorded in the home (OMS home or its ext home) where it is installed.
 */
public class IdenticalPatchesUpdateApplyAutomation extends OperationErrorHandler implements NodeExecuteVisitor {

    public IdenticalPatchesUpdateApplyAutomation() {
        super("Identical Patches Update Apply Automation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String coreHome = (String) attr.getAttribute("SET_CORE_HOME");
        // The order matters: the core home is searched first, so an ID installed in both homes is
        // recorded only in the core home.
        String[] homes = {coreHome, StringConstants.getExtOMSHome(coreHome)};

        List<String> ids = new ArrayList<String>();
        if (OPatchOMSEnv.getSkipPatchIDs() != null) {
            for (String id : OPatchOMSEnv.getSkipPatchIDs()) {
                // IDs are trimmed before the inventory lookup, so " 123" is looked up as "123".
                ids.add(id.trim());
            }
        }
        OPatchPatch[] po = (OPatchPatch[]) attr.getAttribute("patch_objects");
        // A node without "patch_objects" contributes only the skipped IDs. Non-composite patches
        // add nothing.
        if (po != null) {
            for (OPatchPatch patch : po) {
                if (patch.isComposite()) {
                    ids.addAll(patch.getSubPatchIds());
                }
            }
        }

        Map<String, List<String>> homePatches = new LinkedHashMap<String, List<String>>();
        for (String id : ids) {
            for (String home : homes) {
                if (ESysPatchMetadataCommit.isDesiredPatchAvailableInInventory(new String[] {home}, id)) {
                    if (!homePatches.containsKey(home)) {
                        homePatches.put(home, new ArrayList<String>());
                    }
                    homePatches.get(home).add(id);
                    // The break ends the search at the first home that has the ID, so each
                    // occurrence is assigned to exactly one home.
                    break;
                }
            }
        }
        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + attr.getAttribute("command"));
            return;
        }
        // When no ID was found in either home, the map is empty, nothing is committed, and the
        // node succeeds.
        for (Map.Entry<String, List<String>> entry : homePatches.entrySet()) {
            OPatchAutoLogger.println("Recording system patch " + OPatchOMSEnv.getESysPatchID() + " for identical sub-patch(es) "
                    + entry.getValue() + " in Oracle Home \"" + entry.getKey() + "\"");
            try {
                ESysPatchMetadataCommit.commitPatch(entry.getValue().iterator(), entry.getKey());
            } catch (RuntimeException e) {
                // A commit failure in one home fails the node. Homes committed earlier in the loop
                // keep their records.
                throw fail(gv, e.getMessage(), e);
            }
        }
    }
}
