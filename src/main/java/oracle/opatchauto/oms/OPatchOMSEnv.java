/*
 * Holds the process-wide state of an OMS patching session in static fields, and adds helpers that
 * build storage, log and inventory paths under an Oracle home, prompt the user for yes/no answers,
 * and load repository SSL/JDBC settings. Argument handling fills in values such as the Oracle
 * home, silent mode, patch ids and passwords through the setters, and later steps read them back.
 * When the class loads, the OS name is read first, then the default inventory pointer is found,
 * then the static block publishes that pointer as a system property. Several maps keyed by Oracle
 * home path cache per-home patch lists and analysis reports. Only getPatchActivityMasterFile is
 * synchronized; every other field is read and written without locking.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.nodeframework.OracleHomeLogMap;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.sysman.core.sec.config.omr.SSOWalletCredentialStore;
import oracle.sysman.core.sec.config.omr.SecureOMRConfig;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

/**
 * Every member is static, so all callers in the JVM share one copy of each value; values set for
 * one Oracle home stay in place until a setter overwrites them.
 */
public class OPatchOMSEnv {

    private static boolean    createEdition                     = true;
    private static String     clonedHome                        = "";
    private static String     extClonedHome                     = "";
    private static String     origHome                          = "";
    private static boolean    isNzdtMode                        = false;
    private static boolean    isNECutOver                       = false;
    private static boolean    isOneOffPatch                     = false;
    private static String     cmdType                           = null;
    private static String     sysPasswd                         = "";
    private static String     dbPasswd                          = "";
    /**
     * Platform path separator used by every path builder here and by the trailing-separator
     * stripping in the home setters.
     */
    private final static String FS                                = File.separator;

    public static boolean     isPrimaryOms                      = false;
    public static boolean     isPDBASqlsExist                   = false;
        
    public static boolean     isAutoFlag                        = false;
    /**
     * Must stay declared before oraInstLoc: static initializers run in textual order, and
     * getDefault_OraInst calls isWindows, which reads this field. If it were still null, the
     * resulting exception would be caught in getDefault_OraInst and the default inventory pointer
     * would quietly become an empty string.
     */
    private static String     osName                            = System.getProperties().getProperty("os.name");
    /**
     * Holds the readable default pointer file, "n/a" on Windows, or an empty string when the
     * default file is missing or unreadable; setInvPtrLoc can later replace it.
     */
    private static String     oraInstLoc                        = getDefault_OraInst(); // init setting for oraInstLoc
    /**
     * Last report stored by either setNApplyNRollbackReport overload and returned by
     * getNApplyNRollbackReport.
     */
    private static IAnalysisReport applyReport                      = null;
    private static IAnalysisReport autoRollbackReport               = null;
    private static IAnalysisReport rollbackReport                   = null;
    private static OPatchContext opatchContext                    = null;
    private static OPatchTarget  opatchTarget                     = null;

    /**
     * Runs after oraInstLoc has its default, so the installer property gets that default, possibly
     * an empty string. Later calls to setInvPtrLoc change the field but not this system property.
     */
    static
    {
        System.setProperty("oracle.installer.invPtrLoc",oraInstLoc);
    }
    // Add job name in opatchAutomation
    private static String jobName = "jobname";

    public static void setJobName(String jobName) {
    	OPatchOMSEnv.jobName = jobName;
	}

    public static String getJobName() {
		return jobName;
	}

    //Add zdt job name in opatchAutomation
    private static String zdtModeJobName = "jobname";
    public static void setZdtModeJobName(String jobName){
        OPatchOMSEnv.zdtModeJobName = jobName;
    }

    public static String getZdtModeJobName(){
        return OPatchOMSEnv.zdtModeJobName;
    }

    /**
     * Stays null until setEnvInfo is called, so getEnvInfo callers must handle null.
     */
    private static Properties envVariables = null;

    private static OracleHomeLogMap ohLogMap = new OracleHomeLogMap();

    private static boolean    autoDone                          = false;
    /**
     * Defaults to true, so rollback covers everything unless setRollbackAll(false) is called.
     */
    private static boolean    rollbackAll                       = true;
    private static boolean    delayCleanUp                      = false;
    private static int        consoleLogLevel                   = 0;
    private static int        fileLogLevel                      = 0;
    private static String     originalCommand                   = "";
    private static boolean    isOPatchSDKApplyRollback               = false;
    private static String[]   skipPatchIDs                      = new String[0];
    private static String     eSysPatchID                       = "";
    /**
     * Shared by the user-supplied patch id setters and by the rollback id helpers, so
     * setRollbackPatchid replaces any list set through setUserSuppliedPatchIDs.
     */
    private static String[]   patchIDs                          = new String[0];
    private static boolean    logFileLocationSpecified          = false;
    private static String     specifiedLogFileLocation          = "";
    /**
     * Raw map whose values are cast to String in getInterviewVariable; storing another value type
     * through the returned map would make that cast fail.
     */
    private static Map        interviewVariables                = new HashMap();
    private static String     syntaxErrorMsg                    = "";
    private static boolean    deployOnly                        = false;
    private static boolean    preDeployOnly                     = false;
    private static boolean    postDeployOnly                    = false;
    private static boolean    isATPS                            = false;
    /**
     * Starts as "pre"; any other value comes only from setPatchApplicationState.
     */
    private static String     patchApplicationState             = "pre";
    /**
     * Ids are appended in call order and duplicates are kept.
     */
    private static List       failedApplyPatchIds               = new ArrayList();
    /**
     * Maps an Oracle home path to an ArrayList of patch ids whose restore failed; the list is
     * created on first use in addFailedRestorePatchIds.
     */
    private static Map        failedRestorePatchIds             = new HashMap();
    private static List       failedRollbackPatchIds            = new ArrayList();
    /**
     * Maps an Oracle home path to an ArrayList of cooked patch ids, filled by
     * addProcessedCookedPatchID.
     */
    private static Map        processedCookedPatchIds           = new HashMap();
    /**
     * Rollback analysis reports keyed by Oracle home path.
     */
    private static Map<String, IAnalysisReport>        ohNRollbackReport     = new HashMap();
    /**
     * Per-home patch id arrays, kept apart from subPatchOHMap, which holds the same kind of list
     * as a single string per home.
     */
    private static Map<String,String[]>       OHSubPatchArrMap              = new HashMap();
    private static Map<String,String>        subPatchOHMap                     = new HashMap();
    private static boolean    syntaxError                       = false;
    private static boolean    nonRolling                        = false;
    
    private static int        SILENT_PAUSE                      = 3; // Seconds to pause silently

    private static String     patchTopLoc                       = "";
    
    private static boolean    isAuto                            = false;
    
    private static String     cmdlineSessionLogFileLocation     = "";
    /**
     * Captured once when the class loads, so every getInitDateStr call in one run returns the same
     * stamp.
     */
    private static Date       initDate                          = new Date();
    
    /**
     * Set by the yes/no prompts; once a "no" has made it true, later "yes" answers never clear it.
     */
    private static boolean    exitWithUserReq                   = false;
    private static boolean    standby                           = false;
    
    private static String     tempPatchLocation                 = "";
    private static Set<String> eSysPatchIDList                  = new HashSet<String>();
    
    private static List<String>       systemPatchFilesForRB             = new ArrayList<String>();
    private static String     configFile                        = "";
    private static boolean    bitOnly                           = false;
    private static boolean    ruBitOnlyInstall                  = false;
    private static boolean    agent                             = false;
    /**
     * Defaults that make paths and messages refer to the OMS product; setupOMSPatchStorage and
     * setupPatchStorage skip directory creation only when this name is "AgentPatcher".
     */
    private static String     patcher                           = "OMSPatcher";
    private static String     topComp                           = "oracle.sysman.top.oms";
    private static String     prod                              = "OMS";
    private static boolean    isSystemPatchReln                 = false;
    private static boolean    isPatchOHMap                      = false;
    private static String     patchloc                          = "";
    private static String     envOracleHome                     = "";
    private static String     envMiddlewareHome                 = "";
    private static String     cmdOracleHome                     = "";
    private static String     oracleHome                        = "";
    /**
     * Starts as an empty Properties object, so getOPatchProperties never returns null unless a
     * caller passes null to the setter.
     */
    private static Properties opatchProperties                  = new Properties();
    private static boolean    executionHtmlGenerated            = false;
    private static String     executionHtmlPath                 = null;
    private static boolean    report                            = false;
    private static boolean    restoreFailed                     = false;
    private static boolean    isFileReferenceLoc                = false;
    private static String     phBaseFileLoc                     = "";
    private static String     jreLoc                            = "";
    private static String     jdkLoc                            = "";
    private static boolean    help                              = false; 
    private static boolean    verbose                           = false;
    private static String     sessionType                       = "";
    private static String     argErrorMsg                       = "";
    private static boolean    argError                          = false;
    private static boolean    fromOPatchAutoScript              = false;
    private static boolean    silent                            = false;
    private static boolean    prepare                           = false;
    private static boolean 	  operSuccess                       = false;
    private static boolean    skipstartoms                      = false;
    private static boolean    skipdowntime                      = false;
    private static boolean    spbPatch                          = false;
    private static boolean	  jdkUpgrade                        = false;
    private static String     propertyFile                      = "";
    /**
     * Package-private and set to true only by setPropertyFile; nothing here resets it.
     */
    static boolean    propertyFileSpecified             = false;
    static boolean    repoProductDriverMode             = false;
    private static String     sessionName                       = "";
    private static String     specifiedOLoggerPatchLoc          = "";
    private static String     specifiedOLoggerPatchID           = "";
    /**
     * Total milliseconds spent blocked in waitForUserInput, summed over every prompt.
     */
    private static long       totalTimeSpentOnUserInput         = 0;
    /**
     * Only used while the state manager reports state order 0; see getOpatchExitCode.
     */
    private static int        opatchExitCode                    = 0;
    private static boolean    invPtrLocSpecified                = false;
    private static String     userSpecifiedInvPtrLoc            = "";
    /**
     * Seeded lazily, either by the first accepted setInvPtrLoc value or by getGlobalInvPtrLoc
     * falling back to the default pointer.
     */
    private static String     globalOraInstLoc                  = "";
    private static String     fileList                          = "";
    private static boolean    isRcuPatch                        = false;
    private static String     sysmanPwd                         = "";
    private static String     dbPwd                             = "";
    private static String     dbUser                            = "";
    
    private static boolean    isMultiOMS                      = false;

