package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Prerequisites of a stack patch (apply -spb_patch) checked against the OMS home with the
 * requirements of the patch's spbat-bundle.properties, and the values the stack-patch helpers of
 * OMSUtil read.
 */
public class OMSSPBPrerequisiteUtil {

    /**
     * Prefix of the patch lists: <patch>/binary_patches/<platform>_patchlist.txt. The
     * os.platform.name property when set, else the first word of the OS name, such as "linux".
     */
    public static String inputPlatform = System.getProperty(StringConstants.PLATFORM_NAME,
            System.getProperty("os.name").toLowerCase().split(" ")[0]);

    /** The folder under <home>/.omspatcher_storage/opatch_unzip that holds opatch_generic.jar. */
    public static String opatchNumber = "";

    /** JDK location given with -jdk_update (set by the parser); installed by the JDK step and passed on to the add-OMS script. */
    public static String jdkUpgradeLoc = "";

    /**
     * Reads <patch>/spbat-bundle.properties, or the -property_file when the patch has none. A
     * requirement the file does not state is not checked.
     */
    static Properties loadBundleProperties() throws Exception {
        String bundleFile = StringConstants.getSPBPropertiesFile();
        if (!new File(bundleFile).exists()) {
            if (!OPatchOMSEnv.isPropertyFileSpecified()) {
                OMSSPBPatchingSession.propertyFileMissing = true;
                throw failure(OPatchOMSEnv.getPatcher() + " finds no " + bundleFile + " in the stack patch.");
            }
            bundleFile = OPatchOMSEnv.getPropertyFile();
        }
        Properties bundle = new Properties();
        try (InputStream in = new FileInputStream(bundleFile)) {
            bundle.load(in);
        }
        return bundle;
    }

    /**
     * The release, OMSPatcher version and OMS RU version the bundle requires. Any mismatch throws;
     * nothing is changed before these checks.
     */
    static void checkBundleRequirements(String oracleHomePath, Properties bundle) {
        String release = bundle.getProperty(StringConstants.SPB_SUPPORTED_RELEASE);
        String homeRelease = new File(StringConstants.getCoreVersion(oracleHomePath)).getName();
        if (release != null && OMSSessionHelper.compareVersions(release, homeRelease) != 0) {
            throw failure("The stack patch supports release " + release.trim() + ". The OMS home is release "
                    + homeRelease + ".");
        }

        String minPatcher = bundle.getProperty(StringConstants.SPB_MIN_OMSPATCHER_VERSION);
        String patcherVersion = OMSPatchingSession.getVersion();
        if (minPatcher != null && !OMSSessionHelper.isVersionCompatible(patcherVersion, minPatcher.trim())) {
            OLogger.println("This version of " + OPatchOMSEnv.getPatcher() + "(" + patcherVersion + ")"
                    + " is not compatible to apply the given patch.\n" + "Minimum Required Version of "
                    + OPatchOMSEnv.getPatcher() + " to apply the patch is " + minPatcher.trim() + "\n"
                    + "Procure the compatible version from My Oracle Support, and try again.\n");
            throw new RuntimeException(OPatchOMSEnv.getPatcher()
                    + " version is not compatible to apply the given patch");
        }

        String minRU = bundle.getProperty(StringConstants.SPB_MIN_OMS_RU_VERSION);
        String ruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
        if (minRU != null && (ruVersion == null || ruVersion.equals("")
                || OMSSessionHelper.compareVersions(ruVersion, minRU) < 0)) {
            throw failure("The stack patch needs OMS RU version " + minRU.trim() + " or later. The OMS home is at "
                    + ruVersion + ".");
        }
    }

    /**
     * When the home's OPatch is older than SPB_MIN_OPATCH_VERSION, the OPatch zip of the patch
     * (tools/opatch/generic) is unzipped under .omspatcher_storage/opatch_unzip and installed with
     * its opatch_generic.jar. If OPatch is still too old, the user is told to upgrade it by hand.
     */
    static void upgradeOPatchIfNeeded(String oracleHomePath, Properties bundle) throws Exception {
        String minOPatch = bundle.getProperty(StringConstants.SPB_MIN_OPATCH_VERSION);
        if (minOPatch == null) {
            return;
        }
        String current = getOPatchVersion(oracleHomePath);
        OPatchAutoLogger.println("OPatch version " + current + ", required by the stack patch " + minOPatch);
        if (OMSSessionHelper.compareVersions(current, minOPatch) >= 0) {
            return;
        }
        try {
            String unzipLoc = StringConstants.getUnzippedOpatchLoc(oracleHomePath);
            OMSUtil.removeDir(new File(unzipLoc));
            unzip(StringConstants.getOpatchLocFromPatchLoc(), unzipLoc);
            opatchNumber = OMSUtil.getPatchId(unzipLoc);
            OMSUtil.upgradeOpatch(oracleHomePath);
            current = getOPatchVersion(oracleHomePath);
        } catch (Exception e) {
            OPatchAutoLogger.println("OPatch upgrade failed: " + e);
        }
        if (OMSSessionHelper.compareVersions(current, minOPatch) < 0) {
            OLogger.println(StringConstants.OPATCH_UPGRADE_MSG);
            throw new RuntimeException(StringConstants.OPATCH_UPGRADE_MSG);
        }
    }

