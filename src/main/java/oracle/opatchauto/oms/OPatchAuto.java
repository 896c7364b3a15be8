package oracle.opatchauto.oms;

import java.util.ResourceBundle;

import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Facts about the installer the tool runs with.
 */
public class OPatchAuto {

    /** INSTALLER_VERSION of the OUIVersion bundle, or "n/a" when it cannot be read. */
    public static String getOUIVersion() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle("OUIVersion");
            return new OiiiVersion(bundle.getString("INSTALLER_VERSION")).getVerString();
        } catch (RuntimeException e) {
            return "n/a";
        }
    }
}
