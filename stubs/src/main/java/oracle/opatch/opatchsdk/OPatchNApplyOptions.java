/* Stand-in for the OPatch SDK's OPatchNApplyOptions (not the real library). The stand-in's apply
   has no optional behaviour, so both forms make the same (default) options. */
package oracle.opatch.opatchsdk;

public class OPatchNApplyOptions {
    public OPatchNApplyOptions() {
    }

    public OPatchNApplyOptions(boolean first, boolean second) {
        this();
    }
}
