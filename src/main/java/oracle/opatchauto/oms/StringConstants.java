package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Every member is static, so callers reach everything through the class name and share one copy of
 * each mutable field across the process.
 */
public class StringConstants {

    /**
     * SQL Query to get the additional OMS names
     */
    public static final String ADD_OMS_NAMES =
            "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'false'";

    /**
     * SQL Query to get the Primary OMS name
     */
    public static final String FIRST_OMS_NAMES =
            "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'true'";

    /**
     * SQL string to get the current  Edition
     */
    public static final String GET_CURRENT_ED =
            "select sys_context('USERENV','SESSION_EDITION_NAME') from dual";


    /**
     * SQL string to count the editions with a given name
     */
    public static final String CHECK_EDITION =
            "select count(*) from all_editions where edition_name = ";


    /**
     * SQL String to check the object DBA_EDITION_INHERITED_OBJECTS
     */
    public static final String GET_DB_OBJ =
            "SELECT count(*) FROM ALL_OBJECTS WHERE OBJECT_NAME='DBA_EDITION_INHERITED_OBJECTS'";

    /**
     * Returns at most one description: the row with the latest action_time among those whose
     * lowercased text matches either LIKE pattern, each pattern requiring a colon somewhere after
     * the matched phrase; when no row matches, the result set is empty.
     */
    public static final String CHECK_DBA_REG="select description from  dba_registry_sqlpatch  where LOWER(description) like '%database release update%:%' or LOWER(description) like  '%windows database bundle patch%:%'  order by action_time DESC fetch first 1 rows only";


    public static final String DEFAULT_DB_USER = "SYS";
    /**
     * GET_DB_TYPE wraps the CLOUD_SERVICE session context in NVL with the same 'ONP' text, so a
     * result equal to ONP_DB_TYPE marks a session that has no such context.
     */
    public static final String ONP_DB_TYPE = "ONP";

    public static final String ADMIN_DB_USER = "ADMIN";


    public static final String SYSMAN = "sysman";

    /**
     * Lists each distinct plug-in row deployed on the OMS whose server_name is EMGC_OMS1, joined
     * on DESTINATION_NAME equal to host_url; the closing LIKE keeps only rows whose PLUGIN_HOME
     * contains the gc_oms_info ORACLE_HOME value, since '%'||ORACLE_HOME||'%' builds a substring
     * pattern inside SQL.
     */
    public static final String GET_DB_PLUGINS = "select distinct PLUGIN_ID,VERSION,PLUGIN_NAME,DESTINATION_TYPE," +
                                                "CONTENT_TYPE,PLUGIN_HOME,REV_VERSION from gc_oms_info," +
                                                "sysman.gc_current_deployed_plugin where destination_type = 'OMS' and " +
                                                "DESTINATION_NAME = host_url and server_name = 'EMGC_OMS1' and " +
                                                "PLUGIN_HOME like '%'||ORACLE_HOME||'%'";

    /**
     * Each row comes back as one string 'name,type,owner' joined with commas; only objects whose
     * status is not VALID in the five listed schemas are returned, and any object whose name
     * starts with EM_CS_TEMP is left out.
     */
    public static final String INVALID_DB_QUERY = "select  OBJECT_NAME ||','||OBJECT_TYPE||','|| OWNER  from dba_objects " +
            "where status!='VALID' and owner in ('SYSMAN','SYSMAN_RO','MGMT_VIEW','SYSMAN_ZDTUSER','SYSMAN_TYPES') and " +
            "object_name not like 'EM_CS_TEMP%'";

    /**
     * Method to get the target home properties for the agent
     */
    public static final String GET_AGENT_HOME = "SELECT property_value agent_oracle_home," +
            "p.property_name name " +
            "FROM mgmt$target_properties p, " +
            "mgmt$target t " +
            "WHERE t.target_type = 'oracle_emd' " +
                "AND t.host_name = '" + OPatchOMSEnv.getLocalHost() + "' " +
                "AND p.target_guid = t.target_guid " +
                "AND p.property_name = 'OracleHome' ";


    /**
     * Method to get the target home properties for the agent
     */
    public static final String GET_AGT_HOME_HOST = "SELECT property_value ," +
            "t.host_name " +
            "FROM mgmt_target_properties p, " +
            "mgmt_targets t " +
            "WHERE t.target_type = 'oracle_emd' " +
                "AND p.target_guid = t.target_guid " +
                "AND p.property_name = 'OracleHome' " +
                "AND t.host_name in " +
                "(select mt.host_name from mgmt_targets mt, mgmt$target_properties p " +
                    "where mt.target_type = 'oracle_oms' " +
                        "and mt.target_guid = p.target_guid " +
                        "and p.property_name = 'omsName'" +
                        "and p.property_value != 'EMGC_OMS1')";

    /**
     * SQL String to create the TEMP_ZDT table
     */
    public static final String CREATE_TEMP_ZDT_TABLE =
            "CREATE TABLE TEMP_ZDT (BATCHNUM VARCHAR2(2)," +
            "HOSTNAME VARCHAR2(252))";

    /**
     * SQL String to Drop the TEMP_ZDT table
     */
    public static final String DROP_TEMP_ZDT_TABLE =
            "DROP TABLE TEMP_ZDT";

    /**
     * SQL String to get the Console OMS List
     */
    public static final String GET_CONSOLE_ONLY_OMS = "select host_url from mgmt_oms_parameters where name = 'OMS_STARTUP_MODE' and VALUE = 'console_only'";

    /**
     * Returns one (host_url, property_name) row per OMS and per disable property whose value is
     * the text 'true', so an OMS with both the notification and the events switch set appears
     * twice, once per property name.
     */
    public static final String GET_EVENTS_NOTIFICATION_DISABLE="SELECT g.HOST_URL,d.property_name " +
            "FROM sysman.mgmt_oms_property p, sysman.mgmt_oms_property_def d,sysman.gc_oms_info g " +
            "WHERE d.property_name in ('oracle.sysman.core.notification.disable' ,'oracle.sysman.core.events.disable') " +
            "AND p.property_id = d.property_id and g.oms_id = p.oms_id and property_value = 'true'";


    /*
     * Property key to identify the cloned home path of primary OMS.
     */
    public static final String CLONED_HOME_PATH_PROP_KEY = "CLONED_HOME_PATH";

    /*
     * Property key to identify the cloned ext home path of primary OMS.
     */
    public static final String CLONED_EXT_HOME_PATH_PROP_KEY = "CLONED_EXT_HOME_PATH";

    /**
     * Process-wide and mutable, starting false; nothing in this class writes or reads it, so its
     * value is whatever the last writer elsewhere set.
     */
    public static boolean G_AUTO_FLAG = false;

    public static final String PRE_HP = "pre_hp";

    /**
     * POST_HP is the directory name getAbsPostPatchPath places under <patch
     * location>/binary_patches.
     */
    public static final String POST_HP = "post_hp";

    /*
     * storage directory for storing agentpatcher meta-data (files, directories)
     */
    public static final String AGENTPATCH_STORAGE_DIRECTORY      = ".agentpatcher_storage";

    /**
    * SQl to get unfinished DDMP jobs.
    */
    public static final String GET_UNFINISHED_DDMP_JOBS_COUNT_QUERY = "select count(1) from " +
      "sysman.EM_POST_UGC_REPO_JOBS where (status!='PASSED' OR status is NULL) and comp_name NOT IN ('DBPROV','DB_SECURITY','STATS_GATHER')";

    /** Query to get a list of agent installations in the EM environment. */
    public static final String GET_AGENTS_INFO_QUERY =
            "select target_props.property_value agent_oracle_home, target_props.emd_url, g.host_name oms_host, g.is_first_oms "
            + "from (select t.emd_url, t.host_name, p.property_value from mgmt_targets t, mgmt_target_properties p "
                + "where p.target_guid = t.target_guid and t.target_type = 'oracle_emd' "
                + "and p.property_name = 'OracleHome') target_props "
            + "right outer join gc_oms_info g on target_props.host_name = g.host_name";

    /**
     * isReport chooses only the opening sentence: true gives the analyze-session wording, false
     * the aborted-session wording; the explanation and the six numbered steps that follow are
     * identical in both cases.
     */
    public static String getDDMPJobsPrereqMsg(boolean isReport) {
        String prereqMsg="";
        if(isReport){
            prereqMsg = "The patching analyze session has detected that the Deferred Data Migration (DDMP) job is not complete.";
        } else {
            prereqMsg = "The patching session has been aborted because the Deferred Data Migration (DDMP) job is not complete.";
        }

        // Steps are separated by \n and the last step has no trailing newline, so the caller
        // decides how the message ends when printing it.
        return prereqMsg + " DDMP is a post-upgrade activity that migrates data to a format compatible with the upgraded " +
            "Enterprise Manager system. To check the status of DDMP jobs and proceed with patching:\n" +

            "1. Open the Enterprise Manager console\n" +
            "2. Click on the menu icon (hamburger menu)\n" +
            "3. Navigate to Setup > Manage Enterprise Manager > Post Upgrade Tasks\n" +
            "4. In the Deferred Data Migration tab, check the status of all DDMP jobs\n" +
            "5. Ensure all jobs show a \"Success\" status. If any job has failed, you can restart it by selecting the job and clicking \"Start\"\n" +
            "6. Once all DDMP jobs are completed successfully, you can retry the patching process";
    }

    public static final String VALIDATE_MS_SERVICE = "validatemsservice";

    public static final String EM_INSTANCEMAPPING_PROPERTIES = "emInstanceMapping.properties";

    /**
     * getEmInstallInfoFile places this name under <home>/install.
     */
    public static final String EM_INSTALL_INFO = "eminstall.info";

    /**
     * Same literal server name that several queries here select or exclude: GET_DB_PLUGINS keeps
     * only rows for it, while GET_AGT_HOME_HOST and GET_AGT_STATUS_ON_OMS drop the OMS with this
     * omsName.
     */
    public static final String EMGC_OMS1 = "EMGC_OMS1";

    public static final String NZDT_COMMAND_TYPE = "nzdtCommandType";
    public static final String RCU_ORACLE_HOME_PLACEHOLDER = "@&ORACLE_HOME";
    public static final String RCU_PLUGIN_HOME_PLACEHOLDER = "@&PLUGIN_HOME";
    public static final String PATCH_OBJECTS = "patch_objects";
    public static final String PLATFORM_HOME_SYMBOL = "oracle.sysman.top.oms.symbol";
    public static final String PLUGIN_HOME_SYMBOL = "em.plugin.common.symbol";
    public static final String COMPONENT_NAME = "ComponentName";
    public static final String COMPOENT_VERSION = "ComponentVersion";
    public static final String COMPONENT_SYMBOL = "ComponentSymbol";
    public static final String PLUGIN_HOME = "plugin_home";
    /**
     * Same text as HOME_DIRECTORY_NAME further down and as the %ORACLE_HOME% token left unexpanded
     * inside getStopOMSCommand's result.
     */
    public static final String ORACLE_HOME_PLACEHOLDER = "%ORACLE_HOME%";
    public static final String SYMBOL_PLACEHOLDER = "%SYMBOL%";
    public static final String CORE_HOME = "core";
    public static final String PLUGINS = "plugins";
    /**
     * These are the two fixed forms; java.io.File.pathSeparator gives the one that matches the
     * running platform.
     */
    public static final String UNIX_CLASSPATH_SEPARATOR = ":";
    public static final String WINDOWS_CLASSPATH_SEPARATOR = ";";
    public static final String JAVA_CLASS_PATH = "java.class.path";
    public static final String MW_HOME = "MW_HOME";
    public static final String SYSTEM_PROPERTY_OS_NAME = "os.name";
    /**
     * Three different storage names exist: OPATCH_PATCH_STORAGE_DIRECTORY, PATCH_STORAGE_DIRECTORY
     * and OMS_PATCH_STORAGE_DIRECTORY, so substituting one for another points a path at a
     * different directory.
     */
    public static final String OPATCH_PATCH_STORAGE_DIRECTORY = ".patch_storage";
    /**
     * Hidden directory directly under a home that many per-home state files live in; every getter
     * that uses it builds <home>/.omspatcher_storage/<name>, e.g.
     * getResumePropertyFile("/u01/oms") gives
     * /u01/oms/.omspatcher_storage/.patch_failure.properties on Unix.
     */
    public static final String PATCH_STORAGE_DIRECTORY = ".omspatcher_storage";
    public static final String PATCH_UPDATE_DIRECTORY = "downtime";
    public static final String OMS_PATCH_STORAGE_DIRECTORY = ".opatchauto_patch_storage";
    public static final String OMS_PATCH_STAGE_DIR = "oms_patch_stage_dir";
    public static final String OMS_ACTIVITY_DIR = "oms_activity_dir";
    public static final String OMS_ACTIVITY_FILE = "oms_activity_file";
    /**
     * Bare file name; the matching command option is OMS_PHBASEFILE_CMD_OPTION, which
     * getOpatchNApplyCmd pairs with the file's location.
     */
    public static final String OMS_PHBASEFILE = "phbasefile.txt";
    public static final String OPATCHAUTO_OMS_DIRECTORY = "opatchauto_oms";
    public static final String OPATCHAUTO_OMS_SESSION_DIRECTORY = "oms_session";
    public static final String SESSION_DIR = "session";
    public static final String EXECUTION_TRACKER_FILE = "execution_tracker";
    /**
     * OMS_SESSION_FILE and OMS_SESSION_LOG_FILE end in an underscore, as OMS_SCRIPTS does, so they
     * are name prefixes that need a suffix rather than complete names.
     */
    public static final String OMS_SESSION_FILE = "oms_session_";
    public static final String OMS_SESSION_LOG_FILE = "oms_session_log_";
    public static final String SINGLEOMS_RESUME_SCRIPT_FILE = "run_resume_script.sh";
    public static final String OMS_SCRIPTS = "scripts_";
    /**
     * Always a forward slash, unlike File.separator, which the path builders in this class use and
     * which is a backslash on Windows.
     */
    public static final String UNIX_FILE_SEPARATOR = "/";

