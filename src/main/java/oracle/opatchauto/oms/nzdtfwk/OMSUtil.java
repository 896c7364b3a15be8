/*
 * Prepares and drives OMS patching on disk, in child processes and in the repository database. A
 * clone run goes cloneHome → createClonedHome, which checks the home, disk space and parent
 * permissions → createClone, which copies the home and its ext_oms_home sibling in two threads and
 * records both clone paths in the NZDT properties file and in OPatchOMSEnv. Session fields are
 * saved to and reloaded from a resume properties file. Each action is appended to a status JSON
 * through the shared Gson instance, and the status printers read that JSON back. The copy progress
 * counter, the search name and its result list are static and shared by every caller.
 */
package oracle.opatchauto.oms.nzdtfwk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Stream;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatch.OPatchSDK;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OMSRollbackSession;
import oracle.opatchauto.oms.OMSSPBPatchingSession;
import oracle.opatchauto.oms.OMSSPBPrerequisiteUtil;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * All members are static, so the fields below act as process-wide state shared by every caller and
 * thread.
 */
public class OMSUtil {

	private static final String FS = File.separator;
	/**
	 * Progress counter for copy: a dot is printed when it is 0, and it wraps at 1000, so one dot
	 * appears for the 1st, 1001st, 2001st file and so on. It is shared by both clone threads.
	 */
	private static int count = 0;
	/**
	 * Set by searchDirectory and compared in search against each file name in lower case, so only
	 * an all-lower-case value can ever match.
	 */
	private static String fileNameToSearch;
	/**
	 * Matches from search. Nothing in this class clears it, so each searchDirectory call adds to
	 * the matches of earlier calls, and getResult hands out this same live list.
	 */
	private static List<String> result = new ArrayList<>();

	/**
	 * Shared by the status JSON and the add-OMS JSON readers and writers.
	 */
	private static Gson gson = new Gson();

    public static void main(String[] args) {

	new OMSUtil();

	// Both arguments are read by index, so starting with fewer than two arguments throws before
	// any environment setup.
	String oldOracleHome = args[0];
	String newOracleHome = args[1];
	// Run alone, nothing else sets what the copy threads read: the Oracle home (OUI scripts),
	// the original home (temp dir) and the patch storage (CloneHome.properties).
	OPatchOMSEnv.setCmdOracleHome(oldOracleHome);
	OPatchOMSEnv.setOriginalHome(oldOracleHome);
	OPatchOMSEnv.setupPatchStorage(oldOracleHome);

	try {
	    // Runs the whole check-and-copy chain; an IOException from it is swallowed and main simply
	    // returns.
	    boolean cloneCreated = createClonedHome(oldOracleHome);

	    // A failed check or copy ends the JVM with status 0, the same code as a normal return, so
	    // callers cannot tell the two apart by exit status.
	    if (!cloneCreated) {
		System.exit(0);
	    }

	} catch (IOException e) {
	}

    }

    /*
     * Returns the name of the only sub directory of the given path, or null
     * if the path is not a directory or does not hold exactly one sub directory.
     */

    public static String getPatchId(String parentAbsPath)
	    throws IOException {

	// A missing path and a path that is not a directory get separate log messages, but both return
	// null.
	if (!Files.exists(Paths.get(parentAbsPath))) {
	    OPatchAutoLogger.println(parentAbsPath + " does not exist");
	    return null;
	}

	if (!Files.isDirectory(Paths.get(parentAbsPath))) {
	    OPatchAutoLogger.println(parentAbsPath + " is not a directory");
	    return null;
	}

	File dirPath = new File(parentAbsPath);

	// Only sub directories pass the filter, so plain files beside the patch folder do not count;
	// listFiles gives null on an I/O error, which falls into the invalid branch.
	File[] directories = dirPath.listFiles(File::isDirectory);

	// Example: /stage/p holding only the directory 123456 plus a README returns "123456"; adding a
	// second directory makes it return null.
	if (null != directories && directories.length == 1) {
	    return directories[0].getName();
	} else {
	    OPatchAutoLogger.println("Invalid patch : " + parentAbsPath);
	    return null;
	}

    }

    /**
     * Reads back the CLONED_HOME_PATH key that createClone writes into the NZDT patching property
     * file of the given home.
     */
    public static String getClonedHomePathForPatching(String oracleHomePath) throws IOException {

	String omspatcherPropFile = StringConstants
		.getNZDTPatchingPropertyFile(oracleHomePath);

	File propFile = new File(omspatcherPropFile);
	// Starts empty so a missing file yields "", while an existing file without the key yields null
	// from getProperty; cloneHome treats both as "no clone recorded".
	String clonedHomePath = "";
	if (propFile.exists()) {
	    FileInputStream fis = new FileInputStream(propFile);
	    Properties prop = new Properties();
	    prop.load(fis);
	    fis.close();
	    clonedHomePath = prop.getProperty("CLONED_HOME_PATH");
	}
	return clonedHomePath;
    }

    /**
     * Each check returns false before the next starts: the home must be valid, the parent must
     * have room for a full copy, and the parent must be readable, writable and executable, since
     * the clones are created as siblings there.
     */
    private static boolean createClonedHome(String oldOracleHome)
	    throws IOException {

	OPatchAutoLogger.println("Checking if the " + oldOracleHome + " is valid");

	// precheck_location existing or not ?
	if (!checkValidHome(oldOracleHome)) {
	    return false;
	}

	OPatchAutoLogger.println("Checking if the required space is available");

	// precheck_location disk space availablity
	if (!checkSpace(oldOracleHome)) {
	    return false;
	}
	if (!isParentDirAccesible(oldOracleHome)) {
	    return false;
	}

	System.out.println(
		"Creating the home for the patching  -- Start Time ("
			+ getTimeStamp() + ")");
	OPatchAutoLogger
		.println("Creating the home for the patching -- Start Time("
			+ getTimeStamp() + ")");
	if (!createClone(oldOracleHome))
	    return false;

	// createClone sets this value only after both copy threads succeeded, so reaching here means
	// it holds the new clone path with '/' separators.
	String newOracleHome = OPatchOMSEnv.getClonedHome();

	OPatchAutoLogger.println("Checking if the " + newOracleHome + " is valid");
	if (!checkValidHome(newOracleHome))
	    return false;

	return true;
    }

