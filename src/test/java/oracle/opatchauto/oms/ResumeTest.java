/*
 * Makes an apply or rollback fail at an OMS start, by creating emctl_fail_start in the home, then
 * finishes the session with resume. failThenCheck runs the failing command and checks exit code
 * 239, the resume hint and the saved failure file. It returns the length of commands.log. resume
 * then runs resume and examines only the log text written after that length, so steps done before
 * the failure must not run again. A home with no failure file shows resume doing nothing and
 * exiting 0.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** resume of a session whose OMS start failed, run silently through the start script. */
public class ResumeTest {

    /** Runs args with the next emctl start oms failing; returns the commands.log length before the resume. */
    static int failThenCheck(OmsHome home, String... args) throws Exception {
        // Files.createFile throws if emctl_fail_start already exists.
        Files.createFile(home.oms().resolve("emctl_fail_start"));
        OmsHome.Result r = home.run(null, args);
        // The failed command's own error code, 239.
        assertEquals(r.toString(), 239, r.code);
        assertTrue(r.out, r.out.contains("OMSPatcher failed to execute some of the OMS operations."));
        assertTrue(r.out, r.out.contains("run \"omspatcher resume\" to run the remaining steps"));
        // The saved failure file must carry an execution_txt entry.
        assertTrue(home.read("oms/.omspatcher_storage/.patch_failure.properties").contains("execution_txt="));
        // A character length, used by resume as the substring offset where the resumed commands
        // begin.
        return home.read("commands.log").length();
    }

    static void resume(OmsHome home, int before, String rest) throws Exception {
        OmsHome.Result r = home.run(null, "resume", "-silent", "-property_file", home.answers());
        assertEquals(r.toString(), 0, r.code);
        assertFalse(Files.exists(home.oms().resolve(".omspatcher_storage/.patch_failure.properties")));
        String status = home.read("oms/.omspatcher_storage/omspatcher_status.json");
        // The status file must record a resume action, and its last entry must end with a
        // Successful status.
        assertTrue(status, status.contains("\"action\":\"resume\"") && status.endsWith("\"status\":\"Successful\"}]}]"));
        // Only the steps left ran: the failed start and what follows, none of the steps before it.
        String resumed = home.read("commands.log").substring(before);
        assertTrue(resumed, resumed.startsWith("oms/bin/emctl start oms -admin_only\n") && resumed.contains(rest));
        // No stop of the OMS or agent is repeated in the resumed part.
        assertFalse(resumed, resumed.contains("stop oms") || resumed.contains("stop agent"));
    }

    @Test
    public void aFailedApplyIsFinishedByResume() throws Exception {
        OmsHome home = new OmsHome();
        int before = failThenCheck(home, "apply", home.patch("36000000").toString(), "-silent", "-property_file", home.answers());
        // A new apply while the failure file exists is refused, and the system patch record is not
        // written.
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("A previous session failed in this home. Finish it with \"resume\""));
        assertFalse(Files.exists(home.oms().resolve("install/systempatch/36000000")));

        // For apply, the resumed part must include the rcu repository patch step.
        resume(home, before, "rcu -silent -applyRepositoryPatch -rcuReference");
        String log = home.read("commands.log");
        // Across the failed run and the resume, the metadata register and the repository patch
        // appear exactly once each.
        assertEquals(log, 1, RollbackTest.count(log, "emctl register oms metadata"));
        assertEquals(log, 1, RollbackTest.count(log, "-applyRepositoryPatch -rcuReference"));
        // A single APPLY row for 36000001 shows the repository patch ran once.
        assertEquals(Arrays.asList("APPLY"),
                home.query("SELECT LOG_MESSAGE_ID FROM SYSMAN.MGMT_EMDEP_LOGS WHERE COMPONENT_NAME = 'PATCH_36000001'"));
        // The commit step (an omspatcher commit command line) records the sub-patches in both homes.
        assertEquals("36000001", home.read("oms/install/systempatch/36000000").trim());
        assertTrue(home.read("ext_oms_home/inventory/oneoffs/36000002/inventory.properties").contains("esys_patch_id=36000000"));
        r = home.run(null, "lspatches");
        assertTrue(r.out, r.out.contains("36000001") && r.out.contains("36000002"));
    }

    @Test
    public void aFailedRollbackIsFinishedByResume() throws Exception {
        OmsHome home = RollbackTest.applied();
        int before = failThenCheck(home, "rollback", "-systemid", "36000000", "-silent", "-property_file", home.answers());
        // The rollback had already removed 36000001 from the inventory before the start failed.
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        // For rollback, the resumed part must contain the plain OMS start line.
        resume(home, before, "oms/bin/emctl start oms\n");
        assertFalse(Files.exists(home.oms().resolve("install/systempatch/36000000")));
        assertFalse(Files.exists(home.dir.resolve("ext_oms_home/install/systempatch/36000000")));
    }

    @Test
    public void nothingToResume() throws Exception {
        OmsHome.Result r = new OmsHome().run(null, "resume");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("The resume cannot be executed as there is no failure"));
    }
}
