package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * System patch metadata of the patches installed in the homes. The installed patches come from
 * the OPatch SDK; the metadata of a sub-patch is kept as extra keys of its registry file
 * <home>/inventory/oneoffs/<id>/inventory.properties: esys_patch_id=<system patch ID> and
 * autoDone=true once its automation has run. <home>/install/systempatch/<sysId> lists the
 * sub-patches of a system patch applied to that home (comma separated).
 */
public class ESysPatchMetadataCommit {

    public static final String REGISTRY_FILE = "inventory.properties";
    public static final String ESYS_PATCH_ID = "esys_patch_id";

    /** Incoming patches whose ID is installed in none of the homes. */
    public static List<OPatchPatch> getPatchObjectListNotYetApplied(Set<String> eSysPatchIDs,
            String[] oracleHomes, OPatchPatch[] patches) {
        Set<String> installed = new HashSet<String>();
        for (String home : oracleHomes) {
            installed.addAll(getInstalledPatches(home).keySet());
        }
        List<OPatchPatch> notApplied = new ArrayList<OPatchPatch>();
        for (OPatchPatch patch : patches) {
            if (installed.contains(patch.getPatchId())) {
                OPatchAutoLogger.println("Sub-patch " + patch.getPatchId() + " is already applied.");
            } else {
                notApplied.add(patch);
            }
        }
        return notApplied;
    }

