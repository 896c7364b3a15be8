package oracle.opatchauto.oms.patchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * OMS view of a patch: its descriptor (<location>/etc/config/inventory.properties, or
 * <location>/inventory.properties) overlaid with the metadata recorded for it in the OMS home
 * and its ext home when it is installed there.
 */
public class OPatchOMSPatch {

    private final Properties metadata = new Properties();

    public OPatchOMSPatch(OPatchPatch patch) {
        if (patch == null) {
            return;
        }
        String location = patch.getPatchLocation();
        if (location != null) {
            load(new File(location, StringConstants.ETC + File.separator + StringConstants.CONFIG
                    + File.separator + ESysPatchMetadataCommit.REGISTRY_FILE));
            load(new File(location, ESysPatchMetadataCommit.REGISTRY_FILE));
        }
        String home = OPatchOMSEnv.getOracleHome();
        for (String oh : new String[] {home, StringConstants.getExtOMSHome(home)}) {
            metadata.putAll(ESysPatchMetadataCommit.getInstalledPatchMetadata(oh, patch.getPatchId()));
        }
    }

    /** The patch may be applied one OMS at a time (oms_rolling_installable=true). */
    public boolean isOMSRolling() {
        return Boolean.parseBoolean(metadata.getProperty(StringConstants.XML_TAG_OMS_ROLLING_INSTALLABLE));
    }

    /** The automation of the installed patch has run (autoDone=true, recorded at commit). */
    public boolean isAutoDone() {
        return Boolean.parseBoolean(metadata.getProperty(StringConstants.XML_TAG_AUTO_DONE));
    }

    private void load(File file) {
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            metadata.load(in);
        } catch (IOException e) {
            OLogger.printStackTrace(e);
        }
    }
}
