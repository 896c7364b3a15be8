package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The session log of a patching run (apply, rollback, resume, ...), a file of its own beside the
 * tool's log. Until a session log is open, its lines go to the tool's log file.
 */
public class OPatchAutoLogger {

    private static PrintWriter out = null;
    private static String logFile = "";

    /**
     * Opens (appending) an existing session log again, e.g. the one a failed run recorded. A name
     * that is not an absolute path is taken as a session name, as in the four-argument form.
     */
    public static synchronized String initOPatchAutoLogger(String oracleHome, String logFileOrName) {
        if (new File(logFileOrName).isAbsolute()) {
            return open(new File(logFileOrName));
        }
        return initOPatchAutoLogger(oracleHome, logFileOrName, null, false);
    }

    /**
     * Opens a session log in logDir (by default <home>/cfgtoollogs/omspatcher/<name>): a new file
     * omspatcher_<time>.log when timeStamped, else <name>.log appended to.
     */
    public static synchronized String initOPatchAutoLogger(String oracleHome, String name,
            String logDir, boolean timeStamped) {
        File dir = new File(logDir != null ? logDir
                : oracleHome + File.separator + StringConstants.CENTRAL_LOG_DIR + File.separator + name);
        String file = timeStamped ? "omspatcher_" + OLogger.getFormatTimeStamp() + ".log" : name + ".log";
        return open(new File(dir, file));
    }

    private static String open(File f) {
        closeLogFile();
        try {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new PrintWriter(new FileWriter(f, true), true);
        } catch (IOException e) {
            throw new RuntimeException("Cannot open the log file " + f + ": " + e.getMessage(), e);
        }
        logFile = f.getAbsolutePath();
        return logFile;
    }

    private static synchronized void write(String tag, String msg) {
        if (out == null) {
            OLogger.printlnOnLog(tag + msg);
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        out.println("[" + time + "] " + tag + msg);
    }

    public static void println(String msg) {
        write("", msg);
    }

    public static void error(String msg) {
        write("ERROR: ", msg);
    }

    /** The session log's path, "" when none was opened. */
    public static synchronized String getLogFileLocation() {
        return logFile;
    }

    public static synchronized void closeLogFile() {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
