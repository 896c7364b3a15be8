/* Stand-in for the OPatch SDK's InstalledPatchesInventory (not the real library): the patches
   installed in a home, read from its registry <home>/inventory/oneoffs/<id>/inventory.properties. */
package oracle.opatch.opatchsdk.homecollection;

import java.util.Arrays;

import oracle.opatch.opatchsdk.OPatchContext;

public class InstalledPatchesInventory {
    private final InstalledPatch[] patches;

    public InstalledPatchesInventory(String oracleHome) {
        OPatchContext context = OPatchContext.getInstance(oracleHome, null);
        patches = Arrays.stream(context.getInstalledActivePatches()).map(InstalledPatch::new).toArray(InstalledPatch[]::new);
    }

    public InstalledPatch[] getInstalledPatches() {
        return patches;
    }
}
