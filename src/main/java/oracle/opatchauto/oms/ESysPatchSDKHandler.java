package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Reads system patches. A system patch is a folder holding bundle.xml (root attribute "id" is the
 * system patch ID), version.txt, automation/{apply,rollback}_automation.xml and one folder per
 * sub-patch (a folder with etc/config). An installed sub-patch is read from its registry folder
 * <home>/inventory/oneoffs/<id> and its backup <home>/.omspatcher_storage/<cooked>/original_patch.
 */
public class ESysPatchSDKHandler {

    private static final String FS = File.separator;

    /** The system patch location last recognised by isSystemPatchLoc. */
    private static String lastPatchLocation = null;

    /** Location each package returned by getPatchInstance was read from. */
    private static final Map<PatchPackage, String> packageLocations = new IdentityHashMap<>();

    public static boolean isSystemPatchLoc(String patchLocation) {
        if (patchLocation == null || !new File(patchLocation, StringConstants.BUNDLE_XML).isFile()) {
            return false;
        }
        try {
            boolean systemPatch = getPatchInstance(patchLocation) instanceof EngineeredSystemPatch;
            if (systemPatch) {
                lastPatchLocation = patchLocation;
            }
            return systemPatch;
        } catch (PatchPackageException e) {
            OLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * The "id" attribute of the patch's bundle.xml, also added to OPatchOMSEnv's system patch ID
     * list; null when the location has no bundle.xml or no id.
     */
    public static String getESysPatchIDFromPatchLocation(String patchLocation) {
        File bundle = new File(patchLocation, StringConstants.BUNDLE_XML);
        if (!bundle.isFile()) {
            return null;
        }
        try {
            String id = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bundle)
                    .getDocumentElement().getAttribute(StringConstants.XML_TAG_ID).trim();
            if (id.isEmpty()) {
                return null;
            }
            OPatchOMSEnv.getESysPatchIDList().add(id);
            return id;
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            return null;
        }
    }

    /**
     * True when the patch carries apply (or rollback) automation. For an installed sub-patch
     * (<home>/inventory/oneoffs/<id>) the automation saved at apply time is looked up, and the
     * recorded autoDone flag is loaded into OPatchOMSEnv.
     */
    public static boolean isAutoPatch(String patchLocation, boolean apply) {
        File loc = new File(patchLocation);
        if (new File(loc, ESysPatchMetadataCommit.REGISTRY_FILE).isFile()) {
            String home = loc.getParentFile().getParentFile().getParent();
            String id = loc.getName();
            OPatchOMSEnv.setAutoDone(ESysPatchMetadataCommit.isAutoDone(home, id));
            loc = new File(OPatchOMSEnv.getPatchBackupDirectoryPath(home,
                    OMSSessionHelper.getCookedPatchID(home, id)));
        }
        boolean auto = getAutomationFile(loc.getPath(), apply) != null;
        OPatchAutoLogger.println("Automation of " + patchLocation + " (apply=" + apply + "): " + auto);
        return auto;
    }

    /** The sub-patches of the system patch last recognised by isSystemPatchLoc. */
    public static OPatchPatch[] getPatchObjects() throws PatchPackageException {
        String location = lastPatchLocation != null ? lastPatchLocation : OPatchOMSEnv.getPatchTopLocation();
        List<OPatchPatch> patches = getPatchObjects(getPatchInstance(location));
        return patches.toArray(new OPatchPatch[patches.size()]);
    }

    /** True when the system patch or one of the given sub-patches has automation actions. */
    public static boolean isSystemPatchAutoOperation(OPatchPatch[] patches, boolean apply) {
        List<String> locations = new ArrayList<String>();
        locations.add(lastPatchLocation);
        for (OPatchPatch patch : patches) {
            locations.add(patch.getPatchLocation());
        }
        for (String location : locations) {
            File file = getAutomationFile(location, apply);
            if (file == null) {
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                Automation automation = AutomationHelper.getInstance().readAutomation(in, true);
                for (PatchingPhase phase : new PatchingPhase[] {automation.getPrePatchApplication(),
                        automation.getPostPatchApplication()}) {
                    if (phase != null && !AutomationHelper.getActionOrContextList(phase).isEmpty()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                OLogger.printStackTrace(e);
            }
        }
        return false;
    }

    /** Apply: the system patch with only the sub-patches whose IDs are listed. */
    public static String createTempPatchForOplan(String patchLocation, String tempLocation,
            List<String> subPatchIDs, boolean apply) throws IOException, PatchPackageException {
        Map<String, File> subPatches = new LinkedHashMap<String, File>();
        for (String subPatchLoc : getSingletonPatchLocations(getPatchInstance(patchLocation))) {
            if (subPatchIDs.contains(new OPatchPatch(subPatchLoc).getPatchId())) {
                subPatches.put(new File(subPatchLoc).getName(), new File(subPatchLoc));
            }
        }
        return writeTempPatch(patchLocation, tempLocation, subPatches);
    }

    /** One installed sub-patch, from its backup <home>/.omspatcher_storage/<cooked>/original_patch. */
    public static String createTempPatchForOplan(String backupLocation, String tempLocation, boolean apply)
            throws IOException {
        Map<String, File> subPatches = new LinkedHashMap<String, File>();
        subPatches.put(new OPatchPatch(backupLocation).getPatchId(), new File(backupLocation));
        return writeTempPatch(backupLocation, tempLocation, subPatches);
    }

    /**
     * Rollback: the installed sub-patch backed up at backupLocation plus the sub-patches whose
     * backed-up artifact files (<backup>/etc/config/artifact_*.xml) are listed.
     */
    public static String createTempPatchForOplan(String backupLocation, String tempLocation,
            List<String> applyDataXmls, List<String> rollbackDataXmls, boolean apply) throws IOException {
        Map<String, File> subPatches = new LinkedHashMap<String, File>();
        subPatches.put(new OPatchPatch(backupLocation).getPatchId(), new File(backupLocation));
        List<String> dataXmls = new ArrayList<String>(applyDataXmls);
        dataXmls.addAll(rollbackDataXmls);
        for (String dataXml : dataXmls) {
            File backup = new File(dataXml).getParentFile().getParentFile().getParentFile();
            subPatches.putIfAbsent(new OPatchPatch(backup.getPath()).getPatchId(), backup);
        }
        return writeTempPatch(backupLocation, tempLocation, subPatches);
    }

    public static PatchPackage getPatchInstance(String patchLocation) throws PatchPackageException {
        PatchPackage patch = new PatchFactory().getInstance(patchLocation);
        packageLocations.put(patch, patchLocation);
        return patch;
    }

    /** Folders of the package's sub-patches (each with etc/config), in name order. */
    public static List<String> getSingletonPatchLocations(PatchPackage patch) {
        List<String> locations = new ArrayList<String>();
        File[] dirs = new File(packageLocations.get(patch)).listFiles(
                f -> new File(f, StringConstants.ETC + FS + StringConstants.CONFIG).isDirectory());
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                locations.add(dir.getPath());
            }
        }
        return locations;
    }

    public static List<OPatchPatch> getPatchObjects(PatchPackage patch) {
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        for (String location : getSingletonPatchLocations(patch)) {
            patches.add(new OPatchPatch(location));
        }
        return patches;
    }

    /** automation/<file>, else etc/config/<file> under the location; null when neither exists. */
    private static File getAutomationFile(String location, boolean apply) {
        if (location == null) {
            return null;
        }
        String name = apply ? StringConstants.APPLY_AUTOMATION_XML : StringConstants.ROLLBACK_AUTOMATION_XML;
        for (String dir : new String[] {StringConstants.AUTOMATION_DIR,
                StringConstants.ETC + FS + StringConstants.CONFIG}) {
            File file = new File(location, dir + FS + name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Writes tempLocation in the system patch layout: bundle.xml and version.txt of the source
     * (bundle.xml is made from the current system patch ID when the source is a sub-patch backup),
     * the source's automation files under automation/, and the given sub-patch folders.
     */
    private static String writeTempPatch(String source, String tempLocation, Map<String, File> subPatches)
            throws IOException {
        Path temp = new File(tempLocation).toPath();
        OMSUtil.removeDir(temp.toFile());
        Files.createDirectories(temp.resolve(StringConstants.AUTOMATION_DIR));
        File bundle = new File(source, StringConstants.BUNDLE_XML);
        if (bundle.isFile()) {
            Files.copy(bundle.toPath(), temp.resolve(StringConstants.BUNDLE_XML));
        } else {
            String id = OPatchOMSEnv.getESysPatchID();
            if ((id == null || id.isEmpty()) && !OPatchOMSEnv.getESysPatchIDList().isEmpty()) {
                id = OPatchOMSEnv.getESysPatchIDList().iterator().next();
            }
            Files.write(temp.resolve(StringConstants.BUNDLE_XML), ("<system_patch_bundle id=\""
                    + (id == null ? "" : id) + "\"/>\n").getBytes("UTF-8"));
        }
        File version = new File(source, "version.txt");
        if (version.isFile()) {
            Files.copy(version.toPath(), temp.resolve("version.txt"));
        }
        for (String name : new String[] {StringConstants.APPLY_AUTOMATION_XML,
                StringConstants.ROLLBACK_AUTOMATION_XML, StringConstants.MESSAGES_PROPERTIES_FILENAME}) {
            for (String dir : new String[] {StringConstants.AUTOMATION_DIR,
                    StringConstants.ETC + FS + StringConstants.CONFIG}) {
                File file = new File(source, dir + FS + name);
                if (file.isFile()) {
                    Files.copy(file.toPath(), temp.resolve(StringConstants.AUTOMATION_DIR).resolve(name));
                    break;
                }
            }
        }
        for (Map.Entry<String, File> subPatch : subPatches.entrySet()) {
            SystemCall.copyRecurse(subPatch.getValue(), temp.resolve(subPatch.getKey()).toFile());
        }
        OPatchAutoLogger.println("Temporary patch for the plan: " + temp + " with sub-patch(es) "
                + subPatches.keySet());
        return temp.toString();
    }
}
