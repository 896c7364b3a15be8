package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, help and the command errors, run as a user runs the tool. */
public class StartTest {
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome();
    }

    @Test
    public void helpOfTheToolAndOfACommand() throws Exception {
        OmsHome.Result r = home.run(null, "-help");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Usage: omspatcher <command>"));

        r = home.run(null, "rollback", "-help");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Usage: omspatcher rollback"));
        assertTrue(home.read("oms/cfgtoollogs/omspatcher/omspatcher_history.txt").contains("'rollback -help '"));
    }

    @Test
    public void unknownCommandIsRefused() throws Exception {
        OmsHome.Result r = home.run(null, "frobnicate");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Wrong session type"));
    }
}