    /** True when one of the homes has the patch installed, or has a system patch of that ID. */
    public static boolean isDesiredPatchAvailableInInventory(String[] oracleHomes, String patchID) {
        for (String home : oracleHomes) {
            if (getInstalledPatches(home).containsKey(patchID)
                    || getSystemPatchFiles(home).containsKey(patchID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Home to the installed sub-patches of the system patch that holds patchID (or of the system
     * patch patchID itself); a one-off maps to itself. The system patch IDs found are added to
     * eSysPatchIDs.
     */
    public static HashMap<String, LinkedList<String>> getRollbackPatchOracleHomeMap(Set<String> eSysPatchIDs,
            String[] oracleHomes, String patchID) {
        return getBundleMap(eSysPatchIDs, oracleHomes, patchID, true);
    }

    /** As getRollbackPatchOracleHomeMap, for patches about to be committed; eSysPatchIDs is left as it is. */
    public static HashMap<String, LinkedList<String>> getCommitPatchOracleHomeMap(Set<String> eSysPatchIDs,
            String[] oracleHomes, String patchID) {
        return getBundleMap(eSysPatchIDs, oracleHomes, patchID, false);
    }

    /**
     * Records the metadata of the applied sub-patches in the home and its ext home, wherever they
     * are installed: esys_patch_id (the session's system patch ID) and autoDone=true.
     */
    public static void commitPatch(Iterator<String> patchIDs, String oracleHomePath) {
        String sysID = OPatchOMSEnv.getESysPatchID();
        if ((sysID == null || sysID.isEmpty()) && OPatchOMSEnv.getESysPatchIDList().size() == 1) {
            sysID = OPatchOMSEnv.getESysPatchIDList().iterator().next();
        }
        Set<String> homes = new LinkedHashSet<String>(
                Arrays.asList(oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath)));
        while (patchIDs.hasNext()) {
            String id = patchIDs.next();
            for (String home : homes) {
                File registry = getRegistryFile(home, id);
                if (!registry.isFile()) {
                    continue;
                }
                try {
                    if (sysID != null && !sysID.isEmpty()) {
                        setKey(registry, ESYS_PATCH_ID, sysID);
                    }
                    setKey(registry, StringConstants.XML_TAG_AUTO_DONE, "true");
                } catch (IOException e) {
                    throw new RuntimeException("Could not record the system patch metadata in " + registry, e);
                }
                OPatchAutoLogger.println("Committed sub-patch " + id + " of system patch " + sysID + " in " + home);
            }
        }
        OPatchOMSEnv.setAutoDone(true);
    }

    /** Component "<name>/<version>" to system patch ID ("" for one-offs) to installed patches. */
    public static Map<String, Map<String, Set<OPatchPatch>>> getESysPatchIDsMap(String[] oracleHomes) {
        Map<String, Map<String, Set<OPatchPatch>>> m = new TreeMap<String, Map<String, Set<OPatchPatch>>>();
        for (String home : oracleHomes) {
            for (OPatchPatch patch : getInstalledPatches(home).values()) {
                String sysID = patch.getESysPatchID() == null ? "" : patch.getESysPatchID();
                OPatchComponent[] components = patch.getComponentsAffected();
                for (OPatchComponent c : components == null ? new OPatchComponent[0] : components) {
                    Set<OPatchPatch> listed = m.computeIfAbsent(c.getName() + "/" + c.getVersion(),
                            k -> new TreeMap<String, Set<OPatchPatch>>(Comparator.reverseOrder()))
                            .computeIfAbsent(sysID, k -> new LinkedHashSet<OPatchPatch>());
                    // A patch installed in both homes (a stack patch's binary patch) is listed once.
                    if (listed.stream().noneMatch(q -> q.getPatchId().equals(patch.getPatchId()))) {
                        listed.add(patch);
                    }
                }
            }
        }
        return m;
    }

    /** The metadata recorded for an installed patch (empty when it is not installed). */
    public static Properties getInstalledPatchMetadata(String oracleHomePath, String patchID) {
        Properties props = new Properties();
        File registry = getRegistryFile(oracleHomePath, patchID);
        if (registry.isFile()) {
            try (InputStream in = new FileInputStream(registry)) {
                props.load(in);
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
        return props;
    }

    static boolean isAutoDone(String oracleHomePath, String patchID) {
        return Boolean.parseBoolean(getInstalledPatchMetadata(oracleHomePath, patchID)
                .getProperty(StringConstants.XML_TAG_AUTO_DONE));
    }

    private static HashMap<String, LinkedList<String>> getBundleMap(Set<String> eSysPatchIDs,
            String[] oracleHomes, String patchID, boolean record) {
        HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
        for (String home : oracleHomes) {
            Map<String, OPatchPatch> installed = getInstalledPatches(home);
            Map<String, List<String>> systemPatches = getSystemPatchFiles(home);
            String sysID = installed.containsKey(patchID) ? getESysPatchID(home, patchID) : "";
            if (sysID.isEmpty()) {
                for (Map.Entry<String, List<String>> e : systemPatches.entrySet()) {
                    if (e.getKey().equals(patchID) || e.getValue().contains(patchID)) {
                        sysID = e.getKey();
                        break;
                    }
                }
            }
            List<String> listed = systemPatches.getOrDefault(sysID, Collections.<String>emptyList());
            LinkedList<String> ids = new LinkedList<String>();
            for (String id : installed.keySet()) {
                if (sysID.isEmpty() ? id.equals(patchID)
                        : sysID.equals(getESysPatchID(home, id)) || listed.contains(id)) {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty()) {
                m.put(home, ids);
                if (record && !sysID.isEmpty()) {
                    eSysPatchIDs.add(sysID);
                }
            }
        }
        return m;
    }

    /** Patch ID to installed patch, read through the OPatch SDK; empty for a missing home. */
    private static Map<String, OPatchPatch> getInstalledPatches(String oracleHomePath) {
        Map<String, OPatchPatch> m = new TreeMap<String, OPatchPatch>();
        if (oracleHomePath == null || !new File(oracleHomePath).isDirectory()) {
            return m;
        }
        OPatchPatch[] patches = OPatchOMSEnv.getOPatchContext(oracleHomePath).getInstalledActivePatches();
        for (OPatchPatch patch : patches == null ? new OPatchPatch[0] : patches) {
            m.put(patch.getPatchId(), patch);
        }
        return m;
    }

    /** System patch ID to the sub-patch IDs listed in <home>/install/systempatch/<sysId>. */
    private static Map<String, List<String>> getSystemPatchFiles(String oracleHomePath) {
        Map<String, List<String>> m = new TreeMap<String, List<String>>();
        File[] files = oracleHomePath == null ? null
                : new File(StringConstants.getSystemPatchesFolder(oracleHomePath)).listFiles(
                        f -> f.isFile() && !f.getName().contains("."));
        for (File f : files == null ? new File[0] : files) {
            try {
                List<String> ids = new ArrayList<String>();
                for (String id : Arrays.asList(new String(Files.readAllBytes(f.toPath()), "UTF-8").split(","))) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
                m.put(f.getName(), ids);
            } catch (IOException e) {
                OLogger.printStackTrace(e);
            }
        }
        return m;
    }

    private static String getESysPatchID(String oracleHomePath, String patchID) {
        return getInstalledPatchMetadata(oracleHomePath, patchID).getProperty(ESYS_PATCH_ID, "").trim();
    }

    private static File getRegistryFile(String oracleHomePath, String patchID) {
        return new File(OPatchOMSEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID), REGISTRY_FILE);
    }

    /** Replaces (or adds) the line key=value, leaving the other lines as they are. */
    private static void setKey(File file, String key, String value) throws IOException {
        List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
        lines.removeIf(line -> line.trim().startsWith(key + "="));
        lines.add(key + "=" + value);
        Files.write(file.toPath(), lines);
    }
}
