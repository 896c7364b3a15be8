/*
 * Applies system patches to one configured OMS home that is built once and shared by all three
 * tests. It checks that the binaries, the inventory entries carrying the system patch id, the
 * per-home system patch records and the status file appear, and that the deployment commands ran
 * in order. A repeat apply must change nothing, and a failing prerequisite, a sub-patch folder or
 * a path containing a space must apply nothing.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** apply of a system patch on a configured primary OMS, run silently through the start script. */
public class ApplyTest {
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome();
    }

    @Test
    public void appliesBothSubPatchesThenASecondApplyChangesNothing() throws Exception {
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        // The laid file must equal the sub-patch's own copy, compared as text.
        assertEquals(new String(Files.readAllBytes(home.patch("36000000").resolve("36000001/files/sysman/jlib/emcore-ru1.txt"))),
                home.read("oms/sysman/jlib/emcore-ru1.txt"));
        assertTrue(Files.exists(home.dir.resolve("ext_oms_home/sysman/jlib/zdt-ru1.txt")));
        assertTrue(home.read("oms/inventory/oneoffs/36000001/inventory.properties").contains("esys_patch_id=36000000"));
        assertTrue(home.read("ext_oms_home/inventory/oneoffs/36000002/inventory.properties").contains("esys_patch_id=36000000"));
        assertEquals("36000001", home.read("oms/install/systempatch/36000000").trim());
        assertEquals("36000002", home.read("ext_oms_home/install/systempatch/36000000").trim());
        String status = home.read("oms/.omspatcher_storage/omspatcher_status.json");
        assertTrue(status, status.contains("\"action\":\"apply\"") && status.contains("\"status\":\"Successful\""));
        // The steps ran in order: OMS and agent stopped, repository and metadata updated, OMS started.
        String log = home.read("commands.log");
        // indexOf finds the first stop, and lastIndexOf finds the last start, so the check targets
        // the start that follows registration even if the OMS was also started earlier.
        int stop = log.indexOf("oms/bin/emctl stop oms -all -force"), agent = log.indexOf("agent_inst/bin/emctl stop agent"),
                rcu = log.indexOf("-rcuReference"), register = log.indexOf("emctl register oms metadata -service patchmetadata"),
                start = log.lastIndexOf("oms/bin/emctl start oms");
        assertTrue(log, stop >= 0 && stop < agent && agent < rcu && rcu < register && register < start);

        // A second apply finds nothing new: exit 0, no new command, and the status file is left
        // byte for byte the same.
        r = home.run(null, "apply", home.patch("36000000").toString(), "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("OMSPatcher found no patch to apply to the OMS home(s)"));
        assertEquals(log, home.read("commands.log"));
        assertEquals(status, home.read("oms/.omspatcher_storage/omspatcher_status.json"));
    }

    @Test
    public void aFailedPrerequisiteAppliesNothing() throws Exception {
        OmsHome.Result r = home.run(null, "apply", home.patch("36100000").toString(), "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Prerequisite checks FAILED for sub-patch(es) \"36100001\"."));
        assertTrue(r.out, r.out.contains("OMSPatcher failed to validate some or all of patches binary prerequisite checks."));
        // Nothing of 36100000 reaches the home: no inventory entry, no file and no system patch
        // record.
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36100001")));
        assertFalse(Files.exists(home.oms().resolve("sysman/jlib/emcore-ru2.txt")));
        assertFalse(Files.exists(home.oms().resolve("install/systempatch/36100000")));
    }

    @Test
    public void refusesALocationThatIsNotASystemPatchOrHasASpace() throws Exception {
        // Pointing at a sub-patch folder instead of the bundle is refused.
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").resolve("36000001").toString(), "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("OMSPatcher supports only System patch. Please check patch location input."));

        // Only bundle.xml is copied; the expected message shows that the whitespace check is
        // reached with that file alone.
        Path spaced = Files.createDirectories(home.dir.resolve("my patches/36000000"));
        Files.copy(home.patch("36000000").resolve("bundle.xml"), spaced.resolve("bundle.xml"));
        r = home.run(null, "apply", spaced.toString(), "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("The patch location contains whitespace characters."));
    }
}
