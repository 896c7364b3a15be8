/*
 * Lists installed components by walking the two directory levels under the home's
 * inventory/Components folder, making one entry for each pair of name and version directories.
 */
package oracle.opatchauto.oms.invoperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads the components installed in a home: <home>/inventory/Components/<name>/<version>. */
public class OMSInventorySession {

    public OMSInstalledComponent[] getAllComponents(String oracleHomePath) {
        List<OMSInstalledComponent> components = new ArrayList<OMSInstalledComponent>();
        // A missing folder or a read error makes listFiles return null, and the result is then an
        // empty array. Plain files at either level are ignored.
        File[] names = new File(oracleHomePath, "inventory" + File.separator + "Components").listFiles(File::isDirectory);
        if (names != null) {
            // Names are sorted by path, but the order of versions within a name follows listFiles,
            // which guarantees none.
            Arrays.sort(names);
            for (File name : names) {
                File[] versions = name.listFiles(File::isDirectory);
                for (File version : versions == null ? new File[0] : versions) {
                    components.add(new OMSInstalledComponent(name.getName(), version.getName()));
                }
            }
        }
        return components.toArray(new OMSInstalledComponent[components.size()]);
    }
}
