/*
 * Patches a home made with --multi-oms, which adds a second OMS under DIR/addoms with its own
 * agent, by running apply on the primary. The first test shows that apply refuses while the
 * additional agent is down. Once that agent is started through its emctl, apply patches the
 * primary and ext homes and leaves the addoms tree alone. The second test skips the additional OMS
 * with -skipautopatch_addoms, takes the generated script's path from the output and runs that
 * script with ORACLE_HOME set to addoms/oms.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A system with an additional OMS (EMGC_OMS2, made by new-oms-home --multi-oms): apply on the primary OMS. */
public class MultiOmsTest {

    /**
     * Runs the additional OMS agent's emctl with action "start" or "stop", with no stdin and no
     * ORACLE_HOME.
     */
    static OmsHome.Result agent(OmsHome home, String action) throws Exception {
        return OmsHome.exec(Arrays.asList(home.dir.resolve("addoms/agent/agent_inst/bin/emctl").toString(), action, "agent"), null, null);
    }

    @Test
    public void applyPatchesThePrimaryOnlyWhenTheAdditionalOmsAgentIsUp() throws Exception {
        OmsHome home = new OmsHome("--multi-oms");
        String[] apply = {"apply", home.patch("36000000").toString(), "-custCertPath",
                home.dir.resolve("agent_truststore.jks").toString(), "-silent", "-property_file", home.answers()};
        OmsHome.Result r = home.run(null, apply);
        assertNotEquals(r.toString(), 0, r.code);
        // The expected URL is built from the port the agent keeps in its https_port file; trim
        // drops the newline.
        String url = "https://localhost:" + home.read("addoms/agent/agent_inst/https_port").trim() + "/emd/main/";
        assertTrue(r.out, r.out.contains("Agent is not running on " + url + ", start the agent"));
        // The refused apply installed nothing in the primary home.
        assertFalse(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));

        assertEquals(0, agent(home, "start").code);
        // finally stops the agent even if the second apply throws, so it is not left running.
        try {
            r = home.run(null, apply);
        } finally {
            agent(home, "stop");
        }
        assertEquals(r.toString(), 0, r.code);
        // The text must match exactly: two spaces before the colon, and the host on the following
        // line.
        assertTrue(r.out, r.out.contains("The below additional oms will be patched along with the primary oms  : \nlocalhost\n"));
        assertTrue(Files.exists(home.oms().resolve("inventory/oneoffs/36000001")));
        assertTrue(Files.exists(home.dir.resolve("ext_oms_home/inventory/oneoffs/36000002")));
        // The additional OMS home gets no sub-patch from an apply run on the primary.
        assertFalse(Files.exists(home.dir.resolve("addoms/oms/inventory/oneoffs/36000001")));
    }

    @Test
    public void theGeneratedScriptPatchesTheAdditionalOms() throws Exception {
        OmsHome home = new OmsHome("--multi-oms");
        String answers = home.answers();
        OmsHome.Result r = home.run(null, "apply", home.patch("36000000").toString(), "-skipautopatch_addoms", "-silent", "-property_file", answers);
        assertEquals(r.toString(), 0, r.code);
        // \s+ spans the line breaks around the path; group 1 is a path without spaces ending in
        // /addOMSPatcherScript.sh.
        Matcher script = Pattern.compile("The addoms script is generated \\s+(\\S+/addOMSPatcherScript\\.sh)\\s+Copy the script to the add oms and run it").matcher(r.out);
        assertTrue(r.out, script.find());
        r = home.run(null, "status", "-addomsstatus");
        // While the script has not run yet, the add-OMS status exits 2 and names the skip flag.
        assertEquals(r.toString(), 2, r.code);
        assertTrue(r.out, r.out.contains("executed with skipautopatch_addoms flag"));

        String addOms = home.dir.resolve("addoms/oms").toString();
        // The script is run directly, not through omspatcher, with the same answers file and
        // ORACLE_HOME at the additional OMS home.
        r = OmsHome.exec(Arrays.asList(script.group(1), "-silent", "-property_file", answers), null, addOms);
        assertEquals(r.toString(), 0, r.code);
        assertTrue(Files.exists(home.dir.resolve("addoms/oms/inventory/oneoffs/36000001")));
        assertTrue(Files.exists(home.dir.resolve("addoms/ext_oms_home/inventory/oneoffs/36000002")));
        // omspatcher run with ORACLE_HOME at the additional OMS must now list both sub-patches
        // there.
        r = OmsHome.exec(Arrays.asList(OmsHome.REPO.resolve("omspatcher").toString(), "lspatches"), null, addOms);
        assertTrue(r.out, r.out.contains("36000001") && r.out.contains("36000002"));
    }
}
