/*
 * Drives the commit and updateidenticalpatches commands through OmsHome.run on fresh homes made by
 * new-oms-home, then checks each one-off's inventory.properties and the lspatches listing. The
 * commit test first applies system patch 36000000 with -bitonly, which installs the sub-patches
 * without any esys_patch_id. It then shows that a failed commit leaves the file unchanged and that
 * a good commit writes the id in both homes. The second test uses a --with-patches home, where
 * one-off 34900001 is already installed in ext_oms_home.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** commit and updateidenticalpatches: the system-patch record of installed patches. */
public class CommitTest {

    @Test
    public void commitRecordsAppliedSubPatchesUnderTheirSystemPatch() throws Exception {
        OmsHome home = new OmsHome("--software-only");
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-bitonly", "-silent",
                "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        String before = home.read("oms/inventory/oneoffs/36000001/inventory.properties");
        // The apply alone must not record the system patch; otherwise the later commit checks
        // would pass without commit doing anything.
        assertFalse(before, before.contains("esys_patch_id"));

        r = home.run(null, "commit", "-id", "37777777");
        // An id no home holds fails the run, and the comparison with the saved text shows the
        // failed commit wrote nothing.
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("subpatch 37777777 not found in any of the OH."));
        assertEquals(before, home.read("oms/inventory/oneoffs/36000001/inventory.properties"));

        // Every -id value is committed; the system patch comes from the sub-patch list apply saved.
        r = home.run(null, "commit", "-id", "36000001,36000002");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(home.read("oms/inventory/oneoffs/36000001/inventory.properties").contains("esys_patch_id=36000000"));
        assertTrue(home.read("ext_oms_home/inventory/oneoffs/36000002/inventory.properties").contains("esys_patch_id=36000000"));
        r = home.run(null, "lspatches");
        // (?s) lets .* cross newlines, so each sub-patch row must show 36000000 just before its
        // own id, with 36000001 listed before 36000002.
        assertTrue(r.out, r.out.matches("(?s).*36000000 +36000001 .*36000000 +36000002 .*"));
    }

    @Test
    public void updateIdenticalPatchesRecordsAnInstalledPatch() throws Exception {
        OmsHome home = new OmsHome("--with-patches");
        OmsHome.Result r = home.run(null, "updateidenticalpatches", "-id", "34900001", "-ph", home.patch("36000000").toString());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(home.read("ext_oms_home/inventory/oneoffs/34900001/inventory.properties").contains("esys_patch_id=36000000"));
        assertTrue(home.run(null, "lspatches").out.matches("(?s).*36000000 +34900001 .*"));

        // An id with no identical installed patch still exits 0 and only prints a message.
        r = home.run(null, "updateidenticalpatches", "-id", "34999999", "-systemid", "36000000");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("No patch identical to \"34999999\" is installed in the Oracle Homes."));
    }
}