    public static void setMultiOMSEnv(boolean in)
    {
        isMultiOMS = in;
    }
    
    public static boolean isMultiOMSEnv(){
        
            return isMultiOMS;
        
    }
    
    /**
     * Built lazily by getSSLInfoProps and then reused, so every caller receives the same mutable
     * Properties object.
     */
    public static Properties jdbcProperties = null;
    private static String     patchingEditionName               = "";
    private static String     repoPwd                           = "";
    private static String     patchapplyIDs                     = "";
    private static String     prevEdition                       = "";
    private static String     parentEditionName                 = "";
    public static boolean    skipdbversion                     = false;
    public static boolean    skipjdbcpatchprereq               = false;
    public static boolean    sleepStepExecuted                 = false;
    private static boolean    validateMsService                 = false;
    private static boolean    isDebug                           = false;
    private static boolean 	  skipautopatch_addoms              = false;
    /**
     * Values are stored per key with put, so a repeated key keeps only the latest value; the same
     * holds for mrsList.
     */
    private static HashMap<String,String>    patchedList                   = new HashMap<String,String>();
    private static HashMap<String,String>    mrsList                       = new HashMap<String,String>();
    private static boolean    isDowntimeMode                    = false;
    /**
     * Defaults to true, so the OMS is stopped unless setStopOMS(false) is called.
     */
    private static boolean    stopOMS                           = true;
    private static boolean 	  ignoreSwLib                       = false;
    /**
     * Host names are appended one per line, each followed by a newline, and returned as one
     * string; inActiveHosts works the same way.
     */
    private static StringBuffer activeHosts                     = new StringBuffer();
    private static StringBuffer inActiveHosts                   = new StringBuffer();
    private static String     swLibLocError                     = "";
    private static String     localHost                         = "";
    private static boolean    isRerun                           = false;
    /**
     * Newline-separated list of commands with the newest first, built by appendSuccessCmd.
     */
    private static String     successCmd                        = "";
    private static boolean    restoreSession                     = false;
    private static String     subPatchIDs                       = "";
    private static String     mwHome                            = "";
    private static Map<String,String>        patchDetails                  = new HashMap<String,String>();
    /**
     * Holds reports placed here explicitly, while homeAnalysisReport is the cache that
     * setNApplyNRollbackReport(String) checks and fills.
     */
    private static Map<String,IAnalysisReport> analysisReports                = new HashMap<String,IAnalysisReport>();
    /**
     * Patch objects per Oracle home; setApplyPatches must run for a home before
     * setNApplyNRollbackReport(String) can build a report for it.
     */
    private static Map<String,OPatchPatch[]>  applyPatches                  = new HashMap<String,OPatchPatch[]>();
    public static boolean    isDLFContentFound                 = false;
    private static String     cumulativeDLFContent              = "";
    private static Map<String,IAnalysisReport> homeAnalysisReport             = new HashMap<String,IAnalysisReport>();
  
    /**
     * Private so outside code cannot construct it; the class still makes its own throwaway
     * instances to pass to the logger accessor and to reach its class for resource loading.
     */
    private OPatchOMSEnv() {}
  
  // Create Flag to identify prepare and operation
  public static boolean isPrepare() {
		return prepare;
	}

	public static void setPrepareFlag(boolean prepare) {
		OPatchOMSEnv.prepare = prepare;
	}
  
  
	public static boolean isOperSuccess() {
		return operSuccess;
	}

	public static void setOperSuccess(boolean operSuccess) {
		OPatchOMSEnv.operSuccess = operSuccess;
	}

	/**
	 * Stores the report globally, not per home; the per-home overload calls this after finding or
	 * building the report.
	 */
	public static void setNApplyNRollbackReport(IAnalysisReport applyReport) {
        OPatchOMSEnv.applyReport = applyReport;
    }
  
    public static IAnalysisReport getAutoRollbackReport() {
        return autoRollbackReport;
    }

    public static boolean isCreateEdition() {
        return createEdition;
    }

    public static void setCreateEdition(boolean createEdition) {
        OPatchOMSEnv.createEdition = createEdition;
    }

    public static String getPreviousEdition() {
        return prevEdition;
    }

    public static void setPreviousEdition(String edition) {
        prevEdition = edition;
    }

    public static boolean isAutoFlag() {
        return isAutoFlag;
    }

    public static void setAutoFlag(boolean isAutoFlag) {
        OPatchOMSEnv.isAutoFlag = isAutoFlag;
    }

    public static boolean isATPS() {
        return isATPS;
    }

    public static void setATPSFlag(boolean isAtpsFlag) {
        isATPS = isAtpsFlag;
    }

    public static void setOriginalHome(String home) {
        origHome = home;
    }

    public static String getOriginalHome() {
        return origHome;
    }

    public static void setClonedHome(String clHome) {
        clonedHome = clHome;
    }

    public static String getClonedHome() {
        return clonedHome;
    }

    public static void setExtClonedHome(String clHome) {
        extClonedHome = clHome;
    }

    public static String getExtClonedHome() {
        return extClonedHome;
    }

    public static void setSysPassword(String sysPwd) {
        sysPasswd = sysPwd;
    }

    public static String getSysPassword() {
        return sysPasswd;
    }

    public static void setDbPassword(String dbPwd) {
        dbPasswd = dbPwd;
    }

    public static String getDbPassword() {
        return dbPasswd;
    }
    /**
     * Only the user "sys", in any case, is kept lower case; every other name is upper-cased, so
     * "sys" and "SYS" become "sys" while "sysman" becomes "SYSMAN". A null name throws
     * NullPointerException.
     */
    public static void setDbUser( String dbUser )
    {
        if (dbUser.equalsIgnoreCase("sys"))
        {
            OPatchOMSEnv.dbUser = dbUser.toLowerCase();
        }
        else
            OPatchOMSEnv.dbUser = dbUser.toUpperCase();
    }
    public static String getDbUser()
    {
        return dbUser;
    }

    public static void setRepoPassword(String pwd) {
        repoPwd = pwd;
    }

    public static String getRepoPassword() {
        return repoPwd;
     }

    public static void setNZDTMode(boolean mode)
    {
        isNzdtMode = mode;
    }
  
    public static boolean isNZDTMode()
    {
        return isNzdtMode;
    }
  
    public static void setNECutOver(boolean mode) 
    {
        isNECutOver = mode;
    }
  
    public static boolean isNECutOver() {
        return isNECutOver;
    }
  
    public static void setOneOffPatch(boolean mode)
    {
        isOneOffPatch = mode;
    }
  
    public static boolean isOneOffPatch()
    {
        return isOneOffPatch;
    }  
  
    public static void setExecCommandType(String type) {
        cmdType = type;
    }

    public static String getExecCommandType() {
        return cmdType;
    }

    public static void setPatchingEditionName(String edName) {
        patchingEditionName = edName;
    }

    public static String getPatchingEditionName() {
        return patchingEditionName;
    }

    public static void setParentEditionName(String edName) {
        parentEditionName = edName;
    }

    public static String getParentEditionName() {
        return parentEditionName;
    }

    public static IAnalysisReport getNApplyNRollbackReport() {
        return applyReport;
    }

    public static OPatchTarget getOPatchTarget() {
        return opatchTarget;
    }

    public static void setOPatchTarget(OPatchTarget target) {
        opatchTarget = target;
    }

    public static void setOPatchContext(OPatchContext oc) {
        opatchContext = oc;
    }

    public static OPatchContext getOPatchContext() {
        return opatchContext;
    }

    public static void setAutoRollbackReport(IAnalysisReport autoRollbackReport) {
        OPatchOMSEnv.autoRollbackReport = autoRollbackReport;
    }

    /**
     * Trims whitespace, then strips every trailing separator, so " /u01/mw// " becomes "/u01/mw"
     * on Unix; a lone "/" ends up as an empty string. A null argument throws NullPointerException.
     */
    public static void setMiddlewareHome(String envMiddlewareHome) {
        String tmpS = envMiddlewareHome;

        // trim white sapce
        tmpS = tmpS.trim();

        // delete trailing separator
        while (tmpS.endsWith(FS)) {
            tmpS = tmpS.substring(0, tmpS.length() - 1);
        }

        OPatchOMSEnv.envMiddlewareHome = tmpS;
    }

    public static String getMiddlewareHome() {
        return envMiddlewareHome;
    }

    public static boolean isDelayCleanUp() {
        return delayCleanUp;
    }

    public static void setSkipPatchIDs(String[] skipPatchIDs) {
        OPatchOMSEnv.skipPatchIDs = skipPatchIDs;
    }

    public static String[] getSkipPatchIDs() {
        return skipPatchIDs;
    }

    public static void setESysPatchID(String eSysPatchID) {
        OPatchOMSEnv.eSysPatchID = eSysPatchID;
    }

    public static String getESysPatchID() {
        return eSysPatchID;
    }

    public static void setDelayCleanUp(boolean in) {
        delayCleanUp = in;
    }

    public static void setSystemPatchReln(boolean in) {
        isSystemPatchReln = in;
    }

    static boolean isSystemPatchReln() {
        return isSystemPatchReln;
    }

    public static void setPatchOHMap(boolean in) {
        isPatchOHMap = in;
    }

    static boolean isPatchOHMap() {
        return isPatchOHMap;
    }

    public static void setRepoProductDriverMode(boolean in) {
        repoProductDriverMode = in;
    }

    public static boolean isRepoProductDriverMode() {
        return repoProductDriverMode;
    }

    public static void setRestoreFailed(boolean in) {
        restoreFailed = in;
    }

    public static boolean getRestoreFailed() {
        return restoreFailed;
    }

    /**
     * Same effect as setRestoreFailed(false).
     */
    public static void resetRestoreFailed() {
        restoreFailed = false;
    }

    public static boolean isPhBaseFileReference() {
        return isFileReferenceLoc;
    }

    public static void setPhBaseFileReference(boolean fileRef) {
        isFileReferenceLoc = fileRef;
    }

    public static void setRCUPatch(boolean rcuPatch) {
        isRcuPatch = rcuPatch;
    }

    public static boolean isRcuPatch() {
        return isRcuPatch;
    }

    public static boolean isValidateMsService() {
        return validateMsService;
    }

    public static void setValidateMsService(boolean validateMsService) {
        OPatchOMSEnv.validateMsService = validateMsService;
    }

    public static void setDebugFlag(boolean debugFlag) {
        OPatchOMSEnv.isDebug = debugFlag;
    }

    public static boolean getDebugFlag() {
        return isDebug;
    }
    
