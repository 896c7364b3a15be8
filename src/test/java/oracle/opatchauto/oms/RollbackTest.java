/*
 * Rolls back system patch 36000000 on homes where applied() installed it. An -analyze run must
 * change nothing: commands.log stays identical and the inventory stays intact, while the planned
 * steps appear in execution.txt. A real -systemid rollback must restore the version file and
 * remove the files, inventory entries and system-patch records in both homes, running the
 * patch-wide steps only once. -subpatchid removes just that sub-patch, and unknown ids and options
 * are refused.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** rollback -systemid / -subpatchid of the sample system patch, run silently through the start script (-bitonly: ApplyCheckTest). */
public class RollbackTest {

    /**
     * A fresh home with 36000000 fully applied (no -bitonly); ResumeTest uses it too.
     */
    static OmsHome applied() throws Exception {
        OmsHome home = new OmsHome();
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        return home;
    }

    /**
     * Split with the quoted literal and limit -1 keeps trailing empty pieces, so pieces minus one
     * is the match count: "x,y," split on "," gives ["x","y",""], so 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void systemIdRestoresTheFilesAndRemovesTheRecords() throws Exception {
        OmsHome home = applied();
        String applied = home.read("commands.log");
        OmsHome.Result r = home.run(null, "rollback", "-systemid", "36000000", "-analyze", "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        // An unchanged commands.log shows that analyze ran no commands.
        assertEquals(applied, home.read("commands.log"));
        assertTrue(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        // analyze writes its plan to execution.txt under the log folder; the plan must contain
        // "nrollback -id 36000001".
        assertTrue(home.logs("text_output/execution.txt").stream().anyMatch(t -> t.contains("nrollback -id 36000001")));

        // Offset into the log, so the counts below see only this rollback's commands.
        int before = applied.length();
        r = home.run(null, "rollback", "-systemid", "36000000", "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        // version.txt goes back to the base value.
        assertEquals("_omsRUVersion=24.1.0.0.0", home.read("oms/install/version.txt").trim());
        assertFalse(Files.exists(home.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/sysman/jlib/zdt-ru1.txt")));
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        assertFalse(Files.exists(home.oms().resolve("install/systempatch/36000000")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/install/systempatch/36000000")));
        String status = home.read("oms/.omspatcher_storage/omspatcher_status.json");
        assertTrue(status, status.contains("\"patchNumber\":\"systemid 36000000\",\"action\":\"rollback\"")
                && status.endsWith("\"status\":\"Successful\"}]}]"));
        // The patch-wide steps run once, though each home's plan is made from the same automation.
        String log = home.read("commands.log").substring(before);
        assertEquals(log, 1, count(log, "emctl deregister oms metadata -service patchmetadata"));
        assertEquals(log, 1, count(log, "-rollbackRepositoryPatch"));
        // The repository rollback comes before the last OMS start in the log.
        assertTrue(log, log.indexOf("-rollbackRepositoryPatch") < log.lastIndexOf("oms/bin/emctl start oms"));

        r = home.run(null, "lspatches");
        // With its only system patch gone, the home reports no system patch.
        assertTrue(r.out, r.out.contains("No OMS system patch is recorded in this home."));
    }

    @Test
    public void subPatchIdRollsBackOnlyThatSubPatch() throws Exception {
        OmsHome home = applied();
        // 36000002 lives in the ext home, so only that home's entry and record go.
        OmsHome.Result r = home.run(null, "rollback", "-subpatchid", "36000002", "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/install/systempatch/36000000")));
        assertTrue(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertTrue(Files.exists(home.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        // The OMS home's record still lists only 36000001.
        assertEquals("36000001", home.read("oms/install/systempatch/36000000").trim());
    }

    @Test
    public void refusesAnUnknownIdAndBadArguments() throws Exception {
        OmsHome home = new OmsHome();
        // On a fresh home nothing is applied, so this system id is unknown.
        OmsHome.Result r = home.run(null, "rollback", "-systemid", "99999999", "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("99999999 does not exists in SystemPatches folder, Please provide valid Patch ID for rollback."));

        // -id alone is refused with a request for -systemid.
        r = home.run(null, "rollback", "-id", "36000001");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("-systemid needs to be passed to rollback the system patch"));

        // An unknown bare word after rollback is refused.
        r = home.run(null, "rollback", "foo");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Unrecognized Option for Rollback"));
    }
}
