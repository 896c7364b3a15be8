/*
 * Checks lspatches output on one home, shared by all three tests and built with --with-patches.
 * The output is matched with (?s) patterns, so .* crosses lines and " +" absorbs column padding.
 * The failure test writes a failure file into the shared home and deletes it in finally, so the
 * other tests see the home as it was built.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** lspatches on a home with system patch 35000000 in the OMS home and one-off 34900001 in ext_oms_home. */
public class LsPatchesTest {
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome("--with-patches");
    }

    @Test
    public void listsThePatchesOfBothHomes() throws Exception {
        OmsHome.Result r = home.run(null, "lspatches");
        assertEquals(r.toString(), 0, r.code);
        // A row gives component/version, type, system patch and first sub-patch; the second
        // sub-patch 35000002 sits on a following line with only its id and description.
        assertTrue(r.out, r.out.matches("(?s).*oracle.sysman.top.oms/24.1.0.0.0 +Core +35000000 +35000001 .*"));
        assertTrue(r.out, r.out.matches("(?s).*\n +35000002 +Second sub-patch.*"));
        // The ext home's component gets its type from the ext home's inventory.
        assertTrue(r.out, r.out.matches("(?s).*oracle.sysman.top.zdt/24.1.0.0.0 +Core +N/A +34900001 .*"));
    }

    @Test
    public void aFailedApplyHidesAllSubPatchesOfItsSystemPatch() throws Exception {
        // write returns the path so finally can delete it; oper_type=apply with a patch_loc ending
        // in 35000000 marks that system patch's apply as failed.
        Path resume = home.write("oms/.omspatcher_storage/.patch_failure.properties", "oper_type=apply\npatch_loc=/patches/35000000\n");
        try {
            OmsHome.Result r = home.run(null, "lspatches");
            assertEquals(r.toString(), 0, r.code);
            assertFalse(r.out, r.out.contains("35000001"));
            assertFalse(r.out, r.out.contains("35000002"));
            // Only 35000000's sub-patches are hidden; the ext home's one-off 34900001 is still
            // listed.
            assertTrue(r.out, r.out.contains("34900001"));
            assertTrue(r.out, r.out.contains("The patch apply has failed 35000000"));
        } finally {
            Files.delete(resume);
        }
    }

    @Test
    public void aBadInventoryPointerIsRefusedWithExitCode2() throws Exception {
        // The pointer file holds only inst_group=oinstall; lspatches refuses it with exit code 2
        // and quotes its path.
        Path ptr = home.write("bad_oraInst.loc", "inst_group=oinstall\n");
        OmsHome.Result r = home.run(null, "lspatches", "-invptrloc", ptr.toString());
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.out, r.out.contains("Oracle Home's central inventory pointer Location \"" + ptr + "\" is not valid."));
    }
}