    public static boolean isSkipDbVersion() {
        return skipdbversion;
    }

    public static void setSkipDbVersion(boolean skipdbversion) {
        OPatchOMSEnv.skipdbversion = skipdbversion;
    }

    public static boolean isSkipJDBCPatchPrereq() {
        return skipjdbcpatchprereq;
    }

    public static void setSkipJDBCPatchPrereq(boolean skipjdbcpatchprereq) {
        OPatchOMSEnv.skipjdbcpatchprereq = skipjdbcpatchprereq;
    }

    public static String getPhBaseFile() {
        return phBaseFileLoc;
    }

    public static void setPhBaseFile(String phBaseFileLoc) {
        OPatchOMSEnv.phBaseFileLoc = phBaseFileLoc;
    }
    
    /**
     * Builds the OPatch storage path and adds "files", for example home /u01/oms and id 123 give
     * /u01/oms/.patch_storage/123/files on Unix; nothing is created on disk.
     */
    public static String getOPatchRollbackDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(FS);
        buff.append("files");
        return buff.toString();
    }
  
  
    /**
     * Uses the current time in milliseconds as a decimal string, so two calls in the same
     * millisecond return the same id.
     */
    public static String generateOMSActivityID()
    {
        long dateVal = new Date().getTime();
        return Long.toString(dateVal);
    }
  
  /**
   * OMSPatcher storage for one cooked patch, <home>/.omspatcher_storage/<id>, as opposed to the
   * OPatch layout under .patch_storage built by the next method.
   */
  public static String getPatchStorageDirectoryPath(String oracleHomePath, String cookedPatchID)
  {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(FS);
        buff.append(".omspatcher_storage");
        buff.append(FS);
        buff.append(cookedPatchID);
        return buff.toString();
    }

    public static String getOPatchPatchStorageDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(FS);
        buff.append(".patch_storage");
        buff.append(FS);
        buff.append(cookedPatchID);
        return buff.toString();
    }
    
    /**
     * Falls back to the patch location only while the top location is empty, and keeps that value;
     * once it is non-empty, later setPatchloc calls no longer change what is returned. If the
     * patch location is also empty, it is tried again on the next call.
     */
    public static String getPatchTopLocation(){
    	if(patchTopLoc.equals("")){
    		patchTopLoc = getPatchloc();
    	}
    	return patchTopLoc;
    }
    
    public static void setPatchTopLocation(String in){
    	patchTopLoc = in;
    }

    /**
     * Temporary area under the OMSPatcher storage, <home>/.omspatcher_storage/.automation_temp;
     * the path is only built, not created.
     */
    public static String getTempMergedPatchPath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(FS);
        buff.append(".omspatcher_storage");
        buff.append(FS);
        buff.append(".automation_temp");
        return buff.toString();
    }
    
    
    public static void setPatchApplicationState(String in)
    {
        patchApplicationState = in;
    }
    
    public static String getPatchApplicationState()
    {
        return patchApplicationState;
    }
    
    /**
     * Appends every id in the array; a null array throws NullPointerException from Arrays.asList.
     */
    public static void addFailedApplyPatchIds(String[] patchid)
    {
        failedApplyPatchIds.addAll(Arrays.asList(patchid));
    }

    /**
     * Returns a new array copy, so changing it does not change the stored list.
     */
    public static String[] getFailedApplyPatchIds()
    {
        String[] patchids = new String[failedApplyPatchIds.size()];
        failedApplyPatchIds.toArray(patchids);
        return patchids;
    }
    
    public static boolean getisAuto(){
    	return isAuto;
    }
    
    public static String[] getFailedRollbackPatchIds()
    {
        String[] patchids = new String[failedRollbackPatchIds.size()];
        failedRollbackPatchIds.toArray(patchids);
        return patchids;
    }
    public static void addFailedRollbackPatchIds(String[] patchid)
    {
        failedRollbackPatchIds.addAll(Arrays.asList(patchid));
    }
    
    /**
     * OPatch storage path plus the backup folder name, for example
     * <home>/.patch_storage/<id>/original_patch.
     */
    public static String getOPatchPatchBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(FS);
        buff.append(getPatchBackupName());
        return buff.toString();
    }
    /**
     * Same as above but under the OMSPatcher storage:
     * <home>/.omspatcher_storage/<id>/original_patch.
     */
    public static String getPatchBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(FS);
        buff.append(getPatchBackupName());
        return buff.toString();
    }
    
    /**
     * Creates the per-home list on the first failure for that home, then appends all ids, keeping
     * duplicates.
     */
    public static void addFailedRestorePatchIds(String oracleHomePath, String[] patchid)
    {
        if(failedRestorePatchIds.get(oracleHomePath)==null)
        {
            failedRestorePatchIds.put(oracleHomePath, new ArrayList());
        }
        ((ArrayList)failedRestorePatchIds.get(oracleHomePath)).addAll(Arrays.asList(patchid));
    }

    /**
     * Returns the live map, so callers see and can change the stored lists.
     */
    public static Map getFailedRestorePatchIds()
    {
        return failedRestorePatchIds;
    }
    
    /**
     * One list per home path; the same id added twice is stored twice.
     */
    public static void addProcessedCookedPatchID(String oracleHomePath, String cookedPatchID)
    {
        if (processedCookedPatchIds.get(oracleHomePath) == null) {
            processedCookedPatchIds.put(oracleHomePath, new ArrayList());
        }
        ((ArrayList)processedCookedPatchIds.get(oracleHomePath)).add(cookedPatchID);
    }

    public static Map getProcessedCookedPatchIds()
    {
        return processedCookedPatchIds;
    }
    
    /**
     * Returns a copy of that home's ids, or null (not an empty array) when nothing was recorded
     * for the home.
     */
    public static String[] getProcessedCookedPatchIdsForOracleHome( String oracleHomePath )
    {
        if( processedCookedPatchIds.get( oracleHomePath ) != null )
        {
            ArrayList processedCookedPatchIdsForOracleHome = (ArrayList)processedCookedPatchIds.get( oracleHomePath );
            String[] ids = new String[processedCookedPatchIdsForOracleHome.size()];
            processedCookedPatchIdsForOracleHome.toArray( ids );
            return ids;
        }
        return null;
    }
    
    
    protected static String getTempPatchLocation()
    {
        return tempPatchLocation;
    }
    
    protected static void setTempPatchLocation(String in)
    {
        tempPatchLocation = in;
    }
    
    public static Set<String> getESysPatchIDList()
    {
        return eSysPatchIDList;
    }
    
    /**
     * Replaces the whole set reference rather than adding to the current set.
     */
    protected static void setESYsPatchIDList(Set<String> eSysPatchIDList)
    {
        OPatchOMSEnv.eSysPatchIDList = eSysPatchIDList;
    }
    
    /**
     * Method to return the systemPatchFilesForRB
     */
    public static List<String> getSystemPatchFilesForRB() 
    {
        return systemPatchFilesForRB;
    }
    /**
     * Set the systemPatchFilesForRB
     */
    public static void setSystemPatchFilesForRB( List<String> systemPatchFilesForRB) 
    {
        OPatchOMSEnv.systemPatchFilesForRB = systemPatchFilesForRB;
    }
    
    /**
     * Formats the class-load time with an English locale so month names do not depend on the
     * default locale; the pattern gives values shaped like Mon_dd_yyyy_HH_mm_ss and has no
     * characters that are unsafe in file names.
     */
    public static String getInitDateStr()
    {
        DateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss",Locale.ENGLISH);
        return dateFormat.format( initDate );       
    }
    
    public static boolean isNonRolling()
    {
        return nonRolling;
    }
    
    public static void setNonRolling(boolean in)
    {
        nonRolling = in;
    }
    public static boolean isExitWithUserReq() {
        return exitWithUserReq;
    }
    
    public static boolean isExecutionHtmlGenerated() {
        return executionHtmlGenerated;
    }

    public static String getExecutionHtmlPath() {
        return executionHtmlPath;
    }

    /**
     * Storing any path, even null, marks the HTML report as generated.
     */
    public static void setExecutionHtmlPath(String path) {
        executionHtmlGenerated = true;
        executionHtmlPath = path;
    }
    
    /**
     * The default answer is used only in silent mode; in interactive mode the user's reply
     * decides.
     */
    public static boolean proceedWithOperationDefaultNo(StringBuffer buff)
    {
        return proceedWithOperation(buff, false);
    }
    
    public static boolean proceedWithOperationDefaultYes(StringBuffer buff)
    {
        return proceedWithOperation(buff, true);
    }
    
    public static boolean proceedWithOperationDefaultNo(String question)
    {
        return proceedWithOperation(question, false);
    }
    
    public static boolean proceedWithOperationDefaultYes(String question)
    {
        return proceedWithOperation(question, true);
    }
    
    /**
     * Shows the question through message OUI-67057 with the "[y|n]" choices, then gets the answer
     * either from the silent default after a pause or from the console, and logs the final reply.
     */
    private static boolean proceedWithOperation(StringBuffer buff, boolean silentResult)
    {
        boolean result = false;
        String str = OLogger.getString("OUI-67057", new Object[]{buff.toString(), "[y|n]"});
        OLogger.println(str);
        if (isSilent())
        {
            try{
               // The pause length comes from StringConstants.SILENT_PAUSE in seconds, not from the
               // field of the same name in this class; an interrupted sleep is ignored.
               Thread.sleep(StringConstants.SILENT_PAUSE*1000);
            }catch (Throwable t) {
               // ignored
            }
            result = silentResult;
            String autoAns = result ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
            OLogger.println( autoAns );
        }
        else
        {
            result = waitForUserYesNo();
        }
        if (result)
        {
            buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());
        }
        else
        {
            buff = new StringBuffer("User Responded with: N");
            OLogger.log(OLogger.INFO, buff.toString());
        }

        // Records a "no" once and keeps it, so a single refusal is still visible through
        // isExitWithUserReq after later "yes" answers.
        if (!exitWithUserReq)
        {
            exitWithUserReq = !result;
        }
        return result;
    }

    /**
     * Prints the question text as given, with no message lookup or "[y|n]" suffix; otherwise it
     * follows the same steps as the StringBuffer overload.
     */
    private static boolean proceedWithOperation(String question, boolean silentResult){
        boolean result = false;

        OLogger.println(question);

        if (isSilent()){
            try{
               Thread.sleep(StringConstants.SILENT_PAUSE*1000);
            }catch (Throwable t) {
               // ignored
            }
            // in silent mode use the given default answer
            result = silentResult;
            String autoAns = result ? "Y (auto-answered by -silent)" : "N (auto-answered by -silent)";
            OLogger.println( autoAns );
        }else{
            result = waitForUserYesNo();
        }
        if (result){
            StringBuffer buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());
        }else{
            StringBuffer buff = new StringBuffer("User Responded with: N");
            OLogger.log(OLogger.INFO, buff.toString());
        }

        if (!exitWithUserReq){
            exitWithUserReq = !result;
        }
        return result;
    }
    
    /**
     * Loops until Y, YES, N or NO is entered, in any case; end of input counts as No. It must not
     * be reached in silent mode:
     * waitForUserInput then returns "" every time, so the loop never ends.
     */
    protected static boolean waitForUserYesNo(){
        while (true){
            String input = waitForUserInput();
            if (input == null){
                return false;
            }
            String result = input.toUpperCase();
            if (result.equals("Y") || result.equals("YES")){
                return true;
            }else if (result.equals("N") || result.equals("NO")){
                return false;
            }else{
                OLogger.println("Could not recognize input. Please re-enter.");
            }
        }
    }
    
    /**
     * In silent mode pauses and returns an empty string; otherwise blocks on one console line,
     * logs the start and end times, and adds the wait to totalTimeSpentOnUserInput.
     */
    protected static String waitForUserInput(){
        String result = "";

        // in silent mode pause briefly and return an empty answer
        if (isSilent()){
            try{
               Thread.sleep(StringConstants.SILENT_PAUSE*1000);
            }catch (Throwable t) {
               // ignored
            }
            return result;
        }
        // else read from stdin.
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        try{
            StringBuffer ts = new StringBuffer("Start to wait for user-input at ");
            OLogger.logTime(ts);
            long then = System.currentTimeMillis();
            // readLine returns null at end of input, which waitForUserYesNo treats as No.
            result = stdin.readLine();
            long now = System.currentTimeMillis();
            ts = new StringBuffer("Finish waiting for user-input at ");
            OLogger.logTime(ts);
            
            long elapsedTime = now - then;
            totalTimeSpentOnUserInput = totalTimeSpentOnUserInput + elapsedTime;   
            
        }catch (IOException e) {
            OLogger.error(OPatchOMSEnv.getPatcher() + "OUI-67016");
        }
        return result;
    }
    
    
    /**
     * Creates <baseDir>/<central log dir> when it is missing and ignores the result of mkdirs, so
     * the returned path may not exist if creation failed.
     */
    public static String getLogFileLocation(String baseDir)
    {
        StringBuffer logFileLoc = new StringBuffer(baseDir);
        logFileLoc.append(FS);
        logFileLoc.append(StringConstants.CENTRAL_LOG_DIR);
        File f = new File(logFileLoc.toString());
        if (!f.exists())
        {
            f.mkdirs();
        }
        return logFileLoc.toString();
    }
    /**
     * Returns the user-given log path when one was specified. Otherwise it starts from the central
     * log directory; apply sessions get a per-patch folder named <patchId>_<init date> holding
     * apply<timestamp>_<thread>.log, and all other cases use the logger's own file name. The
     * result is also saved as the session log location.
     */
    public static String getLogFileNameAndLocation(String baseDir){
        if (logFileLocationSpecified){
            return specifiedLogFileLocation;
        }
        String logFileLoc = getLogFileLocation(baseDir);
        String fileName = "";
        try{
            // The logger's file name is fetched through an access-checked reflective call; an
            // access failure is rethrown unchecked, so the caller gets a RuntimeException instead
            // of a log path.
            fileName = OPatchOMSACL.invokeOLogger(new OPatchOMSEnv(), "getLogFileName", null).toString();
        }catch (IllegalAccessException e1){
            throw new RuntimeException(e1.getMessage());
        }
        
        StringBuffer fileNamePath = new StringBuffer(logFileLoc);
        fileNamePath.append(FS);
        // apply and rollback sessions log into a per-patch directory named with patch id and timestamp
        boolean valid = false;
        StringBuffer patchIDTimeStamp = new StringBuffer("");
        // The session name is compared ignoring case, so "Apply" and "APPLY" also take this
        // branch.
        if (sessionName.equalsIgnoreCase("apply") || sessionName.equalsIgnoreCase("rollback")){
            valid = true;
            
            if (sessionName.equalsIgnoreCase("apply")){
                // generate a more proper patch id and append it with timestamp
                String tmpPatchLoc = "";
                // The canonical path resolves links and ".." parts; if that fails, the absolute
                // path is used instead.
                try{
                    File specifiedPatchFile = new File(specifiedOLoggerPatchLoc);
                    tmpPatchLoc = specifiedPatchFile.getCanonicalPath();
                }catch (IOException e){
                    File specifiedPatchFile = new File(specifiedOLoggerPatchLoc);
                    tmpPatchLoc = specifiedPatchFile.getAbsolutePath();               
                }
                try{
                    // Reads the patch at that location for its id; any failure clears valid, so
                    // the plain logger file name is used instead.
                    OPatchPatch po = new OPatchPatch(tmpPatchLoc);
                    patchIDTimeStamp.append(po.getPatchId());
                    patchIDTimeStamp.append("_");
                    patchIDTimeStamp.append(getInitDateStr());
                }catch (Exception e){
                    valid = false;
                }
            }else{
                // this is an actual rollback case
                try{
                    OPatchPatch op = null;
                    try{
                        valid = false;
                    }catch (Throwable t){
                    }
                    if (op != null){
                        patchIDTimeStamp.append(op.getPatchId());
                        patchIDTimeStamp.append("_");
                    }
                    patchIDTimeStamp.append(getInitDateStr());
                }catch (Exception e){
                    valid = false;
                }
            }
        }
        // The patch folder is created with mkdir, not mkdirs, which relies on the central log
        // directory having been created above.
        if (valid){
            fileNamePath.append(patchIDTimeStamp.toString());
            fileNamePath.append(FS);
            File tmpFile = new File(fileNamePath.toString());
            if (!tmpFile.exists()){
                tmpFile.mkdir();
            }
            fileNamePath.append(sessionName.toLowerCase());
            // add the timestamp + thread id
            fileNamePath.append(OLogger.getFormatTimeStamp() + "_" + OLogger.getThreadID());
            fileNamePath.append(".log");
        }else{
            fileNamePath.append(fileName);
        }
        cmdlineSessionLogFileLocation = fileNamePath.toString();
        return fileNamePath.toString();
    }
    
    public static boolean isArgumentError()
    {
        return argError;
    }

    public static String getArgumentErrorMsg()
    {
        return argErrorMsg;
    }
    
    public static long getTotalTimeSpentOnUserInput()
    {
        return totalTimeSpentOnUserInput;
    }
    
    /**
     * Prints one header line with the tool version, the installer version or "n/a", the Oracle
     * home and the log file path. getOracleHome is not guarded here, so a missing home ends the
     * header with NoSuchElementException, and working out the log path can create directories.
     */
    public static void printOPatchAutoHeader()
    {
        OiiiVersion ver = null;
        try{
            ResourceBundle oResBundle = ResourceBundle.getBundle( "OUIVersion" );
            ver = new OiiiVersion( oResBundle.getString( "INSTALLER_VERSION" ) );
        }catch (Throwable t){
            OLogger.printlnOnLog("Exception occured while getting the OUI version.");
        }
        String ouiVer = (ver != null) ? ver.getVerString() : "n/a";
        
        String opatchautoVersion = retrieveOPatchVersion();
        String oracleHomePath = getOracleHome();
        String logfileLocation = getLogFileNameAndLocation( oracleHomePath );
        
        OLogger.printlnres("OUI-68040",  new Object[]{opatchautoVersion, ouiVer, oracleHomePath, logfileLocation} );
    }
  
    /**
     * Reads the bundled version.txt from the classpath and takes the value after the first colon
     * on the first line that starts with the key, so "OMSPATCHER_VERSION: X" gives "X". A missing
     * resource or key leaves "n/a".
     */
    private static String retrieveOPatchVersion()
    {
        String fileName = "/oracle/opatchauto/oms/version.txt";
        String ver = "n/a";
  
        try{
            // getResourceAsStream returns null when the resource is absent; the failure that
            // follows is caught by the Throwable handler, which logs at debug level.
            InputStream is = new OPatchOMSEnv().getClass().getResourceAsStream(fileName);
  
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
  
            String entry = null;
            while((entry = br.readLine()) != null){
                if (!entry.startsWith("OMSPATCHER_VERSION")){
                    continue;
                }
                // Splits on ":" only, so a value that itself contains a colon is cut at that
                // colon.
                StringTokenizer st = new StringTokenizer(entry, ":");
                if (!st.hasMoreTokens()){
                    continue;
                }
                st.nextToken(); // skip the key
                if (st.hasMoreTokens()){
                    ver = st.nextToken();
                    ver = ver.trim();
                    break;
                }
            }
            br.close();
        }catch (Throwable t){
            StringBuffer buff = new StringBuffer("OPatchOMSEnv::getOPatchVersion() cannot read embed version file " + fileName);
            OLogger.debug(buff);                    
        }
        return ver;
    }
    public static int getConsoleLogLevel()
    {
        return consoleLogLevel;
    }
    public static void setConsoleLogLevel(int logLevel)
    {
        consoleLogLevel = logLevel;
    }
    public static int getFileLogLevel()
    {
        return fileLogLevel;
    }
    public static void setFileLogLevel(int logLevel)
    {
        fileLogLevel = logLevel;
    }
    
    /**
     * Root of the OMSPatcher storage, <home>/.omspatcher_storage, which the session, activity and
     * stage paths below all build on.
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(FS);
        buff.append(getPatchStorageName());
        return buff.toString();
    }
    
    public static String getOPatchPatchStorageName()
    {
        return ".patch_storage";
    }
    
    public static String getPatchStorageName()
    {
        return ".omspatcher_storage";
    }
    
    public static String getPatchBackupName()
    {
        return "original_patch";
    }
    
    public static String getConfigFile() 
    {
        return configFile;
    }
    public static void setConfigFile(String configFile) 
    {
        OPatchOMSEnv.configFile = configFile;
    }

    public static String  getOriginalCommand()
    {
        return originalCommand;
    }
    
    public static void setOriginalCommand(String s)
    {
        originalCommand = s;
    }
    
    /**
     * Joins the backup folder for the patch with a relative path, for example
     * <home>/.omspatcher_storage/<id>/original_patch/lib/a.jar; nothing is checked on disk.
     */
    public static String getBackupFile(String oracleHomePath, String cookedPatchId, String referencePath)
    {
        StringBuffer buff = new StringBuffer("");
        buff.append(getPatchBackupDirectoryPath(oracleHomePath, cookedPatchId));
        buff.append(FS);
        buff.append(referencePath);
        return buff.toString();
    }
    
    /**
     * Both names share one timestamp, so the session file and its log pair up by suffix; element 0
     * is the session file and element 1 is the log. Neither file is created.
     */
    public static String[] getPerlScriptSessionLogFiles(String oracleHomePath)
    { 
        String[] files = new String[2];
        
        String timeStamp = OLogger.getFormatTimeStamp();
        String sessionDir = getOMSSessionDirectory(oracleHomePath);
        
        // oms session file location
        StringBuffer sessionFile  = new StringBuffer(sessionDir);
        sessionFile.append(FS);
        sessionFile.append("oms_session_");
        sessionFile.append(timeStamp);
        files[0] = sessionFile.toString();
        
        StringBuffer sessionLogFile = new StringBuffer(sessionDir);
        sessionLogFile.append(FS);
        sessionLogFile.append("oms_session_log_");
        sessionLogFile.append(timeStamp);
        files[1] = sessionLogFile.toString();
        
        return files;
    }
    
    /**
     * Makes sure the storage root and oms_activity_dir exist, then creates the activity file only
     * when it is absent, so repeated calls return the same path. Any creation failure is reported
     * as an Exception naming the path.
     */
    public static synchronized String getPatchActivityMasterFile(String oracleHomePath) throws Exception
    { 
        boolean isPatchStorageCreated = setupOMSPatchStorage(oracleHomePath);
        String omsPatchStorageLoc = getPatchStorageDirectoryPath(oracleHomePath);
        
        if (!isPatchStorageCreated){
            throw new Exception("\nFailed to create directory \"" + omsPatchStorageLoc + "\". " +
            		"Please check if OMS administrator has permission to create this directory.");
        }
        
        StringBuffer buff = new StringBuffer(omsPatchStorageLoc);
        buff.append(FS);
        buff.append("oms_activity_dir");
        buff.append(FS);
        
        File f = new File(buff.toString());
        
        if (!f.exists()){
            boolean ok = f.mkdirs();
            if (!ok){
                throw new Exception("\nFailed to create directory \"" + buff.toString() + "\". " +
                        "Please check if OMS administrator has permission to create this directory.");
            }
        }
        
        buff.append(FS);
        buff.append("oms_activity_file");
        
        try{
            File fNewFile = new File(buff.toString());
            // createNewFile returns false without error when the file already exists, so an
            // existing activity file is reused.
            fNewFile.createNewFile();
        } catch (Exception re){
            throw new Exception("\nFailed to create activity fle \"" + buff.toString() + "\". " +
                    "Please check if OMS administrator has permission to create this file.");
        }
        
        return buff.toString();
    }
    
    /**
     * Each call creates a fresh directory named after the current timestamp under
     * oms_patch_stage_dir; if two calls share a timestamp, the same directory is returned.
     */
    public static String getPatchStageDirBaseFileForUnzip(String oracleHomePath) throws Exception
    { 
        boolean isPatchStorageCreated = setupOMSPatchStorage(oracleHomePath);
        String omsPatchStorageLoc = getPatchStorageDirectoryPath(oracleHomePath);
        
        if (!isPatchStorageCreated){
            throw new Exception("\nFailed to create directory \"" + omsPatchStorageLoc + "\". " +
                    "Please check if OMS administrator has permission to create this directory.");
        }
        
        
        String timeStamp = OLogger.getFormatTimeStamp();
        StringBuffer buff = new StringBuffer(omsPatchStorageLoc);
        buff.append(FS);
        buff.append("oms_patch_stage_dir");
        buff.append(FS);
        buff.append(timeStamp);
        
        File f = new File(buff.toString());
        
        if (!f.exists()){
            boolean ok = f.mkdirs();
            if (!ok){
                throw new Exception("\nFailed to create directory \"" + buff.toString() + "\". " +
                "Please check if OMS administrator has permission to create this file.");
            }
        }
        return buff.toString();
    }
    
    /**
     * Only builds the path <session dir>/scripts_<timestamp>/run_resume_script.sh; neither the
     * directory nor the script is created here.
     */
    public static String getSingleOMSScriptFileName(String oracleHomePath)
    {
        String timeStamp = OLogger.getFormatTimeStamp();
        String sessionDir = getOMSSessionDirectory(oracleHomePath);
        
        StringBuffer buff = new StringBuffer(sessionDir);
        buff.append(FS);
        buff.append("scripts_");
        buff.append(timeStamp);
        buff.append(FS);
        buff.append("run_resume_script.sh");
        return buff.toString();
    }

    /**
     * Session directory, <home>/.omspatcher_storage/oms_session, shared by the tracker, script and
     * perl session paths.
     */
    public static String getOMSSessionDirectory(String oracleHomePath)
    {
        StringBuffer sessionDir = new StringBuffer(getPatchStorageDirectoryPath(oracleHomePath));
        sessionDir.append(FS);
        sessionDir.append("oms_session");
        return sessionDir.toString();
    }
    
    /**
     * Tracker path inside the session directory; setupExecutionTracker creates it.
     */
    public static String getExecutionTrackerFilePath(String oracleHomePath)
    {
        StringBuffer executionTracker = new StringBuffer(getOMSSessionDirectory(oracleHomePath));
        executionTracker.append(FS);
        executionTracker.append("execution_tracker");
        return executionTracker.toString();
    }
    /**
     * Returns true without touching the disk for AgentPatcher, and returns true when the storage
     * root already exists; otherwise it returns the mkdirs result.
     */
    public static boolean setupOMSPatchStorage(String oracleHomePath)
    {
        boolean ok = true;
        if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
            return ok;
        }
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);
        File f = new File(patchStorage);
        if (!f.exists()) {
          ok = f.mkdirs();
        }
        return ok;
    }
    /**
     * Creates the session directory, ignoring the result, and then creates the tracker file if it
     * is absent. Only an IOException from file creation is turned into an Exception.
     */
    public static void setupExecutionTracker(String oracleHomePath, String executionTrackerFile) throws Exception
    {
        String sessionDir = getOMSSessionDirectory(oracleHomePath);
        File fDir = new File(sessionDir);
        fDir.mkdirs();

        File f = new File(executionTrackerFile);
        if (!f.exists())
        {
            try
            {
                f.createNewFile();
                // The Java octal literal 0660 gives owner and group read and write access and no
                // access to others.
                OUIReplacer.changePermission(executionTrackerFile, 0660);
            }catch (IOException e)
            {
                OLogger.printStackTrace(e);
                throw new Exception("OMSPatcher was not able to create execution tracker file \"" + executionTrackerFile + "\"");
            }
        }
    }
    /**
     * Same steps and result as setupOMSPatchStorage.
     */
    public static boolean setupPatchStorage(String oracleHomePath)
    {
        boolean ok = true;
        if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
            return ok;
        }
        String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);
        File f = new File(patchStorage);
        if (!f.exists()) {
          ok = f.mkdirs();
        }
        return ok;
    }
    
    /**
     * While the state manager's current state has order 0 the stored code is returned; in any
     * other state that state's error code wins.
     */
    public static int getOpatchExitCode()
    {        
        if(OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()!=0)
            return OPatchAutoStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
        
        return  opatchExitCode;
    }
    
    
    /**
     * Outside state order 0 the argument is ignored and the current state's error code is stored
     * instead.
     */
    public static void setOpatchExitCode( int opatchExitCode )
    {
        if(OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()==0)
        {
            OPatchOMSEnv.opatchExitCode = opatchExitCode;
        } else
        {
            OPatchOMSEnv.opatchExitCode = OPatchAutoStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
        }
    }
    
    /**
     * Same result and side effects as getLogFileNameAndLocation.
     */
    public static String getLogFileForJavaLog(String baseDir){
        return getLogFileNameAndLocation(baseDir);
    }
    
    public static String getSpecifiedOLoggerPatchLoc(){
        return specifiedOLoggerPatchLoc;
    }
    
    public static void setSpecifiedOLoggerPatchLoc(String specifiedOLoggerPatchLoc){
        OPatchOMSEnv.specifiedOLoggerPatchLoc = specifiedOLoggerPatchLoc;
    }
    
    public static String getSpecifiedOLoggerPatchID(){
        return specifiedOLoggerPatchID;
    }
    
    public static void setSpecifiedOLoggerPatchID(String specifiedOLoggerPatchID){
        OPatchOMSEnv.specifiedOLoggerPatchID = specifiedOLoggerPatchID;
    }
    
    public static String getSessionName(){
        return sessionName;
    }
    public static void setSessionName(String sessionName){
        OPatchOMSEnv.sessionName = sessionName;
    }

    
    /**
     * Needs an exact, case-insensitive match with "linux"; os.name values with extra text do not
     * match.
     */
    protected static boolean isLinux()
    {
        return osName.equalsIgnoreCase("linux");
    }
    
    public static void setUserSuppliedPatchIDs(String[] ids)
    {
        patchIDs = ids;
    }
    
    /**
     * True only for a non-null, non-empty array, so the default empty array counts as no ids.
     */
    public static boolean isUserSuppliedPatchIDs()
    {
        if (patchIDs != null && patchIDs.length != 0)
        {
            return true;
        }
        return false;
    }
    
    public static String[] getUserSuppliedPatchIDs()
    {
        return patchIDs;
    }

    public static void setPatchapplyIDs(String ids) {
        patchapplyIDs = ids;
    }

    public static String getPatchapplyIDs() {
        return patchapplyIDs;
    }

    /**
     * On Windows asks the installer property loader for the location; elsewhere loads the pointer
     * file as properties and reads inventory_loc. Any failure is logged and gives "n/a".
     */
    public static String getCentralInvLoc(String oraInstLocFile)
    {
        new OiipgPropertyLoader();
        String centralInvLoc = "n/a";
        try{
            if( isWindows() )
            {
                centralInvLoc = OiipgPropertyLoader.getLocationFileLoc();
                
            }else
            {
                Properties prop = new Properties();
                FileInputStream fis = new FileInputStream(oraInstLocFile);
                prop.load(fis);
                String key = "inventory_loc";
                centralInvLoc = prop.getProperty(key);
                fis.close();
            }
        }catch (Throwable t){
            OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
        }
        // Covers both a missing inventory_loc key (null) and an empty value, so callers always get
        // either a path or "n/a".
        if ( (centralInvLoc == null)
                ||
             (centralInvLoc.equals(""))
           )
        {
            centralInvLoc = "n/a";
        }
        return centralInvLoc;
    }
    /**
     * Reads the first entry of the shared patch id array, or returns an empty string when it is
     * empty.
     */
    public static String getRollbackPatchid()
    {
        if( patchIDs.length > 0)
        {
            return patchIDs[0];
        } else
        {
            return "";
        }
    }
    
    /**
     * A null or empty id clears the shared array; otherwise it becomes a one-element array,
     * replacing any ids set before.
     */
    public static void setRollbackPatchid(String givenID)
    {
        if ( (givenID == null) || (givenID.equals("")) ){
            patchIDs = new String[0];
        }else{
            patchIDs = new String[1];
            patchIDs[0] = givenID;
        }
    }
    
    
    /**
     * Appends the platform-specific jar path constant to the base directory and checks only that
     * the file exists, not that it can run.
     */
    public static boolean isJarCommandAvailable(String baseDir)
    {
        if (baseDir == null) return false;
        
        
        StringBuffer jar = new StringBuffer(baseDir);

        if (isWindows())
            jar.append(StringConstants.JDK_BIN_JAR_CMD_WINDOWS);
        else
            jar.append(StringConstants.JDK_BIN_JAR_CMD_UNIX);
        File f = new File (jar.toString());
        return f.exists();        
    }
    
    public static boolean isInvPtrLocSpecified()
    {
        return invPtrLocSpecified;
    }
    
    public static void setInvPtrLocSpecified()
    {
        invPtrLocSpecified = true;
    }
    
    public static String getUserSpecifiedInvPtrLoc()
    {
        return userSpecifiedInvPtrLoc;
    }
    
    public static void setUserSpecifiedInvPtrLoc(String input)
    {
        userSpecifiedInvPtrLoc = input;
    }
    
    public static String getInvPtrLoc()
    {
        return oraInstLoc;
    }
    
    /**
     * On first use with nothing recorded, falls back to the default pointer; if that is also
     * empty, the lookup runs again on the next call.
     */
    public static String getGlobalInvPtrLoc()
    {
        if (globalOraInstLoc.equals(""))
        {
            globalOraInstLoc = getDefault_OraInst();
        }
        return globalOraInstLoc;
    }
    
    /**
     * Empty or null input clears the pointer. Otherwise the input is recorded as user-specified,
     * and it is kept only if the file exists and is readable, except that "n/a" is accepted on
     * Windows without a file. The first accepted value also seeds the global pointer.
     */
    public static void setInvPtrLoc(String invPtrLoc)
    {
        if ( (invPtrLoc == null) || (invPtrLoc.equals("")) )
        {
            oraInstLoc = "";
        }
        else
        {
            setUserSpecifiedInvPtrLoc(invPtrLoc);
            File f = new File (invPtrLoc);
            // For example "/tmp/missing.loc" on Linux clears the pointer, while "n/a" on Windows
            // passes because the second condition is false there.
            if ( (!f.exists() || !f.canRead()) && (!isWindows() || !invPtrLoc.equals("n/a")) )
            {
                oraInstLoc = "";
            }
            else
            {
                oraInstLoc = invPtrLoc;
                if (globalOraInstLoc.equals(""))
                {
                    globalOraInstLoc = oraInstLoc;
                }
            }
        }
    }
    
    /**
     * Picks the platform default pointer file and returns it only when it exists and is readable;
     * Windows always gets "n/a", and any exception gives an empty string.
     */
    protected static String getDefault_OraInst()
    {
        String oraInstLoc = "";
        try
        {
            if (!isWindows())
            {
                // Linux and the three listed platform codes use /etc/oraInst.loc; every other
                // non-Windows platform uses /var/opt/oracle/oraInst.loc.
                switch ( OUIReplacer.Platform.getCurrentPlatform()) 
                {
                    case OUIReplacer.Platform.LINUX:
                        oraInstLoc = "/etc/oraInst.loc";
                        break;
                    case 198:
                    case 227:
                    case 610:
                        oraInstLoc = "/etc/oraInst.loc";
                        break;                                    
                    default:
                        oraInstLoc = "/var/opt/oracle/oraInst.loc";
                } 
          
            if ( oraInstLoc== null )
            {
                return "";
            }
        
            File f = new File(oraInstLoc);
            if (!f.exists() || !f.canRead())
            {
                return "";
            }            
            else
            {
                return oraInstLoc;
            }            
            }
            else
            {
                // WINDOWS
                oraInstLoc = "n/a";
                return oraInstLoc;
            }
        }
        catch (Exception e)
        {
            OLogger.printlnOnLog("Exception occured while getting the default oraInst.loc");
        }
        return "";
    }

    public static String getPropertyFile(){
        return propertyFile;
    }
    
    /**
     * Setting any value, including an empty string, marks the property file as specified.
     */
    public static void setPropertyFile(String propertyFile){
        propertyFileSpecified = true;
        OPatchOMSEnv.propertyFile = propertyFile;
    }
    
    public static boolean isPropertyFileSpecified(){
        return propertyFileSpecified; 
    }
    
    public static boolean isSilent(){
        return silent;
    }
    
    public static void setSilent(boolean silent){
        OPatchOMSEnv.silent = silent;
    }
    public static boolean isSkipStartOms()
    {
        return skipstartoms;
    }
    public static void setSkipStartOms(boolean skipstartoms)
    {
        OPatchOMSEnv.skipstartoms = skipstartoms;
    }
    public static boolean isSpbPatch()
    {
        return spbPatch;
    }
    public static void setSpbPatch(boolean spbPatch)
    {
        OPatchOMSEnv.spbPatch = spbPatch;
    }
    
    public static boolean isJdkUpgrade()
    {
        return jdkUpgrade;
    }
    
    public static void setJdkUpgrade(boolean jdkUpgrade)
    {
        OPatchOMSEnv.jdkUpgrade = jdkUpgrade;
    }
    
    public static boolean isSkipDowntime()
    {
        return skipdowntime;
    }
    public static void setSkipDowntime(boolean skipdowntime)
    {
        OPatchOMSEnv.skipdowntime = skipdowntime;
    }
    public static boolean isSkipAutoPatchAddOMS() {
        return skipautopatch_addoms;
    }
    public static void setSkipAutoPatchAddOMS(boolean flag) {
        OPatchOMSEnv.skipautopatch_addoms = flag;
    }
    public static void setFromOPatchAutoScript(boolean in)
    {
        fromOPatchAutoScript  = in;
    }
    
    public static boolean isFromOPatchAutoScript()
    {
        return fromOPatchAutoScript;
    }
    
    public static void setArgumentError(boolean argError)
    {
        OPatchOMSEnv.argError = argError;
    }

    public static void  setArgumentErrorMsg(String msg)
    {
        argErrorMsg = msg;
    }
    
    public static void setArgumentError(boolean argError, String msg)
    {
        OPatchOMSEnv.setArgumentError(argError);
        OPatchOMSEnv.setArgumentErrorMsg(msg);
    }
    
    public static void setSessionType(String sessionType)
    {
        OPatchOMSEnv.sessionType = sessionType;
    }
    
    public static String getSessionType()
    {
        return sessionType;
    }
    
    public static void addInterviewVariable(String key, String data)
    {
        interviewVariables.put(key, data);
    }
    
    public static Map getInterviewVariables()
    {
        return interviewVariables;
    }
    
    public static String getInterviewVariable(String key)
    {
        return (String)interviewVariables.get(key);
    }
    
    public static boolean isHelp()
    {
        return help;
    }
    
    public static void setHelp(boolean help)
    {
        OPatchOMSEnv.help = help;
    }
    
    public static boolean isVerbose()
    {
        return verbose;
    }
    
    public static void setVerbose(boolean verbose)
    {
        OPatchOMSEnv.verbose = verbose;
    }

    public static String getJdkLoc()
    {
        return jdkLoc;
    }

    public static void setJdkLoc(String jdkloc)
    {
        jdkLoc = jdkloc;
    }
    
    /**
     * A null set through setJdkLoc would make this throw NullPointerException.
     */
    public static boolean isJdkOptionSpecified()
    {
        return !jdkLoc.equals("");
    }

    public static boolean isReport()
    {
        return report;
    }
    
    public static void setReport(boolean b)
    {
        report = b;
    }

    public static String getJreLoc()
    {
        return jreLoc;
    }

    public static void setJreLoc(String jreLoc)
    {
        OPatchOMSEnv.jreLoc = jreLoc;
    }
      
    /**
     * Tries the cached home, then the command-line home, then the environment home, and last the
     * OMSPatcher.ORACLE_HOME system property. Only the command-line or environment value is
     * cached; a home that comes only from the system property is read again on each call. If none
     * is set, NoSuchElementException is thrown.
     */
    public static String getOracleHome() throws NoSuchElementException
    {
        String oraHome = System.getProperty("OMSPatcher.ORACLE_HOME");
        if ( oraHome == null) oraHome = "";
        
        // return from cache if set
        if (!oracleHome.equals(""))
        {
            return oracleHome;
        }
        
        if ( (cmdOracleHome.equals("")) && 
             (envOracleHome.equals("")) &&
             (oraHome.equals("")) )
        {
            throw new NoSuchElementException("Cannot get any Oracle Home from cmd-line or environment");
        }

        if (!cmdOracleHome.equals(""))
        {
            oracleHome = cmdOracleHome;
        }
        
        if (oracleHome.equals("") && !envOracleHome.equals("") )
        {
            oracleHome = envOracleHome;
        }
        
        // At this point the cache is empty only when both the command-line and environment homes
        // are empty, so the system property value is returned.
        return oracleHome.equals("") ? oraHome : oracleHome;
    }
    /**
     * Reads AGENT_BASE_DIR from <home>/install/eminstall.info; a missing key or file gives an
     * empty string.
     */
    public static String agentBaseDirPath(String oracleHome) {
        String agentBaseDirPath = "";
        String instanceFile = oracleHome+FS+"install"+FS+ "eminstall.info";
        try {
          agentBaseDirPath = getValueFromFile(instanceFile, "AGENT_BASE_DIR");
        } catch (Exception e) {
          e.printStackTrace();
        }
        return agentBaseDirPath;
      }
      /**
       * Looks up EMGC_OMS1 in the instance mapping file and then EM_INSTANCE_HOST in the file it
       * names. Finding the first entry also sets the public isPrimaryOms flag, even if the host
       * lookup then comes back empty.
       */
      public static String getHostName(String oracleHome) {
        String hostName = "";
        String instanceFile = oracleHome+FS+"sysman"+FS+"config"+FS+"emInstanceMapping.properties";
        try {
          String emgcFilePath = getValueFromFile(instanceFile, "EMGC_OMS1");
          if (emgcFilePath.equals("")) return hostName;
          isPrimaryOms = true;
          hostName = getValueFromFile(emgcFilePath, "EM_INSTANCE_HOST");
        } catch (Exception e) {
          e.printStackTrace();
        }
        return hostName;
      }
      /**
       * Loads the whole file as properties and matches the key ignoring case, returning the
       * trimmed value. A missing key or an I/O error gives an empty string, and a null key throws
       * NullPointerException.
       */
      public static String getValueFromFile(String fileName, String propertyKey) throws NoSuchElementException{
        String value = "";
        try{
          File file = new File(fileName);
          FileInputStream fileInput = new FileInputStream(file);
          Properties properties = new Properties();
          properties.load(fileInput);
          fileInput.close();
    
          // Keys are scanned in hash order, so if two keys differ only in case, which one is
          // returned is not defined.
          Enumeration enuKeys = properties.keys();
          while (enuKeys.hasMoreElements()){
            String key = (String) enuKeys.nextElement();
            if (propertyKey.equalsIgnoreCase(key)) {
              value = properties.getProperty(key);
              return value.trim();
            }
          }
        }catch (IOException e){
          e.printStackTrace();
        }
        return value;
      }

    
    public static String getCmdOracleHome()
    {
        return cmdOracleHome;
    }
    
    /**
     * Same trimming and trailing-separator stripping as setMiddlewareHome; the result is what
     * getOracleHome prefers over the environment home.
     */
    public static void setCmdOracleHome(String cmdOracleHome)
    {
        String tmpS = cmdOracleHome;
        
        // trim white sapce
        tmpS = tmpS.trim();
        
        // delete trailing separator
        while (tmpS.endsWith(FS))
        {
            tmpS = tmpS.substring(0, tmpS.length()-1);
        }        
          
        OPatchOMSEnv.cmdOracleHome = tmpS;
    }
    
    public static String getEnvOracleHome()
    {
        return envOracleHome ;
    }
    
    public static void setEnvOracleHome(String envOracleHome)
    {
        String tmpS = envOracleHome;
        
        // trim white sapce
        tmpS = tmpS.trim();
        
        // delete trailing separator
        while (tmpS.endsWith(FS))
        {
            tmpS = tmpS.substring(0, tmpS.length()-1);
        }        
        
        OPatchOMSEnv.envOracleHome = tmpS;
    }

    public static String getPatchloc() 
    {
        return patchloc;
    }
    
    public static Properties getOPatchProperties(){
        return opatchProperties;
    }
    
    public static void setOPatchProperties(Properties opatchProperty){
        opatchProperties = opatchProperty;
    }

    /**
     * A null home is treated as empty, so the path then starts with the separator, for example
     * /inventory/oneoffs/123 on Unix.
     */
    public static String getPatchFilemapInfoLoc(String oracleHomePath, String patchID)
    {
        String oh = null;
        if (oracleHomePath == null) {
            oh = "";
        } else {
            oh = oracleHomePath;
        }
        StringBuffer buff = new StringBuffer(oh);
        buff.append(FS);
        buff.append("inventory");
        buff.append(FS);
        buff.append("oneoffs");
        buff.append(FS);
        buff.append(patchID);
        return buff.toString();
    }
    public static void setPatchloc(String patchloc) 
    {
        OPatchOMSEnv.patchloc = patchloc;
    }
    /**
     * Also sets the general bit-only flag, so clearing it here clears both.
     */
    public static void setRuBitOnlyInstall(boolean in) 
    {
        setBitOnly(in);
        ruBitOnlyInstall = in;
        
    }
    
    public static boolean isRuBitOnlyInstall() 
    {
        return ruBitOnlyInstall;
    }
    public static void setBitOnly(boolean in) 
    {
        bitOnly = in;
    }
    
    public static boolean isBitOnly() 
    {
        return bitOnly;
    }
    
    public static void setStandBy(boolean in)
    {
        standby = in;
    }
    
    public static boolean isStandBy()
    {
        return standby;
    }
    
    public static boolean isSyntaxError() 
    {
        return syntaxError;
    }
    
    public static String getSyntaxErrorMsg() 
    {
        return syntaxErrorMsg;
    }

    public static boolean isDeployOnly()
    {
        return deployOnly;
    }
    
    public static void setDeployOnly(boolean in)
    {
        deployOnly = in;
    }

    public static boolean isPreDeployOnly()
    {
        return preDeployOnly;
    }
    
    public static void setPreDeployOnly(boolean in)
    {
        preDeployOnly = in;
    }

    public static boolean isPostDeployOnly()
    {
        return postDeployOnly;
    }
    
    public static void setPostDeployOnly(boolean in)
    {
        postDeployOnly = in;
    }
    
    public static void setAutoMode()
    {
        isAuto = true;
    }

    public static void resetAutoMode()
    {
        isAuto = false;
    }   
    
    public static void setSyntaxError(boolean syntaxError)
    {
        OPatchOMSEnv.syntaxError = syntaxError;
    }
    
    public static void setSyntaxErrorMsg(String msg)
    {
        syntaxErrorMsg = msg;
    }
    
    public static void setSyntaxError(boolean syntaxError, String msg)
    {
        OPatchOMSEnv.setSyntaxError(syntaxError);
        OPatchOMSEnv.setSyntaxErrorMsg(msg);
    }
    
    public static void setEnvInfo(Properties p)
    {
        envVariables = p;
    }
    
    public static Properties getEnvInfo()
    { 
        return envVariables;
    }
    
    public static void setAutoDone(boolean in)
    {
        autoDone = in;
    }
    
    public static boolean isAutoDone()
    {
        return autoDone;
    }
    
    public static void setRollbackAll(boolean in)
    {
        rollbackAll = in;
    }

    public static boolean isRollbackAll()
    {
        return rollbackAll;
    }

    public static OracleHomeLogMap getOMSOHLogMap()
    {
        return ohLogMap;
    }
    
    public static void setOPatchSDKMode(boolean in)
    {
        isOPatchSDKApplyRollback = in;
    }
    
    public static boolean isOPatchSDKMode()
    {
        return isOPatchSDKApplyRollback;
    }

    public static boolean isLogFileLocationSpecified()
    {
        return logFileLocationSpecified;
    }
    
    public static void setLogFileLocationSpecified(boolean in)
    {
        logFileLocationSpecified = in;
    }    
    
    public static String getSpecifiedLogFileLocation() 
    {
        return specifiedLogFileLocation;
    }
    
    public static void setSpecifiedLogFileLocation(String specifiedLogFileLocation) 
    {
        OPatchOMSEnv.specifiedLogFileLocation = specifiedLogFileLocation;
    }
    
    /**
     * Returns an empty string when size is zero or negative.
     */
    public static String getSpaceString(int size)
    {
        StringBuffer buff = new StringBuffer("");
        for (int i = 0; i< size; i++)
        {
            buff.append(" ");
        }    
        return buff.toString();
    }    
    
    /**
     * The regex needs "W" or "w" then "indow" at the start and matches any text after it, so
     * values such as "Windows 10" and "Windows Server" match.
     */
    public static boolean isWindows()
    {
        return osName.matches( "[W|w]indows*.*" );
    }

    /**
     * Points both the JSSE trust store and the WebLogic trusted CA store at the same key store
     * file for the whole JVM.
     */
    public static void setSSLProperties(String keyStorePath)
    {
        System.setProperty("javax.net.ssl.trustStore", keyStorePath);
        System.setProperty("weblogic.security.SSL.trustedCAKeyStore", keyStorePath);

    }

    public static void setSysmanPwd( String pwd )
    {
        sysmanPwd = pwd;
    }

    public static String getSysmanPwd( )
    {
        return sysmanPwd;
    }
    
    public static void setFileList(String strBuff) {
        fileList = strBuff;
        
    }

    public static String getFileList() {
        return fileList;
    }
    
    
    public static void setPatchedList(String key,String value){
        patchedList.put(key, value);
    }
    public static String getPatchedList(String key){
        return patchedList.get(key);
    }
    public static void setMrsList(String key,String value){
        mrsList.put(key, value);
    }
    public static String getMrsList(String key){
        return mrsList.get(key);
    }
    
    public static void setDowntimeMode(boolean mode){
        isDowntimeMode = mode;
    }
    public static boolean isDowntimeMode(){
            return isDowntimeMode;
    }
    public static void setStopOMS(boolean setFlag){
        stopOMS = setFlag;
    }
    public static boolean isStopOMSSet(){
        return stopOMS;
    }
    
    public static void setIgnoreSwLib(boolean in)
    {
        ignoreSwLib = in;
    }
    public static boolean isIgnoreSwLib(){
        return ignoreSwLib;
    }
    public static void addActiveHosts(String hostName)
    {
    	activeHosts.append(hostName);
    	activeHosts.append("\n");
    }
    public static String getActiveHosts()
    {
    	return activeHosts.toString();
    }
    public static void addInActiveHosts(String hostName)
    {
    	inActiveHosts.append(hostName);
    	inActiveHosts.append("\n");
    }
    public static String getInActiveHosts()
    {
    	return inActiveHosts.toString();
    }
    public static void setSwLibLocError(String error)
    {
    	swLibLocError = error;
    }
    public static String getSwLibLocError()
    {
    	return swLibLocError;
    }
    public static void setLocalHost(String name)
    {
        localHost = name;
    }
    public static String getLocalHost()
    {
        return localHost;
    }
    public static void setRerun(boolean isrerun)
    {
        isRerun = isrerun;
    }
    
    public static boolean getRerun()
    {
        return isRerun;
    }
	public static String getPatcher() {
		return patcher;
	}
	public static void setTopComp(String topComp) {
		OPatchOMSEnv.topComp = topComp;
	}
	public static String getTopComp() {
		return topComp;
	}
	
	public static void setProd(String prod) {
		OPatchOMSEnv.prod = prod;
	}
	public static String getProd() {
		return prod;
	}
	
	/**
	 * Prepends the command and a newline unless the text already contains it anywhere, even as
	 * part of a longer command; for example "B" added to "A\n" gives "B\nA\n".
	 */
	public static void appendSuccessCmd(String cmd){
	    if(!getSuccessCmd().contains(cmd)) {
            StringBuffer strBuf = new StringBuffer(cmd);
            strBuf.append("\n");
            strBuf.append(getSuccessCmd());
            successCmd = strBuf.toString();
        }
	}
	
	public static String getSuccessCmd(){
	    return successCmd;
	}
    public static void setRestoreSession(boolean flag){
        restoreSession = flag;
    }
    
    public static boolean isRestoreSession(){
        return restoreSession;
    }

	/**
	 * Finds the EM instance home, then loads the repository configuration from its emgc.properties
	 * and from the omrWallets folder next to the instance directory, for example
	 * /gc_inst/em/EMGC_OMS1 gives /gc_inst/em/omrWallets. JDBC properties replace the shared set
	 * only when a configuration is returned.
	 */
	private static void setSSLInfoProps() {
		String instanceHome = getEMInstanceHome(getOracleHome());
		// Load the repository SSL configuration from the EM instance home and its wallet
		SecureOMRConfig secureOMRConfig = SecureOMRConfig.load(
				() -> Paths.get(instanceHome, "emgc.properties"),
				() -> new SSOWalletCredentialStore(
						Paths.get(instanceHome, "..", "omrWallets").normalize()));
		OLogger.printlnOnLog("Checking omrconfig object for props.");
		if (secureOMRConfig != null) {
			OLogger.printlnOnLog("SecureOMRConfig info found to set into props. ");
			jdbcProperties = secureOMRConfig.toJdbcProperties();
		}
	}
    
	/**
	 * Builds the shared properties once, then overwrites password and user on every call. An empty
	 * name or "sys" connects as sys with the sysdba internal logon; any other name removes that
	 * entry. Because the same object is returned each time, a later call changes what earlier
	 * callers hold.
	 */
	public static Properties getSSLInfoProps(String userName, String password) {
		if (jdbcProperties == null) {
			OLogger.printlnOnLog("First time setting jdbcproperties");
			jdbcProperties = new Properties();
			// jdbcProperties is set to an empty object first, so it stays non-null even when no
			// SSL configuration is found.
			setSSLInfoProps();
		}

        jdbcProperties.put("password", password);
        if(userName.equals("") || userName.equalsIgnoreCase("sys")){
            jdbcProperties.put("user", "sys");
            jdbcProperties.put("internal_logon", "sysdba");
        } else {
            jdbcProperties.put("user", userName);
            jdbcProperties.remove("internal_logon");
        }
        return jdbcProperties;
    }

	/**
	 * Returns the parent directory of the path stored under the first EMGC_OMS-prefixed property
	 * found, or null when the mapping file is unreadable or holds no such key.
	 */
	private static String getEMInstanceHome(final String oracleHomePath) {

		final String emgcMappingFile = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
		final Properties properties = new Properties();
		FileInputStream inputStream = null;
		String instanceHomePath = null;

		try {
			inputStream = new FileInputStream(emgcMappingFile);
			properties.load(inputStream);

			// Property names are enumerated in hash order, so with several EMGC_OMS entries the
			// chosen one is not defined by file order.
			for (final Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
				final String name = (String) e.nextElement();

				if (name.startsWith("EMGC_OMS")) {
					instanceHomePath = new File(properties.getProperty(name)).getParent();
					break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}

		return instanceHomePath;
	}
    /**
     * Joins the key with the key store and trust store passwords from the shared JDBC properties,
     * separated by spaces and skipping absent ones; with only the key store password present the
     * result ends in a space.
     */
    public static String getAllPwds(String reposKey) {
    	StringBuilder inputs = new StringBuilder(reposKey);
    	inputs.append(" ");
    	if(jdbcProperties!=null && jdbcProperties.getProperty("javax.net.ssl.keyStorePassword")!=null) {
    		inputs.append(jdbcProperties.getProperty("javax.net.ssl.keyStorePassword") + " ");
    	}
    	if(jdbcProperties!=null && jdbcProperties.getProperty("javax.net.ssl.trustStorePassword")!=null) {
    		inputs.append(jdbcProperties.getProperty("javax.net.ssl.trustStorePassword"));
    	}
    	return inputs.toString();
    }
    
    public static void setSubPatchIDs(String subPatches){
        subPatchIDs = subPatches;
    }
    
    public static String getSubPatchIDs(){
        return subPatchIDs;
    }
    /**
     * This and the other home-relative paths below call getOracleHome, so they throw
     * NoSuchElementException when no home is known.
     */
    public static String getSessionVarFilePath(){
    	return getOracleHome()+File.separator+StringConstants.SESSION_VAR_FILE_PATH;
    }
    
    public static String getOperationStatusFilePath(){
    	return getOracleHome()+File.separator+StringConstants.OPERATION_STATUS_FILE_PATH;
    }
    
    public static String getRUVersionFilePath(){
    	
    	// Built from the patch location rather than the Oracle home.
    	return getPatchloc()+File.separator+"version.txt";
    }
    
    public static String getRUVersionFilePathFromOMSHome(){
        return getOracleHome()+File.separator+"install"+File.separator+"version.txt";
    }
    
    public static String getInstallFilePath(){
    	return getOracleHome()+File.separator+StringConstants.INSTALL_FILE_PATH;
    }
    
    public static String getLCMUserVersionFilePath(){
    	// The patcher name is used as a directory under the home, giving
    	// <home>/OMSPatcher/adminConfig/lcmUserVersion.properties with the default name.
    	return getOracleHome()+File.separator+OPatchOMSEnv.getPatcher()+File.separator+"adminConfig"+File.separator+"lcmUserVersion.properties";
    }
    
    public static String getMWHome() {
        return mwHome;
    }

    /**
     * Same trimming and trailing-separator stripping as the other home setters.
     */
    public static void setMWOracleHome(String mwHome) {
        String tmpS = mwHome;
        
        // trim white sapce
        tmpS = tmpS.trim();
        
        // delete trailing separator
        while (tmpS.endsWith(FS))
        {
            tmpS = tmpS.substring(0, tmpS.length()-1);
        }        
          
        OPatchOMSEnv.mwHome = tmpS;
    }
    public static void setPatchDetails(Map<String,String> details){
    	patchDetails = details;
    }
    
    public static Map<String,String> getPatchDetails(){
    	return patchDetails;
    }
    /**
     * Replaces the whole map, so reports added before through addAnalysisReport are dropped.
     */
    public static void setAnalysisReport(Map<String,IAnalysisReport> details){
    	analysisReports = details;
    }
    
    public static Map<String,IAnalysisReport> getAnalysisReports(){
    	return analysisReports;
    }
    public static void addAnalysisReport(String oh,IAnalysisReport value){
    	analysisReports.put(oh, value);
    }
    public static IAnalysisReport getAnalysisReport(String oh){
    	return analysisReports.get(oh);
    }
    /**
     * Discards the current context reference before creating one for the given home, using
     * <home>/oraInst.loc as the inventory pointer. Any failure is logged and rethrown as a
     * RuntimeException.
     */
    public static OPatchContext getOPatchContext(String oracleHome){
        OPatchContext oc = null;
        try
        {
            OPatchContext.destroyContextReference();
            oc = OPatchContext.getInstance(oracleHome,oracleHome+File.separator+"oraInst.loc");
        }catch(Throwable t)
        {
            OLogger.printStackTrace(t);
            throw new RuntimeException(getPatcher() + " was not able to read patches from input patch location.");
        }
        return oc;
    }
    public static void setApplyPatches(String oracleHome,OPatchPatch[] patchObjects){
    	applyPatches.put(oracleHome, patchObjects);
    }
    /**
     * Reuses the cached per-home report when present; otherwise builds one with default options
     * from the patches stored by setApplyPatches, caches it, and makes it the global report. Any
     * exception is swallowed, leaving the global report unchanged.
     */
    public static void setNApplyNRollbackReport(String oracleHome){
        
        try{
            OPatchPatch[] opatchObject = applyPatches.get(oracleHome);
            OPatchTarget target = new OPatchTarget(getOPatchContext(oracleHome));
            
            IAnalysisReport applyReport = getHomeAnalysisReport(oracleHome);
            if (applyReport ==null ){
                OPatchNApplyOptions options = new OPatchNApplyOptions();
                applyReport = target.NApplyReport(opatchObject, options);
                setHomeAnalysisReport(oracleHome, applyReport);
            }
            setNApplyNRollbackReport(applyReport);
                
        } catch( Exception e ) {
        }
        
    }
    
    /**
     * get the OPatch Rollback analysisreport
     */
    public static IAnalysisReport getNRollbackReport(String oracleHome) {
        return ohNRollbackReport.get(oracleHome);
    }
    
    /**
     * set the OPatch Rollback analysisreport
     */
    public static void setNRollbackReport(String oracleHome,IAnalysisReport rbReport) {
        ohNRollbackReport.put(oracleHome, rbReport);
    }

    /**
     * Returns null for a home with no recorded patch array.
     */
    public static String[] getPatchesForOH(String oracleHome){
        return OHSubPatchArrMap.get(oracleHome);
    }
    
    public static void setPatchesForOH(String oracleHome,String[] subPatchArr){
        OHSubPatchArrMap.put(oracleHome, subPatchArr);
    }
    
    public static String getPatchesStrForOH(String oracleHome){
        return subPatchOHMap.get(oracleHome);
    }
    
    public static void setPatchesStrForOH(String oracleHome,String subPatchStr){
        subPatchOHMap.put(oracleHome, subPatchStr);
    }
    
    public static boolean isDLFContentFound() {
        return isDLFContentFound;
    }

    public static void setDLFContentFound(boolean isDLFContentFound) {
        OPatchOMSEnv.isDLFContentFound = isDLFContentFound;
    }
    public static String getCumulativeDLFContent() {
        return cumulativeDLFContent;
    }

    public static void setCumulativeDLFContent(String cumulativeDLFCnt) {
        cumulativeDLFContent = cumulativeDLFCnt;
    }
    
    /**
     * Cache read by setNApplyNRollbackReport(String); putting a report here stops that method from
     * building a new one for the home.
     */
    public static void setHomeAnalysisReport(String OracleHome,IAnalysisReport iReport)
    {
        homeAnalysisReport.put(OracleHome, iReport);
    }
    

    public static IAnalysisReport getHomeAnalysisReport(String OracleHome)
    {
        return homeAnalysisReport.get(OracleHome);
    }
    public static Map<String,IAnalysisReport> getHomeAnalysisReport()
	{
		return homeAnalysisReport;
	}
    
}
