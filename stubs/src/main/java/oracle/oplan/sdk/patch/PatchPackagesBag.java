/* Stand-in for the planning SDK's PatchPackagesBag (not the real library): the patch packages a
   plan is made for; the primary one supplies the automation. */
package oracle.oplan.sdk.patch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;

public class PatchPackagesBag {

    private final List<PatchPackage> packages = new ArrayList<PatchPackage>();
    private PatchPackage primary;

    PatchPackagesBag() {
    }

    public void add(PatchPackage pkg) {
        packages.add(pkg);
    }

    /** The primary package must be one of the bag's packages. */
    public void setPrimaryPatchPackage(PatchPackage pkg) {
        if (!packages.contains(pkg)) {
            throw new IllegalArgumentException("The primary patch package is not in the bag");
        }
        primary = pkg;
    }

    /** The folder of the primary package (null when none is set). */
    public File getPrimaryPatchLocation() {
        return primary == null ? null : PatchPackageFactory.getLocation(primary);
    }
}
