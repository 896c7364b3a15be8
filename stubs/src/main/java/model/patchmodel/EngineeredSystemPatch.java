/* Stand-in for the system-model's EngineeredSystemPatch (not the real library): a system patch
   folder, with the values of its bundle.xml. */
package model.patchmodel;

public class EngineeredSystemPatch extends PatchPackage {
    private final SystemPatchBundleXML bundle;

    public EngineeredSystemPatch(String minPatchingToolVersion) {
        bundle = new SystemPatchBundleXML(minPatchingToolVersion);
    }

    public SystemPatchBundleXML getSystemPatchBundleXML() {
        return bundle;
    }

    /** The bundle descriptor's values. */
    public static class SystemPatchBundleXML {
        private final String minPatchingToolVer;

        SystemPatchBundleXML(String minPatchingToolVer) {
            this.minPatchingToolVer = minPatchingToolVer;
        }

        /** min_patching_tool_version, or null when the descriptor gives none. */
        public String getMinPatchingToolVer() {
            return minPatchingToolVer == null || minPatchingToolVer.isEmpty() ? null : minPatchingToolVer;
        }
    }
}
