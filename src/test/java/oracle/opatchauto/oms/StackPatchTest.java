/*
 * Exercises stack patch apply and rollback through omspatcher, each test on its own fresh OmsHome
 * so that applied state does not leak between tests. The first test applies 36500000 with a JDK
 * update. It then checks the replaced java launcher, the one-off directories in both homes, the
 * stop-before-start order in commands.log, the status JSON and lspatches, and finally rolls back
 * two of the three patches. The second test checks two refusals: -jdk_update without -spb_patch,
 * and a bundle that demands a higher OMSPatcher version. Both must be refused before any other
 * command is logged.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Stack patches: apply -spb_patch [-jdk_update], rollback -id -spb_patch, and the refusals. */
public class StackPatchTest {

    @Test
    public void applyWithJdkUpdateThenRollbackInBothHomes() throws Exception {
        OmsHome home = new OmsHome();
        // The new JDK is the current java file with its version string changed, so the file's
        // content after apply shows which JDK is in place.
        String java = home.read("oms/oracle_common/jdk/bin/java").replace("1.8.0_411", "1.8.0_421");
        home.write("newjdk/bin/java", java).toFile().setExecutable(true);

        OmsHome.Result r = home.run(null, "apply", home.patch("36500000").toString(), "-spb_patch",
                "-jdk_update", home.dir.resolve("newjdk").toString());
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("succeeded in applying the stack patch"));
        assertEquals(java, home.read("oms/oracle_common/jdk/bin/java"));
        for (String id : new String[] {"36500001", "36500002", "36500003"})
            assertTrue(id, Files.isDirectory(home.oms().resolve("inventory/oneoffs/" + id)));
        // ext_oms_home is expected to receive only the first two of the three patches, while
        // 36500003 goes to the OMS home alone.
        for (String id : new String[] {"36500001", "36500002"})
            assertTrue(id, Files.isDirectory(home.dir.resolve("ext_oms_home/inventory/oneoffs/" + id)));
        String log = home.read("commands.log");
        int stop = log.indexOf("oms/bin/emctl stop oms");
        // The stop must be logged and must come before the start. A missing start gives indexOf
        // -1, which also fails the check.
        assertTrue(log, stop >= 0 && stop < log.indexOf("oms/bin/emctl start oms"));
        assertTrue(home.read("oms/.omspatcher_storage/omspatcher_status.json").contains("\"36500000\""));
        r = home.run(null, "lspatches");
        assertTrue(r.out, r.out.contains("36500001") && r.out.contains("36500003"));

        // Rolling back 36500001 and 36500002 must remove them from both homes, while 36500003
        // stays in the OMS home.
        r = home.run(null, "rollback", "-id", "36500001,36500002", "-spb_patch");
        assertEquals(r.toString(), 0, r.code);
        for (String h : new String[] {"oms", "ext_oms_home"}) {
            assertFalse(h, Files.exists(home.dir.resolve(h + "/inventory/oneoffs/36500001")));
            assertFalse(h, Files.exists(home.dir.resolve(h + "/inventory/oneoffs/36500002")));
        }
        assertTrue(Files.isDirectory(home.oms().resolve("inventory/oneoffs/36500003")));
    }

    @Test
    public void jdkUpdateWithoutSpbAndTooNewStackPatchAreRefused() throws Exception {
        OmsHome home = new OmsHome();
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-jdk_update", "/tmp");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("-jdk_update flag can be used only during stack patch apply"));

        Path spb = home.dir.resolve("spb");
        // The bundle is copied so that the property edit below changes the copy, not the folder
        // home.patch returns.
        OmsHome.exec(java.util.Arrays.asList("cp", "-R", home.patch("36500000").toString(), spb.toString()), null, null);
        home.write("spb/spbat-bundle.properties", home.read("spb/spbat-bundle.properties")
                .replaceAll("SPB_MIN_OMSPATCHER_VERSION=.*", "SPB_MIN_OMSPATCHER_VERSION=13.9.99.0.0"));
        r = home.run(null, "apply", spb.toString(), "-spb_patch");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Minimum Required Version of OMSPatcher to apply the patch is 13.9.99.0.0"));
        // Once lines that only query the opatch version or run the JDK's java are dropped,
        // commands.log must be empty. This shows that both refusals happen before any other
        // command runs.
        assertEquals("", home.read("commands.log").replaceAll("(?m)^.*(opatch version|jdk/bin/java).*\n", ""));
    }
}
