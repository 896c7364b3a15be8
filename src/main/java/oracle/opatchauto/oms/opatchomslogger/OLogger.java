package oracle.opatchauto.oms.opatchomslogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;

/**
 * The tool's logger. Console lines go to System.out when their level reaches the console level
 * and the console is enabled; while it is disabled they are dropped, or kept for
 * flushBufferToStdOutput when disabled with keep=true. Log lines go through java.util.logging to
 * the log file under <home>/cfgtoollogs/omspatcher and to any extra handler added. Levels are
 * java.util.logging level values. Messages "OUI-nnnnn" come from messages.properties beside this
 * class; an unknown key is returned as given.
 *
 * The package-private methods (log file set-up, warning lists, handlers) are reached from other
 * packages only through OLoggerACL and OPatchOMSACL, which dispatch by method name.
 */
public class OLogger {

    public static final int INFO = Level.INFO.intValue();
    public static final int FINE = Level.FINE.intValue();
    public static final int FINEST = Level.FINEST.intValue();
    public static final int CONFIG = Level.CONFIG.intValue();
    private static final int WARNING = Level.WARNING.intValue();
    private static final int SEVERE = Level.SEVERE.intValue();

    private static final Properties messages = loadMessages();
    private static final Logger fileLog = Logger.getLogger(OLogger.class.getName());
    static {
        fileLog.setUseParentHandlers(false);
        fileLog.setLevel(Level.ALL);
    }

    private static FileHandler logHandler = null;
    private static String logFile = null;
    private static int consoleLevel = INFO;
    private static int fileLevel = INFO;
    private static boolean consoleEnabled = true;
    private static boolean keepConsoleLines = false;
    private static final StringBuilder consoleBuffer = new StringBuilder();
    private static final List<String> warnings = new ArrayList<String>();
    private static final List<String> incompatibles = new ArrayList<String>();
    private static final Map<Thread, Handler> threadLogs = new HashMap<Thread, Handler>();

    private static Properties loadMessages() {
        Properties p = new Properties();
        try (InputStream is = OLogger.class.getResourceAsStream("messages.properties")) {
            if (is != null) {
                p.load(new InputStreamReader(is, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("Cannot read the message catalogue: " + e.getMessage());
        }
        return p;
    }

    /** One line per record: time, level and message. */
    private static class LineFormatter extends Formatter {
        @Override
        public String format(LogRecord r) {
            SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH);
            return "[" + f.format(new Date(r.getMillis())) + "] [" + r.getLevel().getName() + "] "
                    + r.getMessage() + System.lineSeparator();
        }
    }

    // ---------------------------------------------------------------- catalogue

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, Object[] args) {
        String text = key == null ? null : messages.getProperty(key);
        if (text == null) {
            return key;
        }
        return MessageFormat.format(text, args == null ? new Object[0] : args);
    }

    // ---------------------------------------------------------------- output

    private static void toFile(int level, String msg) {
        fileLog.log(Level.parse(Integer.toString(level)), msg == null ? "null" : msg);
    }

    private static synchronized void toConsole(int level, String msg, boolean newline) {
        if (level < consoleLevel) {
            return;
        }
        String text = newline ? msg + System.lineSeparator() : msg;
        if (!consoleEnabled) {
            if (keepConsoleLines) {
                consoleBuffer.append(text);
            }
            return;
        }
        System.out.print(text);
        System.out.flush();
    }

    public static void log(int level, String msg) {
        toConsole(level, msg, true);
        toFile(level, msg);
    }

    public static void println(String msg) {
        log(INFO, msg);
    }

    public static void print(String msg) {
        toConsole(INFO, msg, false);
        toFile(INFO, msg);
    }

    public static void printlnOnConsole(String msg) {
        toConsole(INFO, msg, true);
    }

    public static void printlnOnLog(String msg) {
        toFile(INFO, msg);
    }

    public static void printlnOnLog(int level, String msg) {
        toFile(level, msg);
    }

    public static void justlog(int level, String msg) {
        toFile(level, msg);
    }

    /** Always in the log file; on the console only at verbose (FINE) level or lower. */
    public static void printlnOnLogAndVerbose(String msg) {
        toConsole(FINE, msg, true);
        toFile(INFO, msg);
    }

    public static void verbose(Object source, StringBuffer msg) {
        log(FINE, source == null ? msg.toString() : source.getClass().getSimpleName() + ": " + msg);
    }

    public static void debug(String msg) {
        log(FINEST, msg);
    }

    public static void debug(StringBuffer msg) {
        log(FINEST, msg.toString());
    }

    public static void printlnres(String key, Object[] args) {
        println(getString(key, args));
    }

    public static void error(String key) {
        log(SEVERE, getString(key));
    }

    public static void error(String key, Object[] args) {
        log(SEVERE, getString(key, args));
    }

    /** Shows the warning now and keeps it for the warning list printed at the end. */
    public static void warn(String msg) {
        synchronized (warnings) {
            warnings.add(msg);
        }
        log(WARNING, msg);
    }

    public static void warn(String key, Object[] args) {
        warn(getString(key, args));
    }

    /** An incompatible patch is only logged now and listed by printincompatibleList. */
    public static void warn(String key, Object[] args, boolean incompatiblePatch) {
        String msg = getString(key, args);
        if (!incompatiblePatch) {
            warn(msg);
            return;
        }
        synchronized (incompatibles) {
            incompatibles.add(msg);
        }
        toFile(WARNING, msg);
    }

    /** The trace goes to the log file, and to the console in debug mode. */
    public static void printStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        toConsole(FINEST, sw.toString(), false);
        toFile(INFO, sw.toString());
    }

