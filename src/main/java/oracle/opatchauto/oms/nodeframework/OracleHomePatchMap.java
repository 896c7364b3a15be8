package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;

/**
 * Which patch goes to which Oracle home, both ways, in the order the pairs were added.
 */
public class OracleHomePatchMap {

    private final Map<String, List<OPatchPatch>> homePatches = new LinkedHashMap<String, List<OPatchPatch>>();
    private final Map<OPatchPatch, List<String>> patchHomes = new LinkedHashMap<OPatchPatch, List<String>>();

    public OracleHomePatchMap() {
    }

    /**
     * Maps the patch to the given homes. A patch with the id of a patch already in the map, or
     * without any home, is refused.
     */
    public void add(OPatchPatch patch, String[] homes) throws Exception {
        if (homes == null || homes.length == 0) {
            throw new Exception("No Oracle home is given for patch " + patch.getPatchId() + ". ");
        }
        for (OPatchPatch known : patchHomes.keySet()) {
            if (known.getPatchId().equals(patch.getPatchId())) {
                throw new Exception("Patch " + patch.getPatchId() + " is already mapped to Oracle home(s) "
                        + patchHomes.get(known) + ". ");
            }
        }
        List<String> homeList = new ArrayList<String>();
        for (String home : homes) {
            homeList.add(home);
            if (!homePatches.containsKey(home)) {
                homePatches.put(home, new ArrayList<OPatchPatch>());
            }
            homePatches.get(home).add(patch);
        }
        patchHomes.put(patch, homeList);
    }

    public String[] getAllHomes() {
        return homePatches.keySet().toArray(new String[0]);
    }

    public OPatchPatch[] getOPatchPatches(String home) {
        List<OPatchPatch> patches = homePatches.get(home);
        return patches == null ? new OPatchPatch[0] : patches.toArray(new OPatchPatch[0]);
    }

    /**
     * The patches mapped to any of the given homes, each once, in the order they were added.
     */
    public OPatchPatch[] getOPatchPatches(String[] homes) {
        List<OPatchPatch> result = new ArrayList<OPatchPatch>();
        for (Map.Entry<OPatchPatch, List<String>> entry : patchHomes.entrySet()) {
            for (String home : homes) {
                if (entry.getValue().contains(home)) {
                    result.add(entry.getKey());
                    break;
                }
            }
        }
        return result.toArray(new OPatchPatch[0]);
    }

    public Iterator<String> getListOfHomes(OPatchPatch patch) {
        List<String> homes = patchHomes.get(patch);
        return homes == null ? null : new ArrayList<String>(homes).iterator();
    }

    public Iterator<OPatchPatch> getListOfOPatchPatches() {
        return new ArrayList<OPatchPatch>(patchHomes.keySet()).iterator();
    }

    /**
     * Takes the home out of the map and returns its patches. A patch left without any home leaves
     * the map too.
     */
    public OPatchPatch[] remove(String home) {
        List<OPatchPatch> removed = homePatches.remove(home);
        if (removed == null) {
            return new OPatchPatch[0];
        }
        for (OPatchPatch patch : removed) {
            List<String> homes = patchHomes.get(patch);
            homes.remove(home);
            if (homes.isEmpty()) {
                patchHomes.remove(patch);
            }
        }
        return removed.toArray(new OPatchPatch[0]);
    }
}
