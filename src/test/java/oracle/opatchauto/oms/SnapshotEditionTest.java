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

import org.junit.Test;

/** saveConfigurationSnapshot and updateedition, run as a user runs them. */
public class SnapshotEditionTest {

    @Test
    public void snapshotFileHoldsTheSystemConfiguration() throws Exception {
        OmsHome home = new OmsHome();
        OmsHome.Result r = home.run(null, "saveConfigurationSnapshot");
        assertEquals(r.toString(), 0, r.code);
        Matcher m = Pattern.compile("The configuration snapshot of the OMS system is saved in (\\S+)").matcher(r.out);
        assertTrue(r.out, m.find());
        String snapshot = new String(Files.readAllBytes(Paths.get(m.group(1))));
        assertTrue(snapshot, snapshot.contains("Primary OMS instance(s):\n\n" + InetAddress.getLocalHost().getHostName()));
        assertTrue(snapshot, snapshot.contains("OMS repository connect descriptor:\n" + home.dir.resolve("db/emrep")));
        assertTrue(snapshot, snapshot.contains("oracle.sysman.top.oms : " + home.oms()));
        assertTrue(snapshot, snapshot.contains("Plugin featuresets:\noracle.sysman.db : " + home.oms()));
        String log = r.out.replaceAll("(?s).*Log file location  : (\\S+).*", "$1");
        assertTrue(new String(Files.readAllBytes(Paths.get(log))).contains("Finishing saveConfigurationSnapshotSession at"));

        Files.createFile(home.oms().resolve("predowntime_success"));
        r = home.run(null, "saveConfigurationSnapshot");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("This command saveConfigurationSnapshot is not the supported operation in the online patching."));
    }

    @Test
    public void updateeditionSetsTheWorkingEditionOfTheOms() throws Exception {
        OmsHome home = new OmsHome();
        OmsHome.Result r = home.run(null, "updateedition");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Unable to retrieve valid Edition Name"));

        // The edition files a deploy writes before its create-edition step.
        Files.write(home.oms().resolve("edition"), "EM241RPU1\n".getBytes());
        Files.write(home.oms().resolve("prevEdition"), "ORA$BASE\n".getBytes());
        r = home.run("Sysman_pwd1\nSys_pwd1\n", "executeCommand", "-cmdType", "NZDT_PREDOWNTIME_CREATE_EDITION", "-dbUser", "sys");
        assertEquals(r.toString(), 0, r.code);
        assertEquals(Arrays.asList("ORA$BASE"), home.query("SELECT WORKING_EDITION FROM SYSMAN.GC_OMS_INFO"));

        r = home.run(null, "updateedition");
        assertEquals(r.toString(), 0, r.code);
        assertEquals(Arrays.asList("EM241RPU1"), home.query("SELECT WORKING_EDITION FROM SYSMAN.GC_OMS_INFO"));
    }
}
