package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * WebLogic admin server details of the OMS domain, read from the instance properties the home's
 * sysman/config/emInstanceMapping.properties points to (EM_DOMAIN_NAME, EM_INSTANCE_HOST,
 * ADMIN_SERVER_PORT, ADMIN_SERVER_USER).
 */
public class FmwHelper {

    /** t3s://<host>:<port> of the domain's admin server; null when the home does not tell. */
    public static String getAdminURL(String domainName) {
        Properties props = getInstanceProperties(domainName);
        String host = props.getProperty("EM_INSTANCE_HOST");
        String port = props.getProperty("ADMIN_SERVER_PORT");
        if (host == null || port == null) {
            return null;
        }
        return "t3s://" + host.trim() + ":" + port.trim();
    }

    /** The admin user of the OMS domain; null when the home does not tell. */
    public static String getDefaultAdminServerUserName() {
        String user = getInstanceProperties(null).getProperty("ADMIN_SERVER_USER");
        return user == null ? null : user.trim();
    }

    /** The instance properties of the domain (any OMS instance of the home when domainName is null). */
    private static Properties getInstanceProperties(String domainName) {
        Properties mapping = load(new File(StringConstants.getEmInstanceMappingProperties(
                OPatchOMSEnv.getOriginalHome())));
        for (String instance : mapping.stringPropertyNames()) {
            Properties props = load(new File(mapping.getProperty(instance).trim()));
            if (domainName == null || domainName.equals(props.getProperty("EM_DOMAIN_NAME", "").trim())) {
                return props;
            }
        }
        return new Properties();
    }

    private static Properties load(File file) {
        Properties props = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
        return props;
    }
}
