/*
 * Runs the omspatcher launcher for help output and for command-line errors, on one OmsHome shared
 * by both tests. The checks cover exit codes and printed text, and confirm that a help request is
 * recorded in the omspatcher history file. The last case bypasses home.run and starts the launcher
 * through env without ORACLE_HOME, to show it refuses to run without a home.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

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
        // With no arguments at all, the tool still exits 0 and prints the usage after a notice.
        r = home.run(null);
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("No command specified.\n\nUsage: omspatcher <command>"));
        // A property pair after -help is taken as a property, not a command.
        r = home.run(null, "-help", "a=b");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Usage: omspatcher <command>"));

        r = home.run(null, "rollback", "-help");
        assertEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Usage: omspatcher rollback"));
        // Even a help request is written to the history, with its arguments quoted.
        assertTrue(home.read("oms/cfgtoollogs/omspatcher/omspatcher_history.txt").contains("'rollback -help '"));
    }

    @Test
    public void unknownCommandOrNoOracleHomeIsRefused() throws Exception {
        OmsHome.Result r = home.run(null, "frobnicate");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Wrong session type"));
        // A syntax error of lspatches or status exits with 2.
        r = home.run(null, "status", "-foo");
        assertEquals(r.toString(), 2, r.code);

        // env -u drops ORACLE_HOME from the child's environment, and no home is given on the
        // command line, so the tool has no home to use.
        r = OmsHome.exec(Arrays.asList("env", "-u", "ORACLE_HOME", OmsHome.REPO.resolve("omspatcher").toString(), "lspatches"), null, null);
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Cannot get any Oracle Home from cmd-line or environment"));
    }
}
