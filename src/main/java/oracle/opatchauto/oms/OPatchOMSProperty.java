package oracle.opatchauto.oms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Property sets of a run: the user's property file (-property_file), the properties the run
 * already carries, and their merge.
 */
public class OPatchOMSProperty {

    /** Loads the property file named by -property_file; fails when it cannot be read. */
    public static Properties getUserProperty() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(OPatchOMSEnv.getPropertyFile())) {
            p.load(in);
        }
        return p;
    }

    /** A copy of the properties the run carries so far (command-line key=value pairs and others). */
    public Properties getBundledProperty() {
        Properties p = new Properties();
        Properties current = OPatchOMSEnv.getOPatchProperties();
        for (String key : current.stringPropertyNames()) {
            p.setProperty(key, current.getProperty(key));
        }
        return p;
    }

    /** All keys of both sets; where both hold a key, the first set's value wins. */
    public static Properties mergeProperties(Properties first, Properties second) {
        Properties merged = new Properties();
        for (Properties p : new Properties[] {second, first}) {
            for (String key : p.stringPropertyNames()) {
                merged.setProperty(key, p.getProperty(key));
            }
        }
        return merged;
    }
}
