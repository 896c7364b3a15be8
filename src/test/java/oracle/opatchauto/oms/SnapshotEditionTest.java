/*
 * Runs saveConfigurationSnapshot and updateedition through the omspatcher launcher against one
 * OmsHome that both tests share, since it is built once in makeHome. The snapshot test finds the
 * saved file and the log by parsing the printed messages, so a change to those message formats
 * breaks it. The edition test depends on its step order: updateedition must fail first, then the
 * create-edition command runs, and only then does updateedition succeed.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** saveConfigurationSnapshot and updateedition, run as a user runs them. */
public class SnapshotEditionTest {
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome();
    }

    @Test
    public void snapshotFileHoldsTheSystemConfiguration() throws Exception {
        OmsHome.Result r = home.run(null, "saveConfigurationSnapshot");
        assertEquals(r.toString(), 0, r.code);
        Matcher m = Pattern.compile("The configuration snapshot of the OMS system is saved in (\\S+)").matcher(r.out);
        assertTrue(r.out, m.find());
        String snapshot = new String(Files.readAllBytes(Paths.get(m.group(1))));
        // The expected host comes from InetAddress, so this check holds on whichever machine runs
        // the test.
        assertTrue(snapshot, snapshot.contains("Primary OMS instance(s):\n\n" + InetAddress.getLocalHost().getHostName()));
        assertTrue(snapshot, snapshot.contains("OMS repository connect descriptor:\n" + home.dir.resolve("db/emrep")));
        assertTrue(snapshot, snapshot.contains("oracle.sysman.top.oms : " + home.oms()));
        assertTrue(snapshot, snapshot.contains("Plugin featuresets:\noracle.sysman.db : " + home.oms()));
        // (?s) lets .* span lines, so the whole output collapses to the one captured log path. If
        // the marker is absent, replaceAll leaves the output unchanged and the file read below
        // fails.
        String log = r.out.replaceAll("(?s).*Log file location  : (\\S+).*", "$1");
        assertTrue(new String(Files.readAllBytes(Paths.get(log))).contains("Finishing saveConfigurationSnapshotSession at"));
    }

    @Test
    public void updateeditionSetsTheWorkingEditionOfTheOms() throws Exception {
        OmsHome.Result r = home.run(null, "updateedition");
        // Before any edition files exist, there is no edition name to set.
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Unable to retrieve valid Edition Name"));

        // The edition files a deploy writes before its create-edition step.
        home.write("oms/edition", "EM241RPU1\n");
        home.write("oms/prevEdition", "ORA$BASE\n");
        r = home.run("Sysman_pwd1\nSys_pwd1\n", "executeCommand", "-cmdType", "NZDT_PREDOWNTIME_CREATE_EDITION", "-dbUser", "sys");
        assertEquals(r.toString(), 0, r.code);
        // Creating the edition leaves the working edition at ORA$BASE. Only the updateedition run
        // below switches it to the name in oms/edition.
        assertEquals(Arrays.asList("ORA$BASE"), home.query("SELECT WORKING_EDITION FROM SYSMAN.GC_OMS_INFO"));

        r = home.run(null, "updateedition");
        assertEquals(r.toString(), 0, r.code);
        assertEquals(Arrays.asList("EM241RPU1"), home.query("SELECT WORKING_EDITION FROM SYSMAN.GC_OMS_INFO"));
    }
}