    /**
     * Lists the plugins deployed on this OMS: rows from the current-deployed-plugin table whose
     * destination is the OMS on server EMGC_OMS1 and whose plugin home contains the OMS
     * ORACLE_HOME.
     */
    public static List<CurrentDeployPlugin> getListOfPluginsFromDB(String password)
            throws IOException {
        ArrayList<CurrentDeployPlugin> pluginList = new ArrayList<CurrentDeployPlugin>();
        ResultSet rs = null;
        try {
            String query = "select distinct PLUGIN_ID,VERSION,PLUGIN_NAME,DESTINATION_TYPE,CONTENT_TYPE,PLUGIN_HOME,REV_VERSION"
                    + " from gc_oms_info,sysman.gc_current_deployed_plugin"
                    + " where destination_type = 'OMS' and DESTINATION_NAME = host_url and server_name = 'EMGC_OMS1' and PLUGIN_HOME like '%'||ORACLE_HOME||'%'";
            // The SYSMAN schema user is used with the caller's password; the query text is fixed,
            // so nothing from the caller reaches the SQL.
            rs = OMSSessionHelper.executeQuery(query, "sysman", password);
            while (rs.next()) {
                CurrentDeployPlugin plugin = new CurrentDeployPlugin();
                // Columns are read by position, following the select list order: id, version,
                // name, destination type, content type, plugin home.
                plugin.setPluginID(rs.getString(1));
                plugin.setVersion(rs.getString(2));
                plugin.setPlugin_Name(rs.getString(3));
                plugin.setDestination_type(rs.getString(4));
                plugin.setContent_Type(rs.getString(5));
                plugin.setPlugin_Home(rs.getString(6));
                pluginList.add(plugin);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pluginList;
    }

    /**
     * A home counts as valid when its EM instance mapping properties file exists; the file
     * contents are not read here.
     */
    public static boolean checkValidHome(String path) {
	String filePath = StringConstants.getEmInstanceMappingProperties(path);
	if (checkValidPath(filePath)) {
	    OPatchAutoLogger.println("Valid Oracle Home: " + path);
	    return true;
	} else {
	    OPatchAutoLogger.println("Not a valid Oracle Home: " + path);
	    return false;
	}
    }

    public static boolean isWindows() {

	// Matching is case-insensitive on a "win" substring, e.g. "Windows Server" lowers to "windows
	// server", which contains "win".
	String OS = System.getProperty("os.name").toLowerCase();

	return (OS.indexOf("win") >= 0);

    }

    /**
     * Reads its standard output, then waits for the process to exit; standard error is read and
     * discarded. Runtime.exec(String) splits the command on whitespace, so no single argument may
     * contain a space. Failures are only logged, and the result is always true.
     */
    private static boolean executeCommand(String command,
	    boolean showOnConsole) {

	if (isWindows()) {
	    // Runs the command through cmd.exe so .cmd scripts such as the OUI detach and attach
	    // scripts can be launched.
	    command = "cmd.exe /C " + command;
	}

	OPatchAutoLogger
		.println("The command after checking the OS is " + command);

	try {
	    Runtime run = Runtime.getRuntime();
	    Process pr = run.exec(command);
	    // stderr is drained on its own thread while this thread reads stdout, so a full stderr
	    // pipe cannot block the child while stdout is being read.
	    SystemCall.Drain err = new SystemCall.Drain(pr.getErrorStream(), null);
	    err.start();

	    BufferedReader buf = new BufferedReader(
		    new InputStreamReader(pr.getInputStream()));

	    String line = "";
	    while ((line = buf.readLine()) != null) {
		if (showOnConsole)
		    System.out.println(line);
		OPatchAutoLogger.println(line);
	    }
	    // The drain thread is joined before waitFor so all stderr has been consumed by the time
	    // the exit is awaited.
	    err.join();
	    pr.waitFor();

	} catch (Exception e) {
	    OPatchAutoLogger.println("The command : " + command + " failed");

	}

	return true;

    }

    public static boolean executeCommand(String command, String[] envArr) {

	// Without an environment array the call falls back to the quiet overload, which inherits the
	// parent environment.
	if (envArr == null) {
	    return executeCommand(command, false);
	}

	if (isWindows()) {
	    command = "cmd.exe /C " + command;
	}

	OPatchAutoLogger
		.println("The command after checking the OS is " + command);
	OPatchAutoLogger
		.println("Env variables passed are " + String.join(",", envArr));

	try {
	    Runtime run = Runtime.getRuntime();
	    // Runtime.exec with a non-null environment gives the child only these variables; from
	    // checkForTempDir that is the single JVM_ARGS entry.
	    Process pr = run.exec(command, envArr);
	    SystemCall.Drain err = new SystemCall.Drain(pr.getErrorStream(), null);
	    err.start();

	    BufferedReader buf = new BufferedReader(
		    new InputStreamReader(pr.getInputStream()));

	    String line = "";
	    while ((line = buf.readLine()) != null) {
		// stdout is only logged here, never echoed to the console, unlike the two-argument
		// overload with showOnConsole set.
		OPatchAutoLogger.println(line);
	    }
	    err.join();
	    pr.waitFor();

	} catch (Exception e) {
	    OPatchAutoLogger.println("Excpetion is : " + e);

	    OPatchAutoLogger.println("The command : " + command + " failed");

	}

	// The exit status is not inspected, so callers get true even when the OUI script failed.
	return true;

    }

    /**
     * Returns readers over the captured stdout and stderr under the keys "input.stream" and
     * "error.stream", which both parseOpatchOuput overloads look up. The process has already
     * exited when they are returned. Every failure, including a non-zero exit, surfaces as a
     * RuntimeException naming the command.
     */
    public static Map<String, BufferedReader> getCommandOutput(String command)
	    throws Exception {

	if (isWindows()) {
	    command = "cmd.exe /C " + command;
	}

	OPatchAutoLogger
		.println("The command after checking the OS is " + command);

	try {
	    Runtime run = Runtime.getRuntime();
	    Process pr = run.exec(command);
	    // Both streams are drained on separate threads and joined before waitFor, so neither pipe
	    // can fill up and stall the child.
	    SystemCall.Drain out = new SystemCall.Drain(pr.getInputStream(), null);
	    SystemCall.Drain err = new SystemCall.Drain(pr.getErrorStream(), null);
	    out.start();
	    err.start();
	    out.join();
	    err.join();

	    int exitValue = pr.waitFor();
	    // The captured text is wrapped in StringReaders, so callers read from memory after the
	    // process has ended; each reader can be consumed once.
	    BufferedReader errorBuf = new BufferedReader(
		    new StringReader(err.getText()));
	    BufferedReader inputBuf = new BufferedReader(
		    new StringReader(out.getText()));
	    Map<String, BufferedReader> outputMap = new HashMap<String, BufferedReader>();
	    outputMap.put("input.stream", inputBuf);
	    outputMap.put("error.stream", errorBuf);
	    if(exitValue!=0) {
		    OPatchAutoLogger.println("The exit value of the command : "+command +" is "+exitValue+" \n");
		    // On a non-zero exit stdout is echoed with error scanning; a line containing "error"
		    // or "exception" throws there before the generic failure below.
		    parseOpatchOuput(outputMap, true, false);
		    throw new RuntimeException("The command : " + command + " failed");

	    }
	    return outputMap;

	} catch (Exception e) {
	    OPatchAutoLogger.println("The command : " + command + " failed");
	    OLogger.println("The command : " + command + " failed");
	    throw new RuntimeException("The command : " + command + " failed");

	}

    }

    /**
     * Pattern uses dashes and an underscore instead of colons and spaces, and is used in the start
     * and end markers of log lines.
     */
    private static String getTimeStamp() {

	Date date = new Date();
	Timestamp ts = new Timestamp(date.getTime());
	SimpleDateFormat formatter = new SimpleDateFormat(
		"yyyy-MM-dd_HH-mm-ss");
	return formatter.format(ts);

    }

    /**
     * Registers two empty clone homes next to oracleHomePath. Example: /u01/app/oms gives
     * /u01/app/cloneOMSHome_24100 and /u01/app/cloneExtOMSHome_24100.
     */
    public static boolean createHome(String oracleHomePath) {

	String cloneHomeName = "cloneOMSHome_24100";
	String cloneExtHomeName = "cloneExtOMSHome_24100";
	String cloneOracleHome = new File(oracleHomePath).getParent()
		+ File.separator + cloneHomeName;
	
	String cloneExtOracleHome = new File(oracleHomePath).getParent()
		+ File.separator + cloneExtHomeName;

	// Makes sure the temp directory exists and builds the JVM_ARGS environment passed to every OUI
	// script below.
	String[] envArgs = checkForTempDir();
	String execCmd = "";
	// An existing clone directory is first detached from the inventory; a missing one is created
	// empty, so the attach below always has a directory to register.
	if (new File(cloneOracleHome).exists()) {
	    execCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		    + "detachHome.sh ORACLE_HOME=" + cloneOracleHome;
	    if (isWindows())
		execCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
			+ "detachHome.cmd ORACLE_HOME=" + cloneOracleHome + " -nowait";
	    executeCommand(execCmd, envArgs);

	} else
	    new File(cloneOracleHome).mkdir();

	if (new File(cloneExtOracleHome).exists()) {
	    execCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		    + "detachHome.sh ORACLE_HOME=" + cloneExtOracleHome;
	    if (isWindows())
		execCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
			+ "detachHome.cmd ORACLE_HOME=" + cloneExtOracleHome + " -nowait";
	    executeCommand(execCmd, envArgs);

	} else
	    new File(cloneExtOracleHome).mkdir();

	// Unix attach passes the original home's oraInst.loc as the inventory pointer; the Windows
	// form has no -invPtrLoc and adds -nowait instead.
	String cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		+ "attachHome.sh ORACLE_HOME=" + cloneOracleHome
		+ " ORACLE_HOME_NAME=" + cloneHomeName + " -invPtrLoc "
		+ oracleHomePath + FS + "oraInst.loc";
	if (isWindows())
	    cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		    + "attachHome.cmd ORACLE_HOME=" + cloneOracleHome
		    + " ORACLE_HOME_NAME=" + cloneHomeName + " -nowait";
	executeCommand(cloneCmd, envArgs);

	cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		+ "attachHome.sh ORACLE_HOME=" + cloneExtOracleHome
		+ " ORACLE_HOME_NAME=" + cloneExtHomeName + " -invPtrLoc "
		+ oracleHomePath + FS + "oraInst.loc";
	if (isWindows())
	    cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS
		    + "attachHome.cmd ORACLE_HOME=" + cloneExtOracleHome
		    + " ORACLE_HOME_NAME=" + cloneExtHomeName + " -nowait";
	executeCommand(cloneCmd, envArgs);

	// Returns true whatever the scripts did, since executeCommand does not report failures.
	return true;
    }

    /**
     * The main home is copied into cloneOMSHome_24100 and the ext_oms_home sibling into
     * cloneExtOMSHome_24100, all under the parent of orgOracleHome.
     */
    private static boolean createClone(String orgOracleHome) {

	String cloneOracleHome = new File(orgOracleHome).getParent()
		+ File.separator + "cloneOMSHome_24100";
	
	
	String cloneExtOracleHome = new File(orgOracleHome).getParent()
		+ File.separator + "cloneExtOMSHome_24100";
	
	String extOracleHome = new File(orgOracleHome).getParent()
		+ File.separator + "ext_oms_home";
	
	try {

	    // Both workers are created before either is joined, so the two copies can run at the same
	    // time; each worker carries its own inventory home name.
	    CloneThreads r1 = new CloneThreads("apply", orgOracleHome, cloneOracleHome,"cloneoms_24100");

	    CloneThreads r2 = new CloneThreads("apply", extOracleHome, cloneExtOracleHome,"cloneextoms_24100");
	    // Wait for the threads to finish
	    r1.t.join();
	    r2.t.join();
	    // A failure recorded by either worker stops here, before the properties file or
	    // OPatchOMSEnv is touched.
	    if (r1.failure != null || r2.failure != null)
		return false;
	    // writes the paths of the cloned homes to the properties file
	    
	    String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(orgOracleHome);
	    		
	    	    
	    OPatchAutoLogger.println("Writing the clonehome value into properties file : "+ omspatcherPropFile);	    
	    
	    // Backslashes act as escapes in a properties file and would be lost when the file is
	    // loaded back, so the paths are stored with '/'.
	    cloneOracleHome = cloneOracleHome.replace(File.separator, "/");
	    cloneExtOracleHome = cloneExtOracleHome.replace(File.separator, "/");
	    

	    // PrintWriter replaces any earlier file, so only the two keys written here remain;
	    // getClonedHomePathForPatching reads CLONED_HOME_PATH back.
	    PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
	    pw.println("CLONED_HOME_PATH=" + cloneOracleHome);
	    pw.println("CLONED_EXT_HOME_PATH="+cloneExtOracleHome);
	    pw.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	OPatchAutoLogger.println("CLONED_HOME_PATH=" + cloneOracleHome);
	OPatchAutoLogger.println("CLONED_EXT_HOME_PATH=" + cloneExtOracleHome);
	    
	
	// Session state is set even when the write above failed, because exceptions there are only
	// printed. A failed copy returns false before anything is recorded.
	OPatchOMSEnv.setClonedHome(cloneOracleHome);
	OPatchOMSEnv.setExtClonedHome(cloneExtOracleHome); 
	

	// Returns true once both copies succeeded, even when writing the properties file failed.
	return true;
    }

    public static boolean createCloneOH(String orgHome, String homeLocation,
	    String homeName) throws IOException {

	Date date = new Date();
	Timestamp ts1 = new Timestamp(date.getTime());
	SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
	OPatchAutoLogger.println("Copy the bits from " + orgHome + " to "
		+ homeLocation + " -- Start Time(" + getTimeStamp() + ")");
	System.out.println("Copy the bits from " + orgHome + " to "
		+ homeLocation + " -- Start Time(" + getTimeStamp() + ")");
	// Per-file copy errors are swallowed inside copy, so this returns normally even when parts of
	// the home were not copied.
	copyDirectory(orgHome, homeLocation);
	System.out.println("Completed the bits copy to " + homeLocation
		+ " -- End Time(" + getTimeStamp() + ")");
	OPatchAutoLogger.println("Completed the bits copy to " + homeLocation
		+ " -- End Time(" + getTimeStamp() + ")");

	// The OUI scripts come from OPatchOMSEnv.getOracleHome(), not from orgHome, so that value must
	// be set before cloning starts.
	String execCmd = OPatchOMSEnv.getOracleHome() + FS + "oui" + FS
		+ "bin" + FS + "detachHome.sh ORACLE_HOME=" + homeLocation;
	if (isWindows())
	    execCmd = OPatchOMSEnv.getOracleHome() + FS + "oui" + FS + "bin"
		    + FS + "detachHome.cmd ORACLE_HOME=" + homeLocation + " -nowait";
	    
	// Detaching first clears any inventory entry already held for homeLocation, so the attach that
	// follows registers the copy afresh under homeName.
	OPatchAutoLogger.println("Detaching the clone home " + homeLocation
		+ " -- Start Time(" + getTimeStamp() + ")");
	
	String[] envArgs = checkForTempDir();
	executeCommand(execCmd, envArgs);

	String cloneCmd = OPatchOMSEnv.getOracleHome() + FS + "oui" + FS
		+ "bin" + FS + "attachHome.sh ORACLE_HOME=" + homeLocation
		+ " ORACLE_HOME_NAME=" + homeName + " -invPtrLoc "
		+ OPatchOMSEnv.getOracleHome() + FS + "oraInst.loc";
	if (isWindows())
	    cloneCmd = OPatchOMSEnv.getOracleHome() + FS + "oui" + FS + "bin"
		    + FS + "attachHome.cmd ORACLE_HOME=" + homeLocation
		    + " ORACLE_HOME_NAME=" + homeName + " -nowait";
	OPatchAutoLogger.println("Attaching the home " + homeLocation);
	
	executeCommand(cloneCmd, envArgs);

	// Returns true whatever the copy and the scripts did.
	return true;

    }

    /**
     * The clone paths come from the parent of the argument. Passing a clone home such as
     * /u01/app/cloneOMSHome_24100 therefore resolves to that same directory and its ext sibling.
     * Both removals run in parallel; the result is false when either of them threw.
     */
    public static boolean deleteCloneHome(String orgOracleHome)
	    throws IOException {

	String cloneOracleHome = new File(orgOracleHome).getParent()
		+ File.separator + "cloneOMSHome_24100";
	
	String cloneExtOracleHome = new File(orgOracleHome).getParent()
		+ File.separator + "cloneExtOMSHome_24100";
	
	try {

	    // In rollback mode both workers get orgOracleHome and a clone path to remove; the same
	    // inventory names as in createClone are passed.
	    CloneThreads r1 = new CloneThreads("rollback", orgOracleHome, cloneOracleHome,"cloneoms_24100");

	    CloneThreads r2 = new CloneThreads("rollback", orgOracleHome, cloneExtOracleHome,"cloneextoms_24100");
	    // Wait for the threads to finish
	    r2.t.join();
	    r1.t.join();
	    if (r1.failure != null || r2.failure != null)
		return false;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return true;
    }

    /**
     * Detaches cloneHome from the inventory using orgHomeLoc's OUI scripts, then deletes its
     * directory tree.
     */
    public static boolean deleteCloneOH(String orgHomeLoc, String cloneHome)
	    throws IOException {
	String execCmd = orgHomeLoc + FS + "oui" + FS + "bin" + FS
		+ "detachHome.sh ORACLE_HOME=" + cloneHome;
	if (isWindows())
	    execCmd = orgHomeLoc + FS + "oui" + FS + "bin" + FS
		    + "detachHome.cmd ORACLE_HOME=" + cloneHome + " -nowait";

	OPatchAutoLogger.println("Detaching the clone home " + cloneHome
		+ " -- Start Time(" + getTimeStamp() + ")");
	String[] envArgs = checkForTempDir();
	executeCommand(execCmd, envArgs);
	
	OPatchAutoLogger.println("Detaching the clone home " + cloneHome
		+ " -- End Time(" + getTimeStamp() + ")");

	OPatchAutoLogger.println("Deleting the clone home " + cloneHome
		+ " -- Start Time(" + getTimeStamp() + ")");
	System.out.println("Deleting the old clone home "+cloneHome);
	// removeDir ignores each failed delete, so a partly removed tree is possible and is not
	// reported.
	removeDir(new File(cloneHome));
	OPatchAutoLogger.println("Deleting the clone home " + cloneHome
		+ " -- End Time(" + getTimeStamp() + ")");

	return true;
    }

    /**
     * Compares the disk usage of the home with the usable space of its parent, where the clone
     * will be created.
     */
    private static boolean checkSpace(String path) {

	String parentPath = new File(path).getParent();

	OPatchAutoLogger.println("parentpath" + parentPath);
	//getting the spaceused from the path
	long spaceused;
	try {
	   // Windows skips the check and reports enough space.
	   if( OMSUtil.isWindows()){
		   //here we won't do any space pre-checks
		return true;
	   }
	   
	    // execCmd returns the first tab-separated field of du output, i.e. the size in 1024-byte
	    // blocks. Example: "5242880\t/u01/app/oms" gives "5242880", which is 5368709120 bytes, so
	    // a parent with 4 GB usable fails.
	    String mw_size = execCmd("du -s " + path);
	    Long l_mwsize = Long.parseLong(mw_size);
	    OPatchAutoLogger.println("size" + l_mwsize);
	    
	    // To get the byte value
	    spaceused  = l_mwsize * 1024;
	    long spaceavail = new File(parentPath).getUsableSpace();
	    OPatchAutoLogger.println("old mw size " +l_mwsize+ " available space: "+ spaceavail);
	    OPatchAutoLogger.println("old mw size space " +spaceused + " available space: "+ spaceavail);

	    if (spaceavail >= spaceused) {
		OPatchAutoLogger
			.println("Sufficient space available for cloning");
		return true;
	    } else {
		OPatchAutoLogger.println("Required space is not available");
		System.out.println(
			"\nRequired space is not available. Check the logs for more information\n");
		return false;
	    }
	} catch (Exception e) {
	    OPatchAutoLogger.println("Error in checkSpace function during running Exec command");
	    return true;
	}

    }

    private static boolean isParentDirAccesible(String src) {

	// The clones are siblings of the home, so read, write and execute rights are needed on its
	// parent rather than on the home itself.
	Path path = Paths.get(new File(src).getParent());

	if (Files.isReadable(path) && Files.isWritable(path)
		&& Files.isExecutable(path)) {
	    return true;
	} else {
	    OLogger.println(
		    "ClonedHome cannot be created as the parent directory of the omshome "+src
			    + " does not have the required permission");
	    return false;
	}

    }

    private static boolean checkValidPath(String path) {
	OPatchAutoLogger.println("checkValidPath function " + path);
	// Checks existence only, so a regular file passes just as a directory does.
	if (new File(path).exists()) {
	    OPatchAutoLogger.println(path + " Dir is exist");
	    return true;
	} else {
	    OPatchAutoLogger.println("Error: " + path + " Dir does not exist.");
	    return false;
	}
    }

    /**
     * Writes the resume properties file of orgOracleHome; readExecuteFile reads it back to
     * continue a session.
     */
    public static void writeExecuteFile(String orgOracleHome, String txtFileLocation){
    	String omspatcherPropFile = StringConstants
		.getResumePropertyFile(orgOracleHome);
    	writeExecuteFile(orgOracleHome, txtFileLocation, omspatcherPropFile);
    }
    
    /**
     * Collects session state as key=value lines and replaces omspatcherPropFile with them;
     * failures are only logged.
     */
    public static void writeExecuteFile(String orgOracleHome, String txtFileLocation, String omspatcherPropFile) {
	StringBuffer strBuff = new StringBuffer();
	try {
	    // On Windows with separators in the patch location, patch_loc is written with '/' and
	    // system_patch is not written at all, so readExecuteFile later parses a missing value as
	    // false.
	    if (OPatchOMSEnv.isWindows()
		    && OPatchOMSEnv.getPatchloc().contains(File.separator)) {
		strBuff.append("patch_loc="
			+ OPatchOMSEnv.getPatchloc().replace(File.separator,
				"/"));
	    } else {

		// When a system patch is being rolled back, the system patch id is stored as patch_loc in
		// place of the location.
		if (OPatchOMSEnv.getSessionType().equals("rollback")
			&& OMSPatchingSession.systemPatchRollback) {
		    strBuff.append(
			    "patch_loc=" + OPatchOMSEnv.getESysPatchID());
		} else {
		    strBuff.append(
			    "patch_loc=" + OPatchOMSEnv.getPatchloc());
		}

		if (OMSPatchingSession.systemPatchRollback) {
		    strBuff.append("\nsystem_patch=true");
		} else {
		    strBuff.append("\nsystem_patch=false");
		}
	    }

	    strBuff.append("\nsystem_id=" + OPatchOMSEnv.getESysPatchID());
	    strBuff.append("\noper_type=" + OPatchOMSEnv.getSessionType());
	    strBuff.append("\nskip_start=" + OPatchOMSEnv.isSkipStartOms());
	    strBuff.append("\nedition="
		    + OPatchOMSEnv.getPatchingEditionName());
	    strBuff.append("\nprevEdition="
		    + OPatchOMSEnv.getPreviousEdition());
	    // Stored with '/' separators so the backslashes of Windows paths are not read as escapes
	    // when the file is loaded.
	    strBuff.append("\nexecution_txt="
		    + txtFileLocation.replace(File.separator, "/"));
	    strBuff.append(
		    "\nbatch1=" + OMSSessionHelper.getBatch1List());
	    strBuff.append(
		    "\nbatch2=" + OMSSessionHelper.getBatch2List());
	    strBuff.append(
		    "\nzdtmodejob=" + OPatchOMSEnv.getZdtModeJobName());
	    strBuff.append("\naddomsjob=" + OPatchOMSEnv.getJobName());
	    // readExecuteFile turns any mode other than "nonzdt" back into NZDT mode.
	    if (OPatchOMSEnv.isNZDTMode()) {
		strBuff.append("\nmode=zdt");
	    } else {
		strBuff.append("\nmode=nonzdt");
	    }
	    Properties p = OPatchOMSEnv.getOPatchProperties();
	    String hostKeyCheck = p.getProperty(
		    "OMSPatcher" + "." + "OMS_DISABLE_HOST_CHECK");

	    if (hostKeyCheck != null) {
		// Boolean(String) is true only for "true" in any case. Example: "TRUE" is written as
		// given, while "yes" and "1" are written as false.
		Boolean b = new Boolean(hostKeyCheck);
		if (b) {
		    strBuff.append("\nOMSPatcher.OMS_DISABLE_HOST_CHECK="
			    + hostKeyCheck);
		} else {
		    strBuff.append(
			    "\nOMSPatcher.OMS_DISABLE_HOST_CHECK=false");
		}

	    } else {
		strBuff.append(
			"\nOMSPatcher.OMS_DISABLE_HOST_CHECK=false");
	    }
	    // writeIntoFile replaces the whole file and swallows its own errors.
	    writeIntoFile(omspatcherPropFile, strBuff.toString());

	} catch (Exception e) {
	    OPatchAutoLogger.println("Could not write the resume file " + omspatcherPropFile + " : " + e);
	}

    }

    /**
     * Overwrites the restore text file with the trimmed success command; errors are ignored.
     */
    public static void writeRestoreFile(String oracleHome) {
	String restoreFile = StringConstants.getRestoreTextFile(oracleHome);
	try {
	    writeIntoFile(restoreFile, OPatchOMSEnv.getSuccessCmd().trim());
	} catch (Exception e) {

	}

    }

    /**
     * Creates or truncates the file and writes content followed by a line separator; errors are
     * swallowed, so callers cannot tell whether it was written.
     */
    public static void writeIntoFile(String fileName, String content) {
	try {
	    PrintWriter pw = new PrintWriter(fileName);
	    pw.println(content);
	    pw.close();
	} catch (Exception e) {

	}

    }

    /**
     * Replaces the restore command file with one command per entry.
     */
    public static void writeRestoreCmdFile(String oracleHome,
	    ArrayList<String> cmdList) {
	String restoreCmdFile = StringConstants
		.getRestoreCmdFile(oracleHome);
	try {
	    PrintWriter pw = new PrintWriter(restoreCmdFile);
	    for (String e : cmdList) {
		pw.println(e);
		// println of a line separator adds two more line breaks, so on Unix ["a","b"] is written
		// as "a\n\n\nb\n\n\n".
		pw.println(System.lineSeparator());
	    }
	    pw.close();
	} catch (Exception e) {

	}

    }

    /**
     * Appends to the success file, creating it if needed; the caller must supply any separators
     * between entries.
     */
    public static void writeRestoreCmdSucFile(String oracleHome,
	    StringBuffer sucCmds) {
	String restoreFile = StringConstants
		.getRestoreCmdSucFile(oracleHome);
	try {
	    Files.write(Paths.get(restoreFile),
		    sucCmds.toString().getBytes(StandardCharsets.UTF_8),
		    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	} catch (Exception e) {

	}

    }

    /**
     * CREATE with TRUNCATE_EXISTING replaces any earlier content with the given SQL text.
     */
    public static void writeRollbackFile(String rollbackFile,
	    StringBuffer sqls) {
	try {
	    Files.write(Paths.get(rollbackFile),
		    sqls.toString().getBytes(StandardCharsets.UTF_8),
		    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	} catch (Exception e) {

	}

    }

    /**
     * Restores session state written by writeExecuteFile into OPatchOMSEnv, OMSSessionHelper and
     * OMSPatchingSession.
     */
    public static void readExecuteFile(String orgOracleHome) {
	String omspatcherPropFile = StringConstants
		.getResumePropertyFile(orgOracleHome);
	try {
	    FileInputStream fis = new FileInputStream(omspatcherPropFile);
	    Properties prop = new Properties();
	    prop.load(fis);
	    fis.close();

	    OPatchOMSEnv.setPatchloc(
		    prop.getProperty("patch_loc"));
	    OPatchOMSEnv.setSessionType(
		    prop.getProperty("oper_type"));
	    OPatchOMSEnv.setSkipStartOms(Boolean.parseBoolean(
		    prop.getProperty("skip_start")));
	    OPatchOMSEnv.setPatchingEditionName(
		    prop.getProperty("edition"));
	    OPatchOMSEnv.setPreviousEdition(
		    prop.getProperty("prevEdition"));
	    OMSSessionHelper
		    .setBatch1List(prop.getProperty("batch1"));
	    OMSSessionHelper
		    .setBatch2List(prop.getProperty("batch2"));
	    OPatchOMSEnv
		    .setJobName(prop.getProperty("addomsjob"));
	    OPatchOMSEnv.setZdtModeJobName(
		    prop.getProperty("zdtmodejob"));
	    // A missing system_patch value parses as false.
	    OMSPatchingSession.systemPatchRollback = Boolean
		    .parseBoolean(prop.getProperty("system_patch"));
	    // A missing mode makes the equals call throw; the catch only prints, so the setters above
	    // keep their new values while NZDT mode and system_id stay unchanged.
	    String mode = prop.getProperty("mode");
	    if (mode.equals("nonzdt")) {
		OPatchOMSEnv.setNZDTMode(false);
	    } else {
		OPatchOMSEnv.setNZDTMode(true);
	    }
	    OPatchOMSEnv.setESysPatchID(
		    prop.getProperty("system_id"));

	} catch (Exception e) {
	    System.out.println("The exception ");
	    e.printStackTrace();
	}

    }

    /**
     * Returns "" when the file is missing or cannot be read, and null when the file exists but
     * lacks the key, so callers need to handle both.
     */
    public static String getProperty(String key, String fileName) {
	String value = "";
	try {
	    if (new File(fileName).exists()) {
		FileInputStream fis = new FileInputStream(fileName);
		Properties prop = new Properties();
		prop.load(fis);
		fis.close();
		value = prop.getProperty(key);
	    } else {
		OPatchAutoLogger.println("The file does not exist " + fileName);
	    }
	} catch (Exception e) {
	    OPatchAutoLogger.println("Error in reading the file " + fileName);
	}
	return value;
    }

    public static String readFile(String fileName) {
	String content = "";
	try {
	    // Bytes are decoded with the platform default charset; on error the trace is printed and
	    // "" is returned.
	    content = new String(Files.readAllBytes(Paths.get(fileName)));
	    
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return content;
    }

    /**
     * Returns the first field of the command's stdout, for example the block count from du -s,
     * without waiting for the process to end.
     */
    public static String execCmd(String cmd) throws IOException {
	Process proc = Runtime.getRuntime().exec(cmd);
	InputStream is = proc.getInputStream();
	// The first token stops at a space, and the split at a tab then isolates the number. Example:
	// "5242880\t/u01/app/oms\n" yields "5242880"; empty output yields "".
	Scanner s = new Scanner(is).useDelimiter(" ");
	if (s.hasNext()) {
		String[] val = s.next().split("\t");
		OPatchAutoLogger.println("val  "+ val[0]);
		return val[0];
	    }
	    return "";
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty; each
     * delete result is ignored.
     */
    public static void removeDir(File element) {
	if (element.isDirectory()) {
	    for (File sub : element.listFiles()) {
		removeDir(sub);
	    }
	}

	element.delete();
    }

    /**
     * Removes the whole temp directory that checkForTempDir creates; any error is ignored.
     */
    public static void removeTempDir() {
	try {
	    File tmpDir = new File(StringConstants.getTempLocation());
	    if (tmpDir.exists())
		removeDir(tmpDir);
	} catch (Exception e) {

	}

    }

    /**
     * STEPS : 
     * 1. If there is any clonehome availabale from the input properties, then delete it
     * 2. create a clonehome 
     * 3. store the value of original home in OPatchOMSEnv
     * 4. clonehome value is stored in OPatchOMSEnv
     * 
     */
    
    public static void cloneHome(String oracleHomePath) throws IOException {
	// passing oldOracleHome, create new home if it doesnt exists
	// If exists, first delete the cloned home and then create a new
	// one, write the path to a the input Properties file
	String clonedHomePath = getClonedHomePathForPatching(oracleHomePath);
	// A recorded clone path, from a previous run, is removed before a fresh clone is made; no path
	// or an empty one goes straight to creation.
	if (clonedHomePath != null && !clonedHomePath.equals("")) {
	    // first to delete the existing clone home
	    OPatchAutoLogger.println("Started deleting clone home " + clonedHomePath
			+ " -- Start Time(" + getTimeStamp() + ")");
	    System.out.println("Started deleting clone home " + clonedHomePath
			+ " -- Start Time(" + getTimeStamp() + ")");
	    // Passing the clone path itself works because deleteCloneHome resolves its targets from
	    // the parent of its argument; the returned flag is not checked.
	    deleteCloneHome(clonedHomePath);
	    OPatchAutoLogger.println("Completed deleting the clone home " + clonedHomePath
			+ " -- End Time(" + getTimeStamp() + ")");
	    System.out.println("Completed deleting the clone home " + clonedHomePath
			+ " -- End Time(" + getTimeStamp() + ")");
	    // Now create a new clone home
	    OPatchAutoLogger.println("Clone home creation started -- Start Time("
			+ getTimeStamp() + ")");
	    System.out.println("Clone home creation started  -- Start Time("
			+ getTimeStamp() + ")");
	    // A failed check or copy becomes an IOException so the patching session stops here.
	    if (!createClonedHome(oracleHomePath))
		throw new IOException("The clone home could not be created for " + oracleHomePath);
	    System.out.println("Completed creating clone home  "+ OPatchOMSEnv.getClonedHome() 
			+ " -- End Time("	+ getTimeStamp() + ")");
	    OPatchAutoLogger.println("Completed creating clone home  "+ OPatchOMSEnv.getClonedHome() 
			+ " -- End Time("	+ getTimeStamp() + ")");
	} else {
	    System.out.println(
			"The Clonehome does not exist or is not a vaild one. Creating one now");
	    OPatchAutoLogger.println("Clone home creation started -- Start Time("
			+ getTimeStamp() + ")");
	    System.out.println("Clone home creation started  -- Start Time("
			+ getTimeStamp() + ")");
	    if (!createClonedHome(oracleHomePath))
		throw new IOException("The clone home could not be created for " + oracleHomePath);
	    System.out.println("Completed creating clone home  "+ OPatchOMSEnv.getClonedHome() 
			+ " -- End Time("	+ getTimeStamp() + ")");
	    OPatchAutoLogger.println("Completed creating clone home  "+ OPatchOMSEnv.getClonedHome() 
			+ " -- End Time("	+ getTimeStamp() + ")");
	}
	// Recorded after the clone exists; later code such as readEmDomainName and generateStatusJson
	// reads the original home from here.
	OPatchOMSEnv.setOriginalHome(oracleHomePath);
	

    }

    /**
     * Copies a tree recursively without replacing existing files.
     */
    public static void copyFolder(File sourceFolder, File destinationFolder)
	    throws IOException {

	if (sourceFolder.isDirectory()) {

	    for (String file : sourceFolder.list()) {
		// The destination is created with mkdir inside the loop, so an empty source directory
		// produces nothing at the destination, and a missing parent of destinationFolder makes
		// mkdir fail.
		if (sourceFolder.isDirectory() && !destinationFolder.exists()) {
		    destinationFolder.mkdir();
		}
		copyFolder(new File(sourceFolder, file),
			new File(destinationFolder, file));
	    }

	} else {

	    try {
		// Without REPLACE_EXISTING an existing target throws; that file is logged and skipped, and
		// the copy goes on.
		Files.copy(sourceFolder.toPath(), destinationFolder.toPath());

	    } catch (java.io.IOException io) {
		OPatchAutoLogger.println("Could not copy "
			+ sourceFolder.toPath().toString() + " to "
			+ destinationFolder.toPath());

	    }

	}

    }

    /**
     * Mirrors src into dest. Example: src /a with file /a/b/c.txt writes dest/b/c.txt.
     */
    public static void copyDirectory(String src, String dest)
	    throws IOException {
	final Path source = Paths.get(src);
	final Path target = Paths.get(dest);
	// Files.walk visits a directory before its contents, so each parent directory is created
	// before the files inside it are copied; try-with-resources closes the open directory handles.
	try (Stream<Path> stream = Files.walk(source)) {

	    stream.forEach(s -> copy(s, target.resolve(source.relativize(s))));

	    // Ends the row of progress dots printed by copy.
	    System.out.println(" ");
	}
    }

    private static void copy(Path source, Path dest) {

	try {
	    // Wraps the shared counter so a dot is printed once per 1000 entries copied.
	    if (count == 1000) {
		count = 0;
	    }
	    if (count == 0) {
		System.out.print(".");
	    }
	    count++;
	    // Copying a directory entry creates an empty directory; if the target directory already
	    // holds entries an exception is thrown and ignored, and the walk still goes on into its
	    // contents.
	    Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
	} catch (Exception e) {

	}

    }

    /**
     * Prints the patch summary to the console; any error while printing is ignored.
     */
    public static void printStatus(String patchLoc, String predowntimeStatus,
	    String updateStatus, boolean rollDepFailed) {
	try {
	    System.out.println(
		    "Patch ID: " + getPatchIdFromLoc(patchLoc));
	    System.out
		    .println("Patch location: " + patchLoc);
	    System.out.println(
		    "Omspatcher Deploy Status: " + predowntimeStatus);
	    if (rollDepFailed) {
		System.out.println(
			"Omspatcher Rollback Deploy Status: Failed");
	    }
	    System.out.println(
		    "Omspatcher Update Status: " + updateStatus);
	} catch (Exception e) {

	}

    }

    /**
     * Takes the last path segment as the patch id. Example: /stage/patches/123456 gives "123456",
     * and a trailing separator is dropped by split, so "/stage/123/" gives "123".
     */
    public static String getPatchIdFromLoc(String patchLoc) {
	String patchId = "";
	try {
	    patchLoc = patchLoc.trim();
	    String splitter = File.separator;
	    if (isWindows()) {
		// split takes a regex, so the Windows backslash is doubled to match literally; a Windows
		// location written with '/' is therefore not split and comes back whole.
		splitter = File.separator.replace("\\", "\\\\");
	    }
	    String[] patchArr = patchLoc.split(splitter);
	    patchId = patchArr[patchArr.length - 1];
	} catch (Exception e) {
		OPatchAutoLogger.println("There was an error while getting the patch id");

	}
	return patchId;
    }

    public static void cumulateApplyFiles(String sourceFileName,
	    String targetFileName, String sqlHeader) {
	try {
	    String rawDowntimeSqlContent = OMSSessionHelper
		    .readFile(sourceFileName);
	    // The header is placed after a newline and directly before the content, so it needs its
	    // own trailing line break to sit on a separate line.
	    StringBuffer downtimeSqlContent = new StringBuffer(
		    "\n" + sqlHeader);
	    downtimeSqlContent.append(rawDowntimeSqlContent);
	    // Appends to the cumulative target, creating it on first use; repeated calls build one
	    // file from several sources.
	    Files.write(Paths.get(targetFileName),
		    downtimeSqlContent.toString()
			    .getBytes(StandardCharsets.UTF_8),
		    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	} catch (Exception e) {
	    OPatchAutoLogger.println("Could not generate the cumulative apply files");
	    e.printStackTrace();
	    // Failures are rethrown with the original message only.
	    throw new RuntimeException(e.getMessage());

	}

    }

    /**
     * Points the clone's OMS configuration at the clone: the mapping entry moves to a new emgc
     * properties file, the old file's contents are copied there with the clone home appended, then
     * emctl is updated.
     */
    public static void changeOMStoCloneHome(String cloneHome) {
	try {
	    String emInstanceFileLoc = StringConstants
		    .getEmInstanceMappingProperties(cloneHome);
	    String newEMGCPropLoc = StringConstants
		    .generateEMGCProperties(cloneHome);
	    FileInputStream fis = new FileInputStream(emInstanceFileLoc);
	    Properties prop = new Properties();
	    prop.load(fis);
	    // The old emgc location must be read before setProperty replaces it, since it is the copy
	    // source below.
	    String emgcPropLoc = prop.getProperty("EMGC_OMS1");
	    fis.close();
	    FileOutputStream fous = new FileOutputStream(emInstanceFileLoc);
	    prop.setProperty("EMGC_OMS1", newEMGCPropLoc);
	    // Properties.store rewrites the whole mapping file, escaping values and adding a date
	    // comment at the top.
	    prop.store(fous, null);
	    fous.close();
	    OPatchAutoLogger.println("Updated emgc property in EmInstanceMapFile");

	    Files.copy(Paths.get(emgcPropLoc), Paths.get(newEMGCPropLoc),
		    StandardCopyOption.REPLACE_EXISTING);
	    String emgcPropContent = readFile(newEMGCPropLoc);
	    String cloneHomeProp = StringConstants
		    .getCloneHomeProp(cloneHome);
	    // The clone home line is appended right after the copied text and written back through
	    // writeIntoFile, which replaces the file.
	    emgcPropContent = emgcPropContent + cloneHomeProp;
	    writeIntoFile(newEMGCPropLoc, emgcPropContent);
	    OPatchAutoLogger.println("Updated emgc property file with cloneHome as oracle_home");
	    updateOracleHomeEmctl(cloneHome);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Replaces the first active line containing "ORACLE_HOME=" in the clone's emctl script with
     * the clone home line; on Windows the line is prefixed with "set ".
     */
    public static void updateOracleHomeEmctl(String cloneHome) {
	try {
	    String emctlFileLoc = StringConstants.getEMCTLFile(cloneHome);
	    List<String> fileContent = new ArrayList<>(
		    Files.readAllLines(Paths.get(emctlFileLoc),
			    StandardCharsets.UTF_8));
	    if (OPatchOMSEnv.isWindows()) {
	    	for (int i = 0; i < fileContent.size(); i++) {
				// Only lines starting exactly with REM (Windows) or # (Unix) count as comments; an
				// indented comment line can still be replaced.
				if(!fileContent.get(i).startsWith("REM"))
				if (fileContent.get(i).contains("ORACLE_HOME=")) {
				    String oracleHomeLine = "set "
					    + StringConstants.getCloneHomeProp(cloneHome);
				    fileContent.set(i, oracleHomeLine);
				    break;
				}
			}
	    } else {
	    	for (int i = 0; i < fileContent.size(); i++) {
			if(!fileContent.get(i).startsWith("#"))
			if (fileContent.get(i).contains("ORACLE_HOME=")) {
			    String oracleHomeLine = StringConstants.getCloneHomeProp(cloneHome);
			    fileContent.set(i, oracleHomeLine);
			    break;
			}
		    }
	    }

	    // The file is rewritten even when no line matched, leaving its content unchanged.
	    Files.write(Paths.get(emctlFileLoc), fileContent, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING);
	    OPatchAutoLogger.println("Updated emgc file with cloneHome as oracle_home");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static String getFileNameToSearch() {
	return fileNameToSearch;

    }

    public static void setFileNameToSearch(String fileNameToSearch) {
	OMSUtil.fileNameToSearch = fileNameToSearch;

    }

    public static List<String> getResult() {
	return result;
    }

    /**
     * Stores the name for search and walks the tree; matches go into the shared result list.
     */
    public static void searchDirectory(File directory, String fileNameToSearch) {

	setFileNameToSearch(fileNameToSearch);

	if (directory.isDirectory()) {
	    search(directory);
	} else {
		OPatchAutoLogger.println(directory.getAbsoluteFile() + " is not a directory!");
	}

    }

    private static void search(File file) {

	if (file.isDirectory()) {
	    if (file.canRead()) {
		// Recurses into every readable sub directory; unreadable ones are logged and their
		// contents skipped.
		for (File temp : file.listFiles()) {

		    if (temp.isDirectory()) {
			search(temp);

		    } else {
			// Only the found file name is lower-cased, so "README.TXT" matches "readme.txt", but a
			// search name with capitals never matches.
			if (getFileNameToSearch()
				.equals(temp.getName().toLowerCase())) {
			    result.add(temp.getAbsoluteFile().toString());
			}

		    }
		}

	    } else {
		OPatchAutoLogger.println(file.getAbsoluteFile() + "Permission Denied");
	    }
	}
    }

    /**
     * Checks that a known file name exists anywhere under the patch; if none is found the whole
     * JVM exits with status 1.
     */
    public static void validatePatch(String patchLoc) {

	searchDirectory(new File(patchLoc),
		"em_install_install_check_checksum_for_validate_patch_on_windows.txt");
	// Counts the shared result list, so matches from earlier searches in the same process also
	// count.
	int count = getResult().size();
	if (count == 0) {
	    OPatchAutoLogger.println(
		    "\nThe patch is not extracted properly and some contents are missing. Ensure to extract the patch using 7zip utility.");
	    System.out.println(
		    "\nThe patch is not extracted properly and some contents are missing. Ensure to extract the patch using 7zip utility.");
	    System.exit(1);

	} else {
	    OPatchAutoLogger.println("\nPatch contents are fine. Continuing patching session");
	    System.out.println(
		    "\nPatch contents are fine. Continuing patching session");
	    OPatchAutoLogger.println("\nFound " + count + " result!\n");
	    for (String matched : getResult()) {
		OPatchAutoLogger.println("Found : " + matched);
	    }

	}

    }

    /**
     * Builds one attempt record for this action and appends it to the status JSON; any error is
     * only logged.
     */
    public static void generateStatusJson(String oracleHomePath, String action,
	    String status) {
	try {
	    String patchNum = " ";
	    // In NZDT mode the JSON is kept under the original home rather than the clone being
	    // patched.
	    if (OPatchOMSEnv.isNZDTMode())
		oracleHomePath = OPatchOMSEnv.getOriginalHome();
	    // Rollback takes its id from OMSRollbackSession; resume keeps the single-space
	    // placeholder, and writeOmspatcherStatusJson later copies the id of the entry being
	    // resumed.
	    if (action.equalsIgnoreCase("rollback")
		    || action.equalsIgnoreCase("resume")) {
		if (action.equalsIgnoreCase("rollback"))
		    patchNum = OMSRollbackSession.patchIdForStatus;
	    } else {
		String patchLocation = "";
		if (action.equalsIgnoreCase("apply")) {
		    // apply
		    patchLocation = OPatchOMSEnv.getPatchloc();
		} else {
		    // prereq deploy
		    patchLocation = OMSSessionHelper.readFile(
			    oracleHomePath + File.separator + "tempFile");
		}
		patchLocation = patchLocation.trim();
		patchNum = getPatchIdFromLoc(patchLocation);
	    }
	    ActionAttemptPOJO attemptPojo = new ActionAttemptPOJO(
		    OMSPatchingSession.startTime, OMSPatchingSession.endTime,
		    status);

	    LinkedList<ActionAttemptPOJO> attemptList = new LinkedList<>();
	    attemptList.add(attemptPojo);

	    // "NA" as total time makes formatStatus skip printing execution times.
	    if (status.equalsIgnoreCase("Failed") || action.equalsIgnoreCase("resume"))
		OMSPatchingSession.totalPatchTime = "NA";
	    OMSPatcherActionPOJO actionPojo = new OMSPatcherActionPOJO(
		    patchNum, action, OPatchOMSEnv.isNZDTMode(),
		    OMSPatchingSession.totalPatchTime, attemptList);

	    writeOmspatcherStatusJson(actionPojo, oracleHomePath);
	    // With multiple OMSs and the skip-auto-patch flag set, a skipflag entry is also written to
	    // the add-OMS JSON, which getRestStatus then refuses.
	    if(OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
		writeJsonNoAddoms(oracleHomePath);
	    }
	} catch (Exception e) {
		OPatchAutoLogger.println("Could not generate the status json");
	    e.printStackTrace();
	}

    }

    public static void writeOmspatcherStatusJson(OMSPatcherActionPOJO action,
	    String oracleHomePath) throws Exception {
	String jsonFileLoc = StringConstants
		.getOmspatcherStatusJsonFile(oracleHomePath);
	File jsonFile = new File(jsonFileLoc);
	List<OMSPatcherActionPOJO> actions = null;
	boolean isResume = false;
	// A resume entry is either merged into the previous resume or added as a new entry that
	// inherits patch number and NZDT flag from the action it resumes.
	if (action.getAction().equalsIgnoreCase("resume")) {
	    isResume = true;
	}
	if (jsonFile.exists()) {
	    actions = readOmspatcherStatusJson(oracleHomePath);
	    // Example: [apply 123 Failed] plus a resume becomes [apply, resume 123 with 1 attempt]; a
	    // second resume adds a second attempt to that same entry.
	    if (isResume) {
		OMSPatcherActionPOJO lastActionEntry = actions
			.get(actions.size() - 1);
		if (lastActionEntry.getAction().equalsIgnoreCase("resume")) {
		    LinkedList<ActionAttemptPOJO> attempts = lastActionEntry
			    .getAttempts();
		    attempts.add(action.getAttempts().get(0));
		    lastActionEntry.setAttempts(attempts);
		} else {
		    action.setPatchNumber(lastActionEntry.getPatchNumber());
		    action.setNZDT(lastActionEntry.isNZDT());
		    actions.add(action);
		}
	    } else {
		actions.add(action);
	    }

	} else {
	    // A resume with no history prints a message and writes nothing, so a resume entry is never
	    // first in the file.
	    if (isResume) {
		System.out.println(
			"The first entry in the json file cannot be resume");
		return;
	    }
	    actions = new ArrayList<>();
	    actions.add(action);
	}

	// The whole list is rewritten on each call rather than appended.
	Writer writer = Files.newBufferedWriter(Paths.get(jsonFileLoc));
	gson.toJson(actions, writer);
	writer.close();
    }

    /**
     * Returns null when the file is missing; otherwise a LinkedList copy, so callers can add
     * entries to it.
     */
    public static List<OMSPatcherActionPOJO> readOmspatcherStatusJson(
	    String oracleHomePath) throws Exception {

	List<OMSPatcherActionPOJO> actions = null;
	String jsonFileLoc = StringConstants
		.getOmspatcherStatusJsonFile(oracleHomePath);
	File jsonFile = new File(jsonFileLoc);
	if (jsonFile.exists()) {
	    try (Reader reader = Files.newBufferedReader(Paths.get(jsonFileLoc))) {
	    actions = new LinkedList<OMSPatcherActionPOJO>(
		    Arrays.asList(gson.fromJson(reader, OMSPatcherActionPOJO[].class)));
	    }
	}
	return actions;
    }

    public static void latestOmspatcherStatus(String oracleHomePath)
	    throws Exception {
	List<OMSPatcherActionPOJO> actions = readOmspatcherStatusJson(
		oracleHomePath);
	if (actions != null && actions.size() > 0) {
	    OMSPatcherActionPOJO lastActionEntry = actions
		    .get(actions.size() - 1);
	    // A resume entry is never first, so the entry before it exists; if the last resume attempt
	    // succeeded, the resumed action is shown as Successful.
	    if (lastActionEntry.getAction().equalsIgnoreCase("resume")) {
		LinkedList<ActionAttemptPOJO> attempts = lastActionEntry
			.getAttempts();

		ActionAttemptPOJO lastAttempt = attempts.get(attempts.size() - 1);

		OMSPatcherActionPOJO lastActualAction = actions
			.get(actions.size() - 2);
		if (lastAttempt.getStatus().equalsIgnoreCase("Successful"))
		    lastActualAction.getAttempts().get(0).setStatus("Successful");
		formatStatus(lastActualAction, actions);
	    } else {
		formatStatus(lastActionEntry, actions);
	    }
	} else {
	    System.out.println(
		    "Please use lspatches instead of status to see the applied patches");
	}
    }

    /**
     * Prints the status of the given action entry.
     * @param statusPojo
     */
    public static void formatStatus(OMSPatcherActionPOJO statusPojo, List<OMSPatcherActionPOJO> actions) {
	try {
	    System.out.println(
		    "Patch ID: " + statusPojo.getPatchNumber());
	    String rawAction = statusPojo.getAction();
	    // Capitalises the first letter, e.g. "deploy" becomes "Deploy"; an empty action throws and
	    // the catch below hides it.
	    String action = rawAction.substring(0, 1).toUpperCase()
		    + rawAction.substring(1);
	    System.out.println("Action: " + action);
	    String mode = statusPojo.isNZDT() ? "Rapid Platform Update"
		    : "Traditional";
	    // A rollback deploy is always shown as Rapid Platform Update, whatever its NZDT flag says.
	    if (action.equalsIgnoreCase("Rollback deploy")) {
		mode = "Rapid Platform Update";
	    }
	    System.out.println("Deployment Mode: " + mode);
	    // Only the first attempt is shown; later resume attempts are kept on the separate resume
	    // entry.
	    String status = statusPojo.getAttempts().get(0).getStatus();
	    System.out
		    .println(action + " Status: " + status);
	    
	    if (action.equalsIgnoreCase("deploy"))
		System.out.println("Update Status: Pending");
	    
	    if (action.equalsIgnoreCase("update"))
		System.out.println("Deploy Status: Completed");
	    
	    System.out.println("Start Time: "
		    + statusPojo.getAttempts().get(0).getStartTime());
	    System.out.println("End Time: "
		    + statusPojo.getAttempts().get(0).getEndTime());

	    // A failed or resumed action was stored with "NA", so no times are printed for it.
	    if (!statusPojo.getTotalPatchExecutionTime()
		    .equalsIgnoreCase("NA")) {
		if (action.equalsIgnoreCase("update")) { // Update Execution
							 // Time
		    String deployTime = getDeployExecutionTime(actions);
		    if (!deployTime.equalsIgnoreCase("NA")) {
			System.out.println(
				"Deploy Execution Time: " + deployTime);
			System.out.println("Update Execution Time: "
				+ statusPojo.getTotalPatchExecutionTime());
		    }
		} else if (action.equalsIgnoreCase("deploy"))
		    System.out.println("Deploy Execution Time: "
			    + statusPojo.getTotalPatchExecutionTime());
		else
		    System.out.println("Total Patch Execution Time: "
			    + statusPojo.getTotalPatchExecutionTime());
	    }
	} catch (Exception e) {

	}
    }

    /**
     * Looks at the entry second from the end; anything other than a deploy gives "NA", and a list
     * with fewer than two entries throws.
     */
    public static String getDeployExecutionTime(
	    List<OMSPatcherActionPOJO> actions) {
	OMSPatcherActionPOJO lastDeployAction = actions.get(actions.size() - 2);
	if (lastDeployAction.getAction().equalsIgnoreCase("deploy")) {
	    return lastDeployAction.getTotalPatchExecutionTime();
	}
	return "NA";
    }

    // create the temp directory if missing
    private static String[] checkForTempDir() {
	// Returns the environment array that executeCommand hands to OUI scripts, pointing their Java
	// temp dir at this location.
	String tmpDirpath = StringConstants.getTempLocation();
	File tmpDir = new File(tmpDirpath);
	if (!tmpDir.exists())
	    tmpDir.mkdirs();

	return formulateEnvArr(tmpDirpath);
    }

    /**
     * Builds a one-entry environment, e.g. "/tmp/oms" gives "JVM_ARGS=-Djava.io.tmpdir=/tmp/oms";
     * since exec replaces the environment, the child sees nothing else.
     */
    private static String[] formulateEnvArr(String tempDir) {

	String tempDirStr = "JVM_ARGS=-Djava.io.tmpdir=" + tempDir;
	return new String[] { tempDirStr };

    }
    
    /**
     * Records, for the main home and then its ext_oms_home sibling, which sub patches came with
     * systemPatch, in a file named after systemPatch under each home's system patches folder.
     */
    public static void saveSubpatchesForRollback(String oracleHome, String systemPatchLocOMS, String systemPatch) throws Exception {
	String subpatchesFile = StringConstants.getSubpatchesFile(oracleHome, systemPatch);
	// The sub patch list is keyed by the home path with '/' separators, matching how paths are
	// written into property files in this class.
	String subPatchesStr = OMSUtil.getProperty(oracleHome.replace(File.separator, "/"), subpatchesFile);
	OPatchAutoLogger.println("Subpatches1 :: " + subPatchesStr);
	File systemPatchesDir = null;
	String systemPatchesDirStr = null;
	String systemPatchLocStr = null;
	File systemPatchLoc = null;
	if(subPatchesStr != null && !subPatchesStr.isEmpty()) {
	    subPatchesStr = subPatchesStr.trim();
	    OPatchAutoLogger.println("System patch :: " + systemPatch);
	    systemPatchesDirStr = StringConstants.getSystemPatchesFolder(oracleHome);
	    systemPatchesDir =  new File(systemPatchesDirStr);
	    if(!systemPatchesDir.exists())
		Files.createDirectories(Paths.get(systemPatchesDirStr));
	    systemPatchLocStr = systemPatchesDir + File.separator + systemPatch;
	    systemPatchLoc = new File(systemPatchLocStr);
	    if(!systemPatchLoc.exists()) {
		// A first record writes the list as is; a later one puts the new list first. Example:
		// existing "111,222" plus new "333" becomes "333,111,222", with duplicates kept.
		OMSSessionHelper.writeStrToFile(systemPatchLocStr, subPatchesStr);
	    } else {
		String existingSubpatches = OMSSessionHelper.readFile(systemPatchLocStr);
		StringBuffer sb = new StringBuffer(subPatchesStr);
		sb.append(",");
		sb.append(existingSubpatches);
		OMSSessionHelper.removeFile(systemPatchLocStr);
		OMSSessionHelper.writeStrToFile(systemPatchLocStr, sb.toString());
	    }
	}
	
	// The ext home is always taken as the ext_oms_home sibling of oracleHome, the same layout
	// createClone copies from.
	String extOracleHome = new File(oracleHome).getParent()+ File.separator +"ext_oms_home";
	subPatchesStr = OMSUtil.getProperty(extOracleHome.replace(File.separator, "/"), subpatchesFile);
	OPatchAutoLogger.println("Subpatches2 :: " + subPatchesStr);
	if(subPatchesStr != null && !subPatchesStr.isEmpty()) {
	    subPatchesStr = subPatchesStr.trim();
	    systemPatchesDirStr = StringConstants.getSystemPatchesFolder(extOracleHome);
	    systemPatchesDir =  new File(systemPatchesDirStr);
	    if(!systemPatchesDir.exists())
		Files.createDirectories(Paths.get(systemPatchesDirStr));
	    systemPatchLocStr = systemPatchesDir + File.separator + systemPatch;
	    systemPatchLoc = new File(systemPatchLocStr);
	    if(!systemPatchLoc.exists()) {
		OMSSessionHelper.writeStrToFile(systemPatchLocStr, subPatchesStr);
	    } else {
		String existingSubpatches = OMSSessionHelper.readFile(systemPatchLocStr);
		StringBuffer sb = new StringBuffer(subPatchesStr);
		sb.append(",");
		sb.append(existingSubpatches);
		OMSSessionHelper.removeFile(systemPatchLocStr);
		OMSSessionHelper.writeStrToFile(systemPatchLocStr, sb.toString());
	    }
	}
	
	
    }
    
    /**
     * Stops at the first system patch file whose comma-separated list holds subpatchId, and makes
     * it the only file in the rollback list. Returns false when the folder is missing or nothing matches.
     */
    public static boolean getOHForSubpatch(String subpatchId, String oracleHomePath) throws Exception {
	String systemPatchesLoc = StringConstants.getSystemPatchesFolder(oracleHomePath);
	File systemPatchesDir = new File(systemPatchesLoc);
	// listFiles returns null when the folder is missing, which leads straight to false.
	File [] systemPatches = systemPatchesDir.listFiles();
	if(systemPatches != null) {
	    for(File systemPatch : systemPatches) {
		String subPatchesStr = OMSSessionHelper.readFile(systemPatch.getAbsolutePath());
		subPatchesStr = subPatchesStr.trim();
		// Entries are trimmed and compared ignoring case, so a file holding "111, 222" matches
		// subpatch "222".
		if(Arrays.stream(subPatchesStr.split(",")).anyMatch(s -> s.trim().equalsIgnoreCase(subpatchId))) {
		    List<String> systemPatchFiles = new ArrayList<>();
		    OLogger.println("Subpatch " +subpatchId + " belongs to OH " + oracleHomePath);
		    systemPatchFiles.add(systemPatch.getAbsolutePath());
		    OPatchOMSEnv.setSystemPatchFilesForRB(systemPatchFiles);
		    return true;
		}
	    }
	}
	return false;
    }
    
    /**
     * Removes subpatchRB from each file that getOHForSubpatch selected, so that call must run
     * first.
     */
    public static void deleteSubPatchFromFile(String subpatchRB) throws Exception {
	for(String systemPatchFile : OPatchOMSEnv.getSystemPatchFilesForRB()) {
	    String subPatchesStr = OMSSessionHelper.readFile(systemPatchFile);
	    String [] subpatchArr = subPatchesStr.trim().split("\\,");
	    // A file with a single entry is deleted whatever that entry is.
	    if(subpatchArr.length == 1) {
		OMSSessionHelper.removeFile(systemPatchFile);
		continue;
	    } 
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < subpatchArr.length; i++) {
		  // Entries are compared ignoring case but untrimmed. Example: "111,222,333" without "222"
		  // becomes "111,333".
		  if(!subpatchRB.equalsIgnoreCase(subpatchArr[i])){
		      sb.append(subpatchArr[i]);
		      sb.append(",");
		   }
		  
	    }
	    // Drops the trailing comma; if every entry matched, an empty file is written.
	    if(sb.length() > 0)
		sb.deleteCharAt(sb.length() -1);
	    FileWriter fw = new FileWriter(systemPatchFile);
	    BufferedWriter bw = new BufferedWriter(fw);
	    bw.write(sb.toString());
	    bw.close();
	}
	
    }
    
    public static void deObfuscatePatchContent(String coreHome, String oh, String patchIds) throws Exception {
	// Runs the extra OPatch command only when this flag in the core home's OPatch property file
	// equals "true" in any case; a missing file or key skips it.
	String obfuscateFlag = OMSUtil.getProperty("PS_OBFUSCATION", StringConstants.getOpatchPropertyFile(coreHome));
	if(null != obfuscateFlag && obfuscateFlag.equalsIgnoreCase("true")) {
	    OLogger.println("Deobfuscating the related patch content in " +oh+".........");
	    String command = OMSSessionHelper.constructOPatchDeobfuscateCommand(patchIds, coreHome, oh);
	    // Uses the quiet overload, so the output is logged and failures are not reported.
	    OMSUtil.executeCommand(command, false);
	}
    }
    
    /**
     * Loads the add-OMS status JSON as rest id to agent map, or null when the file is missing.
     */
    public static LinkedHashMap<String, Map<String, String>> readAddOmsJson(
	    	String oracleHomePath) throws Exception {

    		LinkedHashMap<String, Map<String, String>> restCalls = null;
    		String jsonFileLoc = StringConstants
    			.getAddOmsPatchingStatusJsonFile(oracleHomePath);
    		File jsonFile = new File(jsonFileLoc);
    		if (jsonFile.exists()) {
    		    try (Reader reader = Files.newBufferedReader(Paths.get(jsonFileLoc))) {
    		    Type type = new TypeToken<Map<String, Map<String, String>>>() {
    		    }.getType();
    		    // The copy keeps the order in which Gson returns the entries, and getRestStatus
    		    // treats the last one as the latest call.
    		    restCalls = new LinkedHashMap<>(gson.fromJson(reader, type));
    		    }
    		}
    		return restCalls;
    }
    
    public static void getRestStatus(String oracleHomePath) throws Exception {
	    LinkedHashMap<String, Map<String, String>> restCalls = readAddOmsJson(
			    oracleHomePath);
	    if(restCalls != null) {
		List<Map.Entry<String, Map<String, String>>> entryList = new ArrayList<Map.Entry<String, Map<String, String>>>(restCalls.entrySet());
		// The last key is the latest call recorded by the add-OMS flow or by writeJsonNoAddoms.
		String restId = entryList.get(entryList.size() -1).getKey();
		if(restCalls.containsKey(restId)) {
		    // Rejecting skipflag entries here also keeps their "NA" value, which holds no colon,
		    // away from the split below.
		    if(restId.startsWith("skipflag")) {
			OLogger.println("The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is executed with skipautopatch_addoms flag. Use the normal omspatcher lspatches command to check the status.");
			throw new RuntimeException("Invalid command argument passed");
		    }
		    System.out.println("-----------------------------------------");
		    System.out.println("Agent_Id\tStep\tStatus\n");
		    System.out.println("-----------------------------------------");
		    Map<String, String> agentMap = restCalls.get(restId);
		    for(Map.Entry<String, String> entry  : agentMap.entrySet()) {
			String agentId = entry.getKey().trim();
			String agentstatusStr = entry.getValue();
			// Each agent value has the form "step:status". Example: "deploy:Success" prints step
			// "deploy" and status "Success"; a value without a colon throws.
			String [] statusArr = agentstatusStr.split(":");
			String agentStep = statusArr[0].trim();
			String agentStepStatus = statusArr[1].trim();
			System.out.println(agentId + "\t" + agentStep + "\t" +agentStepStatus +"\n");
		    }
		    System.out.println("-----------------------------------------\n");
		    System.out.println("Please find more info on the log :: " +StringConstants.getAddOmsPatchingLog(oracleHomePath, restId));
		} else {
		    System.out.println("Wrong rest Id " + restId);
		}
	    } else {
		OLogger.println("The 'addomsstatus' parameter option in omspatcher utility is valid only for multi-OMS setup when applying RU99 or later RUs. Use this parameter to check the status of an additional OMS in a multi-OMS environment after applying an RU.");
		throw new RuntimeException("Invalid command argument passed");
	    }
    }
    
    /**
     * Synchronized so concurrent writers in this JVM do not interleave the read-modify-write of
     * the JSON file.
     */
    public static synchronized void writeJsonNoAddoms(String oracleHomePath) throws Exception {
	try {
	    File jsonFile = new File(StringConstants.getAddOmsPatchingStatusJsonFile(oracleHomePath));
	    LinkedHashMap<String, Map<String, String>> jsonContent = null;
	    Map<String, String> jsonAgentMap = null;
	    // The key carries the current time in milliseconds, so it is normally new and is added
	    // last, where getRestStatus finds it.
	    String restId = "skipflag_" +System.currentTimeMillis();
	    if(jsonFile.exists()){
	    	jsonContent = readAddOmsJson(oracleHomePath);
	    	if(jsonContent.containsKey(restId)) {
	    	    jsonAgentMap = jsonContent.get(restId);
	    	} else {
	    	    jsonAgentMap = new HashMap<>();
	    	}
	    } else {
	    	jsonContent = new LinkedHashMap<>();
	    	jsonAgentMap = new HashMap<>();
	    }
	    jsonAgentMap.put("no_agent_na", "NA");
	    jsonContent.put(restId, jsonAgentMap);
	    Writer writer = Files
	    	.newBufferedWriter(Paths.get(StringConstants.getAddOmsPatchingStatusJsonFile(oracleHomePath)));
	    // The whole map is rewritten; errors are printed and not rethrown.
	    gson.toJson(jsonContent, writer);
	    writer.close();
	}catch (Exception e) {
	   System.out.println(e.getMessage());
	   e.printStackTrace(); 
	}
    }

    public static void executeCmdUsingSystemCall(String cmd) {
	
	OPatchAutoLogger.println("Command passed is "+ cmd);
	
	SystemCall.ExecReturn rs = null;
	
	
	// For opatch.bat the whole command is passed as one array element together with a copy of the
	// current environment; other commands use the plain runtimeExec form.
	if(cmd.indexOf("opatch.bat") != -1) {
	    // pass the current environment on to the opatch.bat call
	    Map<String, String> envMap = System.getenv();

	    String[] envArray = envMap.entrySet().stream()
		    .flatMap(entry -> Stream.of(entry.getKey() + "=" + entry.getValue()))
		    .toArray(String[]::new);
	     rs = SystemCall.runtimeExec(new String [] {cmd}, envArray, null);
	} else {
	    rs = SystemCall.runtimeExec(cmd);
	}
	
	
	// Success needs an OK result and no "FAILED" in the output in any case; for example, a line
	// with "failed" counts as a failure.
	if (rs != null && rs.isOK() && !rs.toString().toUpperCase().contains("FAILED")) {
		OPatchAutoLogger.println(rs.toString());
	    OPatchAutoLogger.println("Executed command successfully.");
	} else {
		//handling the case where rollback is not executed because of
		//without patches available to rollback
		if(rs!=null && rs.getErrorMessage().toLowerCase().contains("no patch is available for rollback")) {
			OPatchAutoLogger.println("Skipping the rollback as no patches are available to Rollback");
			OPatchAutoLogger.println(rs.toString());
		}else {
		OPatchAutoLogger.println("Could not execute command.");
		OPatchAutoLogger.println(rs.toString());
		throw new RuntimeException("Error in executing the command.");
		}
	}

	

    }
    
    /**
     * Applies the platform patch list to the home through the OPatch SDK, then applies the post
     * patch with an external OPatch command if OMSSPBPatchingSession says it is not yet applied.
     */
    public static void spbPatchApplyUtil(String oracleHomePath, OPatchTarget target, String extOmsHome) throws Exception {
	try {
	    String phbaseFileLoc = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);  
	    // This command text is not run; the SDK call below uses the string from
	    // getOpatchNApplyCmd.
	    String command = OMSSessionHelper.constructOPatchNApplyCommandForExecWithPhBaseFile(phbaseFileLoc, oracleHomePath, oracleHomePath, false);
	    OLogger.println("Running the command :: " + command + "\n");
	    try {
		String applyStr = StringConstants.getOpatchNApplyCmd(oracleHomePath, phbaseFileLoc, extOmsHome, false);
		OPatchAutoLogger.println("Apply string passed to OpatchSDK is " + applyStr);
		OPatchSDK.NApply(oracleHomePath, applyStr);
		String logFileLocation = target.getLastSessionLogFile();
		OLogger.println("Log file to be checked to get the list of applied patches : " + logFileLocation + "\n");
		OPatchAutoLogger.println("ApplyReport Log file: " + logFileLocation);
		if(!OMSSPBPatchingSession.isPostPatchApplied) {
		    String absPathOfPostPatch = StringConstants.getAbsPostPatchPath();
		    // The post patch folder must hold exactly one sub directory; otherwise getPatchId
		    // returns null and the post patch is skipped.
		    String postPatchId = getPatchId(absPathOfPostPatch);
		    if(postPatchId != null) {
			String cmd = StringConstants.getNApplyCmdForPatchLoc(oracleHomePath, absPathOfPostPatch + File.separator + postPatchId);
			executeCmdUsingSystemCall(cmd);
		    }
		}
	    } catch (Throwable e) {
		OPatchAutoLogger.println("Exception is " + e);
		throw new RuntimeException("");
	    }
	    OLogger.println("Command ran successfully\n");
	} catch (Exception e) {
	    OPatchAutoLogger.println("Exception is " + e);
	    OLogger.println("\nThere was an error while executing Opatch Apply command");
	    throw new RuntimeException("");
	}
    }
    
    public static void upgradeOpatch(String oracleHomePath) throws Exception{
	try {
	    String command = OMSSessionHelper.constructOPatchUpgradeCommand(oracleHomePath, oracleHomePath, OMSSPBPrerequisiteUtil.opatchNumber);
	    OLogger.println("Upgrading the Opatch.........\n");
	    // A non-zero exit already throws inside getCommandOutput; on success stdout is only
	    // logged.
	    Map<String, BufferedReader> outputMap = getCommandOutput(command);
	    parseOpatchOuput(outputMap, true, false);
	} catch (Exception e) {
	    OPatchAutoLogger.println("Exception is " + e);
	    OLogger.println("\nThere was an error while executing Opatch Upgrade command");
	    throw new RuntimeException("");
	}
	
    }
    
    /**
     * Runs three read-only OPatch commands in order, lspatches, a no-op check and a conflict
     * check, and throws if any of them exits non-zero.
     */
    public static void spbPatchApplyAnalyzeUtil(String oracleHomePath, OPatchTarget ot) throws Exception {
	try {
	    
	    String phbaseFileLoc = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);  
	    String command = OMSSessionHelper.constructOPatchLspatchesCommand(oracleHomePath, oracleHomePath);
	    OLogger.println("\nRunning the command :: " + command + "\n");
	    Map<String, BufferedReader> outputMap = getCommandOutput(command);
	    parseOpatchOuput(outputMap, true, false);
	    OLogger.println("Command ran successfully\n");
	    command = OMSSessionHelper.constructOPatchNoOpPatchesCommand(oracleHomePath, oracleHomePath, phbaseFileLoc);
	    OLogger.println("Running the command :: " + command + "\n");
	    outputMap = getCommandOutput(command);
	    // The first stdout line holding the words final, no-op and patches in that order is
	    // printed between banners; a match never causes a failure.
	    parseOpatchOuput(outputMap, "(?s).*\\bfinal\\b.*\\bno-op\\b.*\\bpatches\\b.*");
	    OLogger.println("Command ran successfully\n");
	    
	    command = OMSSessionHelper.constructOPatchConflictPatchesCommand(oracleHomePath, oracleHomePath, phbaseFileLoc);
	    OLogger.println("Running the command :: " + command + "\n");
	    outputMap = getCommandOutput(command);
	    // A line reporting the conflict prerequisite as failed is highlighted, but the method
	    // still returns normally.
	    parseOpatchOuput(outputMap, "(?s).*\\bPrereq\\b.*\\bcheckConflictAgainstOH\\b.*\\bfailed\\b.*");
	    OLogger.println("Command ran successfully\n");
	} catch (Exception e) {
	    OPatchAutoLogger.println("Exception is " + e);
	    OLogger.println("\nThere was an error while executing Opatch commands");
	    throw new RuntimeException("");
	}
    }
    
    /**
     * Logs every stdout line and prints the first line matching regexStr between banners; unlike
     * the other overload, a missing stream is only logged.
     */
    public static void parseOpatchOuput(Map<String, BufferedReader> map, String regexStr) throws Exception {
	BufferedReader buf = map.get("input.stream");
	boolean strFound = false;
	if(buf != null){
	    String line = "";
	    while ((line = buf.readLine()) != null) {
		OPatchAutoLogger.println(line);
		if ((!strFound) && line.matches(regexStr)) {
			OLogger.println("\n***************************************************************");
			OLogger.println(line);
			OLogger.println("\n***************************************************************");
			strFound = true;
	        }
	    }
	} else {
		OPatchAutoLogger.println("parseOpatchOuput :: There was an error while getting the output of command");
	}
    }
    
    /**
     * readStdout picks stdout (true) or stderr (false). With checkForError, every line is echoed
     * to the console, and the first line containing "error" or "exception" in any case throws. A
     * null map or stream also throws.
     */
    public static void parseOpatchOuput(Map<String, BufferedReader> map, boolean readStdout, boolean checkForError) throws Exception {
	BufferedReader buf = null;
	// A null map leaves buf null, which throws below like a missing stream.
	if(map!=null) {
	    if(readStdout) {
		buf = map.get("input.stream");
	    }else {
		buf = map.get("error.stream");
	    }
	}
	
	
	if(buf != null){
	    String line = "";
	    while ((line = buf.readLine()) != null) {
		OPatchAutoLogger.println(line);
	    if(checkForError) {		
	    	OLogger.println(line);
		// Any line containing the words, even one like "0 errors", aborts the run.
		if(line.toLowerCase().contains("error") || line.toLowerCase().contains("exception")) {
		    OPatchAutoLogger.println("There was an error/exception while running the command");
		    OLogger.println("\nThere was an error/exception while running the command");
		    throw new RuntimeException("");
		}
	    }
	    }
	} else {
		OPatchAutoLogger.println("There ouput of Opatch command is null");
		OLogger.println("\nThere ouput of Opatch command is null");
	   throw new RuntimeException("");
	}
    }
    
    /**
     * Writes two patch list files with absolute component paths: one for the main home and one for
     * the ext home.
     */
    public static void createAbsPathPatchListFile (String oracleHomePath) throws Exception {
	String source = StringConstants.getPlatformPatchListFile(OMSSPBPrerequisiteUtil.inputPlatform);
	String dest = StringConstants.getAbsPathPlatformPatchListFile(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
	String destExtOMS = StringConstants.getPatchListFileForExtOMSHome(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
	try {
	    File input = new File( source );
	    // Falls back to the generic list when no list exists for the platform; a missing generic
	    // list throws from the Scanner.
	    if(!input.exists()){
		source = StringConstants.getGenericPatchListFile();
		input = new File( source );
	    }
	    OPatchAutoLogger.println("Copying the file " + source);
	    File output = new File( dest );
	    File outputExtOMS = new File( destExtOMS );
	    Scanner sc = new Scanner( input );
	    PrintWriter printer = new PrintWriter( output );
	    PrintWriter printerExtOMS = new PrintWriter( outputExtOMS );
	    String absCompPathstr = OPatchOMSEnv.getPatchloc() + FS +  "binary_patches" + FS;
	while( sc.hasNextLine() )
	{
		String s = sc.nextLine();
		// Lines containing pre_hp or post_hp go into neither file.
		if(s != null && (s.contains("pre_hp") || s.contains ("post_hp"))) {
		    continue;
		}
	    // Each line is prefixed with the patch location's binary_patches folder. Example: "ohs/x"
	    // becomes "<patchloc>/binary_patches/ohs/x" in the main file and is left out of the ext
	    // file.
	    printer.write(absCompPathstr + s + "\n" );
	    if(s.contains("ohs"))
		continue;
	    printerExtOMS.write(absCompPathstr + s + "\n" );
	}
	sc.close();
	printer.close();
	printerExtOMS.close();
	OPatchAutoLogger.println("phbaseFileLoc is "+ dest);
	} catch(Exception e) {
	    OPatchAutoLogger.println("Exception is " + e);
	    OLogger.println("\nCould not copy the file " + source);
	    throw new RuntimeException("");
	}
    }
    
    /*
     * Reads the AGENT_HOME property from the given properties file
     */
    public static String getAgentHome(String emInstallFileLoc) throws Exception {
        if(!new File(emInstallFileLoc).exists()) {
           throw new RuntimeException("\nUnable to locate file :" + emInstallFileLoc);
        }
        if(!new File(emInstallFileLoc).canRead()) {
           throw new RuntimeException("Could not read the file :" + emInstallFileLoc + "\n Please check file permissions.");
        }

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(new File(emInstallFileLoc))) {
            props.load(fis);
        }
        String agentHomeProp = props.getProperty("AGENT_HOME");
        // A blank or missing AGENT_HOME logs the file and throws; a present value is returned
        // trimmed.
        if(agentHomeProp!=null && !"".equals(agentHomeProp)){
           return agentHomeProp.trim();
        }
        OLogger.println("\nCould not locate agent home property file in " + emInstallFileLoc);
        OPatchAutoLogger.println("Could not locate agent home property file in " + emInstallFileLoc);
        throw new RuntimeException("");
     }
    
    public static void rollbackStackPatchesUsingOpatch(String oracleHomePath, boolean isAnalyze, String extOmsHome) throws Exception {
	OPatchContext oc = null;
	OPatchTarget target = null;
	try {
	    
	    OLogger.disableConsoleOutput();
	    // Drops any cached OPatch context so the new one is built for this home and its own
	    // oraInst.loc.
	    OPatchContext.destroyContextReference();
	    oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath+File.separator+"oraInst.loc");
	    target = new OPatchTarget(oc);  
	    // Stored so other session code can reach the same target.
	    OPatchOMSEnv.setOPatchTarget(target);
	} catch (Throwable t) {
	    OLogger.printStackTrace(t);
	    throw new RuntimeException(OPatchOMSEnv.getPatcher()+ " The oms home is not configured properly. Please check the oraInst properties.");
	} finally {
	    // Console output is turned back on in finally, whether or not the setup succeeded.
	    OLogger.enableConsoleOutput();
	}
	// User patch ids are joined with commas, e.g. [111, 222] gives "111,222".
	String patchIds = String.join(",",OPatchOMSEnv.getUserSuppliedPatchIDs());
	String nrollbackCmd = StringConstants.getOpatchNRollbackCmd(oracleHomePath, patchIds, isAnalyze);
	// The printed command is for the user only; the SDK call uses the string from
	// getOpatchNRollbackStrForAPI.
	System.out.println("Running the command :: " + nrollbackCmd + "\n");
	try {
	    String rollbackStr = StringConstants.getOpatchNRollbackStrForAPI(oracleHomePath, patchIds, extOmsHome, isAnalyze);
	    OPatchAutoLogger.println("Rollback string passed to OpatchSDK is " + rollbackStr);
	    OPatchSDK.NRollback(oracleHomePath, rollbackStr);
	    String logFileLocation = target.getLastSessionLogFile();
	    OLogger.println("Log file to be checked to get the list of rolled-back patches : " + logFileLocation + "\n");
	    OPatchAutoLogger.println("RollbackReport Log file: " + logFileLocation);
	} catch (Throwable e) {
	    OPatchAutoLogger.println("Exception is " + e);
	    throw new RuntimeException("There was an exception while running rollback");
	}
	OLogger.println("Command ran successfully\n");
    }
    
    public static Connection getConnection(String reposConnStr, String repoUserName, String reposPassword) throws SQLException{
        OPatchAutoLogger.println("DB user name: "+repoUserName+" is used for db connection");
        DriverManager.registerDriver(new OracleDriver());
        String jdbcConnStr = "jdbc:oracle:thin:@" + reposConnStr;
        Properties info = OPatchOMSEnv.getSSLInfoProps(repoUserName, reposPassword);
        return DriverManager.getConnection(jdbcConnStr, info);
    }

    public static StringBuffer executeQuery(String query){
        return executeQuery(query,":");
    }
    
    /**
     * Collects the first column of every row, each followed by the separator. Example: rows "A"
     * and "B" with ":" give "A:B:". Errors are logged and the rows read so far are returned.
     */
    public static StringBuffer executeQuery(String query, String seperator){
        StringBuffer strBuff = new StringBuffer();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            conn =  getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(),ProductDriverWrapper.getReposPassword());
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            while (rs.next()) {
                strBuff.append(rs.getString(1) + seperator);
            }
        }catch(Exception e){
        	OLogger.printStackTrace(e);
        }finally{
            // Result set, statement and connection are closed in that order; a close failure is
            // only logged.
            try{
                if(rs!=null){
                    rs.close();
                }
                if(ps!=null){
                    ps.close();
                }
                conn.close();
            }catch(Exception e){
            	OPatchAutoLogger.println(e.getMessage());
            }
        }
        return strBuff;
    }
    
    /**
     * Returns an open ResultSet while its statement and connection stay open; the caller owns
     * them. Returns null when connecting fails.
     */
    public static ResultSet executeQuery(String query,String username, String pwd){
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            conn =  getConnection(ProductDriverWrapper.getEMReposConnectionString(), username, pwd);
            rs = executeQuery(conn,query);
        }catch(Exception e){
        	OLogger.printStackTrace(e);
        }
        return rs;
    }
    
    public static ResultSet executeQuery(Connection conn, String query){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // A null connection gives a null result with an info log; the statement is left open
            // for the returned result set.
            if(conn!=null){
                ps = conn.prepareStatement(query);
                rs = ps.executeQuery();
            }else{
            	OLogger.log(OLogger.INFO, "Unable to connect db with username");
            }
        }catch(Exception e){
        	OLogger.printStackTrace(e);
        }
        return rs;
    }
    
    /**
     * Two lookups: EMGC_OMS1 in the original home's instance mapping gives the emgc properties
     * path, which holds EM_DOMAIN_NAME; the original home must already be set.
     */
    public static String readEmDomainName() {
	String oracleHome = OPatchOMSEnv.getOriginalHome();
	String emInstancePropsPath = StringConstants.getEmInstanceMappingProperties(oracleHome);
	String emgcPropsFilePath = getProperty("EMGC_OMS1", emInstancePropsPath).trim();
	return getProperty("EM_DOMAIN_NAME", emgcPropsFilePath).trim();
    }
    
    public static void copyJDBCJars(String omsHome, String extOmsHome) throws Exception {
	Map<String,String> jdbcJarsMap = StringConstants.getJDBCJarsMap(omsHome, extOmsHome);
	OPatchAutoLogger.println("Copying the JDBC jars....");
	// Each source jar replaces its target; the first failed copy throws and leaves the remaining
	// jars uncopied.
	for (Map.Entry<String, String> entry : jdbcJarsMap.entrySet()) {
	    Files.copy(Paths.get(entry.getKey()), Paths.get(entry.getValue()), StandardCopyOption.REPLACE_EXISTING);
	  }
    }
    
    /**
     * Patches the main home through the OPatch SDK and then the ext home with external OPatch
     * commands; any operation other than "apply" is handled as a rollback.
     */
    public static void patchHPMOnBothHomes(String oracleHomePath, String operation, boolean isAnalyze, OPatchTarget target) throws Exception {
	if(!isAnalyze){
	    if(OMSSessionHelper.isConfiguredHome(oracleHomePath)) {
		// A real rollback on a configured home first force-stops the OMS; any output line
		// containing "error" or "exception" aborts before rolling back.
		if(operation.equals("rollback")) {
		    OLogger.println("Stopping the oms....\n");
		    OPatchAutoLogger.println("Stopping the oms....");
		    String cmd = StringConstants.getStopOMSForceAllCommand(oracleHomePath);
		    Map<String, BufferedReader> outputMap = getCommandOutput(cmd);
		    parseOpatchOuput(outputMap, true, true);
		    OMSPatchingSession.isStatusSupported = true;
		}
	    }
	}
	if(operation.equals("apply")) {
	    // The main home is handled first, with no ext home passed to the SDK helpers.
	    spbPatchApplyUtil(oracleHomePath, target, null);
	}else {
	    rollbackStackPatchesUsingOpatch(oracleHomePath, isAnalyze, null);
	}
	String extOmsHome = StringConstants.getExtOMSHome(oracleHomePath);
	
	if(operation.equals("apply")) {
	    String opatchUtlRollback = StringConstants.getOPatchUtlWithVerb(oracleHomePath, false);
	    // Before applying to the ext home, a fixed list of four patch ids is rolled back there.
	    String nrollbackCmd = opatchUtlRollback + StringConstants.getOpatchNRollbackStrForAPI(oracleHomePath, "31214119,31657681,34153238,35430934", extOmsHome, isAnalyze);
	    executeCmdUsingSystemCall(nrollbackCmd);
	    String opatchUtl = StringConstants.getOPatchUtlWithVerb(oracleHomePath, true);
	    // The ext home list comes from createAbsPathPatchListFile, which leaves out ohs
	    // components.
	    String phbaseFileLoc = StringConstants.getPatchListFileForExtOMSHome(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
	    String command = opatchUtl + StringConstants.getOpatchNApplyCmd(oracleHomePath, phbaseFileLoc, extOmsHome, false);
	    OLogger.println("Running the command :: " + command + "\n");
	    OPatchAutoLogger.println("Running the command :: " + command);
	    executeCmdUsingSystemCall(command);
	}else {
	    String opatchUtl = StringConstants.getOPatchUtlWithVerb(oracleHomePath, false);
	    String patchIds = String.join(",",OPatchOMSEnv.getUserSuppliedPatchIDs());
	    String nrollbackCmd = opatchUtl + StringConstants.getOpatchNRollbackStrForAPI(oracleHomePath, patchIds, extOmsHome, isAnalyze);
	    OLogger.println("Running the command :: "+nrollbackCmd + "\n");
	    OPatchAutoLogger.println("Running the command :: "+nrollbackCmd);
	    executeCmdUsingSystemCall(nrollbackCmd);
	    // After a real ext home rollback the JDBC jars are copied from the main home to the ext
	    // home.
	    if(!isAnalyze){
		copyJDBCJars(oracleHomePath, extOmsHome);
	    }
	}
    }
    
}
