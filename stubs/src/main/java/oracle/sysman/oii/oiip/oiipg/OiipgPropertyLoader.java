/* Stand-in for the installer library's OiipgPropertyLoader (not the real library): tells where
   the central inventory is, from the inventory pointer file named by the system property
   oracle.installer.invPtrLoc (its inventory_loc entry). */
package oracle.sysman.oii.oiip.oiipg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OiipgPropertyLoader {

    /** The central inventory location, or null when the pointer file cannot be read. */
    public static String getLocationFileLoc() {
        String pointer = System.getProperty("oracle.installer.invPtrLoc", "");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(pointer)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p.getProperty("inventory_loc");
    }
}
