package oracle.opatchauto.oms.patchsdk;

import java.io.File;

import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;

/** Classifies a patch location by its layout. */
public class OPatchPatchFactory {

    /** A system patch, a single patch (a folder with etc/config), or null for anything else. */
    public static PatchVariant getPatchInstance(String patchLocation) {
        if (ESysPatchSDKHandler.isSystemPatchLoc(patchLocation)) {
            return new OPatchEngineeredSystemVariant();
        }
        if (new File(patchLocation, StringConstants.ETC + File.separator + StringConstants.CONFIG).isDirectory()) {
            return new OPatchSingletonVariant();
        }
        return null;
    }
}
