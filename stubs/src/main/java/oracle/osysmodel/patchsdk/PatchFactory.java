/* Stand-in for the system-model patch SDK's PatchFactory (not the real library): reads a patch
   folder. A folder with bundle.xml (<system_patch_bundle id=".." min_patching_tool_version=".."/>)
   is a system patch; a folder with etc/config/inventory.properties is a one-off patch. */
package oracle.osysmodel.patchsdk;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;

public class PatchFactory {
    public PatchFactory() {
    }

    public PatchPackage getInstance(String patchLocation) {
        File dir = new File(patchLocation);
        File bundle = new File(dir, "bundle.xml");
        File descriptor = new File(dir, "etc" + File.separator + "config" + File.separator + "inventory.properties");
        if (bundle.isFile()) {
            Element root;
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bundle).getDocumentElement();
            } catch (Exception e) {
                throw new PatchPackageException("Cannot read " + bundle + ": " + e.getMessage());
            }
            if (!root.getTagName().equals("system_patch_bundle") || root.getAttribute("id").isEmpty()) {
                throw new PatchPackageException(bundle + " is not a system patch bundle descriptor");
            }
            return new EngineeredSystemPatch(root.getAttribute("min_patching_tool_version"));
        }
        if (descriptor.isFile()) {
            return new PatchPackage();
        }
        throw new PatchPackageException("No patch at " + patchLocation);
    }
}
