package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchType;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Log locations of a patching session and the per-node log files. The session sets the central
 * log directory (<OMS home>/cfgtoollogs/omspatcher) and the cooked patch directory below it
 * (<patch id>_<session start>); a node log is <core home of the node>/cfgtoollogs/omspatcher/
 * <cooked patch directory>/<id>_<time stamp>.log and belongs to the thread that opened it until
 * closeLogFile.
 */
public class NodeUtils {

    private static String coreOracleHome = "";
    private static String logFileLocation = "";
    private static String cookedPatchDir = "";
    private static String pluginHome = "";
    private static final List<String> nodeLogFiles = new ArrayList<String>();

    public static void setCoreOracleHome(String oracleHome) {
        coreOracleHome = oracleHome;
    }

    public static void setLogFileLocation(String location) {
        logFileLocation = location;
    }

    public static void setCookedPatchDir(String dir) {
        cookedPatchDir = dir;
    }

    public static void setPluginHome(String home) {
        pluginHome = home;
    }

    /**
     * The patch type being handled: a one-off patch is a singleton, anything else a system patch.
     */
    public static PatchType getOmsPatchType() {
        return OPatchOMSEnv.isOneOffPatch() ? PatchType.SINGLETON : PatchType.SYSTEM_PATCH;
    }

    /**
     * Names the log directory of the patch at patchTop for this session, <patch id>_<session
     * start>, remembers it and returns it. The patch id is read from the patch, else the folder
     * name is taken (a rollback passes the installed patch's inventory folder).
     */
    public static String getCookedTopLogDirectoryName(String oracleHome, String patchTop) {
        String patchId;
        try {
            patchId = new OPatchPatch(patchTop).getPatchId();
        } catch (Exception e) {
            patchId = new File(patchTop).getName();
        }
        cookedPatchDir = patchId + "_" + OPatchOMSEnv.getInitDateStr();
        return cookedPatchDir;
    }

    /**
     * Rollback variant: patchTop is the inventory folder of the first installed patch. When the
     * request is a system patch bundle, the directory is named after the system patch instead.
     */
    public static String getCookedTopLogDirectoryName(String oracleHome, String patchTop, boolean apply, boolean bundle) {
        String patchId = new File(patchTop).getName();
        String systemPatchId = OPatchOMSEnv.getESysPatchID();
        if (bundle && systemPatchId != null && !systemPatchId.equals("")) {
            patchId = systemPatchId;
        }
        cookedPatchDir = patchId + "_" + OPatchOMSEnv.getInitDateStr();
        return cookedPatchDir;
    }

    /**
     * The session's log directory of the patch (created when missing).
     */
    public static String getAbsoluteLogDir() {
        String location = logFileLocation.equals("") ? OPatchOMSEnv.getLogFileLocation(home(OPatchOMSEnv.getOriginalHome())) : logFileLocation;
        File dir = new File(location, cookedPatchDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Opens the log file of a node run by the given thread and returns its path. With append the
     * file of an earlier node of the same id and time stamp is continued, else a new file is used.
     * With announce its location is written to the session log.
     */
    public static String initLogFile(String id, String timeStamp, Thread t, boolean append, boolean announce) {
        File dir = new File(OPatchOMSEnv.getLogFileLocation(home(coreOracleHome)), cookedPatchDir);
        dir.mkdirs();
        File log = new File(dir, id + "_" + timeStamp + ".log");
        for (int n = 1; !append && log.exists(); n++) {
            log = new File(dir, id + "_" + timeStamp + "_" + n + ".log");
        }
        try (FileWriter fw = new FileWriter(log, append)) {
            fw.write("");
        } catch (IOException e) {
            throw new RuntimeException("OMSPatcher could not create the log file " + log + ": " + e.getMessage(), e);
        }
        synchronized (nodeLogFiles) {
            if (!nodeLogFiles.contains(log.getAbsolutePath())) {
                nodeLogFiles.add(log.getAbsolutePath());
            }
        }
        // The output of the commands the thread runs (SystemCall) goes into this file too.
        if (t != null) {
            try {
                OLogger.openThreadLog(t, log.getAbsolutePath());
            } catch (IOException e) {
                OLogger.debug("Could not open " + log + " for command output: " + e.getMessage());
            }
        }
        if (announce) {
            OLogger.printlnOnLog("Node log file: " + log.getAbsolutePath());
        }
        return log.getAbsolutePath();
    }

    /**
     * The given home, else the session's original home, else its Oracle home.
     */
    private static String home(String oracleHome) {
        if (oracleHome != null && !oracleHome.equals("")) {
            return oracleHome;
        }
        String original = OPatchOMSEnv.getOriginalHome();
        return (original != null && !original.equals("")) ? original : OPatchOMSEnv.getOracleHome();
    }

    public static void closeLogFile(Thread t) {
        OLogger.closeThreadLog(t);
    }

    /**
     * Brings the node logs written below another home (the ext home) into the session's log
     * directory of the OMS core home. In a multi-OMS run the logs also carry the host name, so the
     * logs of every OMS can sit side by side.
     */
    public static void copyAllLogsToOMSCoreHome(boolean multiOMS) {
        File target = new File(getAbsoluteLogDir());
        for (String log : new ArrayList<String>(nodeLogFiles)) {
            File source = new File(log);
            if (!source.exists() || source.getParentFile().equals(target)) {
                continue;
            }
            String name = multiOMS ? OPatchOMSEnv.getLocalHost() + "_" + source.getName() : source.getName();
            SystemCall.copyFile(source, new File(target, name));
        }
    }

    /**
     * Makes sure the OMSPatcher backup of an installed patch (<home>/.omspatcher_storage/<cooked
     * id>/original_patch) exists, copying it from the OPatch backup of the patch when it does not.
     */
    public static void updateBackupForOMS(String patchId, String oracleHome) {
        String cookedId = OMSSessionHelper.getCookedPatchID(oracleHome, patchId);
        File omsBackup = new File(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHome, cookedId));
        File opatchBackup = new File(OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHome, cookedId));
        if (!omsBackup.exists() && opatchBackup.exists()) {
            omsBackup.mkdirs();
            SystemCall.copyRecurse(opatchBackup, omsBackup);
        }
    }
}
