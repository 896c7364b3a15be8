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

    static Path resumeFile(OmsHome home) throws Exception {
        Path f = home.oms().resolve(".omspatcher_storage/.patch_failure.properties");
        Files.createDirectories(f.getParent());
        Files.write(f, "oper_type=apply\npatch_loc=/patches/36000000\n".getBytes());
        return f;
    }

    static OmsHome.Result cloneHome(OmsHome home) throws Exception {
        return OmsHome.exec(Arrays.asList("java", "-cp", OmsHome.CP, "oracle.opatchauto.oms.nzdtfwk.OMSUtil",
                home.oms().toString(), home.dir.resolve("new").toString()), null, null);
    }

    @Test
    public void statusShowsTheLatestRecordedAction() throws Exception {
        OmsHome home = new OmsHome();
        String oms = home.oms().toString();
        Files.createDirectories(home.oms().resolve(".omspatcher_storage"));
        // As apply and then rollback record their result.
        OPatchOMSEnv.setPatchloc(home.patch("36000000").toString());
        OMSPatchingSession.startTime = "2024-05-01 10:00:00";
        OMSPatchingSession.endTime = "2024-05-01 10:20:00";
        OMSPatchingSession.totalPatchTime = "20 Minutes";
        OMSUtil.generateStatusJson(oms, "apply", "Successful");
        OMSRollbackSession.patchIdForStatus = "systemid 36000000";
        OMSPatchingSession.startTime = "2024-05-02 09:00:00";
        OMSPatchingSession.endTime = "2024-05-02 09:05:00";
        OMSUtil.generateStatusJson(oms, "rollback", "Failed");

        OmsHome.Result r = home.run(null, "status");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Patch ID: systemid 36000000\nAction: Rollback\nDeployment Mode: Traditional\n"
                + "Rollback Status: Failed\nStart Time: 2024-05-02 09:00:00\nEnd Time: 2024-05-02 09:05:00\n"));
        assertFalse(r.out, r.out.contains("Execution Time"));
    }

    @Test
    public void addOmsStatusIsRefusedWhileTheSessionFailed() throws Exception {
        OmsHome home = new OmsHome();
        Files.createDirectories(home.oms().resolve(".omspatcher_storage"));
        Files.write(home.oms().resolve(".omspatcher_storage/add_oms_patching.json"),
                "{\"rest_1\":{\"agent1\":\"deploy:Success\"}}".getBytes());
        resumeFile(home);
        OmsHome.Result r = home.run(null, "status", "-addomsstatus");
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.out, r.out.contains("The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is failed."));
        assertFalse(r.out, r.out.contains("agent1"));
    }

    @Test
    public void omsUtilMainClonesBothHomes() throws Exception {
        OmsHome home = new OmsHome();
        OmsHome.Result r = cloneHome(home);
        assertEquals(r.toString(), 0, r.code);
        assertFalse(r.out, r.out.contains("Exception"));
        assertEquals(home.read("oms/install/version.txt"), home.read("cloneOMSHome_24100/install/version.txt"));
        assertTrue(Files.exists(home.dir.resolve("cloneExtOMSHome_24100/inventory/featuresets/oracle.sysman.top.zdt.properties")));
        assertTrue(home.read("oms/.omspatcher_storage/CloneHome.properties").contains("CLONED_HOME_PATH=" + home.dir.resolve("cloneOMSHome_24100")));
        String homes = home.read("oraInventory/homes.properties");
        assertTrue(homes, homes.contains("cloneoms_24100=" + home.dir.resolve("cloneOMSHome_24100")));
        assertTrue(homes, homes.contains("cloneextoms_24100=" + home.dir.resolve("cloneExtOMSHome_24100")));
    }

    @Test
    public void cleanupDeletesTheRecordedCloneUnlessTheSessionFailed() throws Exception {
        OmsHome home = new OmsHome();
        cloneHome(home);
        Path resume = resumeFile(home);
        OmsHome.Result r = home.run(null, "cleanup");
        assertTrue(r.out, r.out.contains("There is a failure in the session, so the clone home can't be cleaned up"));
        assertTrue(Files.isDirectory(home.dir.resolve("cloneOMSHome_24100")));

        Files.delete(resume);
        r = home.run(null, "cleanup");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("The clonehome is deleted"));
        assertFalse(Files.exists(home.dir.resolve("cloneOMSHome_24100")));
        assertFalse(Files.exists(home.dir.resolve("cloneExtOMSHome_24100")));
        // The clones are detached from the central inventory.
        assertFalse(home.read("oraInventory/homes.properties").contains("clone"));
        assertTrue(home.read("commands.log").contains("detachHome.sh ORACLE_HOME=" + home.dir.resolve("cloneExtOMSHome_24100")));

        r = home.run(null, "cleanup");
        assertTrue(r.out, r.out.contains("The clone home does not exist, so will not be able to delete it"));
    }
}
