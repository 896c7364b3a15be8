/*
 * Runs the tool end to end against generated OMS homes and checks the commands that must not
 * deploy anything: analyze, checkApplicable, and bit-only apply and rollback. Three of the four
 * tests share one configured home built once in makeHome, and those that run a patch verify
 * afterwards that it is still unpatched. The bit-only test builds its own software-only home.
 * Patch 36000000 holds 36000001 for the OMS home and 36000002 for the ext home; 36100000 holds
 * 36100001, which fails its prerequisites.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The runs that check a patch or only lay its files: apply -analyze, checkApplicable, apply and rollback -bitonly. */
public class ApplyCheckTest {
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome();
    }

    @Test
    public void analyzeWritesTheStepsAndChangesNothing() throws Exception {
        // The command log is captured before the run, so an equal log afterwards shows that
        // analyze executed no command.
        String log = home.read("commands.log");
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-analyze", "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Sub-patch(es) \"36000001\" are successfully analyzed"));
        assertEquals(log, home.read("commands.log"));
        assertUnpatched();
        // No status file means the run did not record an apply.
        assertFalse(Files.exists(home.oms().resolve(".omspatcher_storage/omspatcher_status.json")));
        // Analyze still writes the step list exactly once as text and once as HTML. The text must
        // contain the stop, the binary apply into this OMS home and the metadata registration.
        List<String> steps = home.logs("text_output/execution.txt");
        assertEquals(steps.toString(), 1, steps.size());
        String text = steps.get(0);
        assertTrue(text, text.contains("emctl  stop oms  -all -force") && text.contains("opatch napply -oh " + home.oms())
                && text.contains("emctl register oms metadata"));
        assertEquals(1, home.logs("html_output/execution.html").size());
    }

    @Test
    public void checkApplicableReportsPassingAndFailingSubPatches() throws Exception {
        OmsHome.Result r = home.run(null, "checkApplicable", "-ph", home.patch("36000000").toString());
        assertEquals(r.toString(), 0, r.code);
        // Passing sub-patches are reported per home; only 36000001's line is checked for the OMS
        // home path.
        assertTrue(r.out, r.out.contains("Sub-patch(es) \"36000001\" are successfully analyzed for Oracle Home \"" + home.oms() + "\""));
        assertTrue(r.out, r.out.contains("Sub-patch(es) \"36000002\" are successfully analyzed"));

        // A failing sub-patch gives a non-zero exit and must still leave the shared home
        // unpatched.
        r = home.run(null, "checkApplicable", "-ph", home.patch("36100000").toString());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Prerequisite checks FAILED for sub-patch(es) \"36100001\"."));
        assertUnpatched();
    }

    @Test
    public void bitOnlyIsRefusedOnAConfiguredHome() throws Exception {
        // Bit-only is refused on a configured home with a non-zero exit, before any file is laid.
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-bitonly", "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("OMSPatcher supports bit only on software only home. The current home is a configured home."));
        assertUnpatched();
    }

    @Test
    public void bitOnlyAppliesAndRollsBackWithoutDeploymentSteps() throws Exception {
        // A fresh software-only home, so the apply and rollback here never reach the shared
        // configured home.
        OmsHome soft = new OmsHome("--software-only");
        String log = soft.read("commands.log");
        OmsHome.Result r = soft.run(null, "apply", soft.patch("36000000").toString(), "-bitonly", "-silent", "-property_file", soft.answers());
        assertEquals(r.toString(), 0, r.code);
        // The sample patch has deployment steps: the bit-only run warns that it skips them.
        assertTrue(r.out, r.out.contains("The patch has deployment steps, but OMSPatcher runs in bit-only mode and skips them."));
        // Both sub-patches land: the file in the OMS home, 36000002's inventory entry in the ext
        // home, and a system patch record listing 36000001.
        assertTrue(Files.exists(soft.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        assertTrue(Files.exists(soft.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        assertEquals("36000001", soft.read("oms/install/systempatch/36000000").trim());

        // checkApplicable -id: the installed sub-patch can be rolled back; once rolled back, it cannot.
        r = soft.run(null, "checkApplicable", "-id", "36000001");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Sub-patch(es) \"36000001\" are successfully analyzed"));
        // Rollback by system id must remove the files, the inventory entries and the system patch
        // records from both homes.
        r = soft.run(null, "rollback", "-systemid", "36000000", "-bitonly", "-silent");
        assertEquals(r.toString(), 0, r.code);
        assertFalse(Files.exists(soft.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        assertFalse(Files.exists(soft.oms().resolve("inventory/oneoffs/36000001")));
        assertFalse(Files.exists(soft.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        assertFalse(Files.exists(soft.oms().resolve("install/systempatch/36000000")));
        assertFalse(Files.exists(soft.dir.resolve("ext_oms_home/install/systempatch/36000000")));
        r = soft.run(null, "checkApplicable", "-id", "36000001");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("None of the given patches is installed in the OMS home(s)"));
        // An unchanged command log shows that neither the bit-only apply nor the rollback ran a
        // deployment command.
        assertEquals(log, soft.read("commands.log"));
    }

    /**
     * Checks only the shared configured home; the software-only test checks its own files.
     */
    private static void assertUnpatched() throws Exception {
        assertFalse(Files.exists(home.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
    }
}
