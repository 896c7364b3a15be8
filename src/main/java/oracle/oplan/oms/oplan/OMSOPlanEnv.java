package oracle.oplan.oms.oplan;

import java.util.Properties;

/**
 * Process-wide properties of the OMS planner integration: OracleHome and BundlePatchLocation
 * (what OMSVariableResolver resolves step commands with), InvPtrLoc and PS3OMSHome.
 */
public class OMSOPlanEnv {

    private static final Properties properties = new Properties();

    private OMSOPlanEnv() {
    }

    /** Returns the property, or null when it is not set. */
    public static String getProperty(String name) {
        return properties.getProperty(name);
    }

    public static void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    /** Adds the given properties, replacing the values of names already set. */
    public static void setProperties(Properties props) {
        properties.putAll(props);
    }

    /** Kept as property InvPtrLoc (not set when loc is null). */
    public static void setInvPtrLoc(String loc) {
        if (loc != null) {
            properties.setProperty("InvPtrLoc", loc);
        }
    }

    /** Kept as property PS3OMSHome ("true"/"false"). */
    public static void setPS3OMSHome(boolean ps3) {
        properties.setProperty("PS3OMSHome", String.valueOf(ps3));
    }
}
