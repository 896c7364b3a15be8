package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * Factories of the attribute sets the graph builders start from. Keys read by the operations:
 * SET_CORE_HOME (the OMS core home of the node), OMS_PATCH_OH (the home a patch node works on),
 * PATCH_LOCATIONS / PATCH_IDS (lists of the patch locations to apply / patch ids to roll back),
 * PATCH_OH_MAP (OracleHomePatchMap of an apply prerequisite), ROLLBACK_PATCH_OH_MAP (home to patch
 * ids of a rollback prerequisite) and omsAnalyze ("true" in -analyze). Edges carry their
 * dependency link number under linkNumber; root and wrapper nodes carry restoreIgnore.
 */
public class AttributeMap {

    private static final String SET_CORE_HOME = "SET_CORE_HOME";
    private static final String OMS_PATCH_OH = "OMS_PATCH_OH";
    private static final String PATCH_LOCATIONS = "PATCH_LOCATIONS";
    private static final String PATCH_IDS = "PATCH_IDS";
    private static final String PATCH_OH_MAP = "PATCH_OH_MAP";
    private static final String ROLLBACK_PATCH_OH_MAP = "ROLLBACK_PATCH_OH_MAP";
    private static final String LINK_NUMBER = "linkNumber";
    private static final String RESTORE_IGNORE = "restoreIgnore";

    public static Attributes setEmpty() {
        return new Attributes();
    }

    /**
     * Attributes of a node that has nothing to restore (root and wrapper nodes).
     */
    public static Attributes setRestoreIgnore() {
        Attributes attr = new Attributes();
        attr.setAttribute(RESTORE_IGNORE, "true");
        return attr;
    }

    /**
     * Attributes of an edge with the given dependency link number.
     */
    public static Attributes setDependencyLinkNumber(int linkNumber) {
        Attributes attr = new Attributes();
        attr.setAttribute(LINK_NUMBER, Integer.valueOf(linkNumber));
        return attr;
    }

    static int getDependencyLinkNumber(Attributes attr) {
        Object value = attr == null ? null : attr.getAttribute(LINK_NUMBER);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    /**
     * Base attributes of an automation or SQL node working for the given OMS core home.
     */
    public static Attributes setSubmitAutomationNodes(String coreOracleHome) {
        Attributes attr = new Attributes();
        attr.setAttribute(SET_CORE_HOME, coreOracleHome);
        return attr;
    }

    public static Attributes setPatchPrereqAttr(OracleHomePatchMap ohp, String coreOracleHome) {
        Attributes attr = setSubmitAutomationNodes(coreOracleHome);
        attr.setAttribute(PATCH_OH_MAP, ohp);
        attr.setAttribute("omsAnalyze", String.valueOf(OPatchOMSEnv.isReport()));
        return attr;
    }

    public static Attributes setPatchRollbackPrereqAttr(HashMap<String, LinkedList<String>> homePatchIds, String coreOracleHome) {
        Attributes attr = setSubmitAutomationNodes(coreOracleHome);
        attr.setAttribute(ROLLBACK_PATCH_OH_MAP, homePatchIds);
        attr.setAttribute("omsAnalyze", String.valueOf(OPatchOMSEnv.isReport()));
        return attr;
    }

    public static Attributes setPatchApplyAttr(OPatchPatch[] patches, String oracleHome, String coreOracleHome) {
        Attributes attr = setSubmitAutomationNodes(coreOracleHome);
        List<String> locations = new ArrayList<String>();
        for (OPatchPatch patch : patches) {
            locations.add(patch.getPatchLocation());
        }
        attr.setAttribute(OMS_PATCH_OH, oracleHome);
        attr.setAttribute(PATCH_LOCATIONS, locations);
        return attr;
    }

    public static Attributes setPatchRollbackAttr(String[] patchIds, String oracleHome, String coreOracleHome) {
        Attributes attr = setSubmitAutomationNodes(coreOracleHome);
        attr.setAttribute(OMS_PATCH_OH, oracleHome);
        attr.setAttribute(PATCH_IDS, new ArrayList<String>(Arrays.asList(patchIds)));
        return attr;
    }
}
