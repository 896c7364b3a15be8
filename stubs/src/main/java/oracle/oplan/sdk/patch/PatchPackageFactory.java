/* Stand-in for the planning SDK's PatchPackageFactory (not the real library): loads a patch
   package from its folder (through the system-patch factory) and remembers the folder of each
   package it made, which the planner reads the automation from. */
package oracle.oplan.sdk.patch;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import model.patchmodel.PatchPackage;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.oplan.OPlanInternalException;
import oracle.osysmodel.patchsdk.PatchFactory;

public class PatchPackageFactory {

    private static final Map<PatchPackage, File> LOCATIONS =
        Collections.synchronizedMap(new IdentityHashMap<PatchPackage, File>());

    private static final PatchPackageFactory INSTANCE = new PatchPackageFactory();

    private PatchPackageFactory() {
    }

    /** Reading a package needs nothing from the product, so every product shares one factory. */
    public static PatchPackageFactory getInstance(OPlanIntgFactory intgFactory) {
        return INSTANCE;
    }

    public PatchPackagesBag getPatchPackageBagInstance() {
        return new PatchPackagesBag();
    }

    public PatchPackage getPatchPackageFromDir(File dir) {
        if (!dir.isDirectory()) {
            throw new OPlanInternalException("Patch location is not a directory: " + dir);
        }
        PatchPackage pkg;
        try {
            pkg = new PatchFactory().getInstance(dir.getAbsolutePath());
        } catch (Exception e) {
            throw new OPlanInternalException("Cannot load the patch package at " + dir + ": "
                + e.getMessage());
        }
        LOCATIONS.put(pkg, dir.getAbsoluteFile());
        return pkg;
    }

    /** The folder a package was loaded from, or null for a package this factory did not make. */
    static File getLocation(PatchPackage pkg) {
        return LOCATIONS.get(pkg);
    }
}
