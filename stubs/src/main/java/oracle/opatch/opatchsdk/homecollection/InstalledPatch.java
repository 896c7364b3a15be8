/* Stand-in for the OPatch SDK's InstalledPatch (not the real library): an installed patch and the
   bugs its descriptor lists (bugs=<id>:<text>,...). */
package oracle.opatch.opatchsdk.homecollection;

import java.util.Arrays;

import oracle.opatch.opatchsdk.OPatchPatch;

public class InstalledPatch {
    private final FixedBug[] bugs;

    InstalledPatch(OPatchPatch patch) {
        bugs = Arrays.stream(patch.getFixedBugIds()).map(FixedBug::new).toArray(FixedBug[]::new);
    }

    public FixedBug[] getFixedBugs() {
        return bugs;
    }

    public static class FixedBug {
        private final String bugId;

        FixedBug(String bugId) {
            this.bugId = bugId;
        }

        public String getBugId() {
            return bugId;
        }
    }
}
