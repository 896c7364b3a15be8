/* Stand-in for the OPatch SDK's OPatchContext (not the real library): one Oracle home and its
   installed patches, kept in <home>/inventory/oneoffs/<id>/inventory.properties. Like the SDK it
   holds one current context. */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OPatchContext {
    private static OPatchContext current;

    private String oracleHome;
    private OPatchPatch[] prereqPatchesToTest = new OPatchPatch[0];

    /** The one context, pointed at this home: every reference follows the latest getInstance.
     *  The stand-in has no central inventory to check, so the inventory pointer is not read. */
    public static synchronized OPatchContext getInstance(String oracleHome, String invPtrLoc) {
        if (oracleHome == null || !new File(oracleHome).isDirectory()) {
            throw new OPatchException("Oracle home " + oracleHome + " does not exist");
        }
        if (current == null) {
            current = new OPatchContext();
        }
        if (!oracleHome.equals(current.oracleHome)) {
            current.oracleHome = oracleHome;
            current.prereqPatchesToTest = new OPatchPatch[0];
        }
        return current;
    }

    public static synchronized void destroyContextReference() {
        if (current != null) {
            current.prereqPatchesToTest = new OPatchPatch[0];
        }
    }

    public String getOracleHome() {
        return oracleHome;
    }

    /** The patches OPatchTarget.checkComponents checks. */
    public void setPrereqPatchesToTest(OPatchPatch[] patches, boolean unused) {
        prereqPatchesToTest = patches == null ? new OPatchPatch[0] : patches.clone();
    }

    OPatchPatch[] getPrereqPatchesToTest() {
        return prereqPatchesToTest;
    }

    File registry(String patchId) {
        return new File(oracleHome, "inventory" + File.separator + "oneoffs" + File.separator + patchId);
    }

    File storage(String cookedId) {
        return new File(oracleHome, ".patch_storage" + File.separator + cookedId);
    }

    /** The installed patch with this id, or null when it is not installed. */
    public OPatchPatch getInstalledActivePatch(String patchId) {
        File descriptor = new File(registry(patchId), "inventory.properties");
        if (patchId == null || patchId.isEmpty() || !descriptor.isFile()) {
            return null;
        }
        java.util.Properties p = OPatchPatch.load(descriptor);
        return new OPatchPatch(new File(storage(p.getProperty("cooked_id", patchId)), "original_patch").getPath(), p);
    }

    /** Every installed patch, by patch id. */
    public OPatchPatch[] getInstalledActivePatches() {
        String[] ids = registry("").list();
        List<OPatchPatch> patches = new ArrayList<>();
        if (ids != null) {
            Arrays.sort(ids);
            for (String id : ids) {
                OPatchPatch p = getInstalledActivePatch(id);
                if (p != null) {
                    patches.add(p);
                }
            }
        }
        return patches.toArray(new OPatchPatch[0]);
    }
}
