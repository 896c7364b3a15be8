package oracle.opatchauto.oms.cmdlineparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OPatchOMSEnv;
import org.junit.Test;

public class CmdLineParserTest {

    @Test
    public void applyCommandLineRecordsPatchLocationAndOptions() throws Exception {
        File home = Files.createTempDirectory("parsehome").toFile();
        File patch = Files.createTempDirectory("patch").toFile();
        File answers = File.createTempFile("answers", ".properties");
        System.setProperty("OMSPatcher.MW_HOME", home.getParent());

        OMSPatchingSession session = CmdLineParser.parse(new String[] {"apply", patch.getPath(), "-oh", home.getPath(),
            "-silent", "-property_file", answers.getPath(), "-analyze"});

        assertEquals(OMSPatchingSession.OMS_APPLY, session);
        assertEquals(patch.getPath(), OPatchOMSEnv.getPatchloc());
        assertEquals(home.getPath(), OPatchOMSEnv.getOracleHome());
        assertTrue(OPatchOMSEnv.isSilent());
        assertTrue(OPatchOMSEnv.isReport());
        assertEquals(answers.getPath(), OPatchOMSEnv.getPropertyFile());
    }
}
