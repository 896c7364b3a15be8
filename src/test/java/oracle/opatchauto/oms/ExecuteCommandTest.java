/*
 * Runs executeCommand with one -cmdType state at a time against a single home, built once in
 * @BeforeClass and shared by every test. The passwords are fed on stdin. Effects are checked
 * through OmsHome.query on the repository database and by reading files in the home. Because the
 * home is shared, whatever one test leaves behind (the edition files, the clone, the lock) stays
 * for the next, and JUnit fixes no method order.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** executeCommand -cmdType <state> on a configured home; the SYSMAN and SYS passwords on stdin. */
public class ExecuteCommandTest {
    /**
     * The first line answers the SYSMAN prompt and the second the SYS prompt; the refusal test
     * keeps the first and replaces the second with a wrong value.
     */
    static final String PASSWORDS = "Sysman_pwd1\nSys_pwd1\n";
    static OmsHome home;

    @BeforeClass
    public static void makeHome() throws Exception {
        home = new OmsHome();
    }

    /**
     * Every state run through this helper must exit 0, so the tests only need to check its
     * effects.
     */
    private static OmsHome.Result exec(String state) throws Exception {
        OmsHome.Result r = home.run(PASSWORDS, "executeCommand", "-cmdType", state, "-dbUser", "sys");
        assertEquals(r.toString(), 0, r.code);
        return r;
    }

    @Test
    public void createEditionThenSwitchEdition() throws Exception {
        // What a deploy writes: the edition to create and the edition the session started in.
        home.write("oms/edition", "EM241RPU1\n");
        home.write("oms/prevEdition", "ORA$BASE\n");
        String defaultEdition = "SELECT PROPERTY_VALUE FROM SYS.DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'";

        exec("NZDT_PREDOWNTIME_CREATE_EDITION");
        assertEquals(Arrays.asList("ORA$BASE"),
                home.query("SELECT PARENT_EDITION_NAME FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = 'EM241RPU1'"));
        // Creating the edition makes EM241RPU1 a child of ORA$BASE but leaves the database default
        // edition at ORA$BASE; only the switch state moves it.
        assertEquals(Arrays.asList("ORA$BASE"), home.query(defaultEdition));

        OmsHome.Result r = exec("NZDT_DOWNTIME_SWITCH_EDITION");
        assertTrue(r.out, r.out.contains("Switch edition with new edition name is sucessful"));
        assertEquals(Arrays.asList("EM241RPU1"), home.query(defaultEdition));
    }

    @Test
    public void acquireThenReleaseLock() throws Exception {
        // A deploy clones the home and names the clone in CloneHome.properties.
        Path clone = home.dir.resolve("cloneOMSHome_24100");
        // cp -a copies the whole OMS home, keeping modes and times; exec gets a null ORACLE_HOME,
        // so none is set for cp.
        OmsHome.exec(Arrays.asList("cp", "-a", home.oms().toString(), clone.toString()), null, null);
        home.write("oms/.omspatcher_storage/CloneHome.properties", "CLONED_HOME_PATH=" + clone + "\n");

        exec("NZDT_ACQUIRE_LOCK");
        // trim drops the trailing newline so the saved id can be compared with the single NZDT row
        // in EM_LCM_LOCKS.
        String lockId = home.read("oms/.omspatcher_storage/lcmLockId.txt").trim();
        assertEquals(Arrays.asList(lockId), home.query("SELECT LOCK_ID FROM SYSMAN.EM_LCM_LOCKS WHERE LOCK_MODE = 'NZDT'"));
        // Acquiring the lock also points the clone's instance mapping at the clone's own
        // emgc.properties.
        assertTrue(home.read("cloneOMSHome_24100/sysman/config/emInstanceMapping.properties")
                .contains("EMGC_OMS1=" + clone + "/sysman/config/emgc.properties"));

        exec("NZDT_RELEASE_LOCK");
        // Release removes both the saved id file and every row of EM_LCM_LOCKS, whatever its mode.
        assertFalse(Files.exists(home.oms().resolve(".omspatcher_storage/lcmLockId.txt")));
        assertEquals(Collections.emptyList(), home.query("SELECT LOCK_ID FROM SYSMAN.EM_LCM_LOCKS"));
    }

    @Test
    public void invalidStateAndWrongPasswordAreRefused() throws Exception {
        // A state outside the known list fails with a nonzero exit, even though this run passes no
        // -dbUser.
        OmsHome.Result r = home.run(PASSWORDS, "executeCommand", "-cmdType", "NOT_A_STATE");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Invalid Command Type specified for the command"));

        // The SYSMAN answer is right and the SYS answer is wrong, so the run fails on the database
        // login and prints the SQLException text.
        r = home.run("Sysman_pwd1\nwrong\n", "executeCommand", "-cmdType", "NZDT_DOWNTIME_RECOMPILE", "-dbUser", "sys");
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("OMSPatcher failed: java.sql.SQLException: ORA-01017: invalid username/password"));
    }
}
