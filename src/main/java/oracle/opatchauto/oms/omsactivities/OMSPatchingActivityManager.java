package oracle.opatchauto.oms.omsactivities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.sdk.ActivityStatus;

/**
 * Records activity progress in the home's activity file
 * (.omspatcher_storage/oms_activity_dir/oms_activity_file): for each activity id its status,
 * log files, message and time of the update.
 */
public class OMSPatchingActivityManager {

    /**
     * Writes the activity's new state. Without an activity there is nothing to record; a failure
     * to write is only logged, so the command being tracked is not affected.
     */
    public static synchronized void updateAndCommitActivity(OMSActivity activity,
            ActivityStatus status, String[] logFiles, String message) {
        if (activity == null) {
            return;
        }
        try {
            File file = new File(OPatchOMSEnv.getPatchActivityMasterFile(activity.getOracleHome()));
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            String id = activity.getActivityID();
            p.setProperty(id + ".status", status.name());
            p.setProperty(id + ".logs", logFiles == null ? "" : String.join(",", logFiles));
            p.setProperty(id + ".message", message == null ? "" : message);
            p.setProperty(id + ".time", OLogger.getStatusCurrentTimeString());
            try (OutputStream out = new FileOutputStream(file)) {
                p.store(out, "OMS activities");
            }
        } catch (Exception e) {
            OLogger.printlnOnLog("Cannot record activity " + activity.getActivityID() + ": "
                    + e.getMessage());
        }
    }
}