    /**
     * Builds <patch location>/binary_patches/post_hp/generic from OPatchOMSEnv.getPatchloc(); a
     * patch location of /stage/p1 gives /stage/p1/binary_patches/post_hp/generic on Unix. Nothing
     * is checked on disk.
     */
    public static String getAbsPostPatchPath() {
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator);
        sb.append("binary_patches");
        sb.append(File.separator);
        sb.append(StringConstants.POST_HP);
        sb.append(File.separator);
        sb.append("generic");
        return sb.toString();
    }


    /**
     * Takes the parent of the home from OPatchOMSEnv.getOriginalHome(), so tmp sits beside the
     * home rather than inside it: /u01/app/oms gives /u01/app/tmp.
     */
    public static String getTempLocation() {
        Path omsHomePath = Paths.get(OPatchOMSEnv.getOriginalHome());
        // The home path needs a parent, because Path.getParent returns null for a root or a
        // single-name relative path and toString is then called on that result.
        return omsHomePath.getParent().toString() + File.separator + "tmp";
    }

    /**
     * Hosts are joined with ', ' before the four possible causes; an empty list leaves nothing
     * after the colon, while the causes are still listed.
     */
    public static String getAgentHomeNotFoundErrorMessage(List<String> agentHomeNotFoundHosts) {
        return "Central agent is not detected on the following OMS instances : " + String.join(", ", agentHomeNotFoundHosts)
                + "\n\nPossible causes:\n\n1. Agent not available\n"
                + "2. Agent Hostname not matching with the OMS hostname - Case Sensitive\n3. Agent Hostname not matching with the OMS hostname - Installed with alias hostname\n4. Agent Hostname not matching with the OMS hostname - Installed with Short name/Fully Qualified Domain Name (FQDN)";
    }

    /**
     * Hosts are joined with ', '; a single host h1 gives 'Agent is not running on h1, start the
     * agent to complete the additional OMS patching.'
     */
    public static String getAgentStatusNotRunningErrorMessage(List<String> agentNotRunningList) {
        return "Agent is not running on " + String.join(", ", agentNotRunningList) + ", start the agent to complete the additional OMS patching.";
    }

    /**
     * Produces the same text as GET_AGENT_HOME, but OPatchOMSEnv.getLocalHost() is read at each
     * call, whereas the constant read it once when this class was initialized; a host value set
     * after that point shows up only here. The host goes between single quotes in the WHERE
     * clause.
     */
    public static String getAgentHomeQuery() {
        return "SELECT property_value agent_oracle_home,p.property_name name FROM mgmt$target_properties p, mgmt$target t WHERE t.target_type = 'oracle_emd' AND t.host_name = '"
               + OPatchOMSEnv.getLocalHost()
               + "' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' ";
    }

    /**
     * Lists name and type of the four repository and OMS target types recorded for the local host,
     * which is read at each call and spliced between single quotes.
     */
    public static String getTargetsQuery() {
        return "SELECT target_name, target_type FROM mgmt$target WHERE target_type IN ('oracle_emrep', 'oracle_oms', 'oracle_oms_console', 'oracle_oms_pbs')"
               + " AND host_name = '" + OPatchOMSEnv.getLocalHost() + "'";
    }

    /**
     * Returns <home>/.omspatcher_storage/CloneHome.properties; the home is only used as text, so
     * it need not exist.
     */
    public static String getNZDTPatchingPropertyFile(String oracleHomePath) {
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append("CloneHome.properties");
        return propFile.toString();
    }

    /**
     * Returns omspatcher_status.json inside the home's storage directory, the same directory as
     * the pause files and CloneHome.properties.
     */
    public static String getOmspatcherStatusJsonFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("omspatcher_status.json");
        return sbuff.toString();
    }

    /**
     * The three pause-file getters differ only in the file name; each returns a path inside the
     * storage directory without creating the file, so testing whether it exists is left to the
     * caller.
     */
    public static String getPauseAfterBatch1DownFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("pauseafterbatch1down.txt");
        return sbuff.toString();
    }
    public static String getPauseAfterBatch2DownFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("pauseafterbatch2down.txt");
        return sbuff.toString();
    }
    public static String getPauseWhenZDTupFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("pausewhenzdtup.txt");
        return sbuff.toString();
    }

    /**
     * stack_patches_list.properties sits in the same storage directory as the other per-home state
     * files.
     */
    public static String getStackPatchMapFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("stack_patches_list.properties");
        return sbuff.toString();
    }


    /**
     * Builds <home>/cfgtoollogs/omspatcher/addomslogs/tm_client_rest_<processId>.log; processId
     * 4242 gives .../addomslogs/tm_client_rest_4242.log, and a null processId becomes the text
     * null through string concatenation.
     */
    public static String getAddOmsPatchingLog(String oracleHomePath,String processId) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.CENTRAL_OPATCHAUTO_LOG_DIR);
        sbuff.append(File.separator);
        sbuff.append("addomslogs");
        sbuff.append(File.separator);
        sbuff.append("tm_client_rest_"+processId+".log");
        return sbuff.toString();
    }
    
    /**
     * Builds <home>/cfgtoollogs/omspatcher/synonym_details_<timeStamp>.txt with timeStamp inserted
     * unchanged into the file name.
     */
    public static String getSynonymDetailsFile(String oracleHomePath, String timeStamp) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.CENTRAL_OPATCHAUTO_LOG_DIR);
        sbuff.append(File.separator);
        sbuff.append("synonym_details_"+timeStamp+".txt");
        return sbuff.toString();
    }


    /**
     * Method to get the systempatches folder in oms home
     * @param oracleHomePath
     * @return
     */
    public static String getSystemPatchesFolder(String oracleHomePath){
        // Returns <home>/install/systempatch, the folder that the three cumulative DLF getters
        // below extend with a file name.
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("install");
        sbuff.append(File.separator);
        sbuff.append("systempatch");
        return sbuff.toString();
    }

    /**
     * Method to get the temp_cumulative_dlf_file
     * @param oracleHomePath
     * @return
     */
    public static String getTempCumulativeDlfFile(String oracleHomePath){
        // Shares the systempatch folder with cumulative_dlf.txt and its backup; only the file name
        // tells them apart.
        return getSystemPatchesFolder(oracleHomePath) + File.separator + "temp_cumulative_dlf.txt";
    }

    /**
     * Method to get the cumulative_dlf_file
     * @param oracleHomePath
     * @return
     */
    public static String getCumulativeDlfFile(String oracleHomePath){
        return getSystemPatchesFolder(oracleHomePath) + File.separator + "cumulative_dlf.txt";
    }

    /**
     * Method to get the cumulative_dlf_file backup
     * @param oracleHomePath
     * @return
     */
    public static String getBkpCumulativeDlfFile(String oracleHomePath){
            // The backup keeps the whole .txt name and adds _bak, giving
            // <home>/install/systempatch/cumulative_dlf.txt_bak.
            return getSystemPatchesFolder(oracleHomePath) + File.separator + "cumulative_dlf.txt_bak";
    }


     /**
      * Returns add_oms_patching.json inside the home's storage directory.
      */
     public static String getAddOmsPatchingStatusJsonFile(String oracleHomePath) {
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("add_oms_patching.json");
        return sbuff.toString();
    }

    /**
     * Method to get the resume Property File Location
     * @param oracleHomePath
     * @return
     */
    public static String getResumePropertyFile(String oracleHomePath) {
        // getPatchFailureOldPath names the same file with .OLD appended, and
        // getMasterResumePropertyFile keeps a file of the same name one level deeper, under
        // text_output.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append(".patch_failure.properties");
        return propFile.toString();
    }

    /**
     * This method will return the .jqp_def_value.txt file location
     * @param oracleHomePath
     * @return
     */
    public static String getJQPFile(String oracleHomePath) {
        // The leading dot in .jqp_def_value.txt hides the file from a plain directory listing on
        // Unix.
        StringBuilder jqpFile = new StringBuilder(oracleHomePath);
        jqpFile.append(File.separator);
        jqpFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        jqpFile.append(File.separator);
        jqpFile.append(".jqp_def_value.txt");
        return jqpFile.toString();
    }

    /**
     * Method to get the  master resume Property File Location
     * @param oracleHomePath
     * @return
     */
    public static String getMasterResumePropertyFile(String oracleHomePath) {
        // The extra text_output segment keeps this file apart from the one getResumePropertyFile
        // returns, although both are named .patch_failure.properties.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append("text_output");
        propFile.append(File.separator);
        propFile.append(".patch_failure.properties");
        return propFile.toString();
    }

    /**
     * This method will return the jar location
     * @param oracleHomePath
     * @param opatchNumber
     * @return
     */
    public static String getOpatchJar(String oracleHomePath, String opatchNumber) {
        // opatchNumber becomes a directory under opatch_unzip: home /u01/oms and number 12 give
        // /u01/oms/.omspatcher_storage/opatch_unzip/12/opatch_generic.jar on Unix, inside the
        // directory getUnzippedOpatchLoc returns.
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("opatch_unzip");
        sbuff.append(File.separator);
        sbuff.append(opatchNumber);
        sbuff.append(File.separator);
        sbuff.append("opatch_generic.jar");
        return sbuff.toString();
    }

    /**
     * This method will return the Opatch unzip location
     * @param oracleHomePath
     * @return
     */
    public static String getUnzippedOpatchLoc(String oracleHomePath) {
        // Parent directory of the numbered folders that getOpatchJar reaches into.
        StringBuilder sbuff = new StringBuilder(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        sbuff.append(File.separator);
        sbuff.append("opatch_unzip");
        return sbuff.toString();
    }

    /**
     * Method to get the opatch location from patchLocation
     * @return
     */
    public static String getOpatchLocFromPatchLoc(){
        // Unlike the other builders, this one reads the disk: it lists <patch
        // location>/tools/opatch/generic and appends the first name the listing returns.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator);
        sb.append("tools");
        sb.append(File.separator);
        sb.append("opatch");
        sb.append(File.separator);
        sb.append("generic");
        File directoryPath = new File(sb.toString());
        // The directory must exist and hold at least one entry for the next line to find a name;
        // File.list returns null for a path that is not a readable directory and gives names in no
        // guaranteed order, so only a directory with a single entry yields a fixed result.
        String contents[] = directoryPath.list();
        String opatchZipFile = contents[0];
        sb.append(File.separator);
        sb.append(opatchZipFile);
        return sb.toString();
    }

    /**
     * Method to get the platform Patch List File
     * @param platform
     * @return
     */
    public static String getPlatformPatchListFile(String platform) {
        // platform is used as a file name prefix, not a directory: 'linux64' gives <patch
        // location>/binary_patches/linux64_patchlist.txt.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator);
        sb.append("binary_patches");
        sb.append(File.separator);
        sb.append(platform);
        sb.append("_patchlist.txt");
        return sb.toString();
    }

    /**
     * Method to get the generic Patch List File
     * @return
     */
    public static String getGenericPatchListFile() {
        // Fixed name generic_patchlist.txt, next to the per-platform lists in binary_patches.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator);
        sb.append("binary_patches");
        sb.append(File.separator);
        sb.append("generic_patchlist.txt");
        return sb.toString();
    }

    /**
     * Method to get the absolute path  Platform Patch List File
     * @param oracleHomePath
     * @param platform
     * @return
     */
    public static String getAbsPathPlatformPatchListFile(String oracleHomePath, String platform) {
        // Same file name pattern as getPlatformPatchListFile, but rooted at the given directory
        // instead of the patch location's binary_patches.
        StringBuilder sb = new StringBuilder(oracleHomePath);
        sb.append(File.separator);
        sb.append(platform);
        sb.append("_patchlist.txt");
        return sb.toString();
    }

    /**
     * Method to get the platform_patchlist in the ExtOMSHome
     * @param oracleHomePath
     * @param platform
     * @return
     */
    public static String getPatchListFileForExtOMSHome(String oracleHomePath, String platform) {
        // Adds _ext before .txt: platform 'linux64' gives <dir>/linux64_patchlist_ext.txt.
        StringBuilder sb = new StringBuilder(oracleHomePath);
        sb.append(File.separator);
        sb.append(platform);
        sb.append("_patchlist_ext.txt");
        return sb.toString();
    }

    /**
     * Method to get the rollback Patch List File
     * @return
     */
    public static String getRollbackPatchListFile() {
        // rollback_patchlist.txt sits in binary_patches of the current patch location, beside the
        // apply lists.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator);
        sb.append("binary_patches");
        sb.append(File.separator);
        sb.append("rollback_patchlist.txt");
        return sb.toString();
    }

    /**
     * Method to get the JDKJson File
     * @return
     */
    public static String getJdkJsonFile() {
        // Builds <patch location>/tools/jdk/generic/spb_jdk_info.json, parallel to the
        // tools/opatch/generic directory that getOpatchLocFromPatchLoc lists.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator).append("tools");
        sb.append(File.separator);
        sb.append("jdk");
        sb.append(File.separator);
        sb.append("generic");
        sb.append(File.separator);
        sb.append("spb_jdk_info.json");
        return sb.toString();
    }


    /**
     * method to get the SPBPropertiesFile contains JDK Bundle version mapping
     * @return
     */
    public static String getSPBPropertiesFile() {
        // spbat-bundle.properties lies at the top of the patch location, not under binary_patches.
        StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
        sb.append(File.separator).append("spbat-bundle.properties");
        return sb.toString();
    }

    /**
     * restore text file path
     * @param oracleHomePath
     * @return
     */
    public static String getRestoreTextFile(String oracleHomePath) {
        // restoreSteps.txt lives in the storage directory along with restoreCmd.txt and
        // restoreCmdSuc.txt.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append("restoreSteps.txt");
        return propFile.toString();
    }

    /**
     * Method to get the executeSqlUtl location
     * @param oracleHomePath
     * @return
     */
    public static String getExecuteSqlXmlLoc(String oracleHomePath){
        // CMD_OMSPATCHER supplies the OMSPatcher directory, giving
        // <home>/OMSPatcher/executeSqlUtl.
        StringBuilder xmlFileLoc = new StringBuilder(oracleHomePath);
        xmlFileLoc.append(File.separator);
        xmlFileLoc.append(StringConstants.CMD_OMSPATCHER);
        xmlFileLoc.append(File.separator);
        xmlFileLoc.append("executeSqlUtl");
        return xmlFileLoc.toString();
    }

    /**
     * get RCU location of an oracle home
     * @param oracleHomePath
     * @return
     */
    public static String getRcuExecPath(String oracleHomePath) {
        // Builds <home>/oracle_common/bin/ and then picks the script name by platform.
        StringBuilder rcuPath = new StringBuilder(oracleHomePath);
        rcuPath.append(File.separator);
        rcuPath.append("oracle_common");
        rcuPath.append(File.separator);
        rcuPath.append("bin");
        rcuPath.append(File.separator);
        // OPatchOMSEnv.isWindows() decides between rcu.bat and rcu; the directory part is the same
        // on both platforms.
        if (OPatchOMSEnv.isWindows()) {
            rcuPath.append("rcu.bat");
        }else{
            rcuPath.append("rcu");
        }
        return rcuPath.toString();
    }

    /**
     * Returns a directory, not a file: <home>/oracle_common/rcu/log/empatch/logs.
     */
    public static String getRcuLogFileLoc(String oracleHomePath){
        StringBuilder logFile = new StringBuilder(oracleHomePath);
        logFile.append(File.separator);
        logFile.append("oracle_common");
        logFile.append(File.separator);
        logFile.append("rcu");
        logFile.append(File.separator);
        logFile.append("log");
        logFile.append(File.separator);
        logFile.append("empatch");
        logFile.append(File.separator);
        logFile.append("logs");
        return logFile.toString();
    }

    /**
     * method to return EM Storage xml file from an oracle home
     * @param oracleHomePath
     * @return
     */
    public static String getEmStorageXmlFile(String oracleHomePath) {
        // This path has no admin segment, unlike the SQL paths under sysman/admin/emdrep: it is
        // <home>/sysman/emdrep/config/rcu/EMStorage.xml.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("config");
        sbuff.append(File.separator);
        sbuff.append("rcu");
        sbuff.append(File.separator);
        sbuff.append("EMStorage.xml");
        return sbuff.toString();
    }

    /**
     * Builds <home>/sysman/admin/emdrep/bin/ and appends RepManager.bat on Windows or RepManager
     * elsewhere.
     */
    public static String getRepManagerUtl(String oracleHomePath) {
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("bin");
        sbuff.append(File.separator);
        if(OPatchOMSEnv.isWindows()){
            sbuff.append("RepManager.bat");
        }else{
            sbuff.append("RepManager");
        }
        return sbuff.toString();
    }

    /** Method to RestoreCmd in the patch Storage **/
    public static String getRestoreCmdFile(String oracleHomePath) {
        // restoreCmd.txt in the storage directory; getRestoreCmdSucFile names restoreCmdSuc.txt
        // beside it.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append("restoreCmd.txt");
        return propFile.toString();
    }

    /**
     * method to return opatch property  file from an oracle home
     * @param oracleHomePath
     * @return
     */
    public static String getOpatchPropertyFile(String oracleHomePath) {
        // Returns <home>/OPatch/config/opatch.properties inside the home's OPatch directory.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append("OPatch");
        propFile.append(File.separator);
        propFile.append("config");
        propFile.append(File.separator);
        propFile.append("opatch.properties");
        return propFile.toString();
    }


    /**
     * Method to RestoreCmd in the patch Storage Status check
     * @param oracleHomePath
     * @return String
     */
    public static String getRestoreCmdSucFile(String oracleHomePath) {
        // restoreCmdSuc.txt sits next to restoreCmd.txt from getRestoreCmdFile.
        StringBuilder propFile = new StringBuilder(oracleHomePath);
        propFile.append(File.separator);
        propFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        propFile.append(File.separator);
        propFile.append("restoreCmdSuc.txt");
        return propFile.toString();
    }

    /**
     * Method to LCMLockId in the patch Storage
     * @param oracleHomePath
     * @return String
     */
    public static String getLCMLockIdFile(String oracleHomePath) {
        // lcmLockId.txt is another plain file name in the storage directory.
        StringBuilder lockFile = new StringBuilder(oracleHomePath);
        lockFile.append(File.separator);
        lockFile.append(StringConstants.PATCH_STORAGE_DIRECTORY);
        lockFile.append(File.separator);
        lockFile.append("lcmLockId.txt");
        return lockFile.toString();
    }

    /**
     * Method to get:  Path for postop_apply.sql
     **/
    public static String getPostOpApplySql(String patchLoc) {
        // Rooted directly at the given patch location with no patch-id segment, unlike
        // getDowntimeSqlFilePath and getDlfFileOfPatch, which insert one.
        StringBuilder postOpSql = new StringBuilder(patchLoc);
        postOpSql.append(File.separator);
        postOpSql.append("postop_apply.sql");
        return postOpSql.toString();
    }

    /**
     * Method to get update upgrade flag value File
     * @param oracleHomePath
     * @return
     */
    public static String getUpdateFlagFile(String oracleHomePath) {
        // Returns
        // <home>/sysman/admin/emdrep/sql/emregistry/latest/update_upgrade_flags_values.sql;
        // getResetFlagFile uses the same directory with a different script name.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("emregistry");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("update_upgrade_flags_values.sql");
        return sbuff.toString();

    }

    /**
     * Embeds the path from getRestoreEnvFile for the same home, so the message names
     * <home>/OMSPatcher/restoring_env.txt; the text opens with a newline like DB_BACKUP_OPTION1.
     */
    public static String getDbBackupOption2Msg(String oracleHomePath) {
       return "\nOption2: If you think the repository DB backup is going to take longer than expected then follow the steps updated in file "
                + getRestoreEnvFile(oracleHomePath) + " to bring up the OMS to continue with the monitoring.";
    }

    /**
     * Method to get the restore environment File
     * @param oracleHomePath
     * @return
     */
    public static String getRestoreEnvFile(String oracleHomePath) {
        // Returns <home>/OMSPatcher/restoring_env.txt, the file getDbBackupOption2Msg points the
        // user to.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("OMSPatcher");
        sbuff.append(File.separator);
        sbuff.append("restoring_env.txt");
        return sbuff.toString();

    }

    /**
     * Method to get reset flag value File
     * @param oracleHomePath
     * @return
     */
    public static String getResetFlagFile(String oracleHomePath) {
        // Same emregistry/latest directory as getUpdateFlagFile, with
        // reset_upgrade_flag_values.sql as the file name.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("emregistry");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("reset_upgrade_flag_values.sql");
        return sbuff.toString();

    }

    /**
     * Method to get admin_set_zdt_lcm_context SQL File
     * @param oracleHomePath
     * @return
     */
    public static String getZdtLcmContextFile(String oracleHomePath) {
        // Builds <home>/sysman/admin/emdrep/sql/core/latest/admin/admin_set_zdt_lcm_context.sql,
        // the same directory that WORKER_SQL_PATH names relative to a home.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("core");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("admin_set_zdt_lcm_context.sql");
        return sbuff.toString();

    }

    /**
     * Method to get admin_reset_zdt_lcm_context SQL File
     * @param oracleHomePath
     * @return
     */
    public static String getResetZdtLcmContextFile(String oracleHomePath) {
        // Counterpart script in that same core/latest/admin directory, differing only in the reset
        // prefix of the file name.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("core");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("admin_reset_zdt_lcm_context.sql");
        return sbuff.toString();

    }


    /**
     * method to return admin_recompile_invalid SQL File
     * @param oracleHomePath
     * @return
     */
    public static String getAdminRecompileFile(String oracleHomePath) {
        // Returns <home>/OMSPatcher/oms/admin_recompile_invalid.sql.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("OMSPatcher");
        sbuff.append(File.separator);
        sbuff.append("oms");
        sbuff.append(File.separator);
        sbuff.append("admin_recompile_invalid.sql");
        return sbuff.toString();
    }

    /**
     * PatchCmds.pm file under OMSPatcher/oms
     * @param oracleHomePath
     * @return
     */
    public static String getSrcPatchCmd(String oracleHomePath){
        // Pairs with getDestPatchCmd: the same PatchCmds.pm name, under OMSPatcher/oms here and
        // under bin there.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("OMSPatcher");
        sbuff.append(File.separator);
        sbuff.append("oms");
        sbuff.append(File.separator);
        sbuff.append("PatchCmds.pm");
        return sbuff.toString();
    }

    /**
     * PatchCmds.pm file under the bin directory
     * @param oracleHomePath
     * @return
     */
    public static String getDestPatchCmd(String oracleHomePath){
        // Returns <home>/bin/PatchCmds.pm, the bin-side partner of getSrcPatchCmd.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("bin");
        sbuff.append(File.separator);
        sbuff.append("PatchCmds.pm");
        return sbuff.toString();
    }

    /**
     * Method to return SQL header
     * @param oracleHomePath
     * @param patchHome
     * @param pluginHome
     * @param fileStart
     * @return
     */
    public static String getSQLHeader(String oracleHomePath,String patchHome,String pluginHome,boolean fileStart){
        // EM_SQL_ROOT comes from getEmSqlRoot, so a null or empty pluginHome points it at the
        // home's sysman/admin/emdrep/sql directory, while PLUGIN_HOME is still written below as
        // the text null or as nothing.
        String emSqlRoot = getEmSqlRoot(oracleHomePath, pluginHome);
        String dbUser=OPatchOMSEnv.getDbUser();
        String sqlHeader="";
        // fileStart true gives the full header: the three path defines plus ORACLE_HOME,
        // EM_REPOS_ADMINUSER from OPatchOMSEnv.getDbUser(), four fixed schema-user defines and an
        // ALTER SESSION that makes SYSMAN the current schema, each statement ending with ';' and a
        // newline.
        if(fileStart){
            sqlHeader = "DEFINE EM_SQL_ROOT   = " + emSqlRoot + ";\nDEFINE PATCH_HOME    = " + patchHome +
                    ";\nDEFINE ORACLE_HOME   = " + oracleHomePath + ";\nDEFINE PLUGIN_HOME   = " + pluginHome +
                    ";\nDEFINE EM_REPOS_ADMINUSER   = " + dbUser + ";\nDEFINE EM_REPOS_USER = SYSMAN" + ";\nDEFINE EM_VIEW_USER = MGMT_VIEW" +
                    ";\nDEFINE EM_TYPES_USER = SYSMAN_TYPES" + ";\nDEFINE EM_READONLY_USER = SYSMAN_RO" +
                    ";\nALTER SESSION SET CURRENT_SCHEMA = SYSMAN"+";\n";
        } else{
            // fileStart false gives only EM_SQL_ROOT, PATCH_HOME and PLUGIN_HOME with no trailing
            // newline; home /u01/oms, patchHome /p and an empty plugin home give 'DEFINE
            // EM_SQL_ROOT   = /u01/oms/sysman/admin/emdrep/sql;', then 'DEFINE PATCH_HOME    =
            // /p;', then 'DEFINE PLUGIN_HOME   = ;'.
            sqlHeader = "DEFINE EM_SQL_ROOT   = " + emSqlRoot + ";\nDEFINE PATCH_HOME    = " + patchHome +
                    ";\nDEFINE PLUGIN_HOME   = " + pluginHome+";";
        }
        return sqlHeader;
    }

    /**
     * Method to get Em SQL Root
     * @param oracleHomePath
     * @param pluginHome
     * @return
     */
    public static String getEmSqlRoot(String oracleHomePath,String pluginHome){
        // A non-empty pluginHome wins: /u01/plug gives /u01/plug/sql, while null or an empty
        // string gives the home plus MASTER_SQL_PATH, e.g. /u01/oms/sysman/admin/emdrep/sql.
        StringBuffer sbuff;
        if(pluginHome==null||pluginHome.equals("")){
            sbuff = new StringBuffer(oracleHomePath);
            sbuff.append(File.separator);
            sbuff.append("sysman");
            sbuff.append(File.separator);
            sbuff.append("admin");
            sbuff.append(File.separator);
            sbuff.append("emdrep");
            sbuff.append(File.separator);
            sbuff.append("sql");
        } else{
            sbuff = new StringBuffer(pluginHome);
            sbuff.append(File.separator);
            sbuff.append("sql");
        }
        return sbuff.toString();
    }

    /**
     * Method to get the core Version
     * @param oracleHomePath
     * @return
     */
    public static String getCoreVersion(String oracleHomePath){
        // Returns a path, not a version:
        // <home>/inventory/Components/oracle.sysman.top.oms/24.1.0.0.0, the component directory
        // named by OMS_KEY_COMPONENT_NAME with a fixed version segment.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("inventory");
        sbuff.append(File.separator);
        sbuff.append("Components");
        sbuff.append(File.separator);
        sbuff.append(StringConstants.OMS_KEY_COMPONENT_NAME);
        sbuff.append(File.separator);
        sbuff.append("24.1.0.0.0");
        return sbuff.toString();
    }

    /**
     * Method to get the ZDT version
     * @param oracleHomePath
     * @return
     */
    public static String getZDTHomeVersion(String oracleHomePath){
        // Same inventory layout as getCoreVersion, for component oracle.sysman.top.zdt with the
        // same fixed version segment.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("inventory");
        sbuff.append(File.separator);
        sbuff.append("Components");
        sbuff.append(File.separator);
        sbuff.append("oracle.sysman.top.zdt");
        sbuff.append(File.separator);
        sbuff.append("24.1.0.0.0");
        return sbuff.toString();
    }

    /**
     * SubmitDbmsJob Path
     */
    public static String getSubmitDbmsJobFile(String oracleHomePath){
        // Builds the path under the WORKER_SQL_PATH directory, core/latest/admin, ending in
        // admin_submit_dbms_jobs.sql.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("core");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("admin_submit_dbms_jobs.sql");
        return sbuff.toString();
    }

    /**
     * RemoveDbmsJobFile
     */
    public static String getRemoveDbmsJobsFile(String oracleHomePath){
        // Same core/latest/admin directory, written as one append chain, ending in
        // admin_remove_dbms_jobs.sql.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator).append("sysman").append(File.separator).append("admin").append(File.separator)
                .append("emdrep").append(File.separator).append("sql").append(File.separator).append("core")
                .append(File.separator).append("latest").append(File.separator).append("admin").append(File.separator)
                .append("admin_remove_dbms_jobs.sql");
        return sb.toString();
    }

    /**
     * SubmitZdtDbms job
     */
    public static String getSubmitZdtDbmsJobFile(String oracleHomePath){
        // ZDT submit script in the same directory as the non-ZDT submit and remove scripts.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator).append("sysman").append(File.separator).append("admin").append(File.separator)
                .append("emdrep").append(File.separator).append("sql").append(File.separator).append("core")
                .append(File.separator).append("latest").append(File.separator).append("admin").append(File.separator)
                .append("admin_submit_zdt_dbms_jobs.sql");
        return sbuff.toString();
    }

    /**
     * RemoveDBMS file for ZDT
     */
    public static String getRemoveZdtDbmsJobsFile(String oracleHomePath){
        // Returns exactly the path of getRemoveDbmsJobsFile; no separate ZDT removal script name
        // is used.
        return getRemoveDbmsJobsFile(oracleHomePath);
    }


    /**
     *  mgmt_job_queeue_job for ZDT
     * @param oracleHomePath
     * @return
     */
    public static String getResetJobQueueFile(String oracleHomePath){
        // Lives in sysman/admin/emdrep/sql/emregistry/latest together with the upgrade-flag
        // scripts, not in core/latest/admin.
        StringBuffer sbuff = new StringBuffer(oracleHomePath);
        sbuff.append(File.separator);
        sbuff.append("sysman");
        sbuff.append(File.separator);
        sbuff.append("admin");
        sbuff.append(File.separator);
        sbuff.append("emdrep");
        sbuff.append(File.separator);
        sbuff.append("sql");
        sbuff.append(File.separator);
        sbuff.append("emregistry");
        sbuff.append(File.separator);
        sbuff.append("latest");
        sbuff.append(File.separator);
        sbuff.append("reset_job_queeue_process.sql");
        return sbuff.toString();
    }

    /**
     * Path for eminstall.info
     */
    public static String getEmInstallInfoFile(String oracleHomePath){
        // Joins EM_INSTALL_INFO under <home>/install.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append("install");
        sb.append(File.separator);
        sb.append(StringConstants.EM_INSTALL_INFO);
        return sb.toString();
    }

    /**
     * Path for emInstanceMapping.properties
     */
    public static String getEmInstanceMappingProperties(String oracleHomePath){
        // Joins EM_INSTANCEMAPPING_PROPERTIES under <home>/sysman/config.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append("sysman");
        sb.append(File.separator);
        sb.append("config");
        sb.append(File.separator);
        sb.append(StringConstants.EM_INSTANCEMAPPING_PROPERTIES);
        return sb.toString();
    }

    /**
     * Generate EMGC Properties
     * @param oracleHomePath
     * @return
     */
    public static String generateEMGCProperties(String oracleHomePath){
        // Only builds the path <home>/sysman/config/emgc.properties; nothing is generated or
        // written.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append("sysman");
        sb.append(File.separator);
        sb.append("config");
        sb.append(File.separator);
        sb.append("emgc.properties");
        return sb.toString();
    }

    /**
     * emctl location
     */

    public static String getEMCTLFile(String oracleHomePath){
        // Builds <home>/bin/ and appends emctl.bat on Windows or emctl elsewhere.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append("bin");
        sb.append(File.separator);
        if(OPatchOMSEnv.isWindows()) {
            sb.append("emctl.bat");
        } else{
            sb.append("emctl");
        }
        return sb.toString();
    }

    /**
     * Property field showing the cloned home path value in install.properties.
     * @param cloneHome
     * @return
     */
    public static String getCloneHomeProp(String cloneHome) {
        // Yields one properties line 'ORACLE_HOME=<cloneHome>', e.g. ORACLE_HOME=/u01/clone, using
        // the ORACLE_HOME key constant.
        StringBuffer sb = new StringBuffer(StringConstants.ORACLE_HOME);
        sb.append("=");
        sb.append(cloneHome);
        return sb.toString();
    }

    public static String getDlfFileOfPatch(String patchLoc, String patchId) {
        // Returns <patchLoc>/<patchId>/apply_rollback_dlf.txt, one file per sub-patch directory.
        StringBuffer sb = new StringBuffer(patchLoc);
        sb.append(File.separator);
        sb.append(patchId);
        sb.append(File.separator);
        sb.append("apply_rollback_dlf.txt");
        return sb.toString();
    }


    public static String getUnChangedFileFromPatchStorage(String patchStorage) {
        // Steps up one level from patchStorage: /u01/oms/.omspatcher_storage/x gives
        // /u01/oms/.omspatcher_storage/unchanged_files.txt; patchStorage needs a parent, as
        // Path.getParent returns null otherwise.
        return Paths.get(patchStorage).getParent().toString() + File.separator + "unchanged_files.txt";
    }

    /**
     * Method to return Install Property File
     * @param oh
     * @return
     */
    public static String getInstallPropertyFile(String oh){
        StringBuffer sb = new StringBuffer(oh);
        sb.append(File.separator);
        sb.append(File.separator);
        sb.append("OMSPatcher");
        sb.append(File.separator);
        sb.append("adminConfig");
        sb.append(File.separator);
        sb.append("install.properties");
        return  sb.toString();
    }

    public static String getEditionFilePath(String oh){
        // Returns <oh>/edition directly under the given directory; getParentEditionFilePath puts a
        // file of the same name inside the storage directory instead.
        StringBuffer sb = new StringBuffer(oh);
        sb.append(File.separator);
        sb.append("edition");
        return sb.toString();
    }

    public static String getSubpatchesFile(String oh, String systemId){
        // systemId becomes a file name prefix: 123 gives <oh>/123_subpatches.
        StringBuffer sb = new StringBuffer(oh);
        sb.append(File.separator);
        sb.append(systemId+"_subpatches");
        return sb.toString();
    }

    public static String getPrevEditionFilePath(String oh){
        // prevEdition lies beside the edition file that getEditionFilePath returns for the same
        // directory.
        StringBuffer sb = new StringBuffer(oh);
        sb.append(File.separator);
        sb.append("prevEdition");
        return sb.toString();
    }

    public static String getParentEditionFilePath(String oh){
        // Same edition file name as getEditionFilePath, but one level down inside
        // .omspatcher_storage.
        StringBuffer sb = new StringBuffer(oh);
        sb.append(File.separator);
        sb.append(PATCH_STORAGE_DIRECTORY);
        sb.append(File.separator);
        sb.append("edition");
        return sb.toString();
    }

    public static String getDowntimeSqlFilePath(String patchLoc, String patchId){
        // Per-sub-patch file <patchLoc>/<patchId>/apply_files_downtime.sql;
        // getCumulativeDowntimeSqlFilePath names the combined file in the home's storage
        // directory.
        StringBuffer sb = new StringBuffer(patchLoc);
        sb.append(File.separator);
        sb.append(patchId);
        sb.append(File.separator);
        sb.append("apply_files_downtime.sql");
        return sb.toString();
    }

    public static String getCumulativeDowntimeSqlFilePath(String oracleHomePath){
        // Single cumulative file, apply_files_downtime_cumulative.sql, in the home's storage
        // directory rather than in a patch directory.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append(PATCH_STORAGE_DIRECTORY);
        sb.append(File.separator);
        sb.append("apply_files_downtime_cumulative.sql");
        return sb.toString();
    }

    /**
     * jdk JavaVersion Command
     */
    public static String getJavaVersionCommand(String oracleHomePath){
        // Returns a command line, not a path: <home>/oracle_common/jdk/bin/java
        // -XshowSettings:properties -version, with the java path read from OMS_JAVA_EXEC_LOC at
        // call time. The -XshowSettings:properties option makes the JVM print its system
        // properties, among them java.version and java.vm.vendor.
        StringBuffer sb = new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append(StringConstants.OMS_JAVA_EXEC_LOC);
        sb.append(" -XshowSettings:properties -version");
        return  sb.toString();
    }

    public static String getOPatchUtlWithVerb(String oracleHomePath, boolean isApply){
        // Gives the script path plus verb and a trailing space, e.g. '/u01/oms/OPatch/opatch
        // napply ' on Unix or the opatch.bat form on Windows, so callers append the next argument
        // directly.
        StringBuilder sb = new StringBuilder(oracleHomePath);
        sb.append(File.separator);
        sb.append(StringConstants.CMD_OPATCH);
        sb.append(File.separator);
        if (OPatchOMSEnv.isWindows()) {
            sb.append(StringConstants.CMD_OPATCH_SCRIPT_WIN);
        } else{
            sb.append(StringConstants.CMD_OPATCH_SCRIPT);
        }
        sb.append(StringConstants.CMD_SPACE);
        if(isApply) {
            sb.append(StringConstants.CMD_OPATCH_NAPPLY);
        }else{
            sb.append(StringConstants.CMD_OPATCH_NROLLBACK);
        }

        // This trailing space lets getNApplyCmdForPatchLoc append OPTION_OH without adding a
        // separator of its own.
        sb.append(StringConstants.CMD_SPACE);
        return sb.toString();
    }

    public static String getNApplyCmdForPatchLoc(String oracleHomePath, String patchAbsPath){
        // Home /u01/oms and patch /stage/p1 on Unix give '/u01/oms/OPatch/opatch napply -oh
        // /u01/oms /stage/p1 -silent'.
        StringBuilder sb = new StringBuilder(getOPatchUtlWithVerb(oracleHomePath, true));
        sb.append(StringConstants.OPTION_OH);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(oracleHomePath);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(patchAbsPath);
        sb.append(" ");
        sb.append(StringConstants.OPTION_SILENT);
        return sb.toString();
    }

    /**
     * Method to get the Patch Apply OPN Command
     */
    public static String getOpatchNApplyCmd(String oracleHomePath,String phBaseFileLoc,String extOmsHome,boolean report){
        // Returns only the arguments, starting at -oh, not the script: home /u01/oms, no ext home,
        // report true and base file /t/ph.txt give '-oh /u01/oms -report -phbasefile /t/ph.txt
        // -silent'.
        StringBuffer sb = new StringBuffer(StringConstants.OPTION_OH);
        sb.append(StringConstants.CMD_SPACE);
        // A non-null extOmsHome replaces oracleHomePath as the -oh target; an empty string counts
        // as given.
        if(extOmsHome == null) {
            sb.append(oracleHomePath);
        }else{
            sb.append(extOmsHome);
        }
        if (report){
            sb.append(StringConstants.CMD_SPACE);
            sb.append(StringConstants.CMD_OPTION_REPORT);
        }
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.OMS_PHBASEFILE_CMD_OPTION);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(phBaseFileLoc);
        sb.append(" ");
        sb.append(StringConstants.OPTION_SILENT);
        return sb.toString();
    }

    public static String getOpatchNRollbackStrForAPI(String oracleHomePath,String patchIds,String extOmsHome,
                                                     boolean report){
        // Argument-only form like getOpatchNApplyCmd, with -id <patchIds> in place of -phbasefile;
        // patchIds is inserted unchanged, e.g. '-oh /u01/oms -id 1,2 -silent'.
        StringBuffer sb = new StringBuffer(StringConstants.OPTION_OH);
        sb.append(StringConstants.CMD_SPACE);
        if(extOmsHome == null) {
            sb.append(oracleHomePath);
        }else{
            sb.append(extOmsHome);
        }
        if (report){
            sb.append(StringConstants.CMD_SPACE);
            sb.append(StringConstants.CMD_OPTION_REPORT);
        }
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.OPTION_ID);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(patchIds);
        sb.append(" ");
        sb.append(StringConstants.OPTION_SILENT);
        return sb.toString();
    }

    public static String getOpatchNRollbackCmd(String oracleHomePath,String patchIds,boolean report){
        // Full command with the verb first and a different option order from
        // getOpatchNRollbackStrForAPI: -id, then -oh, optional -report, then -silent, e.g.
        // '/u01/oms/OPatch/opatch nrollback -id 1,2 -oh /u01/oms -silent'.
        StringBuffer sb= new StringBuffer(oracleHomePath);
        sb.append(File.separator);
        sb.append(StringConstants.CMD_OPATCH);
        sb.append(File.separator);
        sb.append(StringConstants.CMD_OPATCH_SCRIPT);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.CMD_OPATCH_NROLLBACK);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.OPTION_ID);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(patchIds);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.OPTION_OH);
        sb.append(StringConstants.CMD_SPACE);
        sb.append(oracleHomePath);
        if(report) {
            sb.append(StringConstants.CMD_SPACE);
            sb.append(StringConstants.CMD_OPTION_REPORT);
        }
        sb.append(StringConstants.CMD_SPACE);
        sb.append(StringConstants.OPTION_SILENT);
        return sb.toString();
    }

    /**
     * get deployLibraryFile for Apply
     *
     * @param patchLoc
     * @return
     */
    public static String getDeployLibraryFileForApply(String patchLoc) {
        // Resolves the home from OPatchOMSEnv.getOracleHome() and delegates, so the plain mapping
        // file name is used unless that home's path contains ext_oms_home.
        String oracleHome =OPatchOMSEnv.getOracleHome();
        return getDeployLibraryFileForApply(patchLoc, oracleHome);
    }

    /**
     * get deployLibraryFile for Apply
     *
     * @param patchLoc
     * @return
     */
    public static String getExtDeployLibraryFileForApply(String patchLoc) {
        // Points the shared helper at the sibling home from getExtOMSHome; for a non-cloned home
        // that path ends in ext_oms_home, which switches the file name to its _zdt form.
        String oraclehome =getExtOMSHome(OPatchOMSEnv.getOracleHome());
        return getDeployLibraryFileForApply(patchLoc, oraclehome);
    }

    /**
     * get deployLibraryFile for Apply
     *
     * @param patchLoc
     * @param oracleHome
     * @return
     */
    public static String getDeployLibraryFileForApply(String patchLoc, String oracleHome) {
        // Opened only in the branch where both mapping files exist, and closed in finally.
        InputStream is = null;
        try{
            // Sub-patch IDs come from shared OPatchOMSEnv state as one comma-separated string;
            // null leaves contents null, which leads to an empty-string result below.
            String subPatchIds=OPatchOMSEnv.getSubPatchIDs();
            String[] contents = null;
            if(subPatchIds!=null){
                contents= subPatchIds.split(",");
            }
            String fileName="deploy_library_mapping";
            // Substring test on the whole home path: /u01/app/ext_oms_home selects
            // deploy_library_mapping_zdt, and /u01/app/oms keeps deploy_library_mapping.
            if(oracleHome.contains(StringConstants.ExtOMSHome)){
                fileName=fileName+"_zdt";
            }
            // The home's own backup, <home>/install/<name>.txt_bak; its text is the reference the
            // patch's entries are compared against.
            File dlmFileBkp = new File(oracleHome +
                    File.separator + "install" + File.separator +
                    fileName+".txt_bak");

            File dlmFile = null;
            if(contents!=null) {
                // Takes the first sub-patch in list order whose directory holds the mapping file;
                // if none does, dlmFile is left at the last candidate, which does not exist, and
                // the method ends at the final empty-string return.
                for (int i = 0; i < contents.length; i++) {
                    dlmFile = new File(patchLoc + File.separator + contents[i] + File.separator +
                            fileName+".txt");
                    if (dlmFile.exists())
                        break;
                }
            }
            // Reached when contents is null or has no elements, for example when the ID string is
            // just a comma.
            if(dlmFile==null){
                return "";
            }
            StringBuffer deltaContent = new StringBuffer();
            // With both files present only additions are returned: each key of the patch's file
            // whose name appears nowhere in the backup text is written out as key=value.
            if (dlmFile.exists() && dlmFileBkp.exists()) {
                String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
                Properties properties = new Properties();
                is = new FileInputStream(dlmFile);
                // Properties.load on an InputStream reads the bytes as ISO 8859-1, and a key
                // repeated in the file keeps only its last value.
                properties.load(is);
                // Keys come in Properties enumeration order, which need not match their order in
                // the file, so line order in the delta is not fixed.
                Enumeration enuKeys = properties.keys();
                while (enuKeys.hasMoreElements()) {
                    String library_name = (String) enuKeys.nextElement();

                    String jar_name = properties.getProperty(library_name);
                    // A plain substring check against the whole backup text: key libA counts as
                    // present if the backup holds libA anywhere, inside a longer name such as
                    // libAB or as part of a value. Example: a file with a=x.jar and b=y.jar and a
                    // backup containing a=x.jar yield the delta b=y.jar.
                    if (!bkpFileContent.contains(library_name)) {
                        deltaContent.append(library_name + "=" + jar_name + "\n");
                    }
                }
                // The delta file <home>/install/<name>.txt_delta is written on every pass through
                // this branch, including when its content is empty.
                String deltaFile=oracleHome +File.separator + "install" + File.separator +
                        fileName+".txt_delta";
                OMSUtil.writeIntoFile(deltaFile,deltaContent.toString());
                // An empty delta means every key was already named in the backup, and the empty
                // string tells the caller there is no file to use.
                if(deltaContent.length()==0){
                    return "";
                }
                return deltaFile;
            } else if(dlmFile.exists()){
                // Without a backup the patch's whole mapping file is returned.
                return  dlmFile.getPath();
            }
            return "";
        } catch (Exception e) {
            // Any failure, including an IOException from reading, is rethrown unchecked with only
            // its message; the caught exception is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        } finally{
            // is is non-null only after the two-file branch opened it; a failure while closing is
            // logged and not thrown.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    OPatchAutoLogger.println(
                        "Unable to close the InputStream resource...");
                }
            }
        }
    }

    /**
     * get UnDeployLibraryFile for Apply
     *
     * @param patchLoc
     * @return
     */
    public static String getUnDeployLibraryFileForApply(String patchLoc) {
        String oracleHome =OPatchOMSEnv.getOracleHome();
        return getUnDeployLibraryFileForApply(patchLoc, oracleHome);
    }

    /**
     * get UnDeployLibraryFile for Apply
     *
     * @param patchLoc
     * @return
     */
    public static String getExtUnDeployLibraryFileForApply(String patchLoc) {
        String oraclehome =getExtOMSHome(OPatchOMSEnv.getOracleHome());
        return getUnDeployLibraryFileForApply(patchLoc, oraclehome);
    }

    /**
     * get UnDeployLibraryFile for Apply
     *
     * @param patchLoc
     * @param oracleHome
     * @return
     */
    public static String getUnDeployLibraryFileForApply(String patchLoc, String oracleHome) {
        // Same steps as getDeployLibraryFileForApply, reading undeploy_library_mapping(_zdt).txt
        // from the sub-patch directories and comparing it with the home's undeploy backup.
        InputStream is = null;
        try{
            String subPatchIds=OPatchOMSEnv.getSubPatchIDs();
            String[] contents = null;
            if(subPatchIds!=null){
                contents= subPatchIds.split(",");
            }
            String fileName="undeploy_library_mapping";
            // The ext_oms_home substring in the home path adds _zdt to both the searched file name
            // and the backup and delta names.
            if(oracleHome.contains(StringConstants.ExtOMSHome)){
                fileName=fileName+"_zdt";
            }
            File dlmFileBkp = new File(oracleHome +
                    File.separator + "install" + File.separator +
                    fileName+".txt_bak");

            File dlmFile = null;
            if(contents!=null) {
                for (int i = 0; i < contents.length; i++) {
                    dlmFile = new File(patchLoc + File.separator + contents[i] + File.separator +
                            fileName+".txt");
                    // The first sub-patch directory holding the file wins; later sub-patches are
                    // not examined.
                    if (dlmFile.exists())
                        break;
                }
            }
            if(dlmFile==null){
                return "";
            }
            StringBuffer deltaContent = new StringBuffer();
            if (dlmFile.exists() && dlmFileBkp.exists()) {
                String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
                Properties properties = new Properties();
                is = new FileInputStream(dlmFile);
                properties.load(is);
                Enumeration enuKeys = properties.keys();
                while (enuKeys.hasMoreElements()) {
                    String library_name = (String) enuKeys.nextElement();

                    String jar_name = properties.getProperty(library_name);
                    // Entries whose names appear in
                    // <home>/install/undeploy_library_mapping.txt_bak are dropped; if the backup
                    // names every key, the result is the empty string.
                    if (!bkpFileContent.contains(library_name)) {
                        deltaContent.append(library_name + "=" + jar_name + "\n");
                    }
                }
                String deltaFile=oracleHome +File.separator + "install" + File.separator +
                        fileName+".txt_delta";
                // Written before the emptiness test, so the delta file exists on disk even when
                // the empty string is returned.
                OMSUtil.writeIntoFile(deltaFile,deltaContent.toString());
                if(deltaContent.length()==0){
                    return "";
                }
                return deltaFile;
            } else if(dlmFile.exists()){
                return  dlmFile.getPath();
            }
            return "";
        } catch (Exception e) {
            // Rethrown as an unchecked exception carrying only the message.
            throw new RuntimeException(e.getMessage());
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    OPatchAutoLogger.println(
                        "Unable to close the InputStream resource...");
                }
            }
        }
    }

    /**
     * get deployLibraryFile for rollback patch
     *
     * @return
     */
    public static String getUndeployLibraryFileForRollback(String oracleHome) {
        // Searches patches already recorded for the home instead of the patch location: each ID
        // from getPatchesForOH becomes a directory name through getCookedPatchID and is looked for
        // in that patch's backup directory.
        InputStream is = null;
        try{
            String[] contents = OPatchOMSEnv.getPatchesForOH(oracleHome);
            File dlmFile = null;
            // This method looks for the deploy_library_mapping name, with _zdt when the home path
            // contains ext_oms_home.
            String fileName="deploy_library_mapping";
            if(oracleHome.contains(StringConstants.ExtOMSHome)){
                fileName=fileName+"_zdt";
            }
            if(contents!=null) {
                for (int i = 0; i < contents.length; i++) {
                    String patchDir = OMSSessionHelper.getCookedPatchID(oracleHome, contents[i]);
                    dlmFile = new File(
                            OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHome, patchDir) +
                                    File.separator + fileName+".txt");
                    // First backup directory holding the file ends the search; with none found,
                    // the last non-existent candidate falls through to the empty-string return.
                    if (dlmFile.exists())
                        break;
                }
            }
            if(dlmFile==null){
                return "";
            }
            // The backup file is named only after a candidate is picked; as in the apply case it
            // is <home>/install/<name>.txt_bak.
            File dlmFileBkp = new File(oracleHome + File.separator +
                    "install" + File.separator + fileName+".txt_bak");
            StringBuffer deltaContent = new StringBuffer();
            if (dlmFile.exists() && dlmFileBkp.exists()) {
                String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
                Properties properties = new Properties();
                is = new FileInputStream(dlmFile);
                properties.load(is);
                Enumeration enuKeys = properties.keys();
                while (enuKeys.hasMoreElements()) {
                    String library_name = (String) enuKeys.nextElement();

                    String jar_name = properties.getProperty(library_name);
                    // Same substring test as the apply variants: a key whose name occurs anywhere
                    // in the backup text is not carried into the delta.
                    if (!bkpFileContent.contains(library_name)) {
                        deltaContent.append(library_name + "=" + jar_name + "\n");
                    }
                }
                String deltaFile=oracleHome +File.separator + "install" + File.separator +
                        fileName+".txt_delta";
                OMSUtil.writeIntoFile(deltaFile,deltaContent.toString());
                // Unlike the apply variants, the delta path is returned even when no entry was
                // new, so the caller can receive an existing but empty file.
                return deltaFile;
            } else if(dlmFile.exists()){
                return  dlmFile.getPath();
            }
            return "";
        } catch (Exception e) {
            // Stack trace goes to standard error before the message-only RuntimeException is
            // thrown.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    OPatchAutoLogger.println(
                        "Unable to close the InputStream resource...");
                }
            }
        }
    }
    /**
     * get deployLibraryFile for rollback patch
     *
     * @return
     */
    public static String getDeployLibraryFileForRollback(String oracleHome) {
        // Mirror of getUndeployLibraryFileForRollback that reads
        // undeploy_library_mapping(_zdt).txt from the same patch backup directories.
        InputStream is = null;
        try{
            String[] contents = OPatchOMSEnv.getPatchesForOH(oracleHome);
            File dlmFile = null;
            String fileName="undeploy_library_mapping";
            if(oracleHome.contains(StringConstants.ExtOMSHome)){
                fileName=fileName+"_zdt";
            }
            if(contents!=null) {
                for (int i = 0; i < contents.length; i++) {
                    String patchDir = OMSSessionHelper.getCookedPatchID(oracleHome, contents[i]);
                    dlmFile = new File(
                            OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHome, patchDir) +
                                    File.separator + fileName+".txt");
                    // As in the other search loops, the first existing file wins and the loop
                    // stops there.
                    if (dlmFile.exists())
                        break;
                }
            }
            if(dlmFile==null){
                return "";
            }
            File dlmFileBkp = new File(oracleHome + File.separator +
                    "install" + File.separator + fileName+".txt_bak");
            StringBuffer deltaContent = new StringBuffer();
            if (dlmFile.exists() && dlmFileBkp.exists()) {
                String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
                Properties properties = new Properties();
                is = new FileInputStream(dlmFile);
                properties.load(is);
                Enumeration enuKeys = properties.keys();
                while (enuKeys.hasMoreElements()) {
                    String library_name = (String) enuKeys.nextElement();

                    String jar_name = properties.getProperty(library_name);
                    if (!bkpFileContent.contains(library_name)) {
                        deltaContent.append(library_name + "=" + jar_name + "\n");
                    }
                }
                String deltaFile=oracleHome +File.separator + "install" + File.separator +
                        fileName+".txt_delta";
                OMSUtil.writeIntoFile(deltaFile,deltaContent.toString());
                // The delta path is returned whether or not any entry was added, matching
                // getUndeployLibraryFileForRollback.
                return deltaFile;
            } else if(dlmFile.exists()){
                return  dlmFile.getPath();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    OPatchAutoLogger.println(
                        "Unable to close the InputStream resource...");
                }
            }
        }
    }

    /**
     * Joins the home and each entry with no separator, so entries need a leading one: home
     * /u01/oms and entry WORKER_SQL_PATH + "/x.sql" give
     * /u01/oms/sysman/admin/emdrep/sql/core/latest/admin/x.sql on Unix. A null home or array gives
     * an empty list, not null.
     */
    public static List<String> getSqlFiles(String oracleHomePath,String sqlArray[]){
        List<String> sqlFiles = new ArrayList<String>();

        if(sqlArray!=null && oracleHomePath!=null) {
            for (String filepath : sqlArray) {
                StringBuilder filesb = new StringBuilder(oracleHomePath);
                filesb.append(filepath);
                sqlFiles.add(filesb.toString());
            }
        }
        return sqlFiles;
    }

    /**
     * Sixteen names in mixed case, e.g. saveConfigurationSnapshot and checkApplicable; each entry
     * has a constant of identical text in this class, such as CONFIG_SNAP_SHOT, CHECK_APPLICABLE,
     * UPDATE_EDITION and CLEANUP.
     */
    public static final String SUPPORTED_SESSIONS[] =
    {
    "apply", "rollback", "resume", "saveConfigurationSnapshot",
    "checkApplicable", "lspatches",
    "commit", "updateidenticalpatches", "updateedition",
    "deployPatchesOnCurrentOMS",
    "deployPatchesOnAddOMSes",
    "executeCommand",
    "deploy",
    "update",
    "status",
    "cleanup",
    };

    /**
     * Option names without the leading dash; the dashed forms are the OPTION_* constants further
     * down, e.g. CMD_OPTION_OH 'oh' against OPTION_OH '-oh'.
     */
    public final static String CMD_OPTION_OH = "oh";
    public final static String CMD_OPTION_APPLY = "apply";
    public final static String CMD_OPTION_ROLLBACK = "rollback";
    public final static String CMD_OPTION_DEPLOY	 = "deploy";
    public final static String CMD_OPTION_UPDATE	 = "update";
    public final static String CMD_OPTION_RESUME = "resume";
    public final static String CMD_OPTION_DEBUG = "debug";
    public final static String CMD_OPTION_BIT_ONLY = "bitonly";
    public final static String CMD_OPTION_RU_BITONLY_INSTALL = "rubitonlyinstall";
    public final static String CMD_OPTION_BIT_ONLY_ALLOW = "bitonlyallow";
    public final static String CMD_OPTION_AGENT = "agent";
    public final static String CMD_OPTION_PROPERTY_FILE = "property_file";
    public final static String CMD_OPTION_OPATCHAUTO_SCRIPT = "opatchautoscript";

    public final static String CMD_OPTION_STANDBY = "standby";

    public final static String CMD_OPTION_HELP = "help";
    public final static String CMD_OPTION_HELP_SHORT = "h";
    public final static String CMD_OPTION_JRE = "jre";
    public final static String CMD_OPTION_JDK = "jdk";
    public final static String CMD_OPTION_VERBOSE = "verbose";
    public final static String CMD_OPTION_SILENT = "silent";
    public final static String CMD_OPTION_UPD_SILENT = "update_silent";
    public final static String CMD_OPTION_INVPTRLOC = "invptrloc";
    public final static String CMD_OPTION_SKIP_START = "skipstartoms";
    public final static String CMD_OPTION_SKIP_DOWNTIME = "skipdowntime";
    public final static String CMD_OPTION_SKIP_AUTO_ADDOMS = "skipautopatch_addoms";
    public final static String CMD_OPTION_LOCAL = "local";
    public final static String CMD_OPTION_ID = "id";
    public final static String CMD_OPTION_PH = "ph";
    public final static String CMD_OPTION_ANALYZE="analyze";
    /**
     * The dash is added here, giving '-help' and '-h'.
     */
    public final static String MINUS_HELP = "-" + CMD_OPTION_HELP;
    public final static String MINUS_HELP_SHORT = "-" + CMD_OPTION_HELP_SHORT;
    public final static String CMD_OPTION_AUTO = "auto";
    public final static String CMD_OPTION_CONFIG_FILE = "configFile";
    public final static String CMD_OPTION_PHBASEFILE = "phbasefile";
    public final static String CMD_OPTION_SUBPATCH_ID= "subpatchid";
    public final static String CMD_OPTION_PATCH_OH_MAP="patch_oh_map";
    public final static String CMD_OPTION_SYSTEM_PATCH_RELN="system_patch_reln";
    public final static String CMD_OPTION_SKIP_PATCHES="skip_patch_ids";
    public final static String CMD_OPTION_SYSTEM_PATCH_ID="system_patch_id";
    public final static String CMD_OPTION_CMD_TYPE = "cmdType";
    public final static String CMD_OPTION_ADDOMSSTATUS ="addomsstatus";
    public final static String CMD_OPTION_SKIP_DBVERSION = "skipdbversion";
    public final static String CMD_OPTION_SKIP_JDBCPATCH_PREREQ ="skipjdbcpatchprereq";
    public final static String CMD_OPTION_DBUSER = "dbUser";
    public final static String CMD_OPTION_SYSTEM_ID = "systemid";
    public final static String CMD_OPTION_SPB_PATCH = "spb_patch";
    public final static String CMD_OPTION_JDK_UPGRADE = "jdk_update";

    /**
     * These carry an oms prefix or a prereq suffix, so they differ from the plain verbs below:
     * OMS_APPLY is 'omsapply' while APPLY is 'apply'.
     */
    public final static	String OMS_APPLY = "omsapply";
    public final static String OMS_ROLLBACK ="omsrollback";
    public final static String OMS_APPLY_PREREQ="omsapplyprereq";
    public final static String OMS_ROLLBACK_PREREQ="omsrollbackprereq";
    public final static String OMS_DEPLOY = "omsdeploy";
    public final static String OMS_UPDATE = "omsupdate";
    public static final String LSPATCHES = "lspatches";
    public static final String COMMIT = "commit";
    public static final String OMS_RESUME = "omsresume";
    public static final String UPDATE_IDENTICAL_PATCHES = "updateidenticalpatches";
    public static final String CONFIG_SNAP_SHOT = "saveConfigurationSnapshot";
    public static final String DEPLOY_PATCHES_ON_CURRENT_OMS = "deployPatchesOnCurrentOMS";
    public static final String DEPLOY_PATCHES_ON_ADD_OMSES = "deployPatchesOnAddOMSes";
    public static final String OMS_LOCAL_MULTI_APPLY_DEPLOY = "omsLocalMultiApplyDeploy";
    public static final String APPLY_PREREQ = "applyprereq";
    public static final String UPDATE_EDITION = "updateedition";
    public final static String HELP = "help";
    public final static String VERSION = "version";
    public final static String APPLY = "apply";
    public final static String ROLLBACK = "rollback";
    public final static String RESTORE  = "restore";
    public final static String DEPLOY	 = "deploy";
    public final static String UPDATE	 = "update";
    public final static String RESUME = "resume";
    public final static String UTIL = "util";
    public final static String PREREQ = "prereq";
    public final static String ROLLBACK_PREREQ = "rollbackprereq";
    public final static String OPERATION = "Operation";
    public final static String CHECK_APPLICABLE = "checkApplicable";
    public final static String EXECUTE_COMMAND = "executeCommand";
    public final static String CLEANUP = "cleanup";
    /**
     * The only verb in this group holding a space, 'rollback deploy'.
     */
    public final static String ROLLBACK_DEPLOY = "rollback deploy";
    public final static String STATUS = "status";
    public final static String UNKNOWN_OPTION = "Unrecognized Command or Option";

    /*
    | Installer utilities
    */
    public final static String ORAINST_LOC = "oraInst.loc";
    /**
     * Two absolute candidate locations for the inventory pointer file; ORAINST_LOC above holds
     * only the bare file name.
     */
    public final static String ORAINST_LOC_LINUX = "/etc/oraInst.loc";
    public final static String ORAINST_LOC_DEFAULT =  "/var/opt/oracle/oraInst.loc";
    /**
     * Both start with File.separator so they append straight to a JDK directory: JDK_JAR_CMD_UNIX
     * below is 'jdk' followed by '/bin/jar' on Unix.
     */
    public final static String JDK_BIN_JAR_CMD_UNIX = File.separator + "bin" + File.separator + "jar";
    public final static String JDK_BIN_JAR_CMD_WINDOWS = File.separator + "bin" + File.separator + "jar.exe";
    public final static String AR_CMD = "ar";
    public final static String MAKE_CMD = "make";
    /**
     * unix_ar, linux_ar, unix_make and linux_make are built from AR_CMD and MAKE_CMD, so renaming
     * a base command changes its two prefixed forms as well.
     */
    public final static String UNIX_AR_CMD = "unix_" + AR_CMD;
    public final static String LINUX_AR_CMD = "linux_" + AR_CMD;
    public final static String UNIX_MAKE_CMD = "unix_" + MAKE_CMD;
    public final static String LINUX_MAKE_CMD = "linux_" + MAKE_CMD;
    public final static String JAR_CMD_WINDOWS = "jar.exe";
    public final static String JAR_CMD_UNIX = "jar";
    public final static String MKPATCH_CMD = "mkpatch";
    public final static String SQLPLUS_CMD = "sqlplus";
    public final static String PTLPATCH_CMD = "ptlpatch";
    public final static String ORACLE_BINARY = "oracle";
    public final static String ORACLE_SID = "ORACLE_SID";
    public final static String FUSER_CMD =  "fuser";
    public final static String CMD_EXTN = ".cmd";
    public final static String CSH_EXTN = ".csh";
    public final static String EXE_EXTENSION = ".exe";
    /* Placeholders for replacement purposes */
    public final static String HOME_DIRECTORY_NAME = "%ORACLE_HOME%";
    public final static String JDK_DIRECTORY = "jdk";
    /**
     * Relative paths jdk/bin/jar and jdk/bin/jar.exe, with separators fixed by the platform at
     * class initialization.
     */
    public final static String JDK_JAR_CMD_UNIX = JDK_DIRECTORY + JDK_BIN_JAR_CMD_UNIX;
    public final static String JDK_JAR_CMD_WINDOWS = JDK_DIRECTORY + JDK_BIN_JAR_CMD_WINDOWS;
    public final static String SYSTEM_PROPERTY_JAVA_OH = "OMSPatcher.ORACLE_HOME";
    public final static String SYSTEM_PROPERTY_TEMP_DIR = "OMSPatcher.TEMP_DIR";

    /**
     * JAVA_PATH is spelled OMSPATCHER.JAVA_PATH while SYSTEM_PROPERTY_JAVA_PATH is
     * OMSPatcher.OMS_JAVA_PATH; property names are case-sensitive, so these are separate keys.
     */
    public final static String JAVA_PATH = "OMSPATCHER.JAVA_PATH";


    /**
     * Holds the text last built by getEnvScriptString; it is written on every call and read only
     * for that call's return value.
     */
    private static String getEnvScript = "";

    /**
     * Windows gets 'set' with no newline; other platforms get 'printenv' followed by a newline.
     * Both commands print the environment one variable per line.
     */
    public static String getEnvScriptString(){
        StringBuffer envScript = new StringBuffer();
        if(OPatchOMSEnv.isWindows()){
            envScript.append("set");
        }else{
            envScript.append("printenv");
            envScript.append("\n");
        }
        getEnvScript = envScript.toString();
        return getEnvScript;
    }
    /**
     * Uses the same OPatchOMSEnv.isWindows() test as getEnvScriptString, so the script name and
     * its content are chosen for the same platform.
     */
    public static String getEnvScriptName(){
        if(OPatchOMSEnv.isWindows()){
            return "getEnv.bat";
        } else{
            return "getEnv.sh";
        }
    }

    /**
     * Private directory names read by getExtOMSHome and the library-mapping helpers; they are not
     * final, but nothing in this class assigns them after initialization.
     */
    private static String OMSHome="oms_home";
    private static String ExtOMSHome="ext_oms_home";
    private static String CLONE_EXT_OMS_HOME="cloneExtOMSHome_24100";
    private static String CLONE_OMS_HOME="cloneOMSHome_24100";
    public static final String LIST_ALL = "ls -l";
    public static final String ERROR = "error";
    public static final String OMSPATCHER_VERSION_FILE = "/oracle/opatchauto/oms/version.txt";
    public static final String LCM_USER_VERSION_FILE= "lcmUserVersion.properties";
    public static final String OPTIONS_XML_FILE = "/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml";
    public static final String OUI_OPATCHAUTO_OMS_COMPATIBILITY_XML =
            "/oracle/opatchauto/oms/opatchauto_oms_oui_applicable_version.xml";
    public static final String OUI_VERSION_BUNDLE_KEY = "OUIVersion";
    public static final String OUI_VERSION_INIT_KEY = "INSTALLER_VERSION";
    public static final String OMSPATCHER_VERSION_FILE_NAME = "version.txt";
    public static final String NOT_APPLICABLE = "n/a";
    public static final String CURRENT_DIRECTORY = ".";
    public static final String TRUE = "true";
    public static final String OSYS_BUILD_FILE = "generated_on";
    public static final String COPY_RIGHT_YEAR = "2024";
    public static final String AGENTPATCHER_COPY_RIGHT_YEAR = "2021";
    public static final String FILES_DIRECTORY = "files";
    public static final String OMSPATCHER_VERSION_TAG = "OMSPATCHER_VERSION";
    public static final String OMSPATCHER_VERSION_FILE_DELIM = ":";
    public static final String OMS_PATCHER_RELEASE_DATE_FILE ="version.txt";
    public static final String OUI_REQUIRED_VERSION = "13.1";
    public static final String MSG_ON_SCREEN = "msgOnScreen";
    public static final String COMMAND = "command";
    public static final String PATCH_LOC = "patchLoc";
    public static final String FEEDER_PWD = "feederPwd";
    public static final String LOG_UNIQUE_ID = "logUniqueID";
    public static final String OMS_ACTIVITY_ID = "omsActivityID";
    /**
     * Holds the property name only; CMD_EM_TREAT_SINGLE_OMS is the matching name=value text that
     * sets it to true.
     */
    public static final String SYSTEM_PROPERTY_TREAT_AS_SINGLE_OMS = "OMSPatcher.TREAT_AS_SINGLE_OMS";
    /**
     * Disables the check which verifies if the Single OMS Host matches with the Host name of the execution environment.
     */
    public static final String SYSTEM_PROPERTY_HOST_DISABLE_CHECK = "OMSPatcher.OMS_DISABLE_HOST_CHECK";
    /**
     * Override locale with this property when locale used by the user is not supported by OPatch
     */
    public static final String SYSTEM_PROPERTY_OPATCH_LOCALE = "OPatch.LOCALE";
    /**
     * Indicates the custom MW_HOME classloader to support "MW_HOME/utils/wlst" jars.
     */
    public static final String SYSTEM_PROPERTY_JAVA_MW_HOME = "OMSPatcher.MW_HOME";
    /**
     * Standby OMS is treated a separate category of OMS where OMS start will be blocked during OMS patching.
     */
    public static final String SYSTEM_PROPERTY_OMS_STANDBY = "OMSPatcher.OMS_STAND_BY";
    /**
     * temp dir to store multi-oms deploy scripts.
     */
    public static final String SYSTEM_PROPERTY_STAGE_MULTI_OMS_SCRIPTS = "OMSPatcher.OMS_SCRIPTS_DIR";
    /**
     * Remote OMS Instance User
     */
    public static final String SYSTEM_PROPERTY_OMS_USER = "OMSPatcher.OMS_USER";
    /**
     * Session file
     */
    public static final String SYSTEM_PROPERTY_SESSION_FILE = "OMSPatcher.MULTI_OMS_SESSION_FILE";
    /**
     * Single-OMS resume script.
     */
    public static final String SYSTEM_PROPERTY_SINGLEOMS_RESUME_SCRIPT = "OMSPatcher.SINGLEOMS_RESUME_SCRIPT";
    /**
     * Multi-OMS Session log files.
     */
    public static final String SYSTEM_PROPERTY_MASTER_LOG_FILE = "OMSPatcher.OMS_MASTER_LOG_FILE";
    /**
     * DONT CONSIDER ADDITIONAL OM'SES in the Repository Database to the OMS Topology
     */
    public static final String SYSTEM_PROPERTY_CURRENT_OMS_ONLY_REPO_DRIVER_MODE =
            "OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE";
    /**
     * This OMSPatcher utility is invoked from EM web console
     */
    public static final String SYSTEM_PROPERTY_INVOKED_FROM_EM = "OMSPatcher.INVOKED_FROM_EM";
    /**
     * Handle BIT Only operation
     */
    public static final String SYSTEM_PROPERTY_BIT_ONLY_OPERATION = "OMSPatcher.OMS_BIT_ONLY";
    /**
     * IGNORE NZDT Automation
     */
    public static final String SYSTEM_PROPERTY_IGNORE_AUTOMATION="OMSPatcher.IGNORE_AUTOMATION";
    /**
     * This property is used to resolve the issues where host name in OMS Repository database is not matching with local host.
     */
    public static final String SYSTEM_PROPERTY_OMS_LOCAL_HOST = "OMSPatcher.OMS_LOCAL_HOST";
    /**
     * Use System JVM version for JVM arguments only, used for OPatchAuto command
     */
    public static final String SYSTEM_PROPERTY_JAVA_PATH="OMSPatcher.OMS_JAVA_PATH";
    /**
     * OMS activity ID for ZDT
     */
    public static final String SYSTEM_PROPERTY_OMS_ACTIVITY_ID = "OMSPatcher.OMS_ACTIVITY_ID";
    /**
     * Debug mode switch
     */
    public static final String SYSTEM_PROPERTY_OPATCH_DEBUG = "OMSPatcher.DEBUG";
    /**
     * Used by OUI to link to the native libraries
     */
    public static final String OUI_LOCATION = "OPatch.OUI_LOCATION";
    /**
     * Current user directory set by OMSPatcher.
     */
    public static final String OPATCH_USER_DIR="OMSPatcher.RUNNING_DIR";
    /**
     * OPatch.PATH, OPatch.NO_FUSER and OPatch.PLATFORM_ID pair by name with the environment names
     * OPATCH_PATH, OPATCH_NO_FUSER and OPATCH_PLATFORM_ID defined further down.
     */
    public static final String OPATCH_PATH_PROPERTY = "OPatch.PATH";
    public static final String SYSTEM_PROPERTY_OPATCH_NO_FUSER = "OPatch.NO_FUSER";
    public static final String SYSTEM_PROPERTY_PLATFORM_ID = "OPatch.PLATFORM_ID";
    public static final String SYSTEM_PROPERTY_JAVA_COMMON_COMPONENTS_HOME = "OMSPatcher.COMMON_COMPONENTS_HOME";
    public static final String SYSTEM_PROPERTY_JAVA_FMW_COMPONENT_HOME = "OMSPatcher.FMW_COMPONENT_HOME";
    public static final String SYSTEM_PROPERTY_TOP_COMP = "OMSPatcher.TOP_COMP";
    public static final String SYSTEM_PROPERTY_JAVA_WEBLOGIC_CLASSPATH = "OMSPatcher.WEBLOGIC_CLASSPATH";
    public static final String SYSTEM_PROPERTY_JAVA_CLASSPATH = "OMSPatcher.OPATCH_CLASSPATH";
    /**
     * Disable checks on hostname verification- weblogic java property
     */
    public static final String weblogicHostDisableCheck="weblogic.security.SSL.ignoreHostnameVerification";
    /**
     *  Disable Java strict validation for SSL constraints
     */
    public static final String weblogicSSLEnforceConstraints="weblogic.security.SSL.enforceConstraints";
    /**
     * One NAME=value string whose value carries two -D flags separated by a space, for the same
     * two properties named by weblogicHostDisableCheck and weblogicSSLEnforceConstraints.
     */
    public static final String wlstProp = "WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true "
            +"-Dweblogic.security.SSL.enforceConstraints=off";
    public static final String OMS_PRODUCT_FAMILY="gc";
    public static final String OPATCH_PATH = "PATH";
    public static final String OPATCH_PLATFORM_ID = "OPATCH_PLATFORM_ID";
    public static final String OPATCH_NO_FUSER = "OPATCH_NO_FUSER";
    /**
     * Also the key in the 'ORACLE_HOME=<path>' line that getCloneHomeProp builds.
     */
    public static final String ORACLE_HOME = "ORACLE_HOME";
    public static final String PATCH_LOCATION = "PATCH_LOCATION";
    public static final String OPTIONS_NAME = "name";
    public static final String OPTIONS_NAME1 = "name1";
    public static final String OPTIONS_NAME2 = "name2";
    public static final String XML_TAG_ESYSPATCH_IDS = "esyspatch_ids";
    public static final String XML_TAG_ESYSPATCH_ID = "esyspatch_id";
    public static final String XML_TAG_AUTO_DONE = "autoDone";
    /**
     * '#text' here and '#comment' in XML_TAG_COMMENT are the names the W3C DOM returns from
     * getNodeName for text and comment nodes.
     */
    public static final String XML_TAG_TEXT = "#text";
    public static final String XML_TAG_ID = "id";
    public static final String XML_TAG_TRUE = "true";
    public static final String ENTITY_ELEMENT = "entity";
    public static final String XML_TAG_OMS_ROLLING_INSTALLABLE = "oms_rolling_installable";
    public static final String XML_TAG_FALSE="false";
    public static final String XML_COMPOSITE_SEQUENCE = "sequence";
    public static final String XML_COMPOSITE_CONSTITUENT = "constituent";
    public static final String XML_COMPOSITE_ACTIVE = "active";
    public static final String XML_TAG_COMMENT = "#comment";
    public static final String COMPOSITE_FILENAME = "composite.xml";
    public static final String INVENTORY = "inventory";
    public static final String ONE_OFFS = "oneoffs";
    public static final String ETC = "etc";
    public static final String XML_DIR = "xml";
    public static final String CONFIG = "config";
    public static final String INVENTORY_FILENAME = "inventory.xml";
    /**
     * Downtime and pre-downtime artifact files exist separately for apply and rollback, four names
     * in all, followed by the two plain artifact files.
     */
    public static final String OMS_APPLY_DOWNTIME_DATA_FILENAME = "artifact_downtime_apply.xml";
    public static final String OMS_APPLY_PREDOWNTIME_DATA_FILENAME = "artifact_predowntime_apply.xml";
    public static final String OMS_ROLLBACK_DOWNTIME_DATA_FILENAME = "artifact_downtime_rollback.xml";
    public static final String OMS_ROLLBACK_PREDOWNTIME_DATA_FILENAME = "artifact_predowntime_rollback.xml";
    public static final String OMS_APPLY_DATA_FILENAME = "artifact_apply.xml";
    public static final String OMS_ROLLBACK_DATA_FILENAME = "artifact_rollback.xml";
    public static final String AUTOMATION_DIR = "automation";
    public static final String MESSAGES_PROPERTIES_FILENAME = "messages.properties";
    public static final String ACTIONS_FILENAME = "actions.xml";
    public static final String BUNDLE_XML = "bundle.xml";
    public static final String LIB_DIR = "lib";
    public static final String OUI_DIR = "oui";
    public static final String PATCH_FILE_DIR = "files";
    public static final String OMS_APPLY_FILES_SQL = "apply_files.sql";
    public static final String OMS_ROLLBACK_FILES_SQL = "rollback_files.sql";
    public static final String OMS_APPLY_FILES_SQL_PROCESSED = "apply_files_processed.sql";
    public static final String OMS_ROLLBACK_FILES_SQL_PROCESSED = "rollback_files_processed.sql";
    public static final String APPLY_AUTOMATION_XML = "apply_automation.xml";
    public static final String ROLLBACK_AUTOMATION_XML = "rollback_automation.xml";
    public static final String AUTOMATION_XML = "automation.xml";
    public static final String HELP_OPATCHAUTO_APPLY_FILE = "opatchauto_apply_help.txt";
    public static final String HELP_OPATCHAUTO_ROLLBACK_FILE = "opatchauto_rollback_help.txt";
    public static final String HELP_OPATCHAUTO_LSPATCHES_FILE = "opatchauto_lspatches_help.txt";
    public static final String HELP_OPATCHAUTO_PREREQ_FILE = "opatchauto_prereq_help.txt";
    public static final String HELP_OPATCHAUTO_OMS_FILE = "opatchauto_oms_help.txt";
    public static final String HELP_OMS_COMMIT_FILE = "oms_commit_help.txt";
    public static final String HELP_OMS_APPLY_FILE = "oms_apply_help.txt";
    public static final String HELP_OMS_ROLLBACK_FILE = "oms_rollback_help.txt";
    public static final String HELP_OMS_DEPLOY_FILE = "oms_deploy_help.txt";
    public static final String HELP_OMS_UPDATE_FILE = "oms_update_help.txt";
    public static final String HELP_OMS_STATUS_FILE = "oms_status_help.txt";
    public static final String HELP_OMS_RESUME_FILE = "oms_resume_help.txt";
    public static final String HELP_OMS_CLEANUP_FILE = "oms_cleanup_help.txt";
    public static final String HELP_OMS_IDENTICAL_PATCHES_UPDATE_FILE = "oms_identical_patches_help.txt";
    public static final String HELP_OMS_CONFIG_SNAP_SHOT_FILE = "gc_saveconfigurationsnapshot_help.txt";
    public static final String HELP_OPATCHAUTO_AGENT_FILE = "opatchauto_agent_help.txt";
    public static final String HELP_AGENT_APPLY_FILE = "agent_apply_help.txt";
    public static final String HELP_OPATCHAUTO_AGENT_LSPATCHES_FILE = "opatchauto_agent_lspatches_help.txt";
    public static final String HELP_AGENT_ROLLBACK_FILE = "agent_rollback_help.txt";
    public static final String AGENT_PATCHER = "AgentPatcher";
    /**
     * User Response Messages
     */
    protected final static String	autoAns   = " (auto-answered by -force, -silent)";
    /**
     * Answer texts for recording how a yes/no prompt was answered; protected, so visible to
     * subclasses and to classes in this package.
     */
    protected final static String   autoYes   = "Y (auto-answered by -silent)";
    protected final static String   autoNo    = "N (auto-answered by -silent)";
    protected final static String   userYes   = "User Responded with: Y";
    protected final static String   userNo    = "User Responded with: N";
    public static final String YES_NO_OPTION = "[y|n]";

    /**
     * Returns its argument unchanged; the OMS home is the given path itself, unlike getExtOMSHome,
     * which moves to a sibling.
     */
    public static String getOMSHome(String oracleHomePath) {
        return oracleHomePath;
    }

    /**
     * Sibling ext OMS home of the given home; a cloned OMS home maps to the cloned ext home.
     */
    public static String getExtOMSHome(String oracleHomePath) {
        // The result is a sibling of the given home, so the path must have a parent;
        // Path.getParent returns null for a root, and toString is then called on that value.
        String path = "";
        // Substring test on the whole path: /u01/app/cloneOMSHome_24100 gives
        // /u01/app/cloneExtOMSHome_24100, and /u01/app/oms gives /u01/app/ext_oms_home on Unix.
        if (oracleHomePath.contains(CLONE_OMS_HOME)) {
            path = Paths.get(oracleHomePath).getParent().toString() + File.separator + CLONE_EXT_OMS_HOME;
        } else {
            path = Paths.get(oracleHomePath).getParent().toString() + File.separator + ExtOMSHome;
        }
        return path;
    }

    /**
     * .patch_failure.properties.OLD in the storage directory, the resume file's name plus .OLD.
     */
    public static String getPatchFailureOldPath(String oracleHomePath) {
        return oracleHomePath + File.separator + PATCH_STORAGE_DIRECTORY + File.separator
                + ".patch_failure.properties.OLD";
    }

    /**
     * Same .OLD name one level down, under text_output, alongside the file from
     * getMasterResumePropertyFile.
     */
    public static String getMasterPatchFailureOldPath(String oracleHomePath) {
        return oracleHomePath + File.separator + PATCH_STORAGE_DIRECTORY + File.separator + "text_output"
                + File.separator + ".patch_failure.properties.OLD";
    }

    /**
     * Pairs with getOldPlanDestJlibPath: <home>/OPatch/jlib/oplan/core/jlib here and
     * <home>/OPatch/oplan/jlib there.
     */
    public static String getNewOPlanSourceJlibPath(String oracleHomePath) {
        return oracleHomePath + File.separator + "OPatch" + File.separator + "jlib" + File.separator + "oplan"
                + File.separator + "core" + File.separator + "jlib";
    }

    /**
     * Shorter path without the jlib and core segments of getNewOPlanSourceJlibPath.
     */
    public static String getOldPlanDestJlibPath(String oracleHomePath) {
        return oracleHomePath + File.separator + "OPatch" + File.separator + "oplan" + File.separator + "jlib";
    }

    /**
     * Keeps the %ORACLE_HOME% token literally, with no home substituted, unlike
     * getStartOMSCommand, which takes coreOH; Windows gets backslashes and BIN, other platforms
     * forward slashes and bin, independent of File.separator.
     */
    public static final String getStopOMSCommand() {
        if (OPatchOMSEnv.isWindows()) {
            return "%ORACLE_HOME%\\BIN\\emctl.bat stop oms";
        }
        return "%ORACLE_HOME%/bin/emctl stop oms";
    }

    /**
     * Windows uses the upper-case BIN directory and emctl.bat; coreOH /u01/oms gives
     * '/u01/oms/bin/emctl start oms' on Unix.
     */
    public static final String getStartOMSCommand(String coreOH) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat start oms";
        } else {
            cmd = coreOH + File.separator + "bin" + File.separator + "emctl start oms";
        }
        return cmd;
    }

    /**
     * The script name opatch and the lsinventory verb are joined into one string on every
     * platform.
     */
    public static final String getOPatchLsInvCommand(String oracleHomePath) {
        return oracleHomePath + File.separator + "OPatch" + File.separator + "opatch lsinventory";
    }

    /**
     * Same layout as the start command, with 'stop oms -all' after the emctl script.
     */
    public static final String getStopOMSAllCommand(String coreOH) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat stop oms -all";
        } else {
            cmd = coreOH + File.separator + "bin" + File.separator + "emctl stop oms -all";
        }
        return cmd;
    }

    /**
     * Adds -force before -all, otherwise identical to getStopOMSAllCommand.
     */
    public static final String getStopOMSForceAllCommand(String coreOH) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat stop oms -force -all";
        } else {
            cmd = coreOH + File.separator + "bin" + File.separator + "emctl stop oms -force -all";
        }
        return cmd;
    }

    /**
     * The -admin_only flag follows 'start oms' in the same emctl path layout.
     */
    public static final String getStartAdminOnlyCommand(String coreOH) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat start oms -admin_only";
        } else {
            cmd = coreOH + File.separator + "bin" + File.separator + "emctl start oms -admin_only";
        }
        return cmd;
    }

    /**
     * The edition name goes between single quotes; the ID from OPatchOMSEnv.getESysPatchID() is
     * appended without quotes as a bare SQL token. Edition E1 and ID 7 give select
     * SYSMAN.EM_NZDTLCM_UTIL.update_lcm_info('E1','TRUE','LCM_RU_APPLY',7) from dual.
     */
    public static final String getUpdateEditionName(String editionName) {
        return "select SYSMAN.EM_NZDTLCM_UTIL.update_lcm_info('" + editionName
                + "','TRUE','LCM_RU_APPLY'," + OPatchOMSEnv.getESysPatchID() + ") from dual";
    }

    /**
     * Same platform split as the OMS commands, but rooted at the agent home with 'stop agent'.
     */
    public static final String getStopAgentCommand(String agentHome) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = agentHome + File.separator + "BIN" + File.separator + "emctl.bat stop agent";
        } else {
            cmd = agentHome + File.separator + "bin" + File.separator + "emctl stop agent";
        }
        return cmd;
    }

    /**
     * Start counterpart of getStopAgentCommand, using BIN and emctl.bat on Windows.
     */
    public static final String getStartAgentCommand(String agentHome) {
        String cmd;
        if (OPatchOMSEnv.isWindows()) {
            cmd = agentHome + File.separator + "BIN" + File.separator + "emctl.bat start agent";
        } else {
            cmd = agentHome + File.separator + "bin" + File.separator + "emctl start agent";
        }
        return cmd;
    }

    /**
     * Default 3; neither read nor written anywhere in this class.
     */
    protected static int SILENT_PAUSE = 3;

    /**
     * Merged temporary patch directory path for multiple patches
     */
    public static final String MERGED_PATCH_TEMP_DIRECTORY = ".automation_temp";

    /**
     * directory path for backing up the original patch
     */
    public static final String PATCH_BACKUP = "original_patch";

    /**
     * relative path to the log directory
     */
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator +"omspatcher";
    /**
     * Same text as CENTRAL_LOG_DIR; getAddOmsPatchingLog and getSynonymDetailsFile join it under a
     * home, e.g. /u01/oms/cfgtoollogs/omspatcher.
     */
    public static final String CENTRAL_OPATCHAUTO_LOG_DIR = "cfgtoollogs" + File.separator +"omspatcher";
    /**
     * The two agent log directory constants also share one value, cfgtoollogs/agentpatcher.
     */
    public static final String CENTRAL_AGENT_LOG_DIR = "cfgtoollogs" + File.separator +"agentpatcher";
    public static final String CENTRAL_OPATCHAUTO_AGENT_LOG_DIR = "cfgtoollogs" + File.separator +"agentpatcher";


    /**
     * Prepending file name with "omspatcher" for OPATCH_FILE.
     */
    public static final String OPATCHAUTO_LOG_FILE_PREFIX = "omspatcher";
    public static final String OPATCHAUTO_AGENT_LOG_FILE_PREFIX = "agentpatcher";
    public static final String LOG_FILE_EXTENTION = ".log";

    /**
     * Date-time pattern with hyphens inside the date and inside the time, a quoted literal
     * underscore between them, HH for hours 00 to 23 and a trailing a that adds the AM or PM
     * marker.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'_'HH-mm-ssa";

    public static final String DEFAULT_LOG_NAME = "default_log";
    public static final String LOG_FILE_PREFIX = "opatch";

    /* Used as a temporary directory name, when deploy_library_mapping file is obfuscated */
    public static final String DEOBFUSCATE = "Deobfuscate";


    /**
     * File that contains the entire log history of the session
     */
    public static final String OPATCH_HISTORY_FILENAME = "omspatcher_history.txt";
    public static final String OPATCH_OMS_DEPLOYMENT_PREREQ_STATE =
            "Run sub-patch(es) deployment prerequisite checks";
    public static final String OPATCH_OMS_PATCH_PREREQ_STATE =
            "Run sub-patch(es) binary prerequisite checks";
    public static final String OPATCH_OMS_AUTO_ROLLBACKABLE_PREREQ_STATE =
            "auto-rollback validity";
    public static final String OPATCH_OMS_INTERVIEW_STATE = "Prereq validations";
    public static final String OPATCH_OMS_CHECK_ADMIN_SERVER_URL = "Check weblogic Admin Server URL";
    public static final String OPATCH_OMS_REPOSITORY_CONNECT = "Connect to OMS Repository";
    public static final String OPATCH_OMS_OUI_INVENTORY_READ = "Get Central Inventory Information";
    public static final String OPATCH_OMS_GENERATE_CONFIGURATION_GRAPH_STATE =
            "Generate configuration context of OMS instance domain";
    public static final String OPATCH_OMS_GENERATE_EXECUTION_STEP_STATE =
            "Generate execution steps to apply and deploy the patch(es)";
    public static final String OPATCH_OMS_PATCH_AND_DEPLOYMENT_STATE =
            "Patch and deploy artifacts";
    /**
     * Starts with a space, so it reads as a continuation of whatever the caller places in front of
     * it.
     */
    public static final String BINARY_PREREQ_FAILURE = " failed to validate some or all of patches binary prerequisite checks. Please refer log file(s) for more details.";
    public static final String STOPPED_ON_REQUEST = "Patcher stopped on user request.";
    public static final String INTERVIEW_FAILURE = "OMSPatcher failed to process the interview inputs."
            + " Please refer 'OMSPatcher' log file for details.";
    public static final String DEPLOYMENT_PREREQ_FAILURE = "OMSPatcher failed to validate configuration & deployment prerequisite checks." +
            " Please refer log file(s) for more details.";
    public static final String SYSTEM_PATCH_ERROR = "OMSPatcher supports only System patch format. Please check patch " +
            "location input and re-verify that top level directory of System patch with sub-patches has been given as input.";

    /**
     * Input keys
     */
    public static final String ADMIN_SERVER_URL = "AdminServerURL";
    public static final String ADMIN_CONFIG_FILE = "AdminConfigFile";
    public static final String ADMIN_KEY_FILE = "AdminKeyFile";

    public static final String OPLAN_ORACLE_HOME = "OracleHome";
    public static final String OPLAN_VERSION = "OPlanVersion";
    /**
     * OPLAN_BUNDLE_PATCH_LOCATION and BUNDLE_PATCH_LOCATION below hold the same key text.
     */
    public static final String OPLAN_BUNDLE_PATCH_LOCATION = "BundlePatchLocation";

    /**
     * Composite XML Bundle keys.
     */
    public static final String BUNDLE_PATCH_LOCATION = "BundlePatchLocation";

    /**
     * OUI Load properties
     */
    public static final String SYSTEM_PROPERTY_OUI_LOC = "oracle.installer.oui_loc";
    public static final String SYSTEM_PROPERTY_INV_PTR_LOC = "oracle.installer.invPtrLoc";
    public static final String SYSTEM_PROPERTY_STARTUP_LOC = "oracle.installer.startup_location";
    public static final String SYSTEM_PROPERTY_LIB_LOC = "oracle.installer.library_loc";

    /**
     * recommendation action filename
     */
    public final static String OPATCH_RECOMMEND_ACTION_FILE = "opatch_recommend_action.txt";
    public final static String MULTI_OMS = "multi";
    /**
     * Same text as CMD_OPTION_AUTO.
     */
    public final static String AUTO_NODE = "auto";
    public final static String EXECUTION_STEP = "ExecutionStep";
    public final static String ACT_ON_HOST = "actOnHost";

    /**
     * Repository Database Connection
     */
    public final static String REPOS_CONNECTION_STRING = "connectionString";
    public final static String REPOS_USERNAME = "username";
    public final static String REPOS_REPOSKEY = "reposkey";
    /**
     * Thin-driver URL prefix; the connect text follows the @ to form the full JDBC URL.
     */
    public final static String JDBC_CONN_STRING = "jdbc:oracle:thin:@";
    public final static String REPOS_TEST_SQL = "select sysdate from dual";
    /**
     * Each row is one 'host|status' string, one per agent target on a host that also runs an OMS
     * whose omsName is not EMGC_OMS1.
     */
    public final static String GET_AGT_STATUS_ON_OMS = "select mt.HOST_NAME||'|'||current_status from " +
            "em_current_availability eca, mgmt_targets mt, mgmt_targets mt1,mgmt_target_properties mtp " +
            " where mt.target_guid = eca.target_guid and mt.TARGET_TYPE = 'oracle_emd' and " +
            "mt.HOST_NAME = mt1.host_name  and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid " +
            "and (mtp.property_name = 'omsName' and mtp.property_value != 'EMGC_OMS1')";

    /**
     * Get the Foreign Software Library directories
     */
    public final static String GET_SWLIB_LOC = "(select BASE_PATH from em_swlib_oms_locations) " +
            "union (select BASE_PATH from em_swlib_agt_locations)";

    /**
     * Metadata Repository Service update type
     */
    public final static String OMS_UPDATE_TYPE = "updateType";
    /**
     * Metadata Repository Service
     */
    public final static String MRS_SERVICE ="service";

    /**
     * Metadata Repository Service file list
     */
    public final static String MRS_FILE_LIST ="file_list";

    /**
     *Metadata Repository Service
     */
    public final static String OMS_HOME_TYPE ="homeType";

    /**
     * Metadata Repository Service Register File
     */
    public final static String MRS_REGISTER_FILE ="registerFile";

    /**
     * Metadata Repository Service Register File list
     */
    public final static String MRS_REGISTER_FILE_LIST="registerFileList";

    public final static String MRS_PLUGIN_ID ="pluginID";
    /**
     * Metadata Repository Service Register Command
     */
    public final static String MRS_REGISTER_CMD = "register";
    /**
     * Register and deregister command words for the metadata service steps keyed by MRS_SERVICE
     * and MRS_FILE_LIST.
     */
    public final static String MRS_DEREGISTER_CMD = "deregister";
    /**
     * Metadata Repository Service Oracle Core Home path
     */
    public final static String OMS_CORE_HOME = "coreOracleHomePath";

    /**
     * RCU Reference OMS
     */
    public static final String RCU_REFERENCE = "rcuReference";

    /**
     * RCU Plugin Home
     */
    public static final String RCU_PLUGIN_HOME = "pluginHome";


    /**
     * internal variable for finding the leafnode
     */
    public final static String LEAF_NODE = "leafNode";

    public final static String OMS_ANALYZE_MODE="omsAnalyze";
    public final static String OMS_STATUS_CHECK_REQUIRED="omsStatusChecked";

    /**
     * Component directory that getCoreVersion places under inventory/Components.
     */
    public final static String OMS_KEY_COMPONENT_NAME = "oracle.sysman.top.oms";

    public final static String OMS_DEFAULT_AUTOMATION_XML = "/oracle/opatchauto/oms/default_oms_automation.xml";

    public final static String PS2_VERSION = "12.1.0.2.0";

    public final static String OMS_RCU_APPLY_CMD = "applypatch";

    public final static String OMS_RCU_ROLLBACK_CMD = "rollbackpatch";

    public final static String USER = "user";

    public final static String LOCAL = "local";

    public final static String PATCHING_PHASE = "patchingPhase";

    public static final String ACTION_TYPE = "ActionType";

    public static final String INTERVIEW_KEY = "key";

    public static final String INTERVIEW_PROMPT = "prompt";

    public static final String INTERVIEW_SECURED = "secured";

    public static final String INTERVIEW_REQUIRED = "required";

    public static final String OMS_LIFE_CYCLE_TYPE = "lifecycleType";

    public static final String EXEC_COMMAND = "exec_command";

    public static final String ACTION = "action";

    /**
     * Used to track completion of remote OMS
     */
    public final static String SUCCESSFUL = "Successful";
    /**
     * Starts with the SUCCESSFUL text, so a startsWith test against SUCCESSFUL matches both values
     * while equals tells them apart.
     */
    public final static String SUCCESSFUL_START_FAILED = "Successful(start oms failed)";
    public final static String FAILED = "Failed";
    public final static String PROCESSED_REMAIN = "processedRemain";
    public final static String RUNNING_STATE = "RUNNING";

    /**
     * bin and BIN match the directory split the emctl command builders above make between Unix and
     * Windows.
     */
    public final static String OMS_BIN_LINUX = "bin";
    public final static String OMS_BIN_WINDOWS = "BIN";

    public final static String README_TXT = "README.txt";
    public final static String OMS = " oms ";
    public final static String STOP_OMS = "stop";
    public final static String OMS_EMCTL_WINDOWS = "emctl.bat";
    /**
     * Relative path to be joined under a home: .omspatcher_storage/sessionvar.properties on Unix.
     */
    public static final String SESSION_VAR_FILE_PATH = StringConstants.PATCH_STORAGE_DIRECTORY+ File.separator +"sessionvar.properties";
    public static final String VERSION_FILE_NAME = "version.txt";

    public static final String SUPPORTED_RU_VERSION = "24.1.0.0";
    public static final String SUPPORTED_CONF_WARS_VERSION = "24.1.0.5";

    /**
     * Relative path in the same storage directory as SESSION_VAR_FILE_PATH.
     */
    public static final String OPERATION_STATUS_FILE_PATH = StringConstants.PATCH_STORAGE_DIRECTORY+ File.separator +"operationStatus.properties";

    /**
     * Relative form of OMSPatcher/adminConfig/install.properties, the file getInstallPropertyFile
     * builds under a home.
     */
    public static final String INSTALL_FILE_PATH = "OMSPatcher" + File.separator + "adminConfig" + File.separator + "install.properties" ;

    public static final String NA = "NA";

    public static final String CHECK_NO_OP_PATCHES = "CheckForNoOpPatches";

    public static final String CHECK_CONFLICT_PATCHES = "CheckConflictAgainstOH";

    /**
     * Unlike the other CMD_OPTION_* names this one includes its dash, and the opatch argument
     * builders append it as is.
     */
    public static final String CMD_OPTION_REPORT = "-report";

    public static final String SPB_SUPPORTED_RELEASE = "SPB_SUPPORTED_RELEASE";

    public static final String SPB_MIN_OPATCH_VERSION = "SPB_MIN_OPATCH_VERSION";
    
    public static final String SPB_MIN_OMSPATCHER_VERSION = "SPB_MIN_OMSPATCHER_VERSION";

    public static final String SPB_MIN_OMS_RU_VERSION = "SPB_MIN_OMS_RU_VERSION";

    public static final String HP_UX =  "-hp-ux";
					   
    /* SQLs for nzdt Addoms query (oms_local_multi_apply_deploy command type and nonzdt->zdt conversion) */

    public static final String GET_ALL_WRITABLE_SWLIB_PLUGIN_STATEMENT
        = "select name, java_classname from em_swlib_storage_plugins where is_read_only = 0";

    /**
     * Counts instances listed in gv$parameter whose job_queue_processes is the text '0', so a
     * result above zero means at least one instance has that setting.
     */
    public static final String CHECK_JOB_QUEUE_PROCESS = "select count(*) from " +
            "(select value from gv$parameter where name = 'job_queue_processes' and  value = '0')";

    /**
     * Converts each instance's value with TO_NUMBER first, so max compares numbers rather than
     * text.
     */
    public static final String MAX_JOB_QUEUE_PROCESS =	"select max(value) from " +
            "(select TO_NUMBER(value) as value from gv$parameter where name = 'job_queue_processes')" ;

    public static final String JOB_QUEUE_PROCESS_GT_ZERO = "select count(*) from " +
            "(select value from gv$parameter where name = 'job_queue_processes' and  value > '0')";

    public static final String CHECK_PDB_COUNT= "Select count(*) from DBA_PDBS";

    /**
     * Highest job_queue_processes among oracle_pdb targets associated with the repository target,
     * with NVL giving '50' when no such target reports the parameter; the _ELSE form differs only
     * by looking at oracle_database targets.
     */
    public static final String CHECK_PDB_JOB_QUEUE_PROCESS_IF = "select NVL(max(val), '50') from " +
            "(select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, " +
            "mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and " +
            "t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select " +
            "p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))";

    public static final String CHECK_PDB_JOB_QUEUE_PROCESS_ELSE = "select NVL(max(val), '50') from " +
            "(select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, " +
            "mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and " +
            "t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value " +
            "from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = " +
            "'job_queue_processes'))";

    /**
     * Same targets as CHECK_PDB_JOB_QUEUE_PROCESS_IF but one row per reported value instead of the
     * maximum; the _ELSE form again differs only in target type.
     */
    public static final String GET_PDB_JOB_QUEUE_PROCESS_IF = "select to_number(value) as val from " +
            "(with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d " +
            "where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and " +
            "t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') " +
            "select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')";

    public static final String GET_PDB_JOB_QUEUE_PROCESS_ELSE = "select to_number(value) as val from " +
            "(with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d " +
            "where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and " +
            "t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value " +
            "from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')";


    public static final String OMS_SWLIB_PLUGIN_JAVA_CLASSNAME = "oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl";

    public static final String GET_OMS_SWLIB_PLUGIN_STATEMENT = "select name from em_swlib_oms_locations where " +
            "status = 0 and disabled = 0";

    public static final String AGENT_SWLIB_PLUGIN_JAVA_CLASSNAME = "oracle.sysman.swlib.impl.storage.plugin.AGENTStoragePluginImpl";

    public static final String GET_AGENT_SWLIB_PLUGIN_STATEMENT = "select name from em_swlib_agt_locations where " +
            "status = 0 and is_external = 0";

    /**
     * The three ? placeholders are bound in order to the job type, the major version and
     * minor_version2; the jobName and jobOwner aliases match the JOB_NAME and JOB_OWNER constants.
     */
    public static final String GET_ACTIVE_PROCEDURES_STATEMENT = "select job.job_name jobName, job.job_owner jobOwner "+
            "from mgmt_job job, em_paf_executions pex, mgmt_job_exec_summary js, mgmt_job_type_info jt, em_paf_states eps "+
            "where jt.job_type = ? and jt.major_version = ? and jt.minor_version2 = ? " +
            "and jt.job_type_id = js.job_type_id and job.job_id = js.job_id and pex.execution_guid = js.execution_id "+
            "and pex.parent_execution_guid is null and pex.execution_guid = eps.execution_guid and eps.state_type = 0 "+
            "and eps.status not in (5, 6, 7, 9)";

    /**
     * A count above zero shows that a package named EM_LCM_ADMIN exists in the SYSMAN schema.
     */
    public static final String GET_EM_LCM_PACKAGE_COUNT_STATEMENT = "SELECT count (1) "+
            "from dba_objects WHERE object_name = upper('EM_LCM_ADMIN') AND "+
            "object_type = upper('PACKAGE') AND owner = upper('SYSMAN')";
					   	

    /**
     * Every grantee of the OEM_DBA role except SYS, so the query can return several names or none.
     */
    public static final String GET_EM_LCM_USER_NAME_STATEMENT = "select grantee  from dba_role_privs where granted_role='OEM_DBA' and grantee not in ('SYS')";

    public static final String GET_EM_LCM_USER_VERSION = "select value from LCM_ADMIN_PROPERTIES where name='LCM_ADMIN_USER_VERSION'";

    /**
     * NVL maps a null CLOUD_SERVICE context to 'ONP', the value of ONP_DB_TYPE.
     */
    public static final String GET_DB_TYPE = "SELECT NVL(SYS_CONTEXT('USERENV','CLOUD_SERVICE'), 'ONP') FROM DUAL";

    public static final String GET_USER = "SELECT SYS_CONTEXT( 'USERENV', 'SESSION_USER' ) FROM DUAL";
		
    /**
     * JOB_NAME and JOB_OWNER equal the column aliases of GET_ACTIVE_PROCEDURES_STATEMENT, and
     * JOB_TYPE, JOB_MAJOR_VERSION and JOB_MINOR_VERSION name its three bind values.
     */
    public static final String JOB_OWNER = "jobOwner";

    public static final String JOB_NAME = "jobName";

    public static final String JOB_TYPE = "jobType";

    public static final String JOB_MAJOR_VERSION = "majorVersion";

    public static final String JOB_MINOR_VERSION = "minorVersion";

    public static final String LOG_TAG = "OUI-67";

    public static final int LOG_TAG_LENGTH = 9;

    public static final int LOG_TAG_START = 67000;

    /**
     * Message Header related variables
     */
    public static final String header="--------------------------------------------------------------------------------";
    public static final String headerincomp="++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++";
    public static final String headerline="**********************************************************************************";
    public static final String headersmall_line="*********";
    public static final String JAVA_LANG_STRING="java.lang.String";

    /**
     * Prefix only; the caller appends the directory, e.g. JVM_ARGS=-Djava.io.tmpdir=/u01/tmp.
     */
    public static final String JVM_JAVA_TMP_DIR="JVM_ARGS=-Djava.io.tmpdir=" ;

    public static final String PLATFORM_NAME = "os.platform.name";
    public static final String JDK_UPGRADE_LOC = "jdk.upgrade.loc";
    public static final String ERROR_STREAM = "error.stream";
    public static final String INPUT_STREAM = "input.stream";
    /**
     * java.vm.vendor and java.version are standard JVM system property names, also among the
     * properties getJavaVersionCommand makes the JVM print.
     */
    public static final String JAVA_VM_VENDOR = "java.vm.vendor";
    public static final String JAVA_VERSION = "java.version";

    public static final String EXCEPTION = "exception";

    public static final String CMD_OPTION_COMMON_END = "_end";

    public static final String CMD_OMSPATCHER = "OMSPatcher";
    /**
     * CMD_OPATCH is a directory under the home and CMD_OPATCH_SCRIPT the script inside it, as
     * getOPatchUtlWithVerb joins them.
     */
    public static final String CMD_OPATCH = "OPatch";
    public static final String CMD_OPATCHAUTO = "omspatcher";
    public static final String CMD_OPATCH_SCRIPT = "opatch";
    public static final String CMD_OPATCH_SCRIPT_WIN = "opatch.bat";
    public static final String CMD_OPATCH_NAPPLY = "napply";
    public static final String CMD_OPATCH_NROLLBACK = "nrollback";
    public static final String CMD_APPLY = "apply";
    public static final String CMD_COMMIT = "commit";
    public static final String CMD_SPACE = " ";

    public static final String OPTION_SILENT = "-silent";
    public static final String OPTION_UPD_SILENT = "-update_silent";
    public static final String OPTION_SKIP_OMS_START = "-skipstartoms";
    public static final String OPTION_SKIP_DOWNTIME = "-skipdowntime";
    public static final String OPTION_SKIP_AUTO_ADDOMS = "-skipautopatch_addoms";
    public static final String OPTION_INVPTRLOC = "-invPtrLoc";
    public static final String OPTION_OH = "-oh";
    public static final String OPTION_BITONLY = "-bitonly";
    public static final String OPTION_RU_BITONLY_INSTALL = "-rubitonlyinstall";
    public static final String OPTION_BITONLYALLOW = "-bitonlyallow";
    public static final String OPTION_ID = "-id";
    public static final String OPTION_SUBPATCH_ID = "-subpatchid";
    public static final String OPTION_SYSTEM_ID = "-systemid";
    public final static String PS_OBFUSCATION =  "PS_OBFUSCATION";

    /**
     * Full name=true texts for the properties named by
     * SYSTEM_PROPERTY_CURRENT_OMS_ONLY_REPO_DRIVER_MODE, SYSTEM_PROPERTY_INVOKED_FROM_EM,
     * SYSTEM_PROPERTY_IGNORE_AUTOMATION and SYSTEM_PROPERTY_TREAT_AS_SINGLE_OMS.
     */
    public static final String CMD_REP_DRIVER_SWITCH = "OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true";

    public static final String CMD_EM_INVOKE_SWITCH = "OMSPatcher.INVOKED_FROM_EM=true";

    public static final String CMD_EM_IGNORE_AUTOMATION = "OMSPatcher.IGNORE_AUTOMATION=true";

    public static final String CMD_EM_TREAT_SINGLE_OMS="OMSPatcher.TREAT_AS_SINGLE_OMS=true";

    public static final String OMS_PHBASEFILE_CMD_OPTION = "-phbasefile";

    public static final String OMS_ANALYZE_CMD_OPTION = "-analyze";

    /**
     * The four-letter text NULL, a string value and not Java null.
     */
    public static final String NULL_SYSTEM_PATCH_ID = "NULL";

    public static final String OUI_IS_NEXT_GEN = "isNextGen";
    public static final String CMD_OPTION_CERTPATH = "custCertPath";
    public static final String SUPPORTED_DB_VERSION = "19.0.0.0.0";
    public static final String SUPPORTED_DB_SUB_VERSION = "19.11.0.0.0";
    public static final String SUPPORTED_DB_SUB_VERSION_1912 = "19.12.0.0.0";
	public static final String DB_VERSION_1918 = "19.18";
	public static final String ONEOFF_APPLIED_ON_1918 = "The repository DB version is 19.18. Ensure you have applied the one-off patch 35046819 to the repository DB before proceeding.\nDo you want to Proceed (Y/N)?:" ;
    public static final String WIN_RCU_PATCH = "33053642";
    public static final String MINI_PATCH = "37703206";
    public static final String CORE_NE_ONEOFF = "37609320";
    /**
     * Starts with a separator so it appends straight to a home, as getMiniPatchCmd does: /u01/oms
     * gives /u01/oms/OMSPatcher/patches.
     */
    public static final String MINI_PATCH_LOC = File.separator + StringConstants.CMD_OMSPATCHER + File.separator + "patches";
    /**
     * MASTER_SQL_PATH is the directory getEmSqlRoot uses when there is no plug-in home;
     * WORKER_SQL_PATH extends it to core/latest/admin, where the ZDT context and DBMS job scripts
     * above live.
     */
    public static final String MASTER_SQL_PATH = File.separator + "sysman" + File.separator + "admin" + File.separator + "emdrep" + File.separator + "sql";
    public static final String WORKER_SQL_PATH = MASTER_SQL_PATH + File.separator + "core" + File.separator + "latest" + File.separator + "admin";
    public static final String BLOCK_ROLLBACK_ONEOFF_MSG =
            "\nThis one-off patch (37703206) is mandatory for the system. Note that rollback is not supported once this patch is applied on OMS.";
	/**
	 * Lists synonyms that point into SYSMAN_TYPES and belong to an edition, giving owner, target
	 * owner, table, synonym name and edition name.
	 */
	public static final String NONEM_EDITION_SYNONYM_QUERY = "SELECT s.owner, s.table_owner, s.table_name, s.synonym_name, o.edition_name FROM dba_synonyms s JOIN dba_objects o ON s.synonym_name = o.object_name AND s.owner = o.owner AND o.object_type = 'SYNONYM' AND s.table_owner = 'SYSMAN_TYPES' AND edition_name is not null";
    /**
     * All four IDs sit in one comma-separated string; split on commas to get single IDs.
     */
    public static final String EXT_OMS_HOME_ROLLBACK_STR = "31214119,31657681,34153238,35430934";
    public static final String NO_PATCH_TO_ROLLBACK = "no patch is available for rollback";


    /**
     * Embeds the apply command from getMiniPatchCmd for the same home, so the text shows the real
     * path for this installation.
     */
    public static String getOneoffReqMsg(String oraclehome) {
        return
                "Before proceeding with the release update patch, you must first apply the mandatory one-off patch bundled with the OMSPatcher utility by following these steps:\n"
                        + "\t1. Ensure that you shutdown the OMS by running the following command::\n"
                        + "\t     emctl stop oms\n"
                        + "\t     Note: In case of a multi-OMS environment, shut down all the OMSes. .\n"
                        + "\t2. Apply the Mandatory One-Off Patch:\n" + "\t     Run the following command: " + getMiniPatchCmd(oraclehome)
                        + " \n" + "\t3. Multi-OMS Environments:\n"
                        + "\t     The patching process will automatically submit a job to patch all additional OMS instances.\n\n"
                        + "Once the mandatory one-off patch has been successfully applied to all OMS instances, proceed with applying the release update patch in Zero Downtime (ZDT) patching mode.\n";
    }

    /**
     * Home /u01/oms on Unix gives '/u01/oms/OMSPatcher/omspatcher apply
     * /u01/oms/OMSPatcher/patches/<MINI_PATCH> -oh /u01/oms'; on Windows only the script name
     * gains .bat.
     */
    public static String getMiniPatchCmd(String oracleHomePath) {
        StringBuffer strBuf = new StringBuffer(oracleHomePath);
        strBuf.append(File.separator);
        strBuf.append("OMSPatcher");
        strBuf.append(File.separator);
        strBuf.append("omspatcher");
        if (OPatchOMSEnv.isWindows()) {
            strBuf.append(".bat");
        }
        strBuf.append(" apply ");
        strBuf.append(oracleHomePath + MINI_PATCH_LOC + File.separator + MINI_PATCH);
        strBuf.append(" -oh " + oracleHomePath);
        return strBuf.toString();
    }

    /**
     * The file location appears between single quotes and the message ends with a newline.
     */
    public static String getNESynonymErrorMessage(String synonymFileLoc) {
	    return "There are custom editioned synonyms found in the repository database that need cleanup before proceeding with patching. Check '" + synonymFileLoc + "' for synonym details. Refer to MOS note 3089740.1 for details or contact Oracle support for help\n";
    }
     
    /**
     * Non-final, so a value assigned elsewhere changes the java path in every later
     * getJavaVersionCommand result.
     */
    public static String OMS_JAVA_EXEC_LOC ="oracle_common" + File.separator + JDK_DIRECTORY +
            File.separator + "bin" + File.separator + "java";
    public static final String LOCK_STATUS = "lockStatus";
    public static final String LOCK_NUM = "lockNum";
    public static final String NZDT = "NZDT";
    public static final String NON_NZDT = "NON_NZDT";
    public static final int PATCH_CLIENT_ID = 1;
    /**
     * Returns whole rows, not a count, for objects named EM_LCMLOCK_UTIL visible to the session;
     * an empty result means none is visible.
     */
    public static final String PACKAGE_QUERY = "select * from all_objects where object_name='EM_LCMLOCK_UTIL'";
    /**
     * FIRST_CHARS_NOT_ALLOWED holds digits, underscore, dollar, space and hash; CHARS_ALLOWED
     * holds ASCII letters and digits plus underscore, space, hash and dollar. Together they match
     * the rule in SYS_USER_PWD_POLICY_MSG that $, # and _ may appear but not as the first
     * character.
     */
    public static final String FIRST_CHARS_NOT_ALLOWED ="0123456789_$ #";
    public static final String CHARS_ALLOWED = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ #$";
    public static final String PREDOWNTIME_FAILURE ="Pre-downtime failed";
    public static final String PREDOWNTIME_COMPLETE ="Pre-downtime completed";
    public static final String UPDATE_PENDING ="Update (Downtime) operation pending";
    public static final String UPDATE_FAILED ="Update (Downtime) operation failed";
    /**
     * Numbered 1 to 3 in their text, so they read correctly only when printed in that order.
     */
    public static final String UPDATE_MSG_1 = "1. The update operation will bring down the OMS(s), at which point we will prompt you to backup the repository DB, which is mandatory.";
    public static final String UPDATE_MSG_2 = "2. It's important to take a backup while the OMS(s) are down, so keep the backup steps handy.";
    public static final String UPDATE_MSG_3 =
            "3. If the update operation fails, you can restore the database from a backup to bring the EM system up for monitoring.";
    public static final String DB_PROMPT_INITIAL =
            "If repository DB backup cannot be taken during the 'update' operation, then reschedule your patching again. Do you want to continue (Y/N)?";
    public static final String DB_PROMPT_INITIAL_NO =
            "omspatcher has not altered the system. Keep the repository backup steps ready and then re-run the 'omspatcher update' command.";
    /**
     * The embedded \n breaks make this prompt span four lines when printed.
     */
    public static final String DB_BACKUP_PROMPT =
            "The OMS(s) are down. Take a backup of the repository DB now\n Press 'Y' = Once you are done with repository DB backup.\n Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?";
    public static final String DB_BACKUP_OPTION1 =
            "\nOption1: If you have the steps to backup the repository DB then take the backup, come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.";
    public static final String EDITION_PREFIX = "EM241RPU";
    public static final String RU_SUP_VERSION = "24.1.0.1";
    public static final String RU_MIN_VERSION_PASS =
            "The minimum Release Update (RU) RU03 check PASSED for applying this patch in RPU mode.";
    public static final String RU_MIN_VERSION_FAIL =
            "The minimum Release Update (RU) check failed for applying this patch in RPU mode.\nRecommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03";
    public static final String ADD_OMS_STATUS_WINDOWS_MSG =
            "The '-addomstatus' parameter to the omspatcher command is not supported on Windows platform. Use the normal omspatcher lspatches command to check the status.";
    public static final String ADD_OMS_STATUS_PATCH_FAILED_MSG =
            "The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is failed. Use the normal omspatcher status command to check the patching status.";
    public static final String ADD_OMS_STATUS_BCKWRD_COMP_MSG = "The 'addomsstatus' parameter option in omspatcher utility is valid only for multi-OMS setup when applying RU99 or later RUs. Use this parameter to check the status of an additional OMS in a multi-OMS environment after applying an RU.";
    public static final String ADD_OMS_STATUS_SKPATPTCH_MSG =
            "The '-addomsstatus' parameter is not a valid option because the patching on primary OMS is executed with skipautopatch_addoms flag. Use the normal omspatcher lspatches command to check the status.";
    public static final String START_OP = "startOP";
    public static final String END_OP = "endOP";
    public static final String AIX64_PLATFORM = "aix64";
    public static final String LCM_USER_PWD_PLOICY_MSG =
            "user password did not meet the requirements of the Oracle's password policy. "
                    + "Password must contain at least 8 characters, begin with a letter, include at least one "
                    + "numeric value and can contain one of the special characters $#_";
    public static final String SYS_USER_PWD_POLICY_MSG =
            "\n\nA valid password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\n"
                    + "Password should not start with a number or a special character.\n";

    /** POST-OP and DLF related SQLs*/
    public static final String EM_PATCH_RUN_SQLS_XML="emPatchRunSqls.xml";
    public static final String EXECUTE_POSTOP_SQL="-excute_postop_sql";
    public static final String EXECUTE_DLF="-excute_dlf";
	
    /* JDBCPatch  Start*/
    public static final String JDBCPatch_Common_errorMsg = "Apply the 12.2.1.4.0 version of the following JDBC Patch(es) on OMS Home before proceeding with patching.";
    public static final String JDBC_MLR_Patch = "MLR patch 35430934(or its superset),which includes bugs 32720458 and 33607709";
    public static final String MLRBUG1 = "32720458";
    public static final String MLRBUG2 = "33607709";
    /**
     * Package-private and mutable, filled by the static block below with three entries: MLRBUGS
     * maps to JDBC_MLR_Patch and two patch-ID keys map to display text; nothing in this class
     * reads it.
     */
    static Map<String, String> bugsMap = new HashMap<>();

    static {
        // Runs once during class initialization, after JDBC_MLR_Patch already has its value.
        bugsMap.put("MLRBUGS",JDBC_MLR_Patch );
        bugsMap.put("34153238","Patch 34153238");
        bugsMap.put("31657681","Patch 31657681");
    }

    /**
     * Relative path oracle_common/modules under a home; getJDBCJarsMap builds every jar path on
     * it.
     */
    public static final String ORACLE_MODULES_FOLDER = "oracle_common" + File.separator +  "modules" ;;

    public static final String JDK_UPGRADE_PROMPT = "The JDK is not as per recommended version. Do you want to continue (Y/N)?";
    public static final String JDK_UPGRADE_PROMPT_NO = "Omspatcher has not altered the system. Pass the -jdk_update <JDK_LOC> argument to update the JDK.";
    /**
     * File.separator is fixed at class initialization, so the command shown reads
     * OMSPatcher/omspatcher on Unix and uses a backslash on Windows.
     */
    public static final String ADD_OMS_STATUS_MSG =
            "\nSuccessfully completed Primary OMS patching. The EM console will be accessible, however, to fully monitor and utilize all features you must wait until all other additional OMSs are patched.\nRun 'OMSPatcher"
                    + File.separator + "omspatcher status -addomsstatus' from omshome for multioms patching status";
    public static final String OPATCH_UPGRADE_MSG = "Exiting from this apply session as we see the OMS Opatch version is not latest as needed to apply this patch. Perform the below actions.\n"
            + "Get the Opatch zip from the patch location.\n"
            + "Use the above Opatch zip and run appropriate opatch upgrade command to upgrade the Opatch in OMS.\n"
            + "Run the same omspatcher apply -spb_patch command again to complete the patching process.\n";
    public static final String WINDOWS_OMS_START_FAILED_MSG = "Please start the oms and agent manually after resolving issues.";
    public static final String LINUX_OMS_START_FAILED_MSG = "Please start the oms manually after resolving issues.";
    public static final String MS_APP_ERROR = " ------- \nOmspatcher detected that the monitoring service is not running in some OMS instances. To proceed, restart the OMS instances one at a time in rolling mode and retry patching.\n ------- \n";
    /**
     * The Batch2 list is read from OMSSessionHelper.getBatch2List() once, when this class is
     * initialized, so a later change to that list does not appear in this message.
     */
    public static final String MS_APP_ERROR1 = " ------- \nOmspatcher detected that the OMS services are not running in Batch2 omses "
            + OMSSessionHelper.getBatch2List()
            + ". To proceed, start the OMS instances one at a time in rolling mode and retry patching.\n ------- \n";
    public static final String MS_APP_ERROR2 = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n ------- \n";
    public static final String PATCH_LOC_ERROR = "The patch location contains whitespace characters. For compatibility, use a path with no spaces, tabs, or other whitespace.";
    public static final String OMS_BACKUP_PROMPT = "Have you taken the back up of OMS\n'Y' = You confirm that OMS has been backed up.\n'N' = Patching will terminate and you can take the back up of oms.\nDo you want to continue (Y/N)?";

    /**
     * Maps five jar paths under <omsHome>/oracle_common/modules to the same relative paths under
     * extOMSHome: four under oracle.jdbc and oracle.ucp.jar directly in modules.
     * /u01/oms/oracle_common/modules/oracle.jdbc/ojdbc8.jar maps to
     * /u01/ext/oracle_common/modules/oracle.jdbc/ojdbc8.jar; a HashMap gives no iteration order.
     */
    public static Map<String, String> getJDBCJarsMap(String omsHome, String extOMSHome) {
        Map<String, String> jdbcJarsMap = new HashMap<>();
        jdbcJarsMap.put((omsHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8.jar" ), (extOMSHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8.jar"));
        jdbcJarsMap.put((omsHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8dms.jar"),(extOMSHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8dms.jar"));
        jdbcJarsMap.put((omsHome+ File.separator + ORACLE_MODULES_FOLDER + File.separator+ "oracle.jdbc"  + File.separator + "ojdbc8_g.jar" ),(extOMSHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8_g.jar"));
        jdbcJarsMap.put((omsHome+ File.separator + ORACLE_MODULES_FOLDER + File.separator+ "oracle.jdbc"  + File.separator + "ojdbc8dms_g.jar"),(extOMSHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.jdbc" + File.separator + "ojdbc8dms_g.jar"));
        jdbcJarsMap.put((omsHome+ File.separator + ORACLE_MODULES_FOLDER + File.separator+ "oracle.ucp.jar" ),(extOMSHome + File.separator + ORACLE_MODULES_FOLDER + File.separator + "oracle.ucp.jar"));
        return jdbcJarsMap;
    }

   /* JDBCPatch  END*/

    public static String getWindowsAddOMSApplyMsg(String cmd){
        // cmd goes between single quotes after 'omspatcher ', e.g. cmd apply gives 'omspatcher
        // apply'.
        return "If the OMS system is a multi-oms setup, please stop the agent and run the command 'omspatcher "+cmd+"' on add oms'es to do the patching.";
    }

    public static String getHolisticPatchfailedMsg(String cmd){
        // Opens with a newline, then states the failure and the command to run again with cmd
        // inserted after 'omspatcher '.
        return "\nFailed to execute some of the oms operations. Please refer log file(s) for details.\n" +
                "After resolving the issues, please run the command 'omspatcher "+ cmd +"' to apply the patches.";
    }

    public static String getHolisticPatchfailedPropertyFileMsg(String cmd){
        // Same message as getHolisticPatchfailedMsg, with -property_file <FILE_LOC> placed right
        // after cmd.
        return "\nFailed to execute some of the oms operations. Please refer log file(s) for details.\n" +
                "After resolving the issues, please run the command 'omspatcher "+ cmd +"-property_file <FILE_LOC>' to apply the patches.";
    }

    public static String getWindowsAddOMSRollbackMsg(String cmd){
        // The Windows wording asks to stop both the oms and the agent; getAddOMSRollbackMsg asks
        // to stop only the oms.
        return "If the OMS system is a multi-oms setup, please stop the oms, agent and run the command 'omspatcher "+cmd+"' on add oms'es to rollback the patches.";
    }

    public static String getAddOMSRollbackMsg(String cmd){
        return "If the OMS system is a multi-oms setup, please stop the oms and run the command 'omspatcher "+cmd+"' on add oms'es to rollback the patches." ;
    }

    public static String getOMSBackupMsgNO(String cmd){
        // cmd goes inside single quotes after 'omspatcher '.
        return "omspatcher has not altered the system. Take the oms backup and then re-run the 'omspatcher "+cmd+"' command." ;
    }



    /**
     * strBuf is placed between a header line and the revert instruction; an empty buffer still
     * yields both lines.
     */
    public static String getConsoleOnlyMsg(StringBuffer strBuf){
        return "\nFollowing Management Servers are in console only mode:\n"+strBuf.toString()+"\nRevert the above Management Servers to normal mode and retry the operation.";
    }

    /**
     * Builds the message section by section in a fixed order, events first, then notifications,
     * each only when its host list is non-empty.
     */
    public static String getEventsNotificationsDisabledMsg(StringBuffer strNotificationProperty , StringBuffer strEventProperty){
        StringBuffer notice = new StringBuffer("");

        // Each section names its hosts and the emctl command that sets the matching disable
        // property to false.
        if(!strEventProperty.toString().isEmpty()){
            notice.append("\nFor ZDT Monitoring, EVENTS need to be enabled on the following OMS servers:\n"
                    +strEventProperty)
                    .append("\nAction: Enable EVENTS by running the following on the OMS server:\n" +
                     "emctl set property -name oracle.sysman.core.events.disable -value \"false\"\n");
        }

        if(!strNotificationProperty.toString().isEmpty()){
            notice.append("\nFor ZDT Monitoring, NOTIFICATIONS need to be enabled on the following OMS servers:\n"
                    +strNotificationProperty)
                    .append("\nAction: Enable NOTIFICATIONS by running the following on the OMS server:\n" +
                    "emctl set property -name oracle.sysman.core.notification.disable -value \"false\"\n");
        }
        // Appended in every case, so with both buffers empty the result is only this closing line.
        notice.append("\nAfter you enabled events and/or notifications, bounce the OMS.");

        return notice.toString();
    }





}