    public static void logTime(StringBuffer text) {
        toFile(INFO, text.toString() + new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH)
                .format(new Date()));
    }

    /** Writes into the log opened for the thread by openThreadLog, else into the main log. */
    public static void writeLog(Thread thread, int level, String msg) {
        Handler h;
        synchronized (threadLogs) {
            h = threadLogs.get(thread);
        }
        if (h == null) {
            toFile(level, msg);
            return;
        }
        LogRecord r = new LogRecord(Level.parse(Integer.toString(level)), msg);
        h.publish(r);
        h.flush();
    }

    /** Opens (appending) a log file that writeLog(thread, ...) writes to; returns its path. */
    public static String openThreadLog(Thread thread, String file) throws IOException {
        File f = new File(file);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileHandler h = new FileHandler(f.getPath(), true);
        h.setFormatter(new LineFormatter());
        h.setLevel(Level.ALL);
        synchronized (threadLogs) {
            Handler old = threadLogs.put(thread, h);
            if (old != null) {
                old.close();
            }
        }
        return f.getPath();
    }

    public static void closeThreadLog(Thread thread) {
        Handler h;
        synchronized (threadLogs) {
            h = threadLogs.remove(thread);
        }
        if (h != null) {
            h.close();
        }
    }

    // ---------------------------------------------------------------- console switch

    public static synchronized void disableConsoleOutput() {
        disableConsoleOutput(false);
    }

    /** With keep=true the suppressed console lines are kept for flushBufferToStdOutput. */
    public static synchronized void disableConsoleOutput(boolean keep) {
        consoleEnabled = false;
        keepConsoleLines = keep;
    }

    public static synchronized void enableConsoleOutput() {
        consoleEnabled = true;
        keepConsoleLines = false;
    }

    /** With discardKept=true the lines kept while the console was off are dropped. */
    public static synchronized void enableConsoleOutput(boolean discardKept) {
        enableConsoleOutput();
        if (discardKept) {
            consoleBuffer.setLength(0);
        }
    }

    public static synchronized void flushBufferToStdOutput() {
        System.out.print(consoleBuffer);
        System.out.flush();
        consoleBuffer.setLength(0);
    }

    /** Command-line mode: output is meant for the user, so the console is switched back on. */
    public static void setOPatchCmdLineMode(boolean cmdLine) {
        if (cmdLine) {
            enableConsoleOutput();
        }
    }

    // ---------------------------------------------------------------- levels

    public static synchronized void setLogLevel(int level) {
        consoleLevel = level;
    }

    public static synchronized void setLogFileLevel(int level) {
        fileLevel = level;
        if (logHandler != null) {
            logHandler.setLevel(Level.parse(Integer.toString(level)));
        }
    }

    public static boolean isDebug() {
        return Math.min(consoleLevel, fileLevel) <= FINEST;
    }

    // ---------------------------------------------------------------- time stamps

    public static String getFormatTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(new Date());
    }

    public static String getStatusCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String getThreadID() {
        return Long.toString(Thread.currentThread().getId());
    }

    // ---------------------------------------------------------------- log file

    public static synchronized String getLogFileLocation() {
        return logFile;
    }

    /**
     * Opens the log for the home given (the file OPatchOMSEnv names for it). Levels already set
     * in OPatchOMSEnv (debug mode) win over the ones given here.
     */
    static synchronized void initJavaLogger(String baseDir, String consoleLvl, String fileLvl)
            throws IOException {
        int c = OPatchOMSEnv.getConsoleLogLevel() != 0 ? OPatchOMSEnv.getConsoleLogLevel()
                : Level.parse(consoleLvl).intValue();
        int f = OPatchOMSEnv.getFileLogLevel() != 0 ? OPatchOMSEnv.getFileLogLevel()
                : Level.parse(fileLvl).intValue();
        openLogFile(OPatchOMSEnv.getLogFileForJavaLog(baseDir), true);
        setLogLevel(c);
        setLogFileLevel(f);
    }

    static synchronized void reInitJavaLogger(String file, String consoleLvl, String fileLvl,
            boolean append) throws IOException {
        openLogFile(file, append);
        setLogLevel(Level.parse(consoleLvl).intValue());
        setLogFileLevel(Level.parse(fileLvl).intValue());
    }

    private static void openLogFile(String file, boolean append) throws IOException {
        closeLogFile();
        File f = new File(file);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        logHandler = new FileHandler(f.getPath(), append);
        logHandler.setFormatter(new LineFormatter());
        logHandler.setLevel(Level.parse(Integer.toString(fileLevel)));
        fileLog.addHandler(logHandler);
        logFile = f.getAbsolutePath();
    }

    /** Closes the log file; its location stays known. */
    static synchronized void closeLogFile() {
        if (logHandler != null) {
            fileLog.removeHandler(logHandler);
            logHandler.close();
            logHandler = null;
        }
    }

    /** Name of the open log file, else a new name "<session><time stamp>_<thread>.log". */
    static synchronized String getLogFileName() {
        if (logFile != null) {
            return new File(logFile).getName();
        }
        String session = OPatchOMSEnv.getSessionName();
        session = session == null ? "" : session.replaceFirst("^-+", "");
        if (session.equals("")) {
            session = OPatchOMSEnv.getPatcher();
        }
        return session.toLowerCase() + getFormatTimeStamp() + "_" + getThreadID() + ".log";
    }

    /** A file for a separate output: <home>/cfgtoollogs/omspatcher[/<dir>]/<keyword><time>.log */
    static String getOutputFileNameForOMS(String oracleHome, String cookedPatchDir, String keyword,
            String timeStamp) {
        StringBuilder dir = new StringBuilder(oracleHome).append(File.separator)
                .append(StringConstants.CENTRAL_LOG_DIR);
        if (cookedPatchDir != null && !cookedPatchDir.equals("")) {
            dir.append(File.separator).append(cookedPatchDir);
        }
        new File(dir.toString()).mkdirs();
        return dir.append(File.separator).append(keyword).append(timeStamp).append(".log").toString();
    }

    static void addHandler(Handler h) {
        fileLog.addHandler(h);
    }

    static void rmHandler(Handler h) {
        fileLog.removeHandler(h);
    }

    // ---------------------------------------------------------------- warning lists

    static int getWarningListLength() {
        synchronized (warnings) {
            return warnings.size();
        }
    }

    static void printWarningList() {
        printList("Warnings:", warnings);
    }

    static void resetWarningList() {
        synchronized (warnings) {
            warnings.clear();
        }
    }

    static int getincompatibleListLength() {
        synchronized (incompatibles) {
            return incompatibles.size();
        }
    }

    static void printincompatibleList() {
        printList("Patches not applicable to this home:", incompatibles);
    }

    private static void printList(String title, List<String> list) {
        StringBuilder b = new StringBuilder("\n").append(title);
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                b.append("\n").append(i + 1).append(") ").append(list.get(i));
            }
        }
        println(b.toString());
    }
}