    /**
     * The JDK step, run before anything is changed. With -jdk_update, the JDK in that folder (its
     * properties are read to show its version). Otherwise the home's JDK is compared with the one
     * the stack patch recommends (tools/jdk/generic/spb_jdk_info.json: the java.version and
     * java.vm.vendor it should report); when they differ the user may go on without the update
     * or stop. Returns the JDK folder to install, or null.
     */
    static String checkJdk(String oracleHomePath) throws Exception {
        if (!jdkUpgradeLoc.isEmpty()) {
            String jdk = new File(jdkUpgradeLoc).getCanonicalPath();
            Properties given = getJavaProperties(jdk + File.separator + "bin" + File.separator
                    + "java -XshowSettings:properties -version");
            OLogger.println("The JDK of the OMS home will be updated from " + jdk + " (java.version "
                    + given.getProperty(StringConstants.JAVA_VERSION) + ").\n");
            return jdk;
        }
        File info = new File(StringConstants.getJdkJsonFile());
        if (!info.isFile()) {
            return null;
        }
        JsonObject recommended;
        try (Reader in = new FileReader(info)) {
            recommended = JsonParser.parseReader(in).getAsJsonObject();
        }
        Properties current = getJavaProperties(StringConstants.getJavaVersionCommand(oracleHomePath));
        for (Map.Entry<String, JsonElement> e : recommended.entrySet()) {
            if (!e.getValue().getAsString().equals(current.getProperty(e.getKey()))) {
                OPatchAutoLogger.println("JDK " + e.getKey() + " " + current.getProperty(e.getKey())
                        + ", recommended " + e.getValue().getAsString());
                if (!OPatchOMSEnv.proceedWithOperationDefaultNo(StringConstants.JDK_UPGRADE_PROMPT)) {
                    throw new ExitOPatchautoException(StringConstants.JDK_UPGRADE_PROMPT_NO);
                }
                break;
            }
        }
        return null;
    }

    /**
     * Installs the JDK folder as the home's oracle_common/jdk (the OMS is down); the JDK it
     * replaces is moved to .omspatcher_storage/jdk_<time>.
     */
    static void updateJdk(String oracleHomePath, String jdk) throws Exception {
        File homeJdk = new File(oracleHomePath, "oracle_common" + File.separator + StringConstants.JDK_DIRECTORY);
        File backup = new File(oracleHomePath + File.separator + StringConstants.PATCH_STORAGE_DIRECTORY,
                "jdk_" + System.currentTimeMillis());
        OLogger.println("Updating the JDK of the OMS home from " + jdk + "....\n");
        if (homeJdk.exists()) {
            backup.getParentFile().mkdirs();
            Files.move(homeJdk.toPath(), backup.toPath());
            OPatchAutoLogger.println("The previous JDK is kept in " + backup);
        }
        SystemCall.copyRecurse(new File(jdk), homeJdk);
    }

    /** The "name = value" lines that java -XshowSettings:properties prints (on stderr). */
    private static Properties getJavaProperties(String command) throws Exception {
        Map<String, BufferedReader> output = OMSUtil.getCommandOutput(command);
        Properties props = new Properties();
        for (String stream : new String[] {StringConstants.ERROR_STREAM, StringConstants.INPUT_STREAM}) {
            String line;
            while ((line = output.get(stream).readLine()) != null) {
                OPatchAutoLogger.println(line);
                int eq = line.indexOf(" = ");
                if (eq > 0) {
                    props.setProperty(line.substring(0, eq).trim(), line.substring(eq + 3).trim());
                }
            }
        }
        return props;
    }

    /**
     * The version printed by "opatch version", such as 13.9.4.2.5.
     */
    private static String getOPatchVersion(String oracleHomePath) throws Exception {
        String command = OMSSessionHelper.constructOPatchVersionCommand(oracleHomePath, oracleHomePath);
        Map<String, BufferedReader> output = OMSUtil.getCommandOutput(command);
        Pattern version = Pattern.compile("[0-9]+(\\.[0-9]+)+");
        String line;
        BufferedReader out = output.get(StringConstants.INPUT_STREAM);
        while ((line = out.readLine()) != null) {
            OPatchAutoLogger.println(line);
            Matcher m = version.matcher(line);
            if (line.contains("Version") && m.find()) {
                return m.group();
            }
        }
        throw new RuntimeException("Could not determine the OPatch version of " + oracleHomePath);
    }

    private static void unzip(String zipFile, String destDir) throws Exception {
        Path dest = Paths.get(destDir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                Path target = dest.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zin, target);
                }
            }
        }
    }

    private static RuntimeException failure(String msg) {
        OLogger.println(msg);
        OPatchAutoLogger.println(msg);
        return new RuntimeException(msg);
    }
}
