/*
 * Exercises online patching of patch 36000000. deploy installs it into clone homes and a new
 * database edition and leaves the live home untouched. update then moves the live homes and the
 * database onto it, or rollback deploy undoes it. Each test makes its own home, and the deploy
 * helper both runs and checks deploy and returns the answers file for the later silent runs.
 * deploy leaves marker files such as predowntime_success and tempFile that update needs; the last
 * two tests show update failing when those markers are missing.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Online patching: deploy to clone homes and a new edition, then update or rollback deploy. */
public class OnlinePatchingTest {
    /**
     * The edition deploy creates, later expected as the database default edition after update.
     */
    static final String EDITION = "EM241RPU1";

    /** Runs deploy of the sample patch and checks what it leaves: clones, edition, lock, markers. */
    static String deploy(OmsHome home) throws Exception {
        String answers = home.answers();
        String patch = home.patch("36000000").toString();
        OmsHome.Result r = home.run(null, "deploy", patch, "-silent", "-property_file", answers);
        assertEquals(r.toString(), 0, r.code);
        // Sub-patches land in the clone homes named with 24100; the live OMS home gets neither the
        // inventory entry nor emcore-ru1.txt.
        assertTrue(Files.exists(home.dir.resolve("cloneOMSHome_24100/inventory/oneoffs/36000001")));
        assertTrue(Files.exists(home.dir.resolve("cloneExtOMSHome_24100/inventory/oneoffs/36000002")));
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertFalse(Files.exists(home.oms().resolve("sysman/jlib/emcore-ru1.txt")));
        // predowntime_success holds the edition name and tempFile holds the patch path given to
        // deploy.
        assertEquals(EDITION, home.read("oms/predowntime_success").trim());
        assertEquals(patch, home.read("oms/tempFile").trim());
        assertTrue(home.query("SELECT EDITION_NAME FROM SYS.ALL_EDITIONS").contains(EDITION));
        // query returns COUNT(*) as text, so exactly one lock row shows as "1".
        assertEquals(Arrays.asList("1"), home.query("SELECT COUNT(*) FROM SYSMAN.EM_LCM_LOCKS"));
        return answers;
    }

    @Test
    public void deployThenUpdate() throws Exception {
        OmsHome home = new OmsHome();
        String answers = deploy(home);
        // While a deploy is pending, apply is refused.
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-silent", "-property_file", answers);
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("This command apply is not the supported operation in the online patching."));

        r = home.run(null, "update", "-silent", "-property_file", answers);
        assertEquals(r.toString(), 0, r.code);
        assertTrue(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertTrue(Files.exists(home.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        // update makes the new edition the database default and releases the lock, so the count is
        // "0".
        assertEquals(Arrays.asList(EDITION),
                home.query("SELECT PROPERTY_VALUE FROM SYS.DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'"));
        assertEquals(Arrays.asList("0"), home.query("SELECT COUNT(*) FROM SYSMAN.EM_LCM_LOCKS"));
        String log = home.read("commands.log");
        // commands.log lists the emctl calls made: a forced full stop, and a plain start as the
        // very last line.
        assertTrue(log, log.contains("oms/bin/emctl stop oms -all -force"));
        assertTrue(log, log.endsWith("\noms/bin/emctl start oms\n"));
        assertEquals("Up", home.read("oms/emctl_state").trim());
        // update removes every marker that deploy left in the OMS home.
        for (String marker : new String[] {"predowntime_success", "tempFile", "CloneHome", "36000000_subpatches"})
            assertFalse(marker, Files.exists(home.oms().resolve(marker)));

        r = home.run(null, "lspatches");
        assertTrue(r.out, r.out.contains("36000001") && r.out.contains("36000002"));
    }

    @Test
    public void deployThenRollbackDeploy() throws Exception {
        OmsHome home = new OmsHome();
        String answers = deploy(home);

        OmsHome.Result r = home.run(null, "rollback", "deploy", "-silent", "-property_file", answers);
        assertEquals(r.toString(), 0, r.code);
        // rollback deploy drops the edition, the lock, both clone homes and the markers listed
        // below.
        assertFalse(home.query("SELECT EDITION_NAME FROM SYS.ALL_EDITIONS").contains(EDITION));
        assertEquals(Arrays.asList("0"), home.query("SELECT COUNT(*) FROM SYSMAN.EM_LCM_LOCKS"));
        assertFalse(Files.exists(home.dir.resolve("cloneOMSHome_24100")));
        assertFalse(Files.exists(home.dir.resolve("cloneExtOMSHome_24100")));
        for (String marker : new String[] {"predowntime_success", "CloneHome", "36000000_subpatches"})
            assertFalse(marker, Files.exists(home.oms().resolve(marker)));
        // The live home's oneoffs folder must still exist and be empty, since deploy never
        // installed into it.
        assertEquals(Collections.emptyList(), Arrays.asList(home.oms().resolve("inventory/oneoffs").toFile().list()));
        // The register step deploy ran (recorded in restoreSteps.txt) is undone.
        assertTrue(home.read("commands.log"), home.read("commands.log").contains("cloneOMSHome_24100/bin/emctl deregister oms metadata"
                + " -service patchmetadata -file " + home.dir.resolve("cloneOMSHome_24100/sysman/metadata/patches/36000001/register.xml")));

        // With predowntime_success gone, update fails and names that file.
        r = home.run(null, "update", "-silent", "-property_file", answers);
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Could not determine the file 'predowntime_success' location in the OMS home."));
    }

    @Test
    public void updateWithoutDeployIsRefused() throws Exception {
        OmsHome home = new OmsHome();
        // On a fresh home update is refused, naming tempFile and pointing at deploy.
        OmsHome.Result r = home.run(null, "update", "-silent", "-property_file", home.answers());
        assertNotEquals(r.toString(), 0, r.code);
        assertTrue(r.out, r.out.contains("Could not determine the file 'tempFile' location in the OMS home. Either the 'omspatcher deploy'"
                + " operation is not complete or completed with errors."));
    }
}
