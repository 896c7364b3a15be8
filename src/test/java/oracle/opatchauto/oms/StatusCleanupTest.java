/*
 * Checks the status command, status -addomsstatus, the cloning done by OMSUtil.main and the
 * cleanup command, each test on a fresh OmsHome. The status test writes its records in-process
 * through OMSUtil.generateStatusJson, setting static fields of OPatchOMSEnv and the session
 * classes first. It then reads those records back by launching the tool. Several tests create the
 * resume file, which the tool reports as a failed session: -addomsstatus then exits 2, and cleanup
 * keeps the clone homes.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

import org.junit.Test;

/** status, status -addomsstatus, the clone of OMSUtil.main and cleanup. */
public class StatusCleanupTest {

    /**
     * While this file exists, status -addomsstatus and cleanup both report the session as failed.
     */
    static final String RESUME_FILE = "oms/.omspatcher_storage/.patch_failure.properties";

    @Test
    public void statusShowsTheLatestRecordedActionOnTheFirstOmsOnly() throws Exception {
        OmsHome home = new OmsHome();
        String oms = home.oms().toString();
        Files.createDirectories(home.oms().resolve(".omspatcher_storage"));
        // As apply and then rollback record their result.
        OPatchOMSEnv.setPatchloc(home.patch("36000000").toString());
        // The printed status later shows these start and end values, so they are set before each
        // generateStatusJson call.
        OMSPatchingSession.startTime = "2024-05-01 10:00:00";
        OMSPatchingSession.endTime = "2024-05-01 10:20:00";
        OMSPatchingSession.totalPatchTime = "20 Minutes";
        OMSUtil.generateStatusJson(oms, "apply", "Successful");
        // The rollback record takes its patch id from this field, as the expected "Patch ID:
        // systemid 36000000" line shows.
        OMSRollbackSession.patchIdForStatus = "systemid 36000000";
        OMSPatchingSession.startTime = "2024-05-02 09:00:00";
        OMSPatchingSession.endTime = "2024-05-02 09:05:00";
        // totalPatchTime still holds the apply's value, yet the output of the failed rollback must
        // show no Execution Time line. Only this later record is expected in the output.
        OMSUtil.generateStatusJson(oms, "rollback", "Failed");

        OmsHome.Result r = home.run(null, "status");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Patch ID: systemid 36000000\nAction: Rollback\nDeployment Mode: Traditional\n"
                + "Rollback Status: Failed\nStart Time: 2024-05-02 09:00:00\nEnd Time: 2024-05-02 09:05:00\n"));
        assertFalse(r.out, r.out.contains("Execution Time"));

        // An additional OMS (no EMGC_OMS1 in its instance mapping) is sent to lspatches.
        home.write("oms/sysman/config/emInstanceMapping.properties", "EMGC_OMS2=" + home.dir.resolve("gc_inst/em/EMGC_OMS1/emgc.properties"));
        r = home.run(null, "status");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Please use lspatches instead of status to see the applied patches"));
        assertFalse(r.out, r.out.contains("Patch ID:"));
    }

    @Test
    public void addOmsStatusIsPrintedUnlessTheSessionFailed() throws Exception {
        OmsHome home = new OmsHome();
        // Each agent entry becomes one tab-separated line, with the value split at the colon:
        // "deploy:Success" under agent1 prints as agent1, deploy, Success.
        home.write("oms/.omspatcher_storage/add_oms_patching.json", "{\"rest_1\":{\"agent1\":\"deploy:Success\"}}");
        OmsHome.Result r = home.run(null, "status", "-addomsstatus");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("\nagent1\tdeploy\tSuccess\n"));

        home.write(RESUME_FILE, "oper_type=apply\npatch_loc=/patches/36000000\n");
        // With the resume file present, the same request exits 2 and prints none of the JSON.
        r = home.run(null, "status", "-addomsstatus");
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.out, r.out.contains("The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is failed."));
        assertFalse(r.out, r.out.contains("agent1"));
    }

    @Test
    public void omsUtilMainClonesBothHomesAndCleanupDeletesThemUnlessTheSessionFailed() throws Exception {
        OmsHome home = new OmsHome();
        // OMSUtil.main runs in its own JVM, given the OMS home and home.dir/new as arguments.
        OmsHome.Result r = OmsHome.exec(Arrays.asList("java", "-cp", OmsHome.CP, "oracle.opatchauto.oms.nzdtfwk.OMSUtil",
                home.oms().toString(), home.dir.resolve("new").toString()), null, null);
        assertEquals(r.toString(), 0, r.code);
        assertFalse(r.out, r.out.contains("Exception"));
        // Equal version.txt files show that the clone carries the OMS home's content.
        assertEquals(home.read("oms/install/version.txt"), home.read("cloneOMSHome_24100/install/version.txt"));
        assertTrue(Files.exists(home.dir.resolve("cloneExtOMSHome_24100/inventory/featuresets/oracle.sysman.top.zdt.properties")));
        // The clone path is recorded in the OMS home's CloneHome.properties, and both clones are
        // also recorded in the central inventory's homes.properties.
        assertTrue(home.read("oms/.omspatcher_storage/CloneHome.properties").contains("CLONED_HOME_PATH=" + home.dir.resolve("cloneOMSHome_24100")));
        String homes = home.read("oraInventory/homes.properties");
        assertTrue(homes, homes.contains("cloneoms_24100=" + home.dir.resolve("cloneOMSHome_24100")));
        assertTrue(homes, homes.contains("cloneextoms_24100=" + home.dir.resolve("cloneExtOMSHome_24100")));

        Path resume = home.write(RESUME_FILE, "oper_type=apply\npatch_loc=/patches/36000000\n");
        r = home.run(null, "cleanup");
        // Because of the failed session, the clone stays on disk.
        assertTrue(r.out, r.out.contains("There is a failure in the session, so the clone home can't be cleaned up"));
        assertTrue(Files.isDirectory(home.dir.resolve("cloneOMSHome_24100")));

        Files.delete(resume);
        // Once the resume file is gone, cleanup deletes both clone homes.
        r = home.run(null, "cleanup");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("The clonehome is deleted"));
        assertFalse(Files.exists(home.dir.resolve("cloneOMSHome_24100")));
        assertFalse(Files.exists(home.dir.resolve("cloneExtOMSHome_24100")));
        // The clones are detached from the central inventory.
        assertFalse(home.read("oraInventory/homes.properties").contains("clone"));
        assertTrue(home.read("commands.log").contains("detachHome.sh ORACLE_HOME=" + home.dir.resolve("cloneExtOMSHome_24100")));

        r = home.run(null, "cleanup");
        // A second cleanup finds no clone and reports that it cannot delete one.
        assertTrue(r.out, r.out.contains("The clone home does not exist, so will not be able to delete it"));
    }

    @Test
    public void omsUtilMainRecordsNoCloneWhenACopyFails() throws Exception {
        OmsHome home = new OmsHome();
        // Without its sibling ext_oms_home there is nothing to copy for the second clone.
        OmsHome.exec(Arrays.asList("rm", "-r", home.dir.resolve("ext_oms_home").toString()), null, null);
        OmsHome.Result r = OmsHome.exec(Arrays.asList("java", "-cp", OmsHome.CP, "oracle.opatchauto.oms.nzdtfwk.OMSUtil",
                home.oms().toString(), home.dir.resolve("new").toString()), null, null);
        // The missing ext_oms_home shows up as a NoSuchFileException in the output. No
        // CloneHome.properties is written, so a partial clone leaves no record.
        assertTrue(r.out, r.out.contains("NoSuchFileException"));
        assertFalse(Files.exists(home.oms().resolve(".omspatcher_storage/CloneHome.properties")));
    }
}
