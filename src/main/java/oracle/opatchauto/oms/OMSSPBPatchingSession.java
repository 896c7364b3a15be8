package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * apply <stack patch> -spb_patch: checks the stack patch against the home (OMSSPBPrerequisiteUtil),
 * checks the JDK (-jdk_update), upgrades OPatch when the patch needs a newer one, analyses the
 * binary patches listed for the platform, and then (not with -analyze) stops the OMS, updates the
 * JDK when -jdk_update names one, applies the binary patches and the post
 * patch to the OMS home and the ext home, copies the JDBC jars to the ext home, starts the OMS and
 * writes the status. OMSPatchingSession.applySPBPatch reports failures from the flags below.
 */
public class OMSSPBPatchingSession extends OMSPatchingSession {

    /** Set once the patches are in place; a later failure is then only the OMS start. */
    public static boolean isSystemAlterred = false;

    /** The patch has no spbat-bundle.properties and none was given with -property_file. */
    public static boolean propertyFileMissing = false;

    /** The home is the first OMS (EMGC_OMS1), which generates the add-OMS scripts. */
    public static boolean isFirstOMS = false;

    /** The post patch is already in the OMS home, so spbPatchApplyUtil does not apply it again. */
    public static boolean isPostPatchApplied = false;

    protected OMSSPBPatchingSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String oracleHomePath, String operation) throws Exception {
        OLogger.debug("OMSSPBPatchingSession::process()");
        OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();
        Instant start = Instant.now();
        OLogger.logTime(new StringBuffer("Starting OMSSPBPatchingSession at "));
        OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
        String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
        OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
        isFirstOMS = OMSSessionHelper.isFirstOMS(oracleHomePath);
        boolean manageOMS = !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isReport()
                && OMSSessionHelper.isConfiguredHome(oracleHomePath);

        Properties bundle = OMSSPBPrerequisiteUtil.loadBundleProperties();
        OMSSPBPrerequisiteUtil.checkBundleRequirements(oracleHomePath, bundle);
        String jdk = OMSSPBPrerequisiteUtil.checkJdk(oracleHomePath);
        OMSSPBPrerequisiteUtil.upgradeOPatchIfNeeded(oracleHomePath, bundle);

        OMSUtil.createAbsPathPatchListFile(oracleHomePath);
        OPatchContext oc = OPatchOMSEnv.getOPatchContext(oracleHomePath);
        OPatchTarget target = new OPatchTarget(oc);
        OPatchOMSEnv.setOPatchContext(oc);
        OPatchOMSEnv.setOPatchTarget(target);
        OMSUtil.spbPatchApplyAnalyzeUtil(oracleHomePath, target);
        if (OPatchOMSEnv.isReport()) {
            OLogger.println(OPatchOMSEnv.getPatcher() + " has analyzed the stack patch; the system is not altered.");
            finish();
            return;
        }

        String postPatchId = OMSUtil.getPatchId(StringConstants.getAbsPostPatchPath());
        isPostPatchApplied = postPatchId != null && oc.getInstalledActivePatch(postPatchId) != null;

        if (manageOMS) {
            // Add-OMS names are needed for the add-OMS scripts of a multi-OMS system.
            OMSSessionHelper.checkIfMultiOMS();
            OLogger.println("Stopping the oms....\n");
            OPatchAutoLogger.println("Stopping the oms....");
            runEmctl(StringConstants.getStopOMSForceAllCommand(oracleHomePath));
            OMSPatchingSession.isStatusSupported = true;
        }
        if (jdk != null) {
            OMSSPBPrerequisiteUtil.updateJdk(oracleHomePath, jdk);
        }
        OMSUtil.patchHPMOnBothHomes(oracleHomePath, operation, false, target);
        OMSUtil.copyJDBCJars(oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath));
        isSystemAlterred = true;
        // Also read by the status applySPBPatch writes when the OMS start fails.
        OMSPatchingSession.totalPatchTime = Duration.between(start, Instant.now()).toMinutes() + " Minutes";

        if (manageOMS) {
            OLogger.println("Starting the oms....\n");
            OPatchAutoLogger.println("Starting the oms....");
            runEmctl(StringConstants.getStartOMSCommand(oracleHomePath));
        }

        OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
        if (OMSPatchingSession.isStatusSupported) {
            OMSUtil.generateStatusJson(oracleHomePath, "apply", "Successful");
        }
        if (isFirstOMS && OPatchOMSEnv.isMultiOMSEnv()) {
            if (OMSUtil.isWindows()) {
                OLogger.println(StringConstants.getWindowsAddOMSApplyMsg(OPatchOMSEnv.getOriginalCommand()));
            } else {
                OLogger.println("\nGenerating the addoms scripts....");
                OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", OPatchOMSEnv.getPatchloc());
            }
        }
        OLogger.println(OPatchOMSEnv.getPatcher() + " succeeded in applying the stack patch.");
        finish();
    }

    /**
     * emctl output goes through the same check as the OPatch commands: a line with "error" or
     * "exception" fails the step.
     */
    private static void runEmctl(String command) throws Exception {
        Map<String, BufferedReader> output = OMSUtil.getCommandOutput(command);
        OMSUtil.parseOpatchOuput(output, true, true);
    }

    private void finish() {
        OLogger.logTime(new StringBuffer("Finishing OMSSPBPatchingSession at "));
        String logFileLoc = OPatchAutoLogger.getLogFileLocation();
        if (logFileLoc == null || logFileLoc.equals("")) {
            logFileLoc = OLogger.getLogFileLocation();
        }
        OLogger.println("Log file location: " + logFileLoc);
        OLogger.enableConsoleOutput();
    }
}
