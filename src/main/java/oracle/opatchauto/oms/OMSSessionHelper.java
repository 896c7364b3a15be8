package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;
import java.io.Console;
import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatchauto.oms.opatchomslogger.LsInventoryFileFormatter;
import oracle.opatchauto.oms.patchsdk.OPatchPatchFactory;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.sysman.oii.oiii.OiiiVersion;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;
import oracle.opatchauto.oms.patchverbs.InterviewEl;
import oracle.opatchauto.oms.patchverbs.ParserObject;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.URL;
import java.util.stream.Stream;
import javax.net.ssl.HttpsURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import oracle.sysman.nzdt.PatchAddOmsesClient;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;

/**
 * This is the helper class which is useful for database operations
 *
 */
public class OMSSessionHelper {

    /**
     * Set true by setSupporedRUVersion once any RU version is read. It changes how
     * validatePropertyKeys and getDbUser pick the DB user, and it makes createEdition load the LCM
     * package and validate the user after creating the edition.
     */
    public static boolean isPDBASupported = false;
    /**
     * Set by checkIfMTMAPISupported; when true, createEdition calls the patch execution and step
     * placeholders before its grants.
     */
    public static boolean isMTMAPIsSupported = false;
    /**
     * Passed as the caller object to every reflective OPatchOMSACL.invokeOLogger call made by
     * closeLogFile and reInitLogFile.
     */
    private static OMSSessionHelper markerObj = new OMSSessionHelper();
    private static Connection connection = null;
    public static String dbSubVersion = "";

    /**
     * Set true by isFirstOMS when the home's instance mapping lacks an EMGC_OMS1 entry;
     * executeNeCutoverSql then skips its neCutover RCU step.
     */
    public static boolean isAddOms = false;
    public static boolean isPauseVerified = false;

    /**
     * Lets setJobQueueToZero run resetSubmitZDTjobs only on its first NZDT call in this process;
     * it is cleared after that call and not set again.
     */
    private static boolean submitZdtjobs = true;


    /*
     * Executes the whole content of the given file as a single statement
     */
    public static boolean executeSql(Connection conn, String sqlFile) throws SQLException, FileNotFoundException, IOException {
        // Reads the whole file with the platform default charset and sends it in one execute call,
        // so the file must hold one statement or one PL/SQL block. Any failure, including a
        // missing file, is printed and reported as false; only the close in finally can still
        // throw.
        Statement stmt = null;
        boolean isSuccess = false;
        int i = 0;
        String data = "";
        try {
            data = new String((Files.readAllBytes(Paths.get(sqlFile))));

            stmt = conn.createStatement();
            stmt.execute(data);

        } catch (Exception e) {
            e.printStackTrace();
            return isSuccess;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return true;
    }


    /*
     * Reads a sql script, skips comment and SQL*Plus lines, substitutes the
     * substitution variables and executes it
     */
    public static boolean executeSqlFile(Connection conn, String sqlFile) throws SQLException, FileNotFoundException, IOException {
        // The cleaned text goes to one Statement.execute call, so the script must hold a single
        // statement or a single PL/SQL block. Unlike executeSqlFileForPackage, lines starting with
        // '--' are kept here. Failures are printed and yield false rather than an exception.
        OPatchAutoLogger.println("The sql file :" + sqlFile);
        Statement stmt = null;
        BufferedReader br = null;
        boolean isSuccess = false;
        int i = 0;
        int j = 0;
        String s = new String();
        StringBuffer sb = new StringBuffer();
        String data = "";
        try {
            FileReader fr = new FileReader(new File(sqlFile));
            br = new BufferedReader(fr);

            while ((s = br.readLine()) != null) {
                s = s.trim();
                // startsWith is case sensitive, so only lines beginning exactly with Rem, /,
                // DEFINE or PROMPT are dropped; trimming first lets indented directives match too.
                if (!(s.startsWith("Rem") || s.startsWith("/") || (s.equals("")) || (s.isEmpty()) || (s.startsWith("DEFINE")) || (s.startsWith("PROMPT")))) {
                    sb.append(s);
                    sb.append(System.lineSeparator());
                }
            }


            br.close();

            data = sb.toString();
            // Both indexes come from data, which equals sb at this point, so the found position
            // can be deleted from sb directly. Example: 'select 1 from dual;' holds one ';' and
            // loses it, because a plain SQL statement sent through JDBC must not end in ';'. A
            // script with several ';' keeps them all. A script with no ';' gives -1 for both,
            // deleteCharAt throws and the catch returns false.
            j = data.indexOf(';');
            i = data.lastIndexOf(';');
            if (i == j) {
                sb.deleteCharAt(i);                         // only one statement: drop its terminating semicolon
                data = sb.toString();
            }
            // Substitution is plain text replacement on the whole script, applied in the order
            // written here.
            data = data.replace("&RECOMPILE_REPOS_USER", "SYSMAN");
            data = data.replace("&EM_REPOS_USER", "SYSMAN");
            data = data.replace("&UPGRADE_ACTION", "RUAPPLY");
            data = data.replace("&IS_PLATFORM_UPGRADE", "FALSE");
            String oracleHomePath = OPatchOMSEnv.getOracleHome();
            String ruVersion = OMSUtil.getProperty("_omsRUVersion", oracleHomePath + File.separator + "install" + File.separator + "version.txt");
            ruVersion = ruVersion + ".1";


            // The LCM edition name is the same as the edition name
            String editionName = getEditionNameFromOH(oracleHomePath);
            data = data.replace("&LCM_ON", "1");
            if (OPatchOMSEnv.isNZDTMode()) {
                data = data.replace("&LCM_MODE", "ZDT");
            } else {
                data = data.replace("&LCM_MODE", "NONZDT");
            }

            // &LCM_EDITION_NAME must be replaced before &EDITION_NAME, because '&EDITION_NAME' is
            // contained in '&LCM_EDITION_NAME'; the other order would leave '&LCM_' followed by
            // the edition name.
            data = data.replace("&LCM_EDITION_NAME", editionName);
            data = data.replace("&LCM_VERSION", ruVersion);
            data = data.replace("&EDITION_NAME", editionName);
            stmt = conn.createStatement();
            stmt.execute(data);


            // The recompile script is run two more times on the same statement, once for SYSMAN_RO
            // and once for MGMT_VIEW, after the SYSMAN run above. Each rerun starts again from sb
            // rather than data, so only &RECOMPILE_REPOS_USER is filled in for those copies.
            if (sqlFile.contains("admin_recompile_invalid")) {

                OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- SYSMAN");
                data = sb.toString().replace("&RECOMPILE_REPOS_USER", "SYSMAN_RO");
                OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- SYSMAN_RO");
                stmt.execute(data);


                data = sb.toString().replace("&RECOMPILE_REPOS_USER", "MGMT_VIEW");
                OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- MGMT_VIEW");
                stmt.execute(data);

            }

            stmt.close();
            return true;


        } catch (Exception e) {
            e.printStackTrace();
            OPatchAutoLogger.println("Exception while executing sql file " + e.getMessage().toString());
            return isSuccess;
        } finally {
            // Closing again in finally does nothing on an already closed reader or Statement, so
            // the early closes above and these closes can both run.
            if (br != null) {
                br.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    /**
     * Does nothing while the static connection field is null.
     */
    public static void closeConnection() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * A missing edition file yields ORA$BASE, the database's default edition name, while an
     * unreadable file is a hard error rather than a silent default. The file is normally written
     * by saveEditionName as one line.
     */
    public static String getEditionNameFromOH(String oracleHomePath) throws IOException {
        String edFile = StringConstants.getEditionFilePath(oracleHomePath);
        if (new File(edFile).exists() == false)
            return "ORA$BASE";
        if (new File(edFile).canRead() == false)
            throw new RuntimeException("Could not open the file to read: " + edFile + "\n Please check file permissions");

        // The edition name is the last line of the file
        BufferedReader br = null;
        String editionName = "";
        try {
            br = new BufferedReader(new FileReader(edFile));
            // Each line read replaces the previous value, so the last line wins, trimmed. An empty
            // file gives an empty string, and a file whose last line is blank also gives an empty
            // string.
            String line = br.readLine();
            while (line != null) {
                editionName = line.trim();
                line = br.readLine();
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return editionName;
    }


    /**
     * Resolves repository details in two hops: the home's instance mapping properties name the
     * emgc.properties file of EMGC_OMS1, and that file supplies the values. The result is a fixed
     * three-slot array: [0] connect descriptor, [1] repository user, [2] instance host, which may
     * stay null. Callers here cast slot 0 to String for getConnection.
     */
    public static Object[] getReposConnectionDetails(String oracleHomePath) throws IOException {
        Object[] repoDetails = new Object[3];

        String emInstanceMappingProperties = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        if (new File(emInstanceMappingProperties).exists() == false)
            throw new RuntimeException("No OMS is found to be associated with the current Oracle Home. Unable to locate file :" + emInstanceMappingProperties);
        if (new File(emInstanceMappingProperties).canRead() == false)
            throw new RuntimeException("Could not read the file :" + emInstanceMappingProperties + "\n Please check file permissions.");

        //Open the properties file.
        FileInputStream fis = new FileInputStream(new File(emInstanceMappingProperties));
        Properties props = new Properties();
        props.load(fis);
        fis.close();


        // Only the EMGC_OMS1 entry is used here; isFirstOMS tests the same key, while
        // getApiGatewayConfigCmd accepts any key containing EMGC_OMS.
        String emgcProperties = props.getProperty("EMGC_OMS1");
        if ((emgcProperties == null) || ("".equals(emgcProperties)))
            throw new RuntimeException("Could not locate emgc.properties file in " + emInstanceMappingProperties);
        if (new File(emgcProperties).exists() == false)
            throw new RuntimeException("File does not exists: " + emgcProperties);
        if (new File(emgcProperties).canRead() == false)
            throw new RuntimeException("Could not read the file :" + emgcProperties + "\n Please check file permissions.");

        // Read the repository details from emgc.properties
        fis.close();
        // The mapping stream was already closed above, and a second close does nothing. A fresh
        // Properties object keeps the mapping entries from mixing with the emgc.properties values.
        props = new Properties();
        fis = new FileInputStream(new File(emgcProperties));
        props.load(fis);

        if (props.getProperty("EM_REPOS_CONNECTDESCRIPTOR") != null) {
            repoDetails[0] = props.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
        }
        if (props.getProperty("EM_REPOS_USER") != null) {
            repoDetails[1] = props.getProperty("EM_REPOS_USER");
        }
        if (props.getProperty("EM_INSTANCE_HOST") != null) {
            repoDetails[2] = props.getProperty("EM_INSTANCE_HOST");
        }

        // Slots 0 and 1 are required and must be non-empty; a missing host in slot 2 is allowed.
        if (("".equals(repoDetails[0])) || ("".equals(repoDetails[1])) || (repoDetails[0] == null) || (repoDetails[1] == null))
            throw new RuntimeException("Unable to retrieve Repository Connection details");

        fis.close();
        return repoDetails;
    }

    /**
     * Overwrites the file in UTF-8 with the name followed by a line separator;
     * getEditionNameFromOH trims that back to the bare name. An empty name leaves any existing
     * file untouched and only logs.
     */
    public static void saveEditionName(String fileToWrite, String editionName) throws FileNotFoundException, UnsupportedEncodingException {
        if (!("".equals(editionName))) {
            PrintWriter pw = new PrintWriter(fileToWrite, "UTF-8");
            pw.println(editionName);
            pw.close();
        } else {
            OPatchAutoLogger.println("The edition is empty");
        }
    }

    /**
     * Same overwrite-with-one-line behavior as saveEditionName. It is used for the jqp value file,
     * the temp cumulative DLF file and the synonym report; the three-argument overload appends a
     * key=value line instead.
     */
    public static void writeStrToFile(String fileToWrite, String str) throws FileNotFoundException, UnsupportedEncodingException {
        if (!("".equals(str))) {
            PrintWriter pw = new PrintWriter(fileToWrite, "UTF-8");
            pw.println(str);
            pw.close();
        } else {
            OPatchAutoLogger.println("The String is empty");
        }
    }

    /**
     * Pass-through to OMSUtil.getConnection; the methods in this class close the connections they
     * obtain.
     */
    public static Connection getConnection(String reposConnStr, String repoUserName, String reposPassword) throws SQLException {
        return OMSUtil.getConnection(reposConnStr, repoUserName, reposPassword);
    }

    /**
     * Order matters. USE on the previous edition is granted first, then the new edition is created
     * and USE on it granted. When isPDBASupported is set, the LCM package is loaded through RCU
     * and the DB user validated only after the edition exists. Every failure is printed and
     * rethrown as a RuntimeException carrying only the message.
     */
    public static void createEdition(Connection conn, String editionName, String parentEdition) throws SQLException, Exception {
        PreparedStatement pstmt = null;


        try {
            // patchExecutionStart and registerSteps only print a line, and executeStartStep does
            // nothing, so this block does not touch the database.
            if (isMTMAPIsSupported) {
                OMSSessionHelper.patchExecutionStart();
                OMSSessionHelper.registerSteps();
                OMSSessionHelper.executeStartStep("PREDOWNTIME", 0, null);
            }

            //grant the permissions of prev edn to the dbuser here
            String prevEdition = readFile(StringConstants.getPrevEditionFilePath(OPatchOMSEnv.getOracleHome())).trim();
            if (!prevEdition.equalsIgnoreCase("ORA$BASE")) {
                grantEditionPermissionToDBUser(conn, prevEdition);
            }

            // Edition names go straight into the DDL text, because a bind parameter cannot stand
            // for an identifier.
            String psql = "create edition " + editionName;
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();
            grantEditionPermissionToDBUser(conn, editionName);

            if (isPDBASupported) {
                OMSSessionHelper.loadEMLCMPackageAndRecompile();
                OMSSessionHelper.validateLCMUser();
            }

        } catch (Exception e) {
            e.printStackTrace();
            OPatchAutoLogger.println("Error:" + e.getMessage());
            throw new RuntimeException(e.getMessage());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    //records the start of the LCM session for the edition and sets the patching context

    public static boolean setPatchingContext(Connection conn, String editionName, String oracleHomePath) throws SQLException, Exception {
        PreparedStatement pstmt = null;
        String ruversion = "";

        try {
            // Switches this session to the patching edition first, so the LCM call and the context
            // script below run inside it; with no patching edition name recorded, the session
            // stays where it is.
            changeLCMEdition(conn);

            // Same version rule as in executeSqlFile: the RU version plus '.1'.
            String ruVersion = OMSUtil.getProperty("_omsRUVersion", oracleHomePath + File.separator + "install" + File.separator + "version.txt");
            ruVersion = ruVersion + ".1";

            String logSession = "SELECT SYSMAN.EM_LCM_EDITION_MGMT.lcm_started_with('" + editionName + "', SYSMAN.EM_LCM_ADMIN. PHASE_RUAPPLY  , '" + ruVersion + "') FROM dual";

            // Only the call matters here; the returned result is converted to text and dropped.
            executeQuery(conn, logSession).toString();
            //set the lcm context

            String setContext = StringConstants.getZdtLcmContextFile(oracleHomePath);
            // executeSqlFile fills its edition and version placeholders from
            // OPatchOMSEnv.getOracleHome(), not from the oracleHomePath passed here. A failing
            // script is the only path that returns false; other failures become a
            // RuntimeException.
            if (!executeSqlFile(conn, setContext)) {
                //Log and throw
                OPatchAutoLogger.println("Sql file could not execute :: " + setContext);
                return false;
            }

            String initMrsFrameworkCall = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.INITIALIZE()";
            // The online MRS framework is initialized only when the session is not in downtime
            // mode, and it uses the same connection and edition.
            if (!OPatchOMSEnv.isDowntimeMode()) {
                execProc(conn, initMrsFrameworkCall);
            }

        } catch (

            Exception e) {
            e.printStackTrace();
            OPatchAutoLogger.println("Error:" + e.getMessage());
            throw new RuntimeException(e.getMessage());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

        }

        return true;
    }

    /**
     * Grants USE with grant option in a fixed order to SYSMAN, SYSMAN_RO, MGMT_VIEW and
     * SYSMAN_ZDTUSER. A failure stops the remaining grants and the SQLException reaches the
     * caller; grants already made stay in place. Each statement is closed before the next one is
     * prepared, and finally closes the last.
     */
    public static void grantEditionPermissionToDBUser(Connection conn, String editionName) throws SQLException {

        PreparedStatement pstmt = null;

        try {

            String psql = "grant USE on edition " + editionName + " to SYSMAN with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();
            pstmt.close();

            psql = "grant USE on edition " + editionName + " to SYSMAN_RO with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();
            pstmt.close();

            psql = "grant USE on edition " + editionName + " to MGMT_VIEW with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();
            pstmt.close();


            psql = "grant USE on edition " + editionName + " to SYSMAN_ZDTUSER with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();

        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Undoes a patching edition in a fixed sequence on its own connection. It marks LCM
     * completion, trashes the online MRS framework data for the edition, logs and records a
     * ROLLBACK actualization state, drops the edition with cascade, then resets the ZDT context.
     * Every failure, including the reset-script failure thrown below, is printed by the catch, and
     * the method still returns true.
     */
    public static boolean dropEdition(String repoConnStr, String repoUserName, String repoPasswd, String editionName) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection(repoConnStr, repoUserName, repoPasswd);
            String ruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getOracleHome() + File.separator + "install" + File.separator + "version.txt");
            ruVersion = ruVersion + ".1";
            String logSession = "SELECT SYSMAN.EM_LCM_EDITION_MGMT.lcm_completed_with('" + editionName + "', SYSMAN.EM_LCM_ADMIN.PHASE_RUAPPLY  , '" + ruVersion + "') FROM dual";
            OPatchAutoLogger.println("The log Session is " + logSession);

            executeQuery(conn, logSession).toString();
            String trashMrsFrameworkCall = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.TRASH('" + editionName + "')";
            OPatchAutoLogger.println("Calling  " + trashMrsFrameworkCall);
            execProc(conn, trashMrsFrameworkCall);

            // One timestamp is shared by the log row and the state update, so both carry the same
            // time.
            Timestamp sysdate = new Timestamp(System.currentTimeMillis());
            String insertSql = "INSERT INTO SYSMAN.MGMT_EMDEP_LOGS(log_level, component_name, log_message_id, log_message, logging_time) " +
                               "VALUES (0, 'ADMIN_ACTUALIZE_OBJECT', 'ADMIN_ACTUALIZE_OBJECT_ID', ?,? )";

            pstmt = conn.prepareStatement(insertSql);
            pstmt.setString(1, "Setting Actualization state to ROLLBACK for current edition: " + editionName);
            pstmt.setTimestamp(2, sysdate);
            pstmt.execute();


            String updateSql = "UPDATE SYSMAN.EM_ACTUALIZATION_STATE SET STATUS='ROLLBACK', LAST_MODIFIED=? WHERE EDITION_NAME=?";

            pstmt = conn.prepareStatement(updateSql);
            pstmt.setTimestamp(1, sysdate);
            pstmt.setString(2, editionName);

            pstmt.execute();

            // The drop follows the state update; cascade drops the edition's editioned objects
            // with it.
            String psql = "drop edition " + editionName + " cascade";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();

            String resetZdtContext = StringConstants.getResetZdtLcmContextFile(OPatchOMSEnv.getOracleHome());
            if (!executeSqlFile(conn, resetZdtContext)) {
                //Log and throw
                OPatchAutoLogger.println("Sql file could not execute :: " + resetZdtContext);
                throw new RuntimeException("Sql file could not execute :: " + resetZdtContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
        return true;
    }

    /**
     * Opens its own connection with the repository credentials from ProductDriverWrapper and
     * inserts one (batch number, host) row into TEMP_ZDT. There is no catch, so SQL failures reach
     * the caller after finally closes the statement and the connection.
     */
    public static boolean insertData(String batchnum, String hostname) throws SQLException {
        Connection Sessionconnection = null;
        PreparedStatement pstmt = null;
        try {
            Sessionconnection =

                getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());


            String psql = "insert into TEMP_ZDT values(?,?)";

            pstmt = Sessionconnection.prepareStatement(psql);
            pstmt.setString(1, batchnum);
            pstmt.setString(2, hostname);
            pstmt.execute();
            return true;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (Sessionconnection != null) {
                Sessionconnection.close();
            }
        }

    }

    /**
    * Description: changes the default edition of the database and records
    * the new default edition name
    * @param con
    * @param edition
    * @throws SQLException
    */


    public static boolean changeEdition(Connection con, String edition) throws SQLException {
        // The DDL changes the database-wide default edition, not just this session, and the
        // procedure call then stores the same name in the ZDT context. If the ALTER fails, the
        // context call is not reached. The method returns true whenever no exception is thrown.
        PreparedStatement pstmt = null;

        try {
            // switch edition of this DB 
            String query = "alter database default edition=" + edition;
            OPatchAutoLogger.println("changing default edition of db to patching edition, executing query : [" + query + "]");

            pstmt = con.prepareStatement(query);
            pstmt.execute();

            // set the new edition name
            String setEdition = "call SYSMAN.EM_ZDT_CONTEXT.set_default_edition_name('" + edition + "')";
            execProc(con, setEdition);
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }

        return true;

    }


    /*Execute the given statement and do not expect any result
      */
    public static void execProc(Connection conn, String query) throws SQLException {
        // prepareCall is given either JDBC escape syntax or plain 'call ...' text with literal
        // arguments already in the string, as the callers here build it. No result is read, and
        // the statement is closed even on failure.
        CallableStatement statement = null;
        try {
            statement = conn.prepareCall(query);
            statement.execute();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }


    }

    // Returns the lock status and the lock number; a failure is logged and yields what was collected so far

    public static java.util.Map<String, Integer> getLock(Connection conn, String nzdtMode, int clientId) throws SQLException {
        OPatchAutoLogger.println("Trying to acquire the lock, nzdtMode :  " + nzdtMode + ", clientId : " + clientId);
        java.util.Map<String, Integer> lockMap = new HashMap<String, Integer>();
        CallableStatement cs = null;

        try {
            // Parameter layout: 1 is the function result stored as lockStatus, 2 the client id, 3
            // an OUT parameter holding the lock number stored as lockNum, and 4 the mode text.
            // Both OUT values are read after executeUpdate, so a failure during the call leaves
            // the map without either key.
            cs = conn.prepareCall("{? = call em_lcmlock_util.get_lcm_lock(?,?,?)}");
            cs.registerOutParameter(1, java.sql.Types.INTEGER);
            cs.setInt(2, clientId);
            cs.registerOutParameter(3, java.sql.Types.INTEGER);
            cs.setString(4, nzdtMode);
            cs.executeUpdate();

            lockMap.put("lockStatus", cs.getInt(1));
            OPatchAutoLogger.println("The result of EM_LCMLOCK_UTIL.GET_LCM_LOCK :: " + lockMap.get("lockStatus"));

            lockMap.put("lockNum", cs.getInt(3));

        } catch (Exception e) {
            OPatchAutoLogger.println("Unable to acquire the lock " + e.getMessage().toString());
            throw new Exception("Unable to acquire the lock...");
        } finally {
            if (cs != null) {
                cs.close();
            }
            return lockMap;
        }
    }

    /**
     * Reads the lock number saved by writeLockIdToFile and releases it with release_lcm_lock; a
     * result of 0 counts as released. A missing lock id file means nothing was taken and is
     * reported as released. The connection is opened before the try, so a connection failure
     * reaches the caller as SQLException. Failures inside the try end at the finally return, which
     * gives false unless the file was missing.
     */
    public static boolean releaseLock(String repoConnStr, String repoUserName, String repoPasswd, String lockIdFilePath, int clientId) throws SQLException {
        Connection conn = null;
        int lockNum = 0;
        boolean isReleased = false;
        CallableStatement cs = null;

        conn = getConnection(repoConnStr, repoUserName, repoPasswd);
        try {
            File lockIdFile = new File(lockIdFilePath);

            if (!(lockIdFile.exists())) {
                OLogger.println("As the lockId file does not exist ....skipping the release lock");
                isReleased = true;
            } else {
                String lockString = readFile(lockIdFilePath);
                OPatchAutoLogger.println("\nThe lockString read from file :: " + lockString);
                // parseInt needs the file to hold digits only; writeLockIdToFile writes the number
                // with no line break, so a file holding 42 gives lockNum 42.
                lockNum = Integer.parseInt(lockString);
                OPatchAutoLogger.println("Trying to release the lock, lockNum :  " + lockNum + ", clientId : " + clientId);
                cs = conn.prepareCall("{? = call em_lcmlock_util.release_lcm_lock(?,?)}");
                cs.registerOutParameter(1, java.sql.Types.INTEGER);
                cs.setInt(2, lockNum);
                cs.setInt(3, clientId);
                cs.executeUpdate();

                int released = cs.getInt(1);
                OPatchAutoLogger.println("The result of EM_LCMLOCK_UTIL.RELEASE_LCM_LOCK :: " + released);
                if (released == 0) {
                    isReleased = true;
                }
            }
        } catch (Exception e) {
            OPatchAutoLogger.println("Unable to release the lock " + e.getMessage().toString());
            throw new Exception("Unable to release the lock...");
        } finally {

            if (cs != null) {
                cs.close();
            }
            if (conn != null) {
                conn.close();
            }
            return isReleased;
        }
    }




    /**
     * Sets the working edition of every OMS to the patching edition from OPatchOMSEnv. The names
     * come from allAddOmsNames, separated by '|', with the first OMS's host URL prepended.
     * Example: add-OMS names 'h2|h3' and first OMS 'h1' give 'h1|h2|h3' and three
     * SET_WORKING_EDITION calls. With no add OMS the string becomes 'h1|' and the tokenizer yields
     * only h1. Any failure is printed and replaced by a generic Exception.
     */
    public static void updateEditionOMS(final Connection conn) throws Exception {
        String editionName = OPatchOMSEnv.getPatchingEditionName();
        OPatchAutoLogger.println("************ edition name  *********" + editionName);

        String omsNames = getAddOmsNames();

        OPatchAutoLogger.println("************ omsNames  *********" + omsNames);
        final String FIRST_OMS_NAMES = "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'true'";
        try {
            ResultSet rs = executeQuery(conn, FIRST_OMS_NAMES);
            if(rs.next())
                omsNames= rs.getString(1)+ "|" + omsNames;
            rs.close();
            OPatchAutoLogger.println("************ after ading first oms omsNames  *********" + omsNames);

            // After a first OMS row the string is never empty; the test only skips the loop when
            // there is neither a first OMS nor an add OMS.
            if (omsNames.length() > 0) {
                OPatchAutoLogger.println("************Adding the code to set the edition for the oms *********");
                StringTokenizer strToken = new StringTokenizer(omsNames, "|");
                String token = null;
                CallableStatement cs = null;
                String query = "{call ZDT_UTILS.SET_WORKING_EDITION(?,?)}";
                OPatchAutoLogger.println("************ query  *********" + query);
                while (strToken.hasMoreTokens()) {
                    token = strToken.nextToken();
                    cs = conn.prepareCall(query);
                    cs.setString(1, token);
                    cs.setString(2, editionName);
                    OPatchAutoLogger.println("************ token  *********" + token);

                    cs.executeUpdate();
                    cs.close();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new Exception("The execption is at update edition");
        }
    }

    /**
     * Runs the RCU step lcmLock with an empty patch location; failures surface as the
     * RuntimeException from constructAndExecuteRCUCommand, so the result is true whenever the
     * method returns.
     */
    public static boolean validateLCMPackage(final String oracleHomePath) throws Exception {

        String patchLoc = "";
        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "lcmLock");
        return true;
    }

    /**
     * Runs the patchAction RCU step against the given patch location; returns true or throws.
     */
    public static boolean executePostopSql(final String patchLoc, final String oracleHomePath) throws Exception {
        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "patchAction");
        OPatchAutoLogger.println("postop_apply sql executed successfully");
        return true;
    }

    /**
     * Runs the postApply RCU step against the given patch location; returns true or throws.
     */
    public static boolean executePostPatchSql(final String patchLoc, final String oracleHomePath) throws Exception {
        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "postApply");
        OPatchAutoLogger.println("postpatch_apply sql executed successfully");
        return true;
    }

    /**
     * Applies a one-off with the mini patch command in bit-only mode, then runs the neCutover RCU
     * step unless this home is an add OMS. checkPreviousSessionRemnants refuses to start when a
     * resume file exists without .skipResume. Moving both resume files aside and writing
     * .skipResume clears both of its conditions for the duration of the command. Everything is put
     * back after the command returns, before its result is checked.
     */
    public static boolean executeNeCutoverSql(String patchLoc, final String oracleHomePath) throws Exception {
        final String cmd = StringConstants.getMiniPatchCmd(oracleHomePath) + " -bitonlyallow -silent";
        final File patchFailure = new File(StringConstants.getResumePropertyFile(oracleHomePath));
        final File masterPatchFailure = new File(StringConstants.getMasterResumePropertyFile(oracleHomePath));
        final File patchFailureOld = new File(StringConstants.getPatchFailureOldPath(oracleHomePath));
        final File masterPatchFailureOld = new File(StringConstants.getMasterPatchFailureOldPath(oracleHomePath));
        if (patchFailure.exists()) {
            patchFailure.renameTo(patchFailureOld);
        }
        if (masterPatchFailure.exists()) {
            masterPatchFailure.renameTo(masterPatchFailureOld);
        }
        OMSUtil.writeIntoFile(oracleHomePath + File.separator + ".skipResume", "Running Ne cutover patch");
        final SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd);
        // The .old copies exist only when the renames above happened, so these checks restore
        // exactly the files that were moved.
        if (patchFailureOld.exists()) {
            patchFailureOld.renameTo(patchFailure);
        }
        if (masterPatchFailureOld.exists()) {
            masterPatchFailureOld.renameTo(masterPatchFailure);
        }
        removeFile(oracleHomePath + File.separator + ".skipResume");
        // Success needs a good exit status and no 'FAILED' or 'failed' anywhere in the returned
        // text; either failure raises the same RuntimeException.
        if (ret.isOK()) {
            if (!ret.toString().contains("FAILED") && !ret.toString().contains("failed")) {
                OPatchAutoLogger.println(ret.toString());
                OPatchAutoLogger.println("Applying of the one-off is successful.");
                // isAddOms is set by isFirstOMS when the home's instance mapping has no EMGC_OMS1
                // entry.
                if (!isAddOms) {
                    constructAndExecuteRCUCommand(oracleHomePath, patchLoc, "neCutover");
                }
                OPatchAutoLogger.println("ne cutover sql executed successfully");

            } else {
                OPatchAutoLogger.println("Applying of the one-off failed. ");
                OPatchAutoLogger.println(ret.toString());
                throw new RuntimeException("Applying of the one-off failed.");
            }
        } else {
            OPatchAutoLogger.println("Applying of the one-off failed. ");
            OPatchAutoLogger.println(ret.toString());
            throw new RuntimeException("Applying of the one-off failed.");
        }

        return true;
    }



    /**
     * Leaves the file holding only the lock number's digits with no line break, the form
     * releaseLock parses. An existing file is deleted and recreated with a warning. Creation
     * errors are only logged; if the file still does not exist, the append fails with an
     * IOException that is also only logged.
     */
    public static void writeLockIdToFile(File lockIdFile, String lockIdFilePath, int lockNum) throws Exception {

        if (lockIdFile.exists()) {
            OPatchAutoLogger.println("\nWarning :: The lcmLockId file should not exist....Deleting it anyway...");
            try {
                lockIdFile.delete();
                lockIdFile.createNewFile();
            } catch (Exception e) {
                OPatchAutoLogger.println("\nCould not delete the lockIdFile\n" + e.getMessage().toString());
            }
        } else {
            try {
                lockIdFile.createNewFile();
            } catch (Exception e) {
                OPatchAutoLogger.println("\nCould not create the lockIdFile\n" + e.getMessage().toString());
            }
        }

        String lockString = "";
        // Concatenating the int with an empty string gives its decimal text; 42 becomes "42".
        lockString = lockNum + lockString;

        try {
            Files.write(Paths.get(lockIdFilePath), lockString.getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            OPatchAutoLogger.println("Could not append to the file\n" + e.getMessage().toString());
        }
    }


    /**
     * Submits the add-OMS patching job through nzdt_add_oms_job.submit_job_add_oms and stores the
     * returned job name in OPatchOMSEnv, from where updateJobName later writes it to the resume
     * file. For rollback the patch location is turned into a switch: ' -systemid <id>' for a
     * system patch rollback, else ' -subpatchid <id>'. Example: rolling back sub-patch 123 sends '
     * -subpatchid 123'.
     */
    public static void submitJobOnAddOMS(Connection connection, String hostName, String patchLocation, String operType, String skipStartOms, String batchnum, String batchList) throws SQLException {
        CallableStatement cstmt = null;
        try {
            if (operType.equals("rollback")) {
                if (OMSPatchingSession.systemPatchRollback) {
                    patchLocation = " -systemid " + patchLocation;
                } else {
                    patchLocation = " -subpatchid " + patchLocation;
                }
            }
            cstmt = connection.prepareCall("{? = call nzdt_add_oms_job.submit_job_add_oms(?,?,?,?,?,?)}");
            cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmt.setString(2, patchLocation);
            cstmt.setString(3, hostName);
            cstmt.setString(4, operType);
            cstmt.setString(5, skipStartOms);
            cstmt.setString(6, batchnum);
            cstmt.setString(7, batchList);
            cstmt.execute();
            OPatchOMSEnv.setJobName(cstmt.getString(1));
            // The inactive host list is filled by getAgentsOnOmsStatus with hosts whose agent
            // status was neither 1 nor 5; those hosts are announced as left out of the job.
            if (OPatchOMSEnv.getInActiveHosts().length() > 0) {
                OLogger.println("\n****************************************");
                OLogger.println("The below add omses will not be patched as the agent is down");
                OLogger.println(OPatchOMSEnv.getInActiveHosts());
                OLogger.println("\n****************************************");
            }
        } finally {
            if (cstmt != null)
                cstmt.close();
        }
    }

    /**
     * Classifies the agents on every OMS host other than EMGC_OMS1. Each row comes back as
     * 'host|status', and executeQuery(String) joins rows with ':', so the text is split on ':'
     * first and then on the first '|'. Example: 'h2|1:h3|0' adds h2 to the active hosts and h3 to
     * the inactive ones. Status 1 or 5 counts as active; any other value counts as inactive.
     */
    public static void getAgentsOnOmsStatus() throws SQLException {
        String agtDetails = (executeQuery("select mt.HOST_NAME||'|'||current_status from em_current_availability eca, mgmt_targets mt, mgmt_targets mt1,mgmt_target_properties mtp  where mt.target_guid = eca.target_guid and mt.TARGET_TYPE = 'oracle_emd' and mt.HOST_NAME = mt1.host_name  and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid and (mtp.property_name = 'omsName' and mtp.property_value != 'EMGC_OMS1')").toString());
        OPatchAutoLogger.println("The agents on the add omses are " + agtDetails);
        StringTokenizer strToken = new StringTokenizer(agtDetails, ":");
        String str = null;
        String agentHost = null;
        String status = null;
        while (strToken.hasMoreTokens()) {
            str = strToken.nextToken();
            agentHost = str.substring(0, str.indexOf('|'));
            status = str.substring(str.indexOf('|') + 1);
            if (!status.equals("1") && !status.equals("5")) {
                OPatchOMSEnv.addInActiveHosts(agentHost);
            } else {
                OPatchOMSEnv.addActiveHosts(agentHost);
            }
        }
    }

    /**
     * Same parameter order as submitJobOnAddOMS, but it calls set_zdt_mode and stores the returned
     * name as the ZDT mode job. The patch location is passed unchanged, with no rollback switch.
     */
    public static void submitZdtSetModeOnAddOMS(Connection connection, String hostName, String patchLocation, String operType, String skipStartOms, String batchnum, String batchList) throws SQLException {
        CallableStatement cstmt = null;
        try {
            cstmt = connection.prepareCall("{? = call nzdt_add_oms_job.set_zdt_mode(?,?,?,?,?,?)}");
            cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmt.setString(2, patchLocation);
            cstmt.setString(3, hostName);
            cstmt.setString(4, operType);
            cstmt.setString(5, skipStartOms);
            cstmt.setString(6, batchnum);
            cstmt.setString(7, batchList);
            cstmt.execute();
            OPatchOMSEnv.setZdtModeJobName(cstmt.getString(1));
            if (OPatchOMSEnv.getInActiveHosts().length() > 0) {
                OLogger.println("\n****************************************");
                OLogger.println("The below add omses will not be patched as the agent is down");
                OLogger.println(OPatchOMSEnv.getInActiveHosts());
                OLogger.println("\n****************************************");
            }
        } finally {
            if (cstmt != null)
                cstmt.close();
        }
    }


    /**
     * Polls the job history until the job leaves Running or Scheduled. Statuses of all non-retried
     * executions are joined, so Running or Scheduled wins over Failed, which wins over Succeeded;
     * 'Succeeded Running ' keeps waiting. Failed returns false, except on Windows, where a failure
     * caused only by the startOMS step reporting an uninitialized context counts as success. Any
     * other text, including no rows, returns false at once. Quotes in the job name are doubled,
     * and the name is compared in upper case.
     */
    public static boolean checkJobStatus(Connection conn, String jobName) throws Exception {
        boolean isCompleted = false;
        // quotes are doubled so the job name stays inside the SQL literal
        String query = "select STATUS from mgmt$job_execution_history where job_name = upper('" + String.valueOf(jobName).replace("'", "''") + "') and retried = 0";
        String jobStatus = "";
        ResultSet rs = null;
        StringBuffer strBuff = new StringBuffer();

        while (!isCompleted) {
            strBuff.setLength(0);
            rs = executeQuery(conn, query);
            while (rs.next()) {
                strBuff.append(rs.getString(1) + " ");
            }
            jobStatus = strBuff.toString();
            if (jobStatus.contains("Running") || jobStatus.contains("Scheduled")) {
                // Sleeps 60 s between polls and prints a dot; there is no limit on the number of
                // polls.
                Thread.sleep(1000 * 60);
                System.out.print(".");
            } else if (jobStatus.contains("Failed")) {
                if (OPatchOMSEnv.isWindows()) {
                    boolean omsStarted = checkForContextInit(conn, jobName);
                    OPatchAutoLogger.println("Checked for startOMS step if context is initialized :: " + omsStarted);
                    return omsStarted;
                } else {
                    return false;
                }
            } else if (jobStatus.contains("Succeeded")) {
                return true;
            } else {
                return isCompleted;
            }
        }
        return isCompleted;
    }

    /**
     * Looks only at failed steps of the job; when several failed, the last row read wins. True
     * only when that step's name contains startOMS and its output contains the
     * uninitialized-context message. A null column makes the null checks fail and returns false.
     */
    public static boolean checkForContextInit(Connection conn, String jobName) throws Exception {
        // quotes are doubled so the job name stays inside the SQL literal
        String query = "select step_name,output from mgmt$job_step_history where job_name = upper('" + String.valueOf(jobName).replace("'", "''") + "') and status='Failed'";
        String stepName = "";
        String stepOutput = "";
        ResultSet rs = null;
        rs = executeQuery(conn, query);
        while (rs.next()) {
            stepName = rs.getString(1);
            stepOutput = rs.getString(2);
        }
        if (null != stepName && null != stepOutput && !stepName.isEmpty() && !stepOutput.isEmpty() && stepName.contains("startOMS") && stepOutput.contains("Context not fully initialized yet")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Connects as SYSMAN with the password from OPatchOMSEnv and calls get_operational_status
     * until it reports 1. Parameters are mode, app count and two batch flags in, then status and
     * message out. Each 0 result waits 30 s and counts one try; after 10 tries, about 5 minutes of
     * sleeping, the loop stops. The result is true for any final status other than 0. Example:
     * results 0, 0, 1 sleep twice and return true.
     */
    public static boolean checkMSAppStatus(String oracleHome, String operMode, int msappCount, int isBatch1Alive, int isBatch2Alive) throws Exception {
        int status = 0;
        int waitCount = 0;
        String message = "";
        Connection conn = null;
        CallableStatement cs = null;
        String query = "{call em_ms_app_lcm_zdt.get_operational_status(?,?,?,?,?,?)}";
        OPatchAutoLogger.println("************ query  *********" + query);
        try {
            Object[] repoConnDetails = getReposConnectionDetails(oracleHome);
            conn = getConnection(((String) (repoConnDetails[0])), "SYSMAN", OPatchOMSEnv.getSysmanPwd());
            while (status != 1) {
                if (waitCount >= 10) {
                    break;
                }
                cs = conn.prepareCall(query);

                cs.setString(1, operMode);
                cs.setInt(2, msappCount);
                cs.setInt(3, isBatch1Alive);
                cs.setInt(4, isBatch2Alive);
                cs.registerOutParameter(5, java.sql.Types.INTEGER);
                cs.registerOutParameter(6, java.sql.Types.VARCHAR);
                cs.executeUpdate();
                status = cs.getInt(5);
                message = cs.getString(6);
                if (status == 0) {
                    Thread.sleep(30000);
                    waitCount++;
                }
                OPatchAutoLogger.println("************ status " + status + " ********* count " + waitCount);
            }
            OPatchAutoLogger.println("The status is : " + status);
            OPatchAutoLogger.println("The message is : " + message);
            if (status != 0) {
                return true;
            } else {
                return false;
            }
        } catch (final Exception e) {
            // On any error the MS app is assumed to be up
            e.printStackTrace();
            return true;
        } finally {
            if (cs != null)
                cs.close();
            if (conn != null)
                conn.close();
        }

    }

    /**
     * Flattens the sub-patch ids of every composite patch in the array; ids shared by several
     * composites appear once per composite, and non-composite patches add nothing.
     */
    public static List<String> getCompositeSubPatchIds(OPatchPatch[] patches) {
        List<String> prevCompIds = new ArrayList<>();

        for (int i = 0; i < patches.length; i++) {
            if (patches[i].isComposite()) {
                prevCompIds.addAll(patches[i].getSubPatchIds());
            }
        }
        return prevCompIds;
    }

    /**
     * Returns the ids of patches in the list that are also sub-patches of a composite in the same
     * list. Two passes are needed because a sub-patch may come before its composite. Example:
     * composite C with sub-patches S1 and S2 and list [C, S1, X] give [S1]; S2 is not returned
     * because it is not itself in the list.
     */
    public static List<String> getFilterOutPatchIdsForPatchingCmd(List<OPatchPatch> pis) {
        List<String> filterOutList = new ArrayList<>();
        List<String> prevCompositeIds = new ArrayList<>();

        for (OPatchPatch patch : pis) {
            if (patch.isComposite()) {
                prevCompositeIds.addAll(patch.getSubPatchIds());
            }
        }

        for (OPatchPatch patch : pis) {
            if (prevCompositeIds.contains(patch.getPatchId())) // this is a sub id,
                // need to add it to
                // the filter out list
                filterOutList.add(patch.getPatchId());
        }
        return filterOutList;
    }

    /**
     * Same rule as the list overload, but each id is looked up as an installed active patch of the
     * session's OPatch context. Ids that are not installed and active neither contribute sub-patch
     * ids nor appear in the result.
     */
    public static List<String> getFilterOutPatchIdsForPatchingCmd(String[] patchIds) {
        List<String> filterOutList = new ArrayList<>();
        List<OPatchPatch> patchObjs = new ArrayList<>();
        List<String> prevCompIds = new ArrayList<>();
        OPatchPatch patch = null;

        for (String id : patchIds) {
            try {
                patch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(id);
            } catch (OPatchException e) {
                continue; // ids that are not installed active patches are skipped
            }
            patchObjs.add(patch);

            if (patch.isComposite()) {
                prevCompIds.addAll(patch.getSubPatchIds());
            }
        }

        for (OPatchPatch p : patchObjs) {
            if (prevCompIds.contains(p.getPatchId()))
                filterOutList.add(p.getPatchId());
        }
        return filterOutList;
    }


    /**
     * Returns the ids of composites and their sub-patches that are also among the incoming
     * patches; ids of plain non-composite patches are never included. Example: incoming [C, S1],
     * where C has sub-patches S1 and S2, gives compIdList [S1, S2, C], excludeList [S2] and result
     * [S1, C]. When no incoming patch is composite, the result is empty.
     */
    public static List<String> getPatchIdListToUpateESysId(OPatchPatch[] patches) {
        List<String> compIdList = new ArrayList<>();
        List<String> incomingIdList = new ArrayList<>();
        List<String> excludeList = new ArrayList<>();

        for (OPatchPatch patch : patches) {
            incomingIdList.add(patch.getPatchId());
            if (patch.isComposite()) {
                compIdList.addAll(patch.getSubPatchIds());
                compIdList.add(patch.getPatchId());
            }
        }
        if (!compIdList.isEmpty()) {
            /*
                        Composite and sub patch ids that are not among the
                        incoming patches are removed from the list
                     */
            for (String patchid : compIdList) {
                if (!incomingIdList.contains(patchid))
                    excludeList.add(patchid);
            }
            if (!excludeList.isEmpty()) {
                boolean suc = compIdList.removeAll(excludeList);
                if (!suc) {
                    throw new RuntimeException("Unable to remove exclude list of patchids from patchidlist while processing post patching steps");
                }

            }
        }
        return compIdList;
    }

    /**
     * Loads the patch package and reads the minimum tool version from its system patch bundle XML;
     * a missing value becomes an empty string. The package must be an engineered system patch for
     * the cast to succeed. PatchPackageException is logged and rethrown as a RuntimeException that
     * keeps the original stack trace.
     */
    public static String getMinPatchingToolVersion(String patchLocation) {
        String minVersion = "";
        PatchFactory patchFactory = new PatchFactory();
        try {
            PatchPackage patch = patchFactory.getInstance(patchLocation);
            EngineeredSystemPatch esysPatch = (EngineeredSystemPatch) patch;
            minVersion = esysPatch.getSystemPatchBundleXML().getMinPatchingToolVer();
            minVersion = (minVersion != null) ? minVersion : "";
        } catch (PatchPackageException e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return minVersion;
    }

    /**
     * True when omspatcherVersion is at least reqVersion. The dot-separated numbers are compared
     * one by one, and the shorter version is padded with zeros. Examples: 13.9.2 against
     * 13.9.2.0.0 is equal and gives true; 13.10 against 13.9 gives true because 10 > 9
     * numerically; 13.8.5 against 13.9 gives false. A part beyond int range makes parseInt throw
     * NumberFormatException.
     */
    public static boolean isVersionCompatible(String omspatcherVersion, String reqVersion) {
        if (omspatcherVersion == null || reqVersion == null) {
            throw new IllegalArgumentException("Version can not be null");
        }

        // Regex Group for one number. Other numbers prepended by . ; such as 13.9.2.0.0 XX pattern
        String matchRegEx = "[0-9]+(\\.[0-9]+)*";

        // Each version must be digits separated by single dots, with no leading, trailing or
        // repeated dot; values such as '13.9.' or 'v13' throw IllegalArgumentException.
        boolean isOmspatcherInputValid = omspatcherVersion.matches(matchRegEx);
        boolean isReqVersionValid = reqVersion.matches(matchRegEx);

        if (!isOmspatcherInputValid || !isReqVersionValid) {
            throw new IllegalArgumentException("Invalid version format");
        }

        // Split versions into parts
        String[] omspatcherVersionParts = omspatcherVersion.split("\\.");
        String[] reqVersionParts = reqVersion.split("\\.");

        // Compare version parts
        int length = Math.max(omspatcherVersionParts.length, reqVersionParts.length);
        for (int i = 0; i < length; i++) {
            int omspatcherPart = i < omspatcherVersionParts.length ? Integer.parseInt(omspatcherVersionParts[i]) : 0;
            int reqPart = i < reqVersionParts.length ? Integer.parseInt(reqVersionParts[i]) : 0;

            // omspatcherVersion numerical value > reqVersion, return true
            if (omspatcherPart > reqPart) {
                return true;
            } else if (omspatcherPart < reqPart) {
                return false;
            }
        }

        // Both versions are same
        return true;
    }



    /**
     * Copies automation files into each patch's backup etc/config directory, the same sub-path
     * loadAutomation falls back to. Null, empty or missing paths, or a null list, make it return
     * without doing anything. Artifact apply and rollback XML come from each patch's own
     * etc/config. The apply and rollback automation XML and messages.properties come from the
     * shared automation folder of patchLocation, so every backup receives the same three files.
     * Missing sources are skipped; a copy failure stops the loop and is rethrown with its stack
     * trace.
     */
    public static void savePatchToOMSBackupLocation(String patchLocation, List<OPatchPatch> validPatchList, String oracleHomePath) {

        if(patchLocation == null || patchLocation.equals("") || !new File(patchLocation).exists()) {
            return;
        }
        if(oracleHomePath == null || oracleHomePath.equals("") || !new File(oracleHomePath).exists()) {
            return;
        }

        if(validPatchList == null) {
            return;
        }

        OPatchPatch [] patchObjects = new OPatchPatch[validPatchList.size()];
        validPatchList.toArray(patchObjects);

        String srcApplyAutomation = new StringBuffer(patchLocation)
                .append(File.separator).append("automation")
                .append(File.separator).append("apply_automation.xml").toString();
        String srcRollbackAutomation = new StringBuffer(patchLocation)
                .append(File.separator).append("automation")
                .append(File.separator).append("rollback_automation.xml").toString();
        String srcPatchMessages = new StringBuffer(patchLocation)
                .append(File.separator).append("automation")
                .append(File.separator).append("messages.properties").toString();
        try {
            for(int i=0;i<patchObjects.length;i++) {
                OPatchPatch opatchPatch = patchObjects[i];
                // The backup directory is keyed by the patch's cooked id, the same id
                // getCookedPatchID returns for an installed patch.
                String patchBackupDir = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, opatchPatch.getCookedPatchID());
                String etcConfigBackup = new StringBuffer(patchBackupDir).append(File.separator)
                        .append("etc").append(File.separator).append("config").toString();
                String backupApplyAutomationXml = new StringBuffer(etcConfigBackup).append(File.separator)
                        .append("apply_automation.xml").toString();
                String backupRollbackAutomationXml = new StringBuffer(etcConfigBackup).append(File.separator)
                        .append("rollback_automation.xml").toString();
                String backupMessagesProperties = new StringBuffer(etcConfigBackup).append(File.separator)
                        .append("messages.properties").toString();

                String backupArtifactApply = new StringBuffer(etcConfigBackup)
                        .append(File.separator).append("artifact_apply.xml").toString();
                String backupArtifactRollback = new StringBuffer(etcConfigBackup)
                        .append(File.separator).append("artifact_rollback.xml").toString();
                //copy patches etc_config to archive

                String subPatchLoc = opatchPatch.getPatchLocation();
                String subPatchEtcConfigLoc = new StringBuffer(subPatchLoc).append(File.separator)
                        .append("etc").append(File.separator).append("config").toString();
                String srcArtifactApply = new StringBuffer(subPatchEtcConfigLoc)
                        .append(File.separator).append("artifact_apply.xml").toString();
                String srcArtifactRollback = new StringBuffer(subPatchEtcConfigLoc)
                        .append(File.separator).append("artifact_rollback.xml").toString();

                if(new File(srcArtifactApply).exists()) {
                    SystemCall.copyFile(new File(srcArtifactApply), new File(backupArtifactApply));
                }
                if(new File(srcArtifactRollback).exists()) {
                    SystemCall.copyFile(new File(srcArtifactRollback), new File(backupArtifactRollback));
                }

                if(new File(srcApplyAutomation).exists()) {
                    SystemCall.copyFile(new File(srcApplyAutomation), new File(backupApplyAutomationXml));
                }

                if(new File(srcRollbackAutomation).exists()) {
                    SystemCall.copyFile(new File(srcRollbackAutomation), new File(backupRollbackAutomationXml));
                }

                if(new File(srcPatchMessages).exists()) {
                    SystemCall.copyFile(new File(srcPatchMessages), new File(backupMessagesProperties));
                }
            }
        } catch(Exception e) {
            RuntimeException ex = new RuntimeException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

    }

    /**
     * Writes the current patching edition name into the edition file under .omspatcher_storage of
     * OPatchOMSEnv's original home; the path is taken from OPatchOMSEnv rather than from the
     * arguments. An empty name writes nothing, and write errors are only logged.
     */
    public static void renameEditionPropFile(String oracleHomePath, String operName) {
        String editionFileName = OPatchOMSEnv.getOriginalHome() + File.separator + ".omspatcher_storage" + File.separator + "edition";
        try {
            if (!OPatchOMSEnv.getPatchingEditionName().equals("")) {
                saveEditionName(editionFileName, OPatchOMSEnv.getPatchingEditionName());
            }
        }
        catch (Exception e){
            OPatchAutoLogger.println("The exeception in renameEditionPropFile " + e.getMessage());
        }
    }

    /**
     * Logs a missing file with the quiet ' skip' message; use the two-argument form to log it as
     * not existing.
     */
    public static void removeFile(String FileName) {
        removeFile(FileName,false);
    }
    /**
     * File.delete returns false both when the file is absent and when it cannot be removed, so the
     * 'does not exist' message also covers a failed delete. Nothing is thrown in either case.
     */
    public static void removeFile(String FileName, boolean showMsg) {
        File fileToDelete = new File(FileName);
        if(fileToDelete.delete()){
            OPatchAutoLogger.println("File deleted successfully : " + fileToDelete);
        } else {
            if(showMsg) {
                OPatchAutoLogger.println("File does not exist : " + fileToDelete);
            } else {
                OPatchAutoLogger.println(" skip : " + fileToDelete);
            }
        }
    }

    /**
     * Obtains the SYSMAN password and proves it by opening and closing a repository connection as
     * sysman. In silent mode it comes from the Sysman_pwd key of the property file; the default
     * 'sysman' doubles as the not-supplied marker, so a file without the key ends in the error
     * below. Interactively, the prompt repeats until a non-empty value is typed. A wrong password
     * surfaces as a RuntimeException after the connection attempt.
     */
    public static void getSysmanPwd() throws Exception {

        if(OPatchOMSEnv.isSilent()) {
            FileInputStream fis = null;
            Properties prop = null;

            try{
                fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
                prop = new Properties();
                prop.load(fis);

                OPatchOMSEnv.setSysmanPwd(prop.getProperty("Sysman_pwd", "sysman"));
            } catch(FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if(fis != null)
                    fis.close();
            }
            if(OPatchOMSEnv.getSysmanPwd().equals("sysman")) {
                System.out.println("Need to pass the sysman password for this execution");
                throw new RuntimeException("Need to pass the sysman password for this execution");
            }

        }
        else {
            // System.console() returns null when no terminal is attached, so interactive mode
            // needs a console.
            Console console = System.console();

            do {
                console.printf("Enter SYSMAN Password : ");
                char passwordChars[] = console.readPassword();
                String passwordString = new String(passwordChars);
                OPatchOMSEnv.setSysmanPwd(passwordString);

            } while(OPatchOMSEnv.getSysmanPwd().equals(""));
        }

        // Verify if we can connect to repository or not
        Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
        // Only the connect descriptor is used from the repository details; the user is fixed to
        // sysman rather than taken from slot 1.
        String conStr = (String)repoDetails[0];

        Connection con = null;
        try {
            con = getConnection(conStr, "sysman", OPatchOMSEnv.getSysmanPwd());
        } catch(Exception e) {
            System.out.println("The SYSMAN password entered is not correct");
            throw new RuntimeException("The SYSMAN password entered is not correct");
        } finally {
            if(con != null)
                con.close();
        }
    }

    /**
     * Checks the DB credential keys of a silent property file, using 'nouser' and 'nopwd' as
     * not-set markers, and stores the chosen user and password in OPatchOMSEnv. Returns -1 when
     * the keys do not form a usable set, else 0. With isPDBASupported, dbUser plus dbPassword win,
     * only one of them is an error, neither but Sys_pwd means SYS, and nothing is an error.
     * Without it only Sys_pwd counts and the user is SYS. Example: dbUser=a, dbPassword=b and
     * Sys_pwd=c yield user a.
     */
    public static int validatePropertyKeys(Properties prop) throws Exception {
        String dbUser = prop.getProperty("dbUser","nouser");
        String dbPwd = prop.getProperty("dbPassword","nopwd");
        String sysPwd = prop.getProperty("Sys_pwd","nopwd");

        int code = 0;
        if(isPDBASupported) {
            if (dbUser.equals("nouser") && dbPwd.equals("nopwd") && sysPwd.equals("nopwd")) {
                code = -1;
            } else if ((!dbUser.equals("nouser") && dbPwd.equals("nopwd")) || (dbUser.equals("nouser") && !dbPwd.equals("nopwd"))) {
                code = -1;
            } else if (!dbUser.equals("nouser") && !dbPwd.equals("nopwd")) {
                OPatchOMSEnv.setDbUser(dbUser);
                OPatchOMSEnv.setDbPassword(dbPwd);
                code = 0;
            } else if (dbUser.equals("nouser") && dbPwd.equals("nopwd") && !sysPwd.equals("nopwd")) {
                OPatchOMSEnv.setDbUser("SYS");
                OPatchOMSEnv.setDbPassword(sysPwd);
                code = 0;
            }
        }else {
            if(sysPwd.equals("nopwd")) {
                code = -1;
            } else {
                OPatchOMSEnv.setDbUser("SYS");
                OPatchOMSEnv.setDbPassword(sysPwd);
            }
        }
        return code;
    }

    /**
     * Settles which DB user patches the repository. Silent runs read the property file, and
     * validatePropertyKeys also stores the password; a -1 result fails with a message that depends
     * on isPDBASupported. Interactive runs with isPDBASupported ask for a user name until one is
     * typed; otherwise the user is SYS, and getDbPwd asks for the password. A property file that
     * cannot be opened is only printed, which leaves the code at 0.
     */
    public static void getDbUser() throws Exception{
        if(OPatchOMSEnv.isSilent()){
            FileInputStream fis = null;
            Properties prop = null;
            int propsKeyValidateCode = 0;
            try{
                fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
                prop = new Properties();
                prop.load(fis);
                propsKeyValidateCode = validatePropertyKeys(prop);

            } catch(FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if(fis != null)
                    fis.close();
            }

            if(propsKeyValidateCode < 0) {
                if(isPDBASupported) {
                    System.out.println("Need to pass the correct DB user information.(Either provide Sys_pwd or dbUser,dbPassword details)");
                    throw new RuntimeException("Need to pass the correct DB user information.(Either provide Sys_pwd or dbUser,dbPassword details.");
                }
                else {
                    System.out.println("Need to pass the 'sys' password for this execution.");
                    throw new RuntimeException("Need to pass the 'sys' password for this execution.");
                }
            }
        }
        else {
            if(isPDBASupported) {
                Console console = System.console();
                do {
                    console.printf("Enter SYS or Non-SYS (Admin User) username: ");
                    String dbUser = console.readLine().trim();
                    OPatchOMSEnv.setDbUser(dbUser);
                } while (OPatchOMSEnv.getDbUser().equals(""));
            }
            else{
                OPatchOMSEnv.setDbUser("SYS");
            }
        }
    }

    /**
     * Sets the ATPS flag when the CLOUD_SERVICE context is set, meaning anything other than its
     * 'ONP' default, and the session user is ADMIN. The flag is only set to true here, never
     * cleared. The flag later skips password policy checks, LCM user validation and the LCM user
     * version check, and switches the job queue handling to the jqp file. Query failures become a
     * RuntimeException.
     */
    public static void checkForAtpsDB(Connection con) throws Exception
     {
        try {
                 OPatchAutoLogger.println("Checking for ATPS DB.....");
                 ResultSet rs1 = OMSSessionHelper.executeQuery(con,"SELECT NVL(SYS_CONTEXT('USERENV','CLOUD_SERVICE'), 'ONP') FROM DUAL");

                 if (rs1 != null && rs1.next()){
                     String dbType = rs1.getString(1);
                     OPatchAutoLogger.println("DB type is "+ dbType);
                     if("ONP".equalsIgnoreCase(dbType) ==false){
                        rs1 = OMSSessionHelper.executeQuery(con,"SELECT SYS_CONTEXT( 'USERENV', 'SESSION_USER' ) FROM DUAL");
                        if (rs1 != null && rs1.next()){
                                 String atpsUser = rs1.getString(1);
                                 OPatchAutoLogger.println("ATPS User found is "+ atpsUser);
                                 if ("ADMIN".equalsIgnoreCase(atpsUser))
                                     OPatchOMSEnv.setATPSFlag(true);
                              }
                     }
                 }
             }
             catch (Exception e){
                  OPatchAutoLogger.println("Could not execute ATPS query");
                  throw new RuntimeException("Could not execute ATPS query");
             }
             OPatchAutoLogger.println("ATPS flag is " + OPatchOMSEnv.isATPS());
    }

    /**
     * Silent runs keep a password already stored by validatePropertyKeys; otherwise they read it
     * from the file, and the 'nopwd' marker means nothing was supplied. The value is then proven
     * by a connection that also runs checkForAtpsDB; a failure of either is reported as a wrong
     * password. The policy check depends on the user: none for ATPS, validateSysPwd for SYS,
     * validateDBPassword for others. Connection and policy failures clear
     * OMSPatchingSession.isStatusSupported before throwing.
     */
    public static void getDbPwd() throws Exception{

        if(OPatchOMSEnv.isSilent()){
            FileInputStream fis = null;
            Properties prop = null;
            if(OPatchOMSEnv.getDbPassword() == null || OPatchOMSEnv.getDbPassword().isEmpty()) {
                try{
                    fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
                    prop = new Properties();
                    prop.load(fis);

                    // Sys_pwd is read when the chosen user is SYS but the file's dbUser is not
                    // SYS, as when validatePropertyKeys fell back to SYS because only Sys_pwd was
                    // given; otherwise dbPassword is read.
                    if(OPatchOMSEnv.getDbUser().equalsIgnoreCase("SYS") && !prop.getProperty("dbUser","nouser").equalsIgnoreCase("SYS")) {
                        OPatchOMSEnv.setDbPassword(prop.getProperty("Sys_pwd", "nopwd"));
                    }
                    else {
                        OPatchOMSEnv.setDbPassword(prop.getProperty("dbPassword", "nopwd"));
                    }
                } catch(FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if(fis != null)
                        fis.close();
                }
            }
            if(OPatchOMSEnv.getDbPassword().equals("nopwd")) {
                System.out.println("Need to pass the " + OPatchOMSEnv.getDbUser() + " user password.");
                throw new RuntimeException("Need to pass the " + OPatchOMSEnv.getDbUser() + " user password.");
            }
        }
        else {
            Console console = System.console();

            do {
                console.printf("Enter '"+OPatchOMSEnv.getDbUser()+"' password : ");
                char passwordChars[] = console.readPassword();
                String passwordString = new String(passwordChars);
                OPatchOMSEnv.setDbPassword(passwordString);

            } while(OPatchOMSEnv.getDbPassword().equals(""));
        }
        // Verify if we can connect to repository or not
        Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
        String conStr = (String)repoDetails[0];

        Connection con = null;
        try {
            OLogger.printlnOnLogAndVerbose("DB user name is:"+OPatchOMSEnv.getDbUser());
            con = getConnection(conStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
            checkForAtpsDB(con);
        } catch(Exception e) {
            System.out.println("The entered '"+OPatchOMSEnv.getDbUser()+"' user password is incorrect or the account has been locked.");
            OMSPatchingSession.isStatusSupported = false;
            throw new RuntimeException("The entered '"+OPatchOMSEnv.getDbUser()+"' user password is incorrect or the account has been locked.");
        } finally {
            if(con != null)
                con.close();
        }

        //password validation code
        if(OPatchOMSEnv.isATPS()){
                OPatchAutoLogger.println("Not validating the password as we don't have any password policies");
        }
        else if(OPatchOMSEnv.getDbUser().equalsIgnoreCase("SYS")) {
            if (!validateSysPwd(OPatchOMSEnv.getDbPassword())) {
                System.out.println("\n\nA valid password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\nPassword should not start with a number or a special character.\n");
                OMSPatchingSession.isStatusSupported = false;
                throw new RuntimeException(OPatchOMSEnv.getDbUser()+" password entered is not as per the standard password policies.");
            }
        }
        else{
            if (!validateDBPassword(OPatchOMSEnv.getDbPassword())) {
                System.out.println("\nuser password did not meet the requirements of the Oracle's password policy. Password must contain at least 8 characters, begin with a letter, include at least one numeric value and can contain one of the special characters $#_\n");
                OMSPatchingSession.isStatusSupported = false;
                throw new RuntimeException(OPatchOMSEnv.getDbUser()+" password entered is not as per the standard password policies.");
            }
        }
    }

    /**
     * Obtains the SYS password needed to update a non-SYS LCM user. Silent runs read Sys_pwd only
     * when no SYS password is set yet, which leaves 'nopwd' when the key is missing. Interactive
     * runs prompt while the value is empty or 'nopwd'. A connection as SYS then proves the
     * password, and the error text depends on whether a real value was given. The password must
     * also pass validateSysPwd.
     */
    public static void getSysPwd() throws Exception{
        if(OPatchOMSEnv.isSilent()){
            FileInputStream fis = null;
            Properties prop = null;
            if(OPatchOMSEnv.getSysPassword() == null || OPatchOMSEnv.getSysPassword().isEmpty()) {
                try{
                    fis = new FileInputStream(OPatchOMSEnv.getPropertyFile());
                    prop = new Properties();
                    prop.load(fis);

                    OPatchOMSEnv.setSysPassword(prop.getProperty("Sys_pwd", "nopwd"));
                } catch(FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if(fis != null)
                        fis.close();
                }
            }
        }
        else{
            String sysPassword = OPatchOMSEnv.getSysPassword();
            if(sysPassword.equals("nopwd") || sysPassword.equals("")){
                Console console = System.console();
                do{
                    OLogger.println("\nThe non-SYS user '"+OPatchOMSEnv.getDbUser()+"' used for patching requires an update. To proceed, enter the SYS password to update the non-SYS user in the repository.\n");
                    console.printf("Enter SYS user Password : ");
                    sysPassword = new String(console.readPassword());
                    OPatchOMSEnv.setSysPassword(sysPassword);
                }while(sysPassword.equals("") || sysPassword.equals("nopwd"));
            }
        }
        // Verify if we can connect to repository or not
        Object[] repoDetails = getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
        String conStr = (String)repoDetails[0];

        Connection con = null;
        try {
            OLogger.printlnOnLogAndVerbose("DB user name is:SYS");
            con = getConnection(conStr, "SYS", OPatchOMSEnv.getSysPassword());
        } catch(Exception e) {
            if(!OPatchOMSEnv.getSysPassword().isEmpty() && !OPatchOMSEnv.getSysPassword().equals("nopwd")){
                System.out.println("Entered 'SYS' user password is incorrect or the account has been locked.");
            }
            else{
                System.out.println("\nThe non-SYS user '"+OPatchOMSEnv.getDbUser()+"' used for patching requires an update. To proceed, provide the SYS password to update the non-SYS user in the repository. Update the property file used for patching with the parameter 'Sys_pwd' and the corresponding password to continue.\n");
            }
            throw new RuntimeException("Entered 'SYS' user password is empty, incorrect or the account has been locked.");
        } finally {
            if(con != null)
                con.close();
        }

        //validate Sys password
        if (!validateSysPwd(OPatchOMSEnv.getSysPassword())) {
            System.out.println("\n\nA valid password must be specified. Password should be alpha numeric only and can contain the following special characters: $, # , _ .\nPassword should not start with a number or a special character.\n");
            throw new RuntimeException("SYS password entered is not as per the standard password policies.");

        }
    }

    /**
     * The first character must not be a digit, '_', '$', '#' or a space, and every character must
     * be an ASCII letter, a digit, '_', '#', '$' or a space. Example: 'Ab#1' passes, '1Abc' fails
     * on its first character, and 'Ab-1' fails on '-'. There is no length rule, and an empty
     * string makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static boolean validateSysPwd(String pwdString)  throws Exception {
        String firstcharshouldnotbe = "0123456789_$ #";
        String validchars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ #$";
        if (strContains(firstcharshouldnotbe, pwdString.charAt(0))) {
            return false;
        }
        for (int cindex = 0; cindex < pwdString.length(); cindex++) {
            if (!strContains(validchars, pwdString.charAt(cindex))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rules: 8 to 30 characters, a first character that is not a digit, '_', '$' or '#', at least
     * one digit, and only ASCII letters, digits, '_', '#' and '$'; unlike validateSysPwd, spaces
     * are not allowed. Examples: 'Abcdefg1' passes, 'Abcdefgh' fails for lack of a digit, and
     * 'Abc1' is too short.
     */
    public static boolean validateDBPassword(String dbpwd) throws RuntimeException {
        int maxlength = 30;
        int minlength = 8;
        String firstcharshouldnotbe = "0123456789_$#";
        String shouldcontain = "0123456789";
        String validChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_#$";

        // The null and length tests come before charAt(0), so null and empty passwords return
        // false here instead of throwing.
        if ((dbpwd == null) || (dbpwd.length()> maxlength) || (dbpwd.length()< minlength)
                || strContains(firstcharshouldnotbe, dbpwd.charAt(0))) {
            return false;
        }

        //Check if it contains atleast one number
        boolean found = false;
        for (int cindex = 0; cindex < shouldcontain.length(); cindex++) {
            if (strContains(dbpwd, shouldcontain.charAt(cindex))) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }

        for (int cindex = 0; cindex < dbpwd.length(); cindex++) {
            if (!strContains(validChars, dbpwd.charAt(cindex))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when ch occurs anywhere in str; validateDBPassword calls it with the password as either
     * the searched string or the source of the character.
     */
    public static boolean strContains(String str, char ch) {
        if (str.indexOf(ch) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the entity whose name and version match a component affected by the patch,
     * or null when none matches.
     */
    public static FeatureSetEntity getMatchedEntity(OPatchPatch patch,
                                                    Map<String, FeatureSetEntity> entityMap) {
        if(patch == null || entityMap == null) {
            return null;
        }
        OPatchComponent [] affectedComponents = patch.getComponentsAffected();

        if(affectedComponents != null){
            for(OPatchComponent oc : affectedComponents) {
                if(oc == null) {
                    continue;
                }
                String patchCompName = oc.getName();
                String patchCompVersion = oc.getVersion();
                // The map is keyed by component name, and a name match also needs an equal
                // version. A name match with a different version keeps searching the remaining
                // components, and the first full match wins.
                if(entityMap.containsKey(patchCompName)) {
                    FeatureSetEntity fse = entityMap.get(patchCompName);
                    if(patchCompVersion.equals(fse.getFeatureSetVersion())) {
                        return fse;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Orders patches so each one comes after the patches it overlays or lists as a prerequisite,
	 * and returns that order for apply or its reverse for rollback. When no pair is related, the
	 * input array itself is returned. Two patches that depend on each other in both directions
	 * throw a RuntimeException naming both.
	 */
	public static OPatchPatch [] sortOnRelationships(OPatchPatch [] patches,
            boolean forApply)
	{
		boolean hasDependency = false;
		StringBuffer buff = new StringBuffer("OPatchSessionHelper::sortOnRelationships()");
		ArrayList pList = new ArrayList();
		if (patches == null || patches.length == 0 || patches.length == 1)
		{
			buff.append(" patches is null or 0 or 1, so no sorting.");
			OLogger.debug(buff);
			return patches;
		}

		buff.append(" Given list - ");
		for (int pIter = 0; pIter < patches.length; pIter++)
		{
			pList.add(patches[pIter]);
			buff.append("  ").append(patches[pIter].getPatchId());
		}
		OLogger.debug(buff);
        // Arrange it in the decreasing order of dependencies...
        int moveTo = -1;
        // For the element at i, moveTo ends as the index of the last related patch found after i;
        // a related patch found before i resets it to -1, so only the last hit counts. A set
        // moveTo moves the element just behind that patch and rechecks the same i, because a new
        // element now sits there. Example: [A, B] with A overlaying B; A moves behind B giving [B,
        // A], and no further move happens. Apply order is [B, A] and rollback order is [A, B].
        for (int i=0; i<pList.size();) 
        {
        	moveTo = -1;
        	for (int j=0; j<pList.size(); j++)
        	{
        		OPatchPatch p = (OPatchPatch)pList.get(i);
        		OPatchPatch q = (OPatchPatch)pList.get(j);
        		if (!p.equals(q))
        		{
        			if (isOverlay(p,q) || isPrereqOn(p,q))
        			{
        				hasDependency = true;
        				if (i > j)
        				{
        					moveTo = -1;
        				}
        				else
        				{
        					moveTo = j;
        				}
        				if (isOverlay(q,p) || isPrereqOn(q,p))
        				{
        					buff = new StringBuffer("Circular overlay/prereq between patch ");
        					buff.append(p.getPatchId());
        					buff.append(" and patch ");
        					buff.append(q.getPatchId());
        					RuntimeException re = new RuntimeException(buff.toString());
        					throw(re);
        				}
        			}
        		}
        	}
        	if (moveTo != -1) 
        	{
        		OPatchPatch p = (OPatchPatch)pList.remove(i);
        		pList.add(moveTo, p);
        	}
        	else 
        	{
        		i++; // increment only if you didnt move ith element..
        	}
        }
        if (hasDependency)
        {
            OPatchPatch [] sortList = new OPatchPatch[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            if (forApply)
            {
                int k=0;
                for(k=0; k < pList.size(); k++)
                {
                    sortList[k] = (OPatchPatch)pList.get(k);
                    buff.append(" ").append(sortList[k].getPatchId());
                }
            }
            else
            {
                int k=0;
                int j=(pList.size()-1);
                for (; j>=0; j--)
                {
                    sortList[k] = (OPatchPatch)pList.get(j);
                    buff.append(" ").append(sortList[k].getPatchId());
                    k++;
                }
            }
            OLogger.debug(buff);
            return sortList;
        }
        return patches;
	}

	/**
	 * Matching is by exact patch id text against the first patch's overlay list.
	 */
	public static boolean isOverlay(OPatchPatch firstPatch, OPatchPatch secondPatch)
	{
		// isOverlay -  return true if the first patch is overlay on Second patch.
		String [] overlayIDs = firstPatch.getOverLayPatchIDs();
		String patchId = secondPatch.getPatchId();

		for (int i = 0; i < overlayIDs.length; i++)
		{
		    if (patchId.equals(overlayIDs[i])) {
		    		return true;
		    }
		}
		return false;
	}

	/**
	 * Matching is by exact patch id text against the first patch's prerequisite list.
	 */
	public static boolean isPrereqOn(OPatchPatch firstPatch, OPatchPatch secondPatch)
	{
		// isPrereqOn - returns true if the second patch is listed as a prereq of the first patch
		String [] prereqPatchIDs = firstPatch.getPrereqPatchIDs();
		String patchId = secondPatch.getPatchId();
		for (int i = 0; i < prereqPatchIDs.length; i++)
		{
		    if (patchId.equals(prereqPatchIDs[i])) {
		    		return true;
		    }
		}
		return false;
	}	

	/**
	 * Refuses to start when an earlier session left a resume property file, unless the .skipResume
	 * marker is present; executeNeCutoverSql creates that marker while its nested one-off run is
	 * active. The regular resume file is checked first, with its own message. The master resume
	 * file is checked, with a different message, only when the regular one is absent. Messages
	 * come from the logger's resource strings by id.
	 */
	public static void checkPreviousSessionRemnants(String oracleHomePath) 
				    throws Exception
	{
		String errorMsg;
		String resumeFile = StringConstants.getResumePropertyFile(oracleHomePath);
		String skipResume = oracleHomePath + File.separator +
							".skipResume";
		if (new File(resumeFile).exists() && !new File(skipResume).exists())
		{
			errorMsg = OLogger.getString("OUI-68061", null);
			throw(new Exception(errorMsg));
		}

		if (!(new File(resumeFile).exists()))
		{
			resumeFile = StringConstants.getMasterResumePropertyFile(oracleHomePath);
		}
		if (new File(resumeFile).exists() && !new File(skipResume).exists())
		{
			errorMsg = OLogger.getString("OUI-68075", null);
			throw(new Exception(errorMsg));
		}
	}

	/**
	 * Picks where multi-OMS scripts are staged. On Windows, or when OMSPatcher.OMS_SCRIPTS_DIR is
	 * unset or empty, it is the OMS session directory. Otherwise it is the configured directory in
	 * canonical form, which resolves '..' and symbolic links. The directory must exist, be a
	 * directory and be writable, else a RuntimeException with a resource message naming it is
	 * thrown. Canonicalization errors are rethrown with their stack trace.
	 */
	public static String getMultiOMSScriptStageDir(String coreHome)
	{
		Properties p = OPatchOMSEnv.getOPatchProperties();
		String stageDir = p.getProperty("OMSPatcher.OMS_SCRIPTS_DIR");
		File f;
		String canonicalStageDir = "";
		StringBuffer buff = new StringBuffer("");
		buff = new StringBuffer(OPatchOMSEnv.getOMSSessionDirectory(coreHome));
		
		if (OPatchOMSEnv.isWindows() || stageDir == null || stageDir.equals(""))
		{
			return(buff.toString()); // On windows always this one;
		}
		
		f = new File(stageDir);
		try
		{
			f = f.getCanonicalFile();
			canonicalStageDir = f.getCanonicalPath();
		}
		catch (IOException e)
		{
			OLogger.printStackTrace(e);
			RuntimeException re = 
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw(re);			
		}

		if (!f.exists())
		{
			String errorMsg = OLogger.getString("OUI-68052",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		if (!f.isDirectory())
		{
			String errorMsg = OLogger.getString("OUI-68053",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		if (!f.canWrite())
		{
			String errorMsg = OLogger.getString("OUI-68054",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		return canonicalStageDir;
	}

	/**
	 * The method constructs the array of SubPatch objects from the given array of 
	 * patch locations. Every patch constitutes a one off subpatch.
	 * 
	 * @param patchLocations String array containing one off patch locations
	 * @param serialCount starting value of the serial count given to the sub patches
	 * @return SubPatch array containing the sub patch objects.
	 */
	public static SubPatch [] getOneOffPatches(String [] patchLocations, int serialCount)
	{
		SubPatch sp = null;
		OPatchPatch op = null;
		List<SubPatch> subPatchList = new ArrayList<>();
		try
		{
			if (patchLocations == null)
			{
				throw(new RuntimeException("The input patchLocations array is <null>. " +
									   "Please check the input values."));
			}
			
			if (patchLocations.length == 0)
			{
				return (new SubPatch[0]);
			}
			else
			{
				// Only locations whose variant is a singleton become sub-patches; other locations
				// are skipped silently. Serial numbers continue after serialCount, so serialCount
				// 3 and two singleton locations give serials 4 and 5.
				for (int i=0; i < patchLocations.length; i++) {
					PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
					if (pv!=null && pv instanceof OPatchSingletonVariant){
						op = new OPatchPatch(patchLocations[i]);
						sp = new SubPatch(op);
						sp.setSerialCount(++serialCount);
						subPatchList.add(sp);
					}
				}
			}
		}
		catch (Exception e)
		{
			OLogger.printStackTrace(e);
			RuntimeException re =  
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		SubPatch[] subPatchArr = new SubPatch[subPatchList.size()];
		subPatchList.toArray(subPatchArr);
		return subPatchArr;		
	}

	/**
	 * The method constructs the array of SystemPatch objects from the given array of 
	 * patch locations. The singleton patches of each engineered system patch are its sub patches.
	 * 
	 * @param patchLocations String array containing patch locations
	 * @return SystemPatch array containing the system patch objects.
	 */
	public static SystemPatch[] getSystemPatches(String[] patchLocations) {
		
		// Only engineered system patch locations are used, each yielding one SystemPatch whose
		// sub-patches are its singleton locations. Serial numbers start at 1 on each call and keep
		// counting across system patches: two system patches with 2 and 3 singletons get 1, 2 and
		// then 3, 4, 5. Any failure is logged and rethrown with its stack trace.
		List<SystemPatch> sysPatchList = new ArrayList<>();
		try {
			if (patchLocations == null){
				throw(new RuntimeException("The input patchLocations array is <null>. " +
									   "Please check the input values."));
			}
			
			if (patchLocations.length == 0){
				return (new SystemPatch[0]);
			} else {
				int serialCount = 0;
				for (int i=0; i < patchLocations.length; i++) {
					PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
					
					if (pv!=null && pv instanceof OPatchEngineeredSystemVariant){
						PatchPackage pp = ESysPatchSDKHandler.getPatchInstance(patchLocations[i]);
						String sysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLocations[i]);
						List<String> subPatchLocs = ESysPatchSDKHandler.getSingletonPatchLocations(pp);
						List<SubPatch> spList = new ArrayList<SubPatch>();
						for(String subPatchLoc : subPatchLocs){
							OPatchPatch patch = new OPatchPatch(subPatchLoc);
							SubPatch sp = new SubPatch(patch);
							sp.setSerialCount(++serialCount);
							spList.add(sp);
						}
						SystemPatch sysPatch = new SystemPatch(sysPatchID, patchLocations[i], spList);
						sysPatchList.add(sysPatch);
					}
				}
			}
		} catch (Exception e) {
			OLogger.printStackTrace(e);
			RuntimeException re =  
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		
		SystemPatch[] sysPatchArr = new SystemPatch[sysPatchList.size()];
		sysPatchList.toArray(sysPatchArr);
		return sysPatchArr;
	}	
		
	/**
	 * Finds the apply or rollback automation XML of a patch, first under automation/ and then
	 * under etc/config/. When neither exists, the location is null or empty, or the file cannot be
	 * opened, it falls back to the default automation bundled as a class-path resource. The chosen
	 * stream is parsed by AutomationHelper, and setup or parse failures are logged and rethrown as
	 * RuntimeException.
	 */
	protected static Automation loadAutomation(String patchLocation, boolean apply)
	{
		AutomationHelper  helper = null;
		  InputStream automationStream = null;
		  String automationFileName = "apply_automation.xml";
		  if (!apply)
		    automationFileName = "rollback_automation.xml";
		  try
		  {
		    helper = AutomationHelper.getInstance();
		  }
		  catch (Exception e)
		  {
		    OLogger.printStackTrace(e);
		    throw new RuntimeException(e);
		  }
	    // The empty branch lets a null or empty location go straight on to the bundled default.
	    if(patchLocation==null || patchLocation.equals("")){
	    }else{
	      String automationFileLocation = patchLocation +
	                            File.separator + "automation" + File.separator +
	                            automationFileName;
	      File automationFile = new File(automationFileLocation);
	      if (!automationFile.exists())
	      {
	        automationFileLocation = patchLocation +
	                File.separator + "etc" + File.separator + "config" +
	                File.separator + automationFileName;
	        automationFile = new File(automationFileLocation);
	      }
	      if (automationFile.exists())
	      {
	        try
	        {
	          automationStream = new FileInputStream(automationFile);
	        }
	        catch (Exception e)
	        {
	          automationStream = null;
	        }
	      }
	    }
	    if (null == automationStream)
	    {
            // fall back to the bundled default automation
            try {
		          automationStream =
                                OMSSessionHelper.class.getResourceAsStream("/oracle/opatchauto/oms/default_oms_automation.xml");
            } catch(Exception e) {
                OPatchAutoLogger.println(e.getMessage());
            }
	    }
	    
	    try
	    {
	    	return helper.readAutomation(automationStream, true);
	    }
	    catch (Exception e)
	    {
	      OLogger.printStackTrace(e);
	      throw new RuntimeException(e);
	    }
	}

	/**
	 * Looks up an installed active patch in the OPatch context of the given home and returns its
	 * cooked id. A patch that is not installed raises OPatchException, which is rethrown as a
	 * RuntimeException with the original stack trace.
	 */
	public static String getCookedPatchID(String oracleHomePath, String patchID)
	{
		String cookedPatchID = "";
		OPatchContext oc;
		OPatchPatch op;
		try
		{
			oc =  OPatchOMSEnv.getOPatchContext(oracleHomePath);
			op = oc.getInstalledActivePatch(patchID);
			cookedPatchID = op.getCookedPatchID();
		}
		catch (OPatchException e)
		{
			OLogger.debug(new StringBuffer("Could not get the patch " +
										   "rollback area"));
			RuntimeException re = 
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		return(cookedPatchID);		
	}

    /**
     * True when the installer version from the OUIVersion resource bundle is 13.1 or later. Any
     * problem, such as a missing bundle, leaves compat false, either because getCurrentOUIVersion
     * returns null or because the throwable is swallowed.
     */
    public static boolean isOUICompatible()
    {
        OiiiVersion reqVer;
        OiiiVersion curVer;
        boolean compat = false;
        StringBuffer buff = new StringBuffer("OUIVersion::isOUICompatible()\n");

        try
        {
            reqVer = new OiiiVersion("13.1");
            curVer = getCurrentOUIVersion();

            buff = new StringBuffer(" reqVer = ");
            buff.append(reqVer.getVerString());
            OLogger.debug(buff);
            if(curVer != null)
            {
                buff = new StringBuffer(" curVer = ");
                buff.append(curVer.getVerString());
                OLogger.debug(buff);
                boolean curLaterThan = curVer.laterThan(reqVer);
                boolean curEqual     = curVer.equals(reqVer);
                compat = curVer.laterThan(reqVer) || curVer.equals(reqVer);
                buff =  new StringBuffer(" Current Ver later than required? :");
                buff.append(curLaterThan);
                OLogger.debug(buff);

                buff =  new StringBuffer(" Current Ver equals required? :");
                buff.append(curEqual);
                OLogger.debug(buff);
            }
            
        }
        catch(Throwable e){ }
        return compat;
    }

    /**
     * Reads INSTALLER_VERSION from the OUIVersion bundle on the class path; null means it could
     * not be read or parsed.
     */
    private static OiiiVersion getCurrentOUIVersion()
    {
        try
        {
            ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
            return new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }
    
    /**
     * Console form: prints through OLogger and needs no home or patch directory.
     */
    public static void printGCDomainConfigurationGraph(SystemInstance instance) {
    	printGCDomainConfigurationGraph("", "", instance, false);
    }
    
    /**
     * Describes the OMS topology from the system model and checks that this host belongs to it.
     * The first OMSSystem entity supplies primary and standby OMS lists. Each OMS's WLServer
     * listen address goes through isLocalHost, and a local standby server sets runOnPrimary false.
     * If no server is local, a RuntimeException asks for a run from an OMS host. With logOnly, the
     * text goes to its own file through printOnNewLogFile.
     */
    public static void printGCDomainConfigurationGraph(String oracleHomePath, String cookedPatchDir, SystemInstance instance, boolean logOnly) {
    	if(null == instance) {
    		throw new RuntimeException("System configuration is returned as <null>. OMSPatcher was not able to get OMS configuration.");
    	}
    	
    	List<BaseClass> entities = instance.getEntities();
    	if(entities == null || entities.size() == 0) {
    		throw new RuntimeException("OMSPatcher was not able to find any entities from System configuration and hence, not able to get OMS configuration details.");
    	}
    	
    	boolean runOnPrimary  = true;
    	DB primaryRepos = null, standByRepos = null;
    	WLServer localServer = null;
    	List<WLServer> remotePrimaryServerList = new ArrayList<WLServer>();
    	List<WLServer> standByServerList = new ArrayList<WLServer>();
    	OMSSystem omsSystem = null;
    	for(BaseClass object : entities) {
			if(object instanceof OMSSystem) {
				omsSystem = (OMSSystem) object;
				break;
			}
		}
    	
    	primaryRepos = omsSystem.getPrimaryOMSs().get(0).getDB();
    	
    	//determine and group local and remote WLS servers
    	for(OMS oms : omsSystem.getPrimaryOMSs()) {
    		WLServer server = oms.getEMConsole().getWLServer();
    		
    		if(isLocalHost(server.getListenAddress())) {
            	localServer = server;
            }  else {
            	remotePrimaryServerList.add(server);
            }
    	}

    	if(null != omsSystem.getStandByOMSs() && omsSystem.getStandByOMSs().size() > 0) {
    		standByRepos = omsSystem.getStandByOMSs().get(0).getDB();
	    	for(OMS oms : omsSystem.getStandByOMSs()) {
	    		WLServer server = oms.getEMConsole().getWLServer();
	    		
	    		if(isLocalHost(server.getListenAddress())) {
	            	localServer = server;
	            	runOnPrimary = false;
	            }  else {
	            	standByServerList.add(server);
	            }
	    	}
    	}

    	if(null != localServer && !localServer.equals("")) {
    		StringBuffer buff = new StringBuffer("");
    		buff.append("--------------------------------------------------------------------------------------------------------------------------------------------\n\n");
            // The four headline messages depend on whether remote primaries and standby servers
            // exist. The primary count adds one for the local server only when it is a primary.
            // Example: two remote primaries and a local primary with no standby give '3 primary
            // OMS instance(s)' with no HA configuration.
            if(remotePrimaryServerList.size() == 0 && standByServerList.size() == 0) {
            	buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and no HA configuration;\n");
            } else if(remotePrimaryServerList.size() == 0 && standByServerList.size() > 0) {
            	buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and has HA configuration;\n");
            } else if(remotePrimaryServerList.size() > 0 && standByServerList.size() == 0) {
            	int remoteSize = remotePrimaryServerList.size();
            	if(runOnPrimary) {
            		remoteSize = remoteSize + 1;
            	}
            	buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and no HA configuration;\n");
            } else {
            	int remoteSize = remotePrimaryServerList.size();
            	if(runOnPrimary) {
            		remoteSize = remoteSize + 1;
            	}
            	buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and has HA configuration;\n");
            }
            
            buff.append("Primary OMS instance(s):\n");            
            if(runOnPrimary) {
            	buff.append("\n" + localServer.getListenAddress());
            }
            for (WLServer remoteServer : remotePrimaryServerList) {
            	buff.append("\n" + remoteServer.getListenAddress());
            }     
            
            // A local standby server is listed under the standby heading instead of the primary
            // one.
            if(!runOnPrimary || standByServerList.size() > 0) {
            	buff.append("\n\nStandby OMS instance(s):\n");
            	if(!runOnPrimary) {
            		buff.append("\n" + localServer.getListenAddress());
                } 
            	for (WLServer remoteServer : standByServerList) {
                	buff.append("\n" + remoteServer.getListenAddress());
                }
            }
     
            buff.append("\n\nOMS repository connect descriptor:\n" + primaryRepos.getConnectionString() + "\n");
                                   
            // only the first primary OMS home is described
            for(OMS oms : omsSystem.getPrimaryOMSs()) {
            	OMSHome omsHome = oms.getOMSHome();
            	List<PluginHome> pluginOHList = omsHome.getHomePlugins();
                buff.append("\n\nEnterprise Manager Platform featureset:\n");
                buff.append(omsHome.getHomeName() + " : " + omsHome.getPath());
                if(pluginOHList.size() > 0) {
                	buff.append("\nPlugin featuresets:\n");
	                for(PluginHome pluginOH : pluginOHList) {
	                	buff.append(pluginOH.getName());
	                	buff.append(" : ");
	                	buff.append(pluginOH.getPath());	
	                	buff.append("\n");
	                }
                }
                break;
            }
            
            buff.append("\n--------------------------------------------------------------------------------------------------------------------------------------------\n");
            if(logOnly) {
            	printOnNewLogFile(oracleHomePath, cookedPatchDir, "gcdomain_configuration_", buff.toString());
            } else {
            	OLogger.println(buff.toString());
            }
            
            return;
            
    	} else{
    		throw new RuntimeException("OMSPatcher finds that local server address does not match any of primary (or) standby OMS servers. Please run OMSPatcher from one of the OMS instances.");
    	}
    		        
    }
    
    /**
     * Writes one block of text to a fresh log file beside the normal logs. Through reflective
     * OPatchOMSACL calls it gets a file name from OLogger built from the home, patch directory,
     * keyword and timestamp, then attaches a FileHandler with the inventory formatter. After
     * logging the content it turns the handler off, detaches it and closes it. The handler is
     * attached before printlnOnLog so the content reaches the new file, and detached afterwards so
     * later messages do not. Errors are only printed.
     */
    private static void printOnNewLogFile(String oracleHomePath, String cookedPatchDir, String keyword, String content) {
    	try {
    		FileHandler newFh = null;
    		String newLogFileName = OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "getOutputFileNameForOMS", 
        			new Object []{oracleHomePath, cookedPatchDir, keyword, OLogger.getFormatTimeStamp()}).toString();
			newFh = new FileHandler(newLogFileName);
			newFh.setFormatter(new LsInventoryFileFormatter());
			newFh.setLevel(Level.INFO);
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "addHandler", new Object[]{newFh});
			OLogger.printlnOnLog(content);
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "setLogFileLevel", new Object[]{Level.INFO.intValue()});
			newFh.setLevel(Level.OFF);
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "rmHandler", new Object[]{newFh});
			newFh.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }   
   	



  /**
   * True when the host resolves to an address held by any interface of this machine.
   * InetAddress.equals compares the IP address, so different names for the same address match. A
   * null or empty host counts as local; resolution or interface errors count as not local. Each
   * local address is logged with getHostName, which may do a reverse lookup.
   */
  public static boolean isLocalHost(String host) {
    try {
      if (host == null || host.equals("")) {
        OLogger.debug("Since host is empty, OMSPatcher will take this as 'local host'.");
        return true;
      }

      // Enumerate All NetworkInterface()
      Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();
      List<InetAddress> addressList = new ArrayList<InetAddress>();

      OLogger.printlnOnLogAndVerbose("List of host address(es) for this machine:");

      while (enumIter.hasMoreElements()) {
        NetworkInterface networkInterface = enumIter.nextElement();

        // Enumerate All InetAddress()
        Enumeration addresses = networkInterface.getInetAddresses();

        while (addresses.hasMoreElements()) {
          InetAddress address = (InetAddress) addresses.nextElement();
          addressList.add(address);

          OLogger
              .printlnOnLogAndVerbose("Local Host Name [" + address.getHostName() + "] " + "IP [" + address.getHostAddress()
                  + "]");
        }
      }

      InetAddress inputAddress = InetAddress.getByName(host);
      OLogger.printlnOnLogAndVerbose("Host address from OMS repository recorded server [" + inputAddress.getHostName()
          + "] " + "IP [" + inputAddress.getHostAddress() + "]");

      if (!addressList.contains(inputAddress))
        return false;
      else
        return true;

    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      return false;
    }
  }

  /**
   * 
   * @param  path relative or absolute path
   * @return return platform dependent path
   */
  public static String getPlatformDependentPath(String path)
      throws Exception {
    // Treats backslashes as '/', drops '.' segments and rejoins with File.separator. Example:
    // 'a/./b/c' becomes a, b and c joined by the separator. A leading separator gives an empty
    // first segment, so it is kept, while a trailing one disappears because split drops trailing
    // empty strings. When the last segment is '.', the output ends with a separator.
    String tmp = "";
    path = path.replace('\\', '/');
    String[] splitedStr = path.split("/");
    String seperate = File.separator;

    if (splitedStr == null) {
      throw new Exception("OMSSessionHelper::" + "getPlatformDependentPath(): Input string is invalid");
    }

    for (int i = 0; i < splitedStr.length; i++) {
      if (!splitedStr[i].equals("."))// skip the "." entries
      {
        if (i == splitedStr.length - 1)// the last
        {
          seperate = "";
        }
        tmp += splitedStr[i] + seperate;
      }
    }
    return tmp;
  }

  /**
   * Prints a jagged table with every column right-aligned to its widest cell plus two spaces.
   * Example: a column whose longest cell has 5 characters gets the format '%1$7s', and the last
   * column's format ends in a newline. Null rows are skipped, and null cells print as 'null'
   * within the column width.
   */
  public static void printTable(String[][] table) {
    // Find out the maximum number of columns
    int maxColumns = 0;

    for (int i = 0; i < table.length; i++)
      maxColumns = Math.max((table[i] != null ? table[i].length : 0), maxColumns);

    // Keeps length of the longest column per column
    int[] lengths = new int[maxColumns];

    // Now find out the longest data in every column
    for (int i = 0; i < table.length; i++)
      for (int j = 0; (table[i] != null) && (j < table[i].length); j++)
        lengths[j] = Math.max((table[i][j] != null ? table[i][j].length() : 0), lengths[j]);

    // Now that we have lengths just generate the
    // row format that will be used with printf()
    String[] formats = new String[lengths.length];

    for (int i = 0; i < lengths.length; i++)
      formats[i] = "%1$" + (lengths[i] + 2) + "s" + ((i + 1) == lengths.length ? "\n" : " ");

    // Now print it all
    if (table != null)
      for (int i = 0; i < table.length; i++)
        for (int j = 0; (table[i] != null) && (j < table[i].length); j++)
          System.out.printf(formats[j], table[i][j]);
  }

  /**
   * 
   * @param  xmlfile automation XML file
   * @return ParserObject representation of the XML file
   */
  public static ParserObject loadAutomationFile(File xmlfile)
      throws Exception {
    // Returns null for a missing file; otherwise parses it with loadAutomationFileStream and
    // records the bare file name on the result.
    if (!xmlfile.exists())
      return null;

    ParserObject parserObject = loadAutomationFileStream(new FileInputStream(xmlfile));
    parserObject.setFileName(xmlfile.getName());

    return parserObject;
  }

  // Flag to verify if -treatAsSingleOMS command is provided in default session
  protected static boolean isSingleOMSSwitchProvided() {
    // new Boolean(text) is true only for 'true' in any letter case; anything else, such as 'yes',
    // counts as false. constructOPatchAutoApplyCommandForExecution adds
    // OMSPatcher.TREAT_AS_SINGLE_OMS=true to every command it builds.
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String singleOMSMode = props.getProperty("OMSPatcher.TREAT_AS_SINGLE_OMS");

    if (singleOMSMode != null) {
      Boolean value = new Boolean(singleOMSMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  // Flag to verify if ignore automation is specified or not
  protected static boolean isIgnoreAutomationExecution() {
    // Same parsing as isSingleOMSSwitchProvided; constructOPatchAutoApplyCommandForExecution adds
    // this key when ignoreAutomation is requested and bitOnly is false.
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String ignoreAutomationMode = props.getProperty("OMSPatcher.IGNORE_AUTOMATION");

    if (ignoreAutomationMode != null) {
      Boolean value = new Boolean(ignoreAutomationMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  // Flag to verify if the current-OMS-only repo driver mode is set in default session
  public static boolean isRepoDriverMode() {
    // Same parsing; constructOPatchAutoApplyCommandForExecution adds this key whenever bitOnly is
    // false.
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String repoDriverMode = props.getProperty("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE");

    if (repoDriverMode != null) {
      Boolean value = new Boolean(repoDriverMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  /**
   * 
   * @param  xmlFileStream automation XML stream
   * @return ParserObject representation of the stream
   */
  public static ParserObject loadAutomationFileStream(InputStream xmlFileStream)
      throws Exception {
    // Turns the parsed automation XML into a ParserObject. Each interview variable becomes an
    // InterviewEl, and a missing prompt or default becomes an empty string. Each action of the pre
    // and post patch phases becomes the matching element type, and actions of other types are
    // skipped. Checked exceptions are logged and rethrown as they are; other throwables are
    // wrapped in an Exception carrying only the message.
    ParserObject parserObject = new ParserObject();
    AutomationHelper helper = null;
    try {
      helper = AutomationHelper.getInstance();
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    } catch(Throwable t){
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }

    try {

      Automation automation = helper.readAutomation(xmlFileStream, true);

      AutomationVariables interview = automation.getAutomationVariables();
      if (null != interview) {
        List<Variable> interviewList = interview.getVariable();
        Iterator varIterator = interviewList.iterator();
        Variable promptObj = null;
        String key = null;
        String question = null;
        boolean required = false;
        String defaultValue = null;
        boolean mask = false;
        InterviewEl interviewEl = null;
        while (varIterator.hasNext()) {
          promptObj = (Variable) varIterator.next();
          key = promptObj.getName();
          question = "";
          if ((null != promptObj.getPromptUser())) {
            question = promptObj.getPromptUser().getValue();
          }
          required = promptObj.isRequired();
          defaultValue = promptObj.getDefaultValue();
          if (null == defaultValue) {
            defaultValue = "";
          }
          mask = promptObj.isSecured();
          interviewEl = new InterviewEl();
          interviewEl.setMaskValue(mask);
          interviewEl.setQuestionValue(question);
          interviewEl.setRequiredValue(required);
          interviewEl.setDefaultValue(defaultValue);
          interviewEl.setKeyValue(key);
          parserObject.addInterviewElement(interviewEl);
        }
      }

      // Index 0 is the pre-application phase and index 1 the post-application phase. Elements
      // built in phase 0 get setPreAction(true), and the rest keep their default. A phase missing
      // from the XML is skipped.
      PatchingPhase[] phases = new PatchingPhase[2];
      phases[0] = automation.getPrePatchApplication();
      phases[1] = automation.getPostPatchApplication();

      for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
        PatchingPhase phase = phases[phaseIndex];

        if (null != phase) {
          List<ActionType> list = AutomationHelper.getActionOrContextList(phase);

          Iterator actionIterator = list.iterator();

          while (actionIterator.hasNext()) {
            ActionType action = (ActionType) actionIterator.next();
            if (action instanceof CommandAction) {
              CommandAction cAction = (CommandAction) action;
              List commands = (List) cAction.getCommand();
              if (commands != null) {
                // Each command of a command action becomes its own element, and all of them share
                // the action's runAs value.
                for (int i = 0; i < commands.size(); i++) {
                  Command cmd = (Command) commands.get(i);

                  String runAs = cAction.getRunAs();
                  String completeScriptPath = cmd.getSource().getValue();
                  List parameters = cmd.getParameter();
                  CommandActionEl commandEl = new CommandActionEl(runAs, completeScriptPath, parameters);

                  if (phaseIndex == 0) {
                    commandEl.setPreAction(true);
                  }
                  parserObject.addCommandActionElement(commandEl);
                }
              }
            }
            else if (action instanceof OmsLifecycleAction) {
              OmsLifecycleAction lifecycleAction = (OmsLifecycleAction) action;
              String actionType = lifecycleAction.getType();
              GCLifecycleActionEl lifeCycleEl = new GCLifecycleActionEl();
              lifeCycleEl.setLifeCycleActionType(actionType);
              if (phaseIndex == 0) {
                lifeCycleEl.setPreAction(true);
              }
              parserObject.addOMSLifeCycleActionElement(lifeCycleEl);
            }
            else if (action instanceof RcuApply) {
              RcuApply rcuApplyAction = (RcuApply) action;
              String rcuReference = rcuApplyAction.getRcuReference();
              String pluginHome = rcuApplyAction.getPluginHome();
              GCRcuApplyActionEl rcuApplyEl = new GCRcuApplyActionEl();
              rcuApplyEl.setRcuReference(rcuReference);
              // The plugin home is set only when the XML gives one, so the element otherwise keeps
              // its own default.
              if (pluginHome != null) {
                rcuApplyEl.setPluginHome(pluginHome);
              }
              if (phaseIndex == 0) {
                rcuApplyEl.setPreAction(true);
              }
              parserObject.addOMSRcuApplyActionElement(rcuApplyEl);
            }
            else if (action instanceof RcuRollback) {
              RcuRollback rcuRollbackAction = (RcuRollback) action;
              String rcuReference = rcuRollbackAction.getRcuReference();
              String pluginHome = rcuRollbackAction.getPluginHome();
              GCRcuRollbackActionEl rcuRollbackEl = new GCRcuRollbackActionEl();
              rcuRollbackEl.setRcuReference(rcuReference);
              if (pluginHome != null) {
                rcuRollbackEl.setPluginHome(pluginHome);
              }
              if (phaseIndex == 0) {
                rcuRollbackEl.setPreAction(true);
              }
              parserObject.addOMSRcuRollbackActionElement(rcuRollbackEl);
            }
            else if (action instanceof OmsRegister) {
              OmsRegister registerAction = (OmsRegister) action;
              GCRegisterActionEl registerEl = new GCRegisterActionEl();
              registerEl.setService(registerAction.getService());
              // Register, register list and plugin id are each optional and copied only when
              // present.
              if (registerAction.getRegister() != null) {
                registerEl.setRegister(registerAction.getRegister());
              }
              if (registerAction.getRegisterList() != null) {
                registerEl.setRegisterList(registerAction.getRegisterList());
              }
              if (registerAction.getPluginId() != null) {
                registerEl.setPluginId(registerAction.getPluginId());
              }
              if (phaseIndex == 0) {
                registerEl.setPreAction(true);
              }
              parserObject.addOMSRegisterActionElement(registerEl);
            }
            else if (action instanceof OmsDeregister) {
              OmsDeregister deregisterAction = (OmsDeregister) action;
              GCDeRegisterActionEl deregisterEl = new GCDeRegisterActionEl();
              deregisterEl.setService(deregisterAction.getService());
              if (deregisterAction.getRegister() != null) {
                deregisterEl.setRegister(deregisterAction.getRegister());
              }
              if (deregisterAction.getRegisterList() != null) {
                deregisterEl.setRegisterList(deregisterAction.getRegisterList());
              }
              if (deregisterAction.getPluginId() != null) {
                deregisterEl.setPluginId(deregisterAction.getPluginId());
              }
              if (phaseIndex == 0) {
                deregisterEl.setPreAction(true);
              }
              parserObject.addOMSDeRegisterActionElement(deregisterEl);
            }
            else if (action instanceof OmsRepManager) {
              OmsRepManager repManagerAction = (OmsRepManager) action;
              GCRepManagerActionEl repManagerEl = new GCRepManagerActionEl();
              repManagerEl.setAction(repManagerAction.getAction());
              if (phaseIndex == 0) {
                repManagerEl.setPreAction(true);
              }
              parserObject.addOMSRepManagerActionElement(repManagerEl);
            }
          }

        }
      }
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    } catch(Throwable t){
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }

    return parserObject;

  }

  /**
   * Builds '<coreOH>/OPatch/opatch util ... -id <patchIds> -oh <oh> -silent', inserting the ids as
   * given.
   */
  public static String constructOPatchDeobfuscateCommand(String patchIds, String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("util");
    buff.append(" ");
    buff.append("Deobfuscate");
    buff.append(" ");
    buff.append("-id");
    buff.append(" ");
    buff.append(patchIds);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * Builds '<coreOH>/OPatch/opatch napply <patchLocation> -oh <oh> -invPtrLoc <global inventory
   * pointer> -silent'; the parts are joined with single spaces and not quoted.
   */
  public static String constructOPatchNApplyCommandForExecution(String patchLocation, String coreOH, String oh,
      OMSActivity oa) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");
    buff.append(" ");
    buff.append(patchLocation);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * Builds '<coreOH>/OPatch/opatch lspatches -oh <oh>'; no -silent is added.
   */
  public static String constructOPatchLspatchesCommand(String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("lspatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);

    return buff.toString();
  }
  
  public static String constructOPatchNoOpPatchesCommand(String coreOH, String oh, String phBaseFile) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckForNoOpPatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchConflictPatchesCommand(String coreOH, String oh, String phBaseFile) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckConflictAgainstOH");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchNApplyCommandForExecWithPhBaseFile(String phBaseFile, String coreOH, String oh,
      boolean isReport) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");

    if (isReport) {
      buff.append(" ");
      buff.append("-report");
    }

    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");
    return buff.toString();
  }

  /**
   * Builds '<coreOH>/OPatch/opatch version -oh <oh> -silent'.
   */
  public static String constructOPatchVersionCommand(String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("version");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * Runs the OPatch jar chosen by opatchNum with the home's Java: '<coreOH>/<java> -jar <jar>
   * -silent ORACLE_HOME=<oh>'.
   */
  public static String constructOPatchUpgradeCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-silent");
    buff.append(" ").append("ORACLE_HOME");
    buff.append("=").append(oh);

    return buff.toString();
  }

  /**
   * Same Java and jar as constructOPatchUpgradeCommand, but it only asks the jar for its version.
   */
  public static String constructMaxOPatchVersionCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-version");
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * Builds an omspatcher apply command that targets coreOH as its home. Example with bitOnly
   * false, ignoreAutomation true and no activity: 'omspatcher apply <loc> -oh <coreOH> -invPtrLoc
   * <ptr> -silent OMSPatcher.IGNORE_AUTOMATION=true
   * OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true OMSPatcher.TREAT_AS_SINGLE_OMS=true'.
   * bitOnly replaces both automation keys with -bitonly. The keys match those read by
   * isIgnoreAutomationExecution, isRepoDriverMode and isSingleOMSSwitchProvided.
   */
  public static String constructOPatchAutoApplyCommandForExecution(String sysPatchLocation, String coreOH, boolean ignoreAutomation, boolean bitOnly,
      OMSActivity oa) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OMSPatcher");
    buff.append(File.separator);
    buff.append("omspatcher");
    buff.append(" ");
    buff.append("apply");
    buff.append(" ");
    buff.append(sysPatchLocation);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(coreOH);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");
    if (bitOnly) {
      buff.append(" ").append("-bitonly");
    } else {
      
      if (ignoreAutomation ) {
        buff.append(" ");
        buff.append("OMSPatcher.IGNORE_AUTOMATION=true");
      }
      buff.append(" ");
      buff.append("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true");
    }
    buff.append(" ");
    buff.append("OMSPatcher.TREAT_AS_SINGLE_OMS=true");

    if (oa != null) {
      buff.append(" ");
      buff.append("OMSPatcher.OMS_ACTIVITY_ID");
      buff.append("=");
      buff.append(oa.getActivityID());
    }

    return buff.toString();
  }

  /**
   * Close the current OLogger log file. 
   * Switch the console output back on.
   */
  public static void closeLogFile() {
    // Close Log File - Use Reflection
    try {
      // The OLogger operations are reached reflectively through OPatchOMSACL with markerObj as the
      // caller. Only IllegalAccessException is caught here, and the session fields below are reset
      // even then.
      OPatchOMSACL.invokeOLogger(markerObj, "closeLogFile", null);
      OPatchOMSACL.invokeOLogger(markerObj, "enableConsoleOutput", null);
      OPatchOMSACL.invokeOLogger(markerObj, "resetWarningList", null);
    }
    catch (IllegalAccessException e) {
      // ignored; the session state is reset below anyway
    }

    OPatchOMSEnv.setSpecifiedOLoggerPatchID("");
    OPatchOMSEnv.setSpecifiedOLoggerPatchLoc("");
    OPatchOMSEnv.setLogFileLocationSpecified(false);
    OPatchOMSEnv.setSessionName("");

    OLogger.flushBufferToStdOutput();
  }

  /**
   * Reinit the logging mechanism with the given log file location.
   */
  public static void reInitLogFile(String logFileLocation)
      throws Exception {
    try {
      // Passes the location and fixed level arguments to OLogger's reInitJavaLogger through
      // OPatchOMSACL; the catch only rethrows.
      OPatchOMSACL.invokeOLogger(markerObj, "reInitJavaLogger", new Object[] { logFileLocation, "OFF", "INFO", false });
    }
    catch (Exception e) {
      throw e;
    }
  }



    /**
     * True when the home's instance mapping file has a non-empty EMGC_OMS1 entry. When the file
     * exists but lacks that entry, the static isAddOms flag is set as a side effect and is not
     * cleared here. A missing file returns false without touching the flag.
     */
    public static boolean isFirstOMS(String oracleHomePath) throws IOException
    {
        boolean retVal = false;

        String confFile = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        if(!(new File(confFile).exists()))
        {
            return false;
        }
        //get value of the first OMS entry from the instance mapping properties file
        FileInputStream fis = new FileInputStream(new File(confFile));
        Properties props = new Properties();
        props.load(fis);

        String emgcProperties = props.getProperty("EMGC_OMS1");
        if (emgcProperties != null && !"".equals(emgcProperties)) {
            retVal = true;
        } else {
            retVal = false;
            isAddOms = true;
        }
        return retVal;
    }

    public static StringBuffer executeQuery(String query)
    {
        // The ':' separator is what getAgentsOnOmsStatus splits on, and what getEditionFromDB and
        // checkIfEditionExist strip from the end.
        return executeQuery(query, ":");
    }

    public static StringBuffer executeQuery(String query, String seperator)
    {
        return OMSUtil.executeQuery(query,seperator);
    }


    /**
     * The connection is opened with the given user and password inside OMSUtil; the caller
     * receives only the ResultSet.
     */
    public static ResultSet executeQuery(String query,String username, String pwd)
    {
        return OMSUtil.executeQuery(query,username,pwd);
    }

    public static ResultSet executeQuery(Connection conn, String query)
    {
        return OMSUtil.executeQuery(conn,query);
    }

    /**
     * Method to check whether the agent URL answers with HTTP 200
     *
     * @return true if the agent URL responds with 200, false otherwise or if it cannot be reached
     * @throws Exception
     */

    public static boolean isAgentUp(String urlString) throws Exception {

        // Sends a GET to the agent URL and reports up only for HTTP 200. A refused connection
        // returns false, while other I/O errors, such as timeouts or certificate failures,
        // propagate. The URL is built with the JDK https handler, so the connection is cast to
        // HttpsURLConnection.
        try {
            URL url = new URL(null, urlString, new sun.net.www.protocol.https.Handler());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                return true;
            } else {
                return false;
            }

        } catch (ConnectException e) {
            OLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * Checks two things per OMS host: that an agent home is known for it, and, for hosts other
     * than the first OMS, that the agent answers over HTTPS. The right outer join on gc_oms_info
     * keeps every OMS host, so a host without a discovered agent shows a null agent home. The ping
     * is skipped when OPatchOMSEnv.isSkipAutoPatchAddOMS is set. Report mode only prints findings;
     * otherwise any finding throws.
     */
    public static void executeAgentPrereqs() throws Exception {

        Connection conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
        ResultSet rs = getQueryRS(conn, "select target_props.property_value agent_oracle_home, target_props.emd_url, g.host_name oms_host, g.is_first_oms from (select t.emd_url, t.host_name, p.property_value from mgmt_targets t, mgmt_target_properties p where p.target_guid = t.target_guid and t.target_type = 'oracle_emd' and p.property_name = 'OracleHome') target_props right outer join gc_oms_info g on target_props.host_name = g.host_name");
            /*
                There are two prereqs to be run: 1. Agent home not discoverable, 2. Agent monitoring status not running
             */


        List<String> agentHomeNotFoundHosts = new ArrayList<>();
        List<String> agentNotRunningList = new ArrayList<>();

        while (rs.next()) {
            String agentHome = rs.getString(1);
            String emdUrl = rs.getString(2);
            String omsHost = rs.getString(3);
            boolean isPrimaryOms = Boolean.parseBoolean(rs.getString(4));

            if (agentHome == null) {
                agentHomeNotFoundHosts.add(omsHost);
            } else if (!isPrimaryOms){
                if(OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
                    //skip
                } else if(!isAgentUp(emdUrl)) {
                    agentNotRunningList.add(emdUrl);
                }
            }
        }
        // getQueryRS leaves its PreparedStatement open, so it is closed through the ResultSet
        // before the connection.
        rs.getStatement().close();
        conn.close();

        //print error message
        boolean isPrereqFailure = false;
        if (agentHomeNotFoundHosts.size() > 0) {
            String message = StringConstants.getAgentHomeNotFoundErrorMessage(agentHomeNotFoundHosts);
            OLogger.println(message);
            OPatchAutoLogger.println(message);
            isPrereqFailure = true;
        }

        if (agentNotRunningList.size() > 0) {
            String message = StringConstants.getAgentStatusNotRunningErrorMessage(agentNotRunningList);
            OLogger.println(message);
            OPatchAutoLogger.println(message);
            isPrereqFailure = true;
        }

        if (!OPatchOMSEnv.isReport() && isPrereqFailure) {
            throw new RuntimeException("Agent prereqs failed");
        }
    }

    /**
     * Prints the same banner with the job name and the emcli query command both to the OPatchAuto
     * log and to OLogger at INFO.
     */
    public static void printJobDetails(String jobID)
    {
        OPatchAutoLogger.println("\nMulti-OMS Patching Job successfully submitted. Job details below:");
        OPatchAutoLogger.println("\n*******************************************************");
        OPatchAutoLogger.println("The job name is "+ jobID);
        OPatchAutoLogger.println("Execute the command : emcli get_jobs -name=\""+ jobID + "\" to check the status of the job");
        OPatchAutoLogger.println("\n*******************************************************\n\n");

        OLogger.log(OLogger.INFO,"\nMulti-OMS Patching Job successfully submitted. Job details below:");
        OLogger.log(OLogger.INFO,"\n*******************************************************");
        OLogger.log(OLogger.INFO,"The job name is "+ jobID);
        OLogger.log(OLogger.INFO,"Execute the command : emcli get_jobs -name=\""+ jobID + "\" to check the status of the job");
        OLogger.log(OLogger.INFO,"\n*******************************************************\n\n");
    }

    /**
     * Rebuilds per-service, per-plugin registration files from parent and child pieces.
     * OPatchOMSEnv.getFileList holds lines of the form 'service:plugin:file'. The whole list is
     * saved as registerFile/pluginDep.txt, while the per-plugin files live one level deeper, in
     * registerFile/<system patch id>/. Parent lines mentioning each listed file are first filtered
     * into a tmp file, and then each key's tmp parent and child are concatenated into
     * <service>_<plugin>.txt. An exception outside processFile is logged and stops the rest of the
     * merge.
     */
    public static void mergePluginFile(){
        StringBuffer tempBuf = new StringBuffer();

        tempBuf.append(OPatchOMSEnv.getOracleHome());
        tempBuf.append(File.separator);
        tempBuf.append(".omspatcher_storage");
        tempBuf.append(File.separator);
        tempBuf.append("registerFile");
        tempBuf.append(File.separator);
        tempBuf.append(OPatchOMSEnv.getESysPatchID());
        tempBuf.append(File.separator);

        //split the file list into lines

        String fileList = OPatchOMSEnv.getFileList();
        String[] lines = fileList.split("\\r?\\n");
        StringTokenizer strToken=null;
        //Temp variables
        String mrsPluginFile ="";
        String serviceName = "";
        String pluginName = "";
        String fileName = "";
        String mrsPluginFileTmp = "";

        List<String>list = new ArrayList<String>();

        try{
            //Write pluginDep.txt file.
            StringBuffer fileStrBuf = new StringBuffer(OPatchOMSEnv.getOracleHome());
            fileStrBuf.append(File.separator);
            fileStrBuf.append(".omspatcher_storage");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("registerFile");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("pluginDep.txt");

            FileWriter fL = new FileWriter(new File(fileStrBuf.toString()));
            if(!fileList.equals("")){
                fL.write(fileList);
            }
            fL.close();

            //For each entry, copy the matching lines of the parent file into a tmp parent file
            for(int i = 0;i<lines.length;i++){
                strToken = new StringTokenizer(lines[i],":");
                // Tokens are taken three at a time; a line with fewer than three fields throws
                // NoSuchElementException, which the outer catch logs, ending the merge.
                while(strToken.hasMoreTokens()){
                    serviceName= strToken.nextToken().trim();
                    pluginName = strToken.nextToken().trim();
                    fileName =strToken.nextToken().trim();
                }


                // Example: 'svc:plg:x.jar' gives key svc_plg, reads svc_plg_parent.txt and appends
                // its lines containing x.jar to svc_plg_parenttmp.txt. The key list keeps each
                // pair once even when several files belong to it.
                mrsPluginFile = tempBuf.toString() +serviceName+"_"+pluginName+ "_parent" + ".txt";
                if(!list.contains(serviceName +"_"+pluginName)){
                    list.add(serviceName +"_"+pluginName);
                }
                mrsPluginFileTmp  = tempBuf.toString() +serviceName+"_"+pluginName+ "_parent"+"tmp" +".txt";
                if(new File(mrsPluginFile).exists()){
                    try{
                        processFile(mrsPluginFileTmp, mrsPluginFile, fileName);
                    }
                    catch(Exception e){
                        OPatchAutoLogger.println("The exception occured in mergePluginFile -- processFile"+e.getMessage());
                    }
                }
            }//For loop

            //Merge the tmp parent and child files into the original file

            for(int counter = 0;counter<list.size();counter++){
                mrsPluginFile = list.get(counter);
                String parentFile = tempBuf.toString() +mrsPluginFile +"_parent"+"tmp"+".txt";
                String childFile = tempBuf.toString() +mrsPluginFile +"_child"+".txt";
                String orginalFile = tempBuf.toString() +mrsPluginFile+".txt";
                boolean fileExist = false;
                //Read parent and child file  and save  it
                String parentFileContent ="";
                // The original parent file is deleted together with the filtered tmp copy, so only
                // parent lines that mention a listed file reach the merged output. Parent content
                // is written before child content.
                if(new File(parentFile).exists()){
                    parentFileContent = readFile(parentFile);
                    new File(parentFile).delete();
                    parentFile = tempBuf.toString() +mrsPluginFile +"_parent"+".txt";
                    new File(parentFile).delete();
                    fileExist = true;
                }
                String childFileContent="";
                if(new File(childFile).exists()){
                    childFileContent = readFile(childFile);
                    new File(childFile).delete();
                    fileExist = true;
                }
                File file = new File(orginalFile);
                if(fileExist){
                    file.delete();
                }
                FileWriter fw = new FileWriter(file);
                if(!parentFileContent.equals("")){
                    fw.write(parentFileContent);
                }
                if(!childFileContent.equals("")){
                    fw.write(childFileContent);
                }

                fw.close();
                // When neither piece existed, FileWriter has already emptied any earlier
                // <key>.txt, and that file is then deleted.
                if(!fileExist){
                    file.delete();
                }

            }


        }
        catch(Exception e){
            OPatchAutoLogger.println("The exception occured in mergePluginFile"+e.getMessage());
        }
    }

    /**
     * Appends every line of inputFile that contains searchFile as a plain substring to outputfile,
     * each followed by the platform line separator. Append mode lets several listed files of one
     * plugin add to the same tmp file. Errors are only logged.
     */
    private static void processFile(String outputfile, String inputFile, String searchFile){

        try{
            FileWriter fw = new FileWriter(outputfile,true);

            Stream<String> lines =  Files.lines(Paths.get(inputFile));
            lines.filter(line -> line.contains(searchFile))
                    .forEach(line -> writeToFile(fw, line));
            lines.close();
            fw.close();
        }
        catch(Exception e){
            OPatchAutoLogger.println( e.getMessage());
        }
    }

    /**
     * Write errors are logged per line, so one failure does not stop the stream.
     */
    private static void writeToFile(FileWriter fw, String line){

        try {
            fw.write(String.format("%s%n", line));

        } catch (Exception e) {
            OPatchAutoLogger.println(e.getMessage());
        }
    }

    /**
     * Returns the whole file as one string in the platform default charset, including trailing
     * line breaks, so callers trim when they need a bare value. Any error, such as a missing file,
     * is logged and yields an empty string.
     */
    public static String readFile(String FileName){
        String data = "";
        try{
            data = new String(Files.readAllBytes(Paths.get(FileName)));
        }
        catch(Exception e){OPatchAutoLogger.println(e.getMessage());}
        return data;
    }

    /**
     * Chooses the next patching edition name from the repository's session edition and records
     * both names. ORA$BASE, or a name starting with EM135RU5RPU, gives EM241RPU1. Any other name
     * must be EM241RPU followed by a number, which is incremented: EM241RPU3 gives EM241RPU4. An
     * existing edition with the chosen name stops patching. Otherwise the new name goes to the
     * edition file and the current one to the previous-edition file, which createEdition reads
     * when granting USE.
     */
    public static void createEditionFile(){
        String editionFileName = StringConstants.getEditionFilePath(OPatchOMSEnv.getOriginalHome());
        String prevEditionFileName = StringConstants.getPrevEditionFilePath(OPatchOMSEnv.getOriginalHome());
        String editionName="EM241RPU1";
        String dbEdition = getEditionFromDB();

        OPatchOMSEnv.setPreviousEdition(dbEdition);

        OPatchAutoLogger.println("The dbEdition from db is "+dbEdition);
        // The empty statement keeps the default name. Any other name reaches parseInt on the text
        // after the eight-character EM241RPU prefix and throws NumberFormatException when that
        // text is not a number.
        if(dbEdition.equals("ORA$BASE") || dbEdition.startsWith("EM135RU5RPU")){ ;
        }else {
            int i = Integer.parseInt(dbEdition.substring("EM241RPU".length()));
            i++;
            editionName = "EM241RPU"+i;
        }
        OPatchAutoLogger.println("The working edition is "+editionName);



        if(checkIfEditionExist(editionName)){ //if same edition exist then fail
            System.out.println("Not able to create the edition, As it already exist.");
            throw new RuntimeException("Not able to create the edition, As it already exist.");
            }else{//if have to create the edition add it to the file
            OPatchOMSEnv.setCreateEdition(true);
            OPatchAutoLogger.println("The new edition is added into the edition file");
            try {
                    saveEditionName(editionFileName,editionName);
                    saveEditionName(prevEditionFileName, dbEdition);
                } catch(Exception e){
                OPatchAutoLogger.println(e.getMessage());
            }

        }
        // This name is what changeLCMEdition, constructAndExecuteRCUCommand and
        // renameEditionPropFile read from OPatchOMSEnv later.
        OPatchOMSEnv.setPatchingEditionName(editionName);
    }

    /**
     * executeQuery(String) ends each row with ':', so cutting at the last ':' leaves the single
     * value; 'ORA$BASE:' becomes 'ORA$BASE'.
     */
    private static String getEditionFromDB(){
        String editionName = executeQuery("select sys_context('USERENV','SESSION_EDITION_NAME') from dual").toString();
        editionName = editionName.substring(0, editionName.lastIndexOf(":"));
        return editionName;
    }

    /**
     * The count comes back as text such as '0:', and only '0' means the name is free. The edition
     * name is concatenated into the query text.
     */
    private static boolean checkIfEditionExist(String editionName){
        String checkEdition = "select count(*) from all_editions where edition_name = '"+editionName+"'";
        OPatchAutoLogger.println("The query executing is " + checkEdition);
        String editionExist = executeQuery(checkEdition).toString();
        OPatchAutoLogger.println("The edition count is "+editionExist);
        editionExist = editionExist.substring(0, editionExist.lastIndexOf(":"));
        if(editionExist.equals("0")){ //if same edition does not exist then can proceed
            return false;
        }else{//otherwise duplicate edition exist
            return true;
        }
    }

    /**
     * Overwrites the file in UTF-8 with CLONED_HOME_PATH and CLONED_EXT_HOME_PATH lines holding
     * the clone home paths from OPatchOMSEnv.
     */
    public static void createCloneFile(String omspatcherPropFile) throws IOException
    {
        PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
        pw.println("CLONED_HOME_PATH="+OPatchOMSEnv.getClonedHome());
        pw.println("CLONED_EXT_HOME_PATH="+OPatchOMSEnv.getExtClonedHome());
        pw.close();
    }

    /**
     * Add-OMS host URLs separated by '|'; set by checkIfMultiOMS and read by the one-argument
     * updateEditionOMS.
     */
    private static String allAddOmsNames = "";

    /**
     * Returns the cached names; no query is run.
     */
    public static String getAddOmsNames(Connection connection) throws SQLException {
        return allAddOmsNames;
    }
    public static String getAddOmsNames()
    {
        return allAddOmsNames;
    }
    public static void setAddOmsNames(String addOmsNames)
    {
        allAddOmsNames = addOmsNames;
    }

    /**
     * function to check for additional OMSes and split them into patching batches
     * @return boolean
     * true if additional OMSes exist
     * false otherwise
     * @throws SQLException
     */
    public static boolean checkIfMultiOMS() throws SQLException
    {

        // Reads the non-first OMS host URLs joined with '|', caches them and splits them into two
        // comma-separated batch strings. Outside NZDT mode every host goes to batch 2. In NZDT
        // mode a single host goes to batch 2, and n hosts put the first n/2, rounded down, in
        // batch 1 and the rest in batch 2. Example with five hosts h1 to h5: batch 1 is 'h1,h2'
        // and batch 2 is 'h3,h4,h5'.
        String allAddOmsesNames = executeQuery("SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'false'","|").toString();
        StringBuffer batch1List = new StringBuffer();
        StringBuffer batch2List = new StringBuffer();

        if(allAddOmsesNames.length() > 0 )
        {
            // The cached names drop the trailing '|'; if the text has no trailing '|',
            // setAddOmsNames is not called and the previous value stays.
            if(allAddOmsesNames.lastIndexOf("|") == allAddOmsesNames.length() - 1) {
                setAddOmsNames(allAddOmsesNames.substring(0,allAddOmsesNames.lastIndexOf("|")));
            }
            OPatchOMSEnv.setMultiOMSEnv(true);
            StringTokenizer strToken = new StringTokenizer(allAddOmsesNames, "|");
            if(!OPatchOMSEnv.isNZDTMode())
            {
                while(strToken.hasMoreTokens())
                {
                    batch2List.append(strToken.nextToken()+",");
                }
            }
            else
            {
                int tokenSize = strToken.countTokens();
                int batch1size = 0;
                //This case will be for only single add_oms
                if( tokenSize == 1 )
                {
                     batch2List.append(strToken.nextToken()+",");
                }
                else
                {
                    batch1size = tokenSize/2;
                    int i = 0;
                    String comma = ",";
                    while(strToken.hasMoreTokens())
                    {
                        if(i < batch1size)
                        {
                            batch1List.append(strToken.nextToken()+comma);
                        }
                        else
                        {
                            batch2List.append(strToken.nextToken()+comma);
                        }
                        i++;
                    }
                }
            }
            // The comma added after every token is cut off before storing; an empty batch leaves
            // the earlier stored value unchanged.
            if(batch1List.length() > 0 && batch1List.indexOf(",") != -1) {
                OPatchAutoLogger.println("The BATCH1 is : "+ batch1List.toString());
                setBatch1List(batch1List.toString().substring(0,batch1List.length() - 1));
            }
            if(batch2List.length() > 0 && batch2List.indexOf(",") != -1)
            {
                OPatchAutoLogger.println("The BATCH2 is : "+ batch2List.toString());
                setBatch2List(batch2List.toString().substring(0,batch2List.length() - 1));
            }
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Batch 1 hosts, comma separated; only NZDT mode with two or more add OMS hosts fills it.
     */
    private static String batch1List = "";
    public static String getBatch1List(){
        return batch1List;
    }
    public static void setBatch1List(String list){
        batch1List = list;
    }

    /**
     * Batch 2 hosts, comma separated.
     */
    private static String batch2List = "";
    public static String getBatch2List(){
        return batch2List;
    }
    public static void setBatch2List(String list){
        batch2List = list;
    }

    /**
     * Reads the sub-patch objects of a system patch location and commits their patch ids for the
     * given home through ESysPatchMetadataCommit. A location that cannot be read, or that yields
     * no patches, is logged and turned into a RuntimeException.
     */
    public static void commitPatch(String patchLoc, String oracleHomePath) {
        PatchPackage patchInstance = null;
        try {
            patchInstance = ESysPatchSDKHandler.getPatchInstance(patchLoc);
        } catch (PatchPackageException e1) {
            String errorMsg = "Error occurred while retrieving patch objects from patch location: " + patchLoc;
            OPatchAutoLogger.error(errorMsg);
            OLogger.printlnOnLog(errorMsg);
            RuntimeException re = new RuntimeException(e1);
            re.setStackTrace(e1.getStackTrace());
            throw re;
        }

        List<OPatchPatch> patchObjs = ESysPatchSDKHandler.getPatchObjects(patchInstance);
        if(patchObjs == null || patchObjs.size() == 0) {
            String errorMsg = "Unable to retrieve patch objects from this system patch location: " + patchLoc;
            OPatchAutoLogger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

        OPatchPatch patches[] = new OPatchPatch[patchObjs.size()];
        patches = patchObjs.toArray(patches);
        List<String> patchIds = new ArrayList<String>(patches.length);
        StringBuffer applyPatchBuff = new StringBuffer();
        for(OPatchPatch op: patches){
            applyPatchBuff.append(op.getPatchLocation());
            applyPatchBuff.append(" ");
            patchIds.add(op.getPatchId());
        }
        ESysPatchMetadataCommit.commitPatch(patchIds.iterator(), oracleHomePath);
    }

    /**
     * Connects as the DB user and checks that DBA_EDITION_INHERITED_OBJECTS is visible in
     * ALL_OBJECTS. If it is not, a RuntimeException names the required database one-off and the
     * version passed in; otherwise the result is true.
     */
    public static boolean isSupportedDBHasObj(String dbSubVersion) throws SQLException{
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(),OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());
            rs = getQueryRS(conn, "SELECT count(*) FROM ALL_OBJECTS WHERE OBJECT_NAME='DBA_EDITION_INHERITED_OBJECTS'");
            if(rs == null || !rs.next() || rs.getInt(1) == 0){
                throw new RuntimeException("The current repository database Release Update "+dbSubVersion+" is missing the database one-off patch 17777718 that is required for applying the OMS patch. Update the repository database with the one-off patch 17777718  and retry the OMS patching.");
            }
            return true;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(conn !=null) {
                conn.close();
            }
        }
    }


    public static int compareVersions(String version1,String version2){
        try {
            version1 = version1.trim();
            version2 = version2.trim();
            String[] levels1 = version1.split("\\.");
            String[] levels2 = version2.split("\\.");

            int length = Math.max(levels1.length, levels2.length);
            for (int i = 0; i < length; i++) {
                Integer v1 = (i < levels1.length) ? Integer.parseInt(levels1[i]) : 0;
                Integer v2 = (i < levels2.length) ? Integer.parseInt(levels2[i]) : 0;
                int compare = v1.compareTo(v2);
                if (compare != 0) {
                    return compare;
                }
             }
        } catch (Exception e) {
            OPatchAutoLogger.println(e.getMessage());
            throw e;
        }

        return 0;
    }
    /**
     * The PreparedStatement stays open with the ResultSet, and closing the ResultSet does not
     * close it; callers close it through rs.getStatement() or by closing the connection.
     */
    public static ResultSet getQueryRS(Connection conn, String query) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(query);
        return ps.executeQuery();
    }

    /**
     * Stops the agent, going by what the code runs: 'emctl stop agent' (emctl.bat on Windows) from
     * agent_inst/bin under the AGENT_BASE_DIR of the home's install info file. Output is logged,
     * and a failed run throws.
     */
    public static boolean startBlackoutTargets(String oracleHomePath) throws SQLException, FileNotFoundException, IOException{

        String agentHome = OMSUtil.getProperty("AGENT_BASE_DIR", StringConstants.getEmInstallInfoFile(oracleHomePath));
        String command = agentHome + File.separator + "agent_inst" + File.separator + "bin" + File.separator + "emctl stop agent";
        if (OMSUtil.isWindows()) {
            command = agentHome + File.separator + "agent_inst" + File.separator + "bin" + File.separator + "emctl.bat stop agent";
        }
        OPatchAutoLogger.println("The command executed is " + command);
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);

        //LOG OUTPUT

        OPatchAutoLogger.println("###### .getNormalMessage " + ret.getNormalMessage());
        OPatchAutoLogger.println("******** getErrorMessage " + ret.getErrorMessage());

        if (ret.isOK()) {
            OPatchAutoLogger.println("Successfully run the stop agent ");
            return true;
        }else{
            OPatchAutoLogger.println("Failed to stop agent");
            throw new RuntimeException("Failed to  stop agent");
        }
    }


	/**
	 * Set by setSupporedRUVersion when the current RU is at or above RESTAPI_SUPPORTED_VERSION.
	 * When it is false for an SPB patch, createAddOMSScript tells the user to run the generated
	 * script by hand.
	 */
	public static boolean isRestAPISupported = false;

	/**
	 * Starts the agent, going by what the code runs: 'emctl start agent' (emctl.bat on Windows)
	 * under the same AGENT_BASE_DIR; a failed run throws.
	 */
	public static boolean stopBlackoutTargets (String oracleHomePath) throws SQLException, FileNotFoundException, IOException{
		String separator = File.separator;
		String agentHome = OMSUtil.getProperty("AGENT_BASE_DIR",StringConstants.getEmInstallInfoFile(oracleHomePath));
		String command = agentHome+separator+"agent_inst"+separator+"bin"+separator+"emctl start agent";
		if(OMSUtil.isWindows()){
			command = agentHome+separator+"agent_inst"+separator+"bin"+separator+"emctl.bat start agent";
		}
		OPatchAutoLogger.println("The command executed is "+command);
		SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);
		OPatchAutoLogger.println("###### .getNormalMessage "+ret.getNormalMessage());
		OPatchAutoLogger.println("******** getErrorMessage "+ret.getErrorMessage());
        if (ret.isOK()){
            OPatchAutoLogger.println("Successfully run the start agent ");
        }
        else{
        	OPatchAutoLogger.println("Failed to start agent");
        	throw new RuntimeException("Failed to "+" start agent");
        }

        return true;
	}
	/**
	 * Path of the generated add-OMS script; set by createAddOMSScript on non-Windows hosts, or
	 * read back from the resume file by runTMClientRestCall.
	 */
	public static String scriptName = "";
	/**
	 * Runs the home's createAddOMSScript.pl with the home's perl to generate the script that add
	 * OMS hosts run. Arguments in order: home, operation, patch location, a scripts_HH-mm-ss
	 * directory name, the system patch rollback flag, 1 or 0 for an SPB patch, and the JDK upgrade
	 * location. Generation failures are only logged. On Windows one .bat is made per add-OMS host,
	 * with that host's agent home and name appended to the command.
	 */
	public static void createAddOMSScript(String oracleHomePath, String operType, String patchLocation) throws SQLException {
		Date date = new Date();
		Connection conn = null;
		ResultSet rs = null;

		int intSpbFlag = 0;
		boolean spbFlag = OPatchOMSEnv.isSpbPatch();

		if (spbFlag) {
			intSpbFlag = 1;
		}

		Timestamp ts = new Timestamp(date.getTime());

		SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-ss");
		// Example: a run at 14:05:09 uses scripts_14-05-09 under .omspatcher_storage/oms_session
		// as the script directory.
		String scriptDir = "scripts_" + formatter.format(ts);

		String perlLoc = oracleHomePath+ File.separator + "perl" + File.separator + "bin" + File.separator + "perl";
		String perlFile = oracleHomePath+ File.separator + "OMSPatcher" + File.separator + "oms" + File.separator + "createAddOMSScript.pl";

		String totalCmd = perlLoc + " " + perlFile + " " + oracleHomePath + " " + operType + " " + patchLocation + " " + scriptDir + " " + OMSPatchingSession.systemPatchRollback + " " + intSpbFlag+" "+OMSSPBPrerequisiteUtil.jdkUpgradeLoc;
		OPatchAutoLogger.println("totalCmd : " + totalCmd);

		if (!OMSUtil.isWindows()) {
			SystemCall.ExecReturn ret = SystemCall.runtimeExec(totalCmd);

			if (ret.isOK()) {
				scriptName = oracleHomePath + File.separator+".omspatcher_storage" + File.separator + "oms_session" + File.separator + scriptDir + File.separator+ "addOMSPatcherScript.sh";
				OPatchAutoLogger.println("The addoms script is generated " + "\n" + " \t "+ scriptName);

				// The user is told to copy and run the script manually when add-OMS auto patching
				// is skipped, or for an SPB patch when the REST API is not supported.
				if(OPatchOMSEnv.isSkipAutoPatchAddOMS() || (spbFlag && !isRestAPISupported)){
					OPatchAutoLogger.println("Copy the script to the add oms and run it\n");
					OLogger.println("The addoms script is generated "+"\n"+" \t "+scriptName);
					OLogger.println("Copy the script to the add oms and run it\n");
				}
				File toExe = new File(scriptName);
				toExe.setExecutable(true);
			} else {
				OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
				OLogger.justlog(OLogger.INFO, ret.getErrorMessage());
				OPatchAutoLogger.println(ret.getNormalMessage());
				OPatchAutoLogger.println(ret.getErrorMessage());
			}
		} else {
			String winCmd = "";
			String scriptName = "";
			String agentHome = "";
			String hostName = "";
			try {
				rs = executeQuery("SELECT property_value ,t.host_name FROM mgmt_target_properties p, mgmt_targets t WHERE t.target_type = 'oracle_emd' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' AND t.host_name in (select mt.host_name from mgmt_targets mt, mgmt$target_properties p where mt.target_type = 'oracle_oms' and mt.target_guid = p.target_guid and p.property_name = 'omsName'and p.property_value != 'EMGC_OMS1')", "sysman", OPatchOMSEnv.getSysmanPwd());
				while (rs.next()) {
					agentHome = rs.getString(1);
					hostName = rs.getString(2);
					winCmd = totalCmd + " " + agentHome + " " + hostName;
					OPatchAutoLogger.println("winCmd : " + winCmd);
					SystemCall.ExecReturn ret = SystemCall.runtimeExec(winCmd);
					if (ret.isOK()) {
						scriptName = oracleHomePath + File.separator+".omspatcher_storage" + File.separator + "oms_session" + File.separator + scriptDir + File.separator + hostName + "_addOMSPatcherScript.bat";
						OPatchAutoLogger.println("The addoms script is generated " + "\n" + " \t "+ scriptName);
						OPatchAutoLogger.println("Copy the script to the add oms and run it\n");
						if (OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
							OLogger.println("The addoms script is generated "+ "\n" + " \t " + scriptName);
							OLogger.println("Copy the script to the add oms and run it\n");
						}
						File toExe = new File(scriptName);
						toExe.setExecutable(true);
					} else {
						OLogger.justlog(OLogger.INFO, ret.getNormalMessage());
						OLogger.justlog(OLogger.INFO, ret.getErrorMessage());
						OPatchAutoLogger.println(ret.getNormalMessage());
						OPatchAutoLogger.println(ret.getErrorMessage());
					}
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
	}


	/**
	 * Resetting the dbms_job queue and dbms_job_parameter
	 */
	public static void resetJobQueueProcess(String repoConnStr, String omsHome) throws Exception {
		// Restores job_queue_processes when any instance has it at 0. The target is the value
		// saved in the jqp file for ATPS, else checkPDBJobQueue's answer, which falls back to 50.
		// The job removal and submission scripts run first as sysman; the ALTER SYSTEM then runs
		// on a new connection opened as the DB user. Every failure, including a missing jqp file,
		// is logged and replaced by a generic SQLException.
		Connection conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());
		// The value is compared as text against '0', so only instances whose parameter is exactly
		// zero are counted.
		ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value = '0')");
		int count = 0;
		try {
			while (rs.next()) {
				count = rs.getInt(1);
			}
			OPatchAutoLogger.println("The number of instances having job_queue set to '0' is : " + count);

			if (count > 0) {
				int value = 0;
				if(OPatchOMSEnv.isATPS()){
					String jqpFileName = StringConstants.getJQPFile(OPatchOMSEnv.getOracleHome());
					File jqpFile = new File(jqpFileName);
					if (!jqpFile.exists()) {
						throw new RuntimeException("Could not find the file " + jqpFile);
					}
					String defJQPValString = readFile(jqpFileName);
					defJQPValString = defJQPValString.trim();
					OPatchAutoLogger.println("The value of job_queue_process fetched from jqp file is :: " + defJQPValString);
					value = Integer.parseInt(defJQPValString);
				}
				else{
					value = checkPDBJobQueue(conn);
				}

				/**
				 * Here executing the sql file for remove jobs and submit jobs
				 */

				String removeDbmsJobsSqlFile = StringConstants.getRemoveDbmsJobsFile(omsHome);
				String submitDbmsJobSqlFile = StringConstants.getSubmitDbmsJobFile(omsHome);

				// When the removal script fails, the submission script is not run, and both cases
				// give the same error.
				if (!executeSqlFile(conn, removeDbmsJobsSqlFile)
						|| !executeSqlFile(conn, submitDbmsJobSqlFile)) {
					OLogger.println("executing " + submitDbmsJobSqlFile + " or " + removeDbmsJobsSqlFile +" : Failed ");
					throw new RuntimeException("executing dbms jobs : Failed ");
				}
				OPatchAutoLogger.println("executing " + submitDbmsJobSqlFile+ " and " + removeDbmsJobsSqlFile + "  : Succesfully done");
				conn.close();
				conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
				if (!resetJobQueue(conn, value)) {
					OLogger.println("executing resetJobQueue : Failed ");
					throw new RuntimeException("executing resetJobQueue : Failed ");
				}
				OPatchAutoLogger.println("executing resetJobQueue : Succesfully done");
			if (value == 50) {
				OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to default value 50 in the repository database to start the OMS. If 50 is not your default value for the job_queue_processes parameter, you should reset it to the preferred value post OMS patching.");
			} else {
        	OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to its original value " + value + " in the repository database to start the OMS.");
			}
			OPatchAutoLogger.println("");

			}

		} catch (Exception e) {
			OLogger.println("Unable to reset the job queue process"+ e.getMessage().toString());
			throw new SQLException("Unable to reset the job queue process...");
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Returns the job_queue_processes value of the repository database. If the
	 * database has PDBs the value is read from the PDB targets, otherwise from
	 * the database targets. Falls back to 50 when no value is found.
	 */
	private static int checkPDBJobQueue(Connection conn) {

		// The repository database targets are found through the emrep target's associations; with
		// PDBs the PDB targets are used, otherwise the database targets. The max query overwrites
		// the first query's value, and its NVL turns no rows into 50; a stored 0 also becomes 50.
		// Example: PDB values 20 and 40 give 40.
		try {
			ResultSet rs = getQueryRS(conn, "Select count(*) from DBA_PDBS");
			int count = 0;
			int job_value = 0;

			while (rs.next()) {
				count = rs.getInt(1);
			}
			OPatchAutoLogger.println("PDB count " + count);

			if (count > 0) {
				rs = getQueryRS(conn, "select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')");
				if (rs.next()) {
					job_value = rs.getInt(1);
				}
				OPatchAutoLogger.println("The job_value " + "if PDB count != 0 " + " and  the job queue actual value : "+ job_value);
				rs = getQueryRS(conn, "select NVL(max(val), '50') from (select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))");
				if (rs.next()) {
					job_value = rs.getInt(1);
				}
				OPatchAutoLogger.println("job_value " + "if PDB count != 0 " + " and  the job queue max value : "+ job_value);
			} else {
				rs = getQueryRS(conn, "select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')");
				if (rs.next()) {
					job_value = rs.getInt(1);
				}
				OPatchAutoLogger.println("The job_value " + "if PDB count == 0 " + " and  the job queue actual value : "+ job_value);

				rs = getQueryRS(conn, "select NVL(max(val), '50') from (select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))");
				if (rs.next()) {
					job_value = rs.getInt(1);
				}
				OPatchAutoLogger.println("job_value " + "if PDB count == 0 " + " and  the job queue max value : "+ job_value);
			}
			if(job_value == 0)
			{
				job_value = 50;
			}
			return job_value;

		} catch (SQLException e) {
		}
		/**
		 * Since the exception is thrown and the value does not get set in the
		 * Try block it will return the default value of 50
		 */
		return 50;
	}

	/**
	 * Sets job_queue_processes to the given value on all instances of the repository database.
	 */
	public static boolean resetJobQueue(Connection con, int job_value) throws SQLException {
		// sid='*' applies the value to every instance; the number is concatenated into the
		// statement. The method returns true or throws.
		PreparedStatement pstmt = null;

		try {
			String query = "alter system set job_queue_processes = "+ job_value + " sid = '*'";
			OPatchAutoLogger.println("Setting the job queue process to " + job_value);
			pstmt = con.prepareStatement(query);
			pstmt.execute();
			return true;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	public static void executeAuthToken(String oracleHome, String repoPasswd) throws Exception {
		String version = OMSUtil.getProperty("_omsRUVersion",oracleHome+File.separator+"install"+File.separator+"version.txt");
		version = version.substring(version.lastIndexOf('.')+1);
		int num = Integer.parseInt(version);
		if(num > 3){
			StringBuffer command = new StringBuffer(oracleHome+File.separator+"bin"+File.separator);
			if(!OPatchOMSEnv.isWindows()){
				command.append("emctl ");
			}
			else{
				command.append("emctl.bat ");
			}
			command.append("config apiauth register_internal_provider");
			SystemCall.ExecReturn ret = SystemCall.runtimeExec(new String[]{command.toString()}, null, null, repoPasswd,false);
			if (ret.isOK()){
				OPatchAutoLogger.println("Successfully run the config apiauth register");
			}else {
				OPatchAutoLogger.println("Failed to run the config apiauth register");
				OPatchAutoLogger.println(ret.getErrorMessage());
			}
			OPatchAutoLogger.println(ret.toString());
		}
		else {
			OPatchAutoLogger.println("Not running the config apiauth register as this RU does not support");
		}

	}

	/**
	 * Sets job_queue_processes to 0 on all instances and clears the repository's DBMS jobs. A
	 * multi-OMS run with service validation first pauses once, until the pause file is deleted.
	 * For ATPS the current maximum is saved to the jqp file so the restore methods can use it.
	 * NZDT runs set the patching context first, and the first time only restore the queue and
	 * resubmit the ZDT jobs through resetSubmitZDTjobs. Failures inside the try become a generic
	 * SQLException.
	 */
	public static void setJobQueueToZero(String omsHome) throws Exception {

		// pause until the file is deleted so the services can be verified
		if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isValidateMsService() && !OPatchOMSEnv.sleepStepExecuted ){
			OLogger.println("Pausing the patching to verify the services...");
			OLogger.println("Delete the file "+StringConstants.getPauseAfterBatch1DownFile(omsHome)+ " to resume patching\n");
			OPatchAutoLogger.println("Validate MS Services flag is set to true :: Pausing the execution....");
			checkFileAndSleep(StringConstants.getPauseAfterBatch1DownFile(omsHome));
			OPatchOMSEnv.sleepStepExecuted = true;
		}

		Object[] repoDetails = getReposConnectionDetails(omsHome);
		String repoConnStr = (String) repoDetails[0];

		Connection conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());

		if(OPatchOMSEnv.isATPS()){
			ResultSet rsJQP = getQueryRS(conn, "select max(value) from (select TO_NUMBER(value) as value from gv$parameter where name = 'job_queue_processes')");
			if(rsJQP != null && rsJQP.next()){
				int defJQPValue = rsJQP.getInt(1);
				OPatchAutoLogger.println("The value of job_queue_process before setting it to 0 for ATPS db is :: " + defJQPValue);
				// writeStrToFile overwrites the jqp file with the number, which
				// resetJobQueueProcess and resetSubmitZDTjobs read back and trim.
				writeStrToFile(StringConstants.getJQPFile(OPatchOMSEnv.getOracleHome()), defJQPValue+"");
			}
		}

		ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value > '0')");

		if(OPatchOMSEnv.isNZDTMode()){
			setPatchingContext(conn, getEditionNameFromOH(omsHome), omsHome);
		}

		int count = 0;
		try {
			while (rs.next()) {
				count = rs.getInt(1);
			}
			OPatchAutoLogger.println("The number of instances having job_queue greater than '0' is : " + count);

			if (count > 0) {
				int prevJobQueue=0;
					// prevJobQueue is only logged here; for ATPS the value that is restored later
					// comes from the jqp file written above.
					prevJobQueue = checkPDBJobQueue(conn);
				OPatchAutoLogger.println("The value of job_queue_process before setting it to 0 :: " + prevJobQueue);


				/**
				 * Here executing the sql file for remove jobs
				 */
				String removeDbmsJobsSqlFile = StringConstants.getRemoveDbmsJobsFile(omsHome);

				// The ALTER SYSTEM runs on a connection opened as the DB user, and the removal
				// script then runs on a new SYSMAN connection.
				conn.close();
				conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());

				if (!resetJobQueue(conn, 0)) {
					OLogger.println("executing resetJobQueue : Failed ");
					throw new RuntimeException("executing resetJobQueue : Failed ");
				}
				conn.close();
				conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());

				if (!executeSqlFile(conn, removeDbmsJobsSqlFile)) {
					OLogger.println("executing " + removeDbmsJobsSqlFile + " : Failed ");
					throw new RuntimeException("executing remove dbms jobs : Failed ");
				}
				OPatchAutoLogger.println("executing " + removeDbmsJobsSqlFile + "  : Succesfully done");

				// Because of submitZdtjobs this happens once per process, and later calls leave
				// the queue at 0.
				if(OPatchOMSEnv.isNZDTMode() && submitZdtjobs){
					conn.close();
					resetSubmitZDTjobs(omsHome);
					submitZdtjobs = false;
				}
			}else{
				
				OLogger.println("The job_queue is already zero :: no actions needed");			
			}

		} catch (Exception e) {
			OLogger.println("Unable to reset the job queue process"+ e.getMessage().toString());
			throw new SQLException("Unable to reset the job queue process...");
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Restores job_queue_processes as the DB user, taking the value from the jqp file for ATPS or
	 * from checkPDBJobQueue otherwise. It then runs the ZDT job submission script on a new SYSMAN
	 * connection. A failure of either step throws.
	 */
	public static void resetSubmitZDTjobs(String omsHome) throws Exception {
		Object[] repoDetails = getReposConnectionDetails(omsHome);
		String repoConnStr = (String) repoDetails[0];
		Connection conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());
		try {

			int value=0;
			if(OPatchOMSEnv.isATPS()){
				String jqpFileName = StringConstants.getJQPFile(OPatchOMSEnv.getOracleHome());
				File jqpFile = new File(jqpFileName);
				if(!jqpFile.exists()){
					throw new RuntimeException("Could not find the file "+jqpFile);
				}
				String defJQPValString = readFile(jqpFileName);
				defJQPValString = defJQPValString.trim();
				OPatchAutoLogger.println("The value of job_queue_process fetched from jqp file is :: "+defJQPValString);
				value = Integer.parseInt(defJQPValString);
			}
			else{
				value = checkPDBJobQueue(conn);
			}

			if (resetJobQueue(conn, value)) {

				OPatchAutoLogger.println("executing resetJobQueue : Succesfully done");
				String submitZDTjobs = StringConstants.getSubmitZdtDbmsJobFile(omsHome);
				conn.close();
				conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());
				if (executeSqlFile(conn, submitZDTjobs)) {
					OPatchAutoLogger.println("executing " + submitZDTjobs + "  : Succesfully done");
				} else {
					OLogger.println("executing " + submitZDTjobs + " : Failed ");
					throw new RuntimeException("executing remove dbms jobs : Failed ");
				}

			} else {
				OLogger.println("executing resetJobQueue : Failed ");
				throw new RuntimeException("executing resetJobQueue : Failed ");
			}
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Prepends the first OMS's host URL to the comma-separated names and sets the working edition
	 * for all of them through the four-argument updateEditionOMS with batch1, which skips the
	 * completion steps. Example: names 'h2' and first OMS 'h1' give 'h1,h2'. Failures are printed
	 * and not rethrown.
	 */
	public static void updateEditionbatch1OMS(Connection conn, String omsNames, String editionName) {
		try {
			ResultSet rs = executeQuery(conn, "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'true'");
			if(rs.next()){
				omsNames = rs.getString(1)+","+omsNames;
			}

			updateEditionOMS(conn, omsNames, editionName, "batch1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * True when any object owned by the listed EM schemas is not VALID, ignoring names matching
     * EM_CS_TEMP%. With printRS every row is logged, starting from the row already read by the
     * first next(), so none is skipped. Query failures become a RuntimeException; close errors are
     * only logged.
     */
    public static boolean hasInvalidObjectsInDB(String connStr, String usrName, String pwd, boolean printRS)
    {
        Connection conn = null;
        ResultSet rs = null;
        boolean invalidObjFlag = false;
        final String query = "select  OBJECT_NAME ||','||OBJECT_TYPE||','|| OWNER  from dba_objects where status!='VALID' "
                             + "and owner in ('SYSMAN','SYSMAN_RO','MGMT_VIEW','SYSMAN_ZDTUSER','SYSMAN_TYPES') and object_name not like 'EM_CS_TEMP%'";
        try {
            conn = getConnection(connStr, usrName, pwd);
            rs = executeQuery(conn, query);

            if (rs != null && rs.next()) {
                invalidObjFlag = true;
                OPatchAutoLogger.println("Invalid objects are found in the repository.");
            }

            if (invalidObjFlag && printRS) {
                OPatchAutoLogger.println("OBJECT_NAME, OBJECT_TYPE, OWNER\n");
                do {
                    OPatchAutoLogger.println(rs.getString(1) + "\n");
                } while (rs.next());
            }
        } catch (Exception e) {
            OPatchAutoLogger.println("Failed to check invalid objects.");
            throw new RuntimeException("Failed to check invalid objects.");
        } finally {
            try {
                if (rs != null) rs.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
                OPatchAutoLogger.println(e.getMessage());
            }
        }
        return invalidObjFlag;
    }

    /**
     * Uses the repository user from emgc.properties with the SYSMAN password from OPatchOMSEnv. In
     * report mode invalid objects are only reported; otherwise they stop patching.
     */
    public static void checkForInvalidObjects()
    {
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        try {
            Object[] repoDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            String conStr = (String) repoDetails[0];
            String repUser = (String) repoDetails[1];
            if (OMSSessionHelper.hasInvalidObjectsInDB(conStr, repUser, OPatchOMSEnv.getSysmanPwd(), true)) {
                OLogger.println("Remove invalid objects from DB before you proceed. Check invalid objects in DB : Failed");
                OLogger.println("\nPlease refer omspatcher log for invalid objects details");
                if (!OPatchOMSEnv.isReport()) {
                    throw new RuntimeException("Check invalid objects in DB : Failed ");
                }
            } else {
                OPatchAutoLogger.println("Check invalid objects in DB : Passed");
            }
            return;
        } catch (IOException IOe) {
            OLogger.println("Check invalid objects in DB : Failed. Failed to get repo Connection.");
            throw new RuntimeException("Check invalid objects in DB : Failed. Failed to get repo Connection.");
        }
    }
    /**
     * Sets the working edition for each comma-separated OMS name, then switches this session to
     * the patching edition. For any batch other than batch1 it also closes the LCM run: it marks
     * it completed, finalizes the online MRS framework with the previous edition from the
     * previous-edition file, and resets the ZDT context. Every failure is printed and rethrown as
     * a RuntimeException. Unlike the one-argument form, names here are split on ',' and no first
     * OMS is added.
     */
    public static void updateEditionOMS(Connection conn, String omsNames, String editionName, String batchNum)
    {
        try {
            if (omsNames.length() > 0) {
                OPatchAutoLogger.println("************Adding the node to update the edition for oms *********");
                StringTokenizer strToken = new StringTokenizer(omsNames, ",");
                CallableStatement cs = null;
                String query = "{call ZDT_UTILS.SET_WORKING_EDITION(?,?)}";
                OPatchAutoLogger.println("************ query  *********" + query);
                while (strToken.hasMoreTokens()) {
                    String token = strToken.nextToken();
                    cs = conn.prepareCall(query);
                    cs.setString(1, token);
                    cs.setString(2, editionName);
                    OPatchAutoLogger.println("************ token  *********" + token + " edition " + editionName);
                    cs.executeUpdate();
                    cs.close();
                }
            }
            changeLCMEdition(conn);
            if (!(batchNum.equals("batch1"))) {
                final String ruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getOracleHome() + File.separator + "install" + File.separator + "version.txt") + ".1";
                final String logSession = "SELECT SYSMAN." + "EM_LCM_EDITION_MGMT.lcm_completed_with('" + editionName + "', " + "SYSMAN." +
                                          "EM_LCM_ADMIN.PHASE_RUAPPLY  , '" + ruVersion + "') FROM dual";
                OPatchAutoLogger.println("The log Session is " + logSession);
                executeQuery(conn, logSession).toString();
                String prevEdition = OMSSessionHelper.readFile(StringConstants.getPrevEditionFilePath(OPatchOMSEnv.getOracleHome())).trim();
                OPatchAutoLogger.println("The previous edition is " + prevEdition);
                String finalizeMrsFrameworkCall = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.FINALIZE('" + prevEdition + "')";
                execProc(conn, finalizeMrsFrameworkCall);
                // end of mrs

                String resetZdtContext = StringConstants.getResetZdtLcmContextFile(OPatchOMSEnv.getOracleHome());
                if (!OMSSessionHelper.executeSqlFile(conn, resetZdtContext)) {
                    OPatchAutoLogger.println("Sql file could not execute :: " + resetZdtContext);
                    throw new RuntimeException("Sql file could not execute :: " + resetZdtContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Appends 'key=value' and a newline, creating the file when missing; registerOperationInDB
     * uses it for the operation status file. Any error becomes a RuntimeException naming the file.
     */
    public static void writeStrToFile(String filePath, String key, String val)
    {
        try (OutputStream outputStream = new FileOutputStream(new File(filePath), true)) {
            String textToAppend = key + "=" + val + "\n";
            byte[] strToBytes = textToAppend.getBytes();
            outputStream.write(strToBytes);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create/update " + filePath);
        }
    }

    /**
     * Restores the DB user recorded by a previous action from the session variables file and
     * prints which account that was.
     */
    public static void getUserFromSessionFile() throws FileNotFoundException, UnsupportedEncodingException
    {
        final String dbUser = OMSUtil.getProperty("dbUser", OPatchOMSEnv.getSessionVarFilePath());
        System.out.println("[Info:Previous action was performed by user:'" + dbUser + "']");
        OPatchOMSEnv.setDbUser(dbUser);
    }

    /**
     * Copies the cumulative file built by getPostMrsSqls, named <system patch
     * id>_apply_files_post_mrs.sql, to the fixed name apply_files_post_mrs.sql in
     * .omspatcher_storage. It then runs the postMRSsqls RCU step and removes the id-named copy;
     * the fixed-name copy is left in place.
     */
    public static boolean executePostMRSSqls() throws Exception
    {
        File srcFile = new File(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + OPatchOMSEnv.getESysPatchID() + "_apply_files_post_mrs.sql");
        File dstFile = new File(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + "apply_files_post_mrs.sql");
        SystemCall.copyFile(srcFile, dstFile);
        constructAndExecuteRCUCommand(OPatchOMSEnv.getOracleHome(), OPatchOMSEnv.getPatchloc(), "postMRSsqls");
        removeFile(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + OPatchOMSEnv.getESysPatchID() + "_apply_files_post_mrs.sql");
        return true;
    }

    /**
     * constructAndExecuteRCUCommand turns loademlcm into zdtloademlcm when a patching edition name
     * is set.
     */
    public static boolean loadEMLCMPackageAndRecompile() throws Exception
    {
        constructAndExecuteRCUCommand(OPatchOMSEnv.getOracleHome(), "", "loademlcm");
        return true;
    }

    /**
     * Switches only this session to the patching edition from OPatchOMSEnv; with no edition name
     * recorded it does nothing, and the session keeps its current edition.
     */
    private static void changeLCMEdition(Connection connection) throws Exception
    {
        PreparedStatement stmt = null;
        String editionName = OPatchOMSEnv.getPatchingEditionName();
        if (!editionName.equals("")) {
            OPatchAutoLogger.println("Calling changeLCMEdition for edition:" + editionName);
            String sql = "alter session set edition=" + editionName;
            OPatchAutoLogger.println("Switched to patch edition " + editionName);
            try {
                stmt = connection.prepareStatement(sql);
                stmt.execute();
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Marks the start or end of an LCM operation outside NZDT mode. 'startOP' logs
     * lcm_started_with and runs the context script, returning false when the script fails. 'endOP'
     * logs lcm_completed_with and runs the reset script, throwing when it fails. apply and restore
     * sessions use the RU apply phase, and other session types the rollback phase. Any other stage
     * returns false.
     */
    private static boolean setContext(Connection conn, String stage, String sType) throws Exception
    {
        String operType = "";
        if (sType.equalsIgnoreCase("apply") || sType.equalsIgnoreCase("restore")) {
            operType = "SYSMAN." + "EM_LCM_ADMIN.PHASE_RUAPPLY ";
        } else {
            operType = "SYSMAN." + "EM_LCM_ADMIN.PHASE_RUROLLBACK";
        }
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        String ruVersion = OMSUtil.getProperty("_omsRUVersion", oracleHomePath + File.separator + "install" + File.separator + "version.txt")
                + ".1";
        String editionName = getEditionNameFromOH(oracleHomePath);

        try {
            if (stage.equalsIgnoreCase("startOP")) {
                String logSession = "SELECT SYSMAN." + "EM_LCM_EDITION_MGMT.lcm_started_with('" + editionName + "', " + operType + " , '"
                        + ruVersion + "') FROM dual";

                OPatchAutoLogger.println("The logSession is " + logSession);
                String logResult = executeQuery(conn, logSession).toString();
                OPatchAutoLogger.println("The log result is " + logResult);

                String setContext = StringConstants.getZdtLcmContextFile(oracleHomePath);
                OPatchAutoLogger.println("The setContext is " + setContext);
                if (!OMSSessionHelper.executeSqlFile(conn, setContext)) {
                    OPatchAutoLogger.println("Sql file could not execute :: " + setContext);
                    return false;
                }
                return true;
            }

            else if (stage.equalsIgnoreCase("endOP")) {
                String logSession = "SELECT SYSMAN." + "EM_LCM_EDITION_MGMT.lcm_completed_with('" + editionName + "', " + operType + " , '"
                        + ruVersion + "') FROM dual";
                OPatchAutoLogger.println("The log Session is " + logSession);
                OPatchAutoLogger.println("The connection is " + conn);
                String logResult = executeQuery(conn, logSession).toString();
                OPatchAutoLogger.println("The log result is " + logResult);

                String resetZdtContext = StringConstants.getResetZdtLcmContextFile(OPatchOMSEnv.getOracleHome());
                if (!OMSSessionHelper.executeSqlFile(conn, resetZdtContext)) {
                    OPatchAutoLogger.println("Sql file could not execute :: " + resetZdtContext);
                    throw new RuntimeException("Sql file could not execute :: " + resetZdtContext);
                }
                return true;
            }
        } catch (Exception e) {
            OLogger.println("Exception : " + e.getMessage().toString());
            throw new Exception("Error:" + e.getMessage().toString());
        }
        return false;
    }

    // register lcm operation in database
    public static int registerOperationInDB(String repoConnStr, String repoUserName, String repoPasswd, String stage) throws Exception
    {
        // Registers the start or end of an LCM operation for the DB user and guards it with the
        // operation status file. startOP is sent only while the file is absent and then writes
        // 'startOP=<code>' to it; endOP is sent only while it exists and then deletes it. Any
        // other combination, such as a second startOP, returns 1 without a call. A result of 0 or
        // less means the user may not perform the stage and is raised as an exception.
        OPatchAutoLogger.println("Registering " + stage + " LCM operation in EM_LCM table.");
        int isValidCode = 0;
        String query = "";
        CallableStatement cs = null;
        Connection conn = null;
        String operType;
        String opStatusFilePath = OPatchOMSEnv.getOperationStatusFilePath();
        conn = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
        String sType = OPatchOMSEnv.getSessionType();
        try {
            // Outside NZDT mode the context step runs first, and its false result returns 1 before
            // any LCM call. The connection is closed on that path and when this step throws.
            if (!OPatchOMSEnv.isNZDTMode()) {
                if (!setContext(conn, stage, sType)) {
                    conn.close();
                    return 1;
                }
            }
            // In ZDT mode, call should be done on patch_edition
            if (!OPatchOMSEnv.isDowntimeMode()) {
                changeLCMEdition(conn);
            }
        } catch (Exception e) {
            conn.close();
            throw e;
        }

        // These are the G_PHASE_ constants, distinct from the PHASE_ constants that setContext
        // passes to the edition calls.
        if (sType.equalsIgnoreCase("apply") || sType.equalsIgnoreCase("restore")) {
            operType = "SYSMAN." + "EM_LCM_ADMIN.G_PHASE_RUAPPLY";
        } else {
            operType = "SYSMAN." + "EM_LCM_ADMIN.G_PHASE_RUROLLBACK";
        }
        OPatchAutoLogger.println("operType:" + operType + " stage:" + stage);
        try {
            File opStatusFile = new File(opStatusFilePath);
            if (stage.equalsIgnoreCase("startOP") && !opStatusFile.exists()) {
                query = "{? = call SYSMAN." + "EM_LCM_ADMIN.lcm_op_started_by(?," + operType + ")}";
            } else if (stage.equalsIgnoreCase("endOP") && opStatusFile.exists()) {
                query = "{? = call SYSMAN." + "EM_LCM_ADMIN.lcm_op_completed_by(?," + operType + ")}";
            } else {
                return 1;
            }
            cs = conn.prepareCall(query);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setString(2, OPatchOMSEnv.getDbUser());
            cs.execute();

            isValidCode = cs.getInt(1);
            OPatchAutoLogger.println("The result of EM_LCM_ADMIN " + stage + " operation is: " + isValidCode);

            if (isValidCode <= 0) {
                throw new Exception("DB user'" + OPatchOMSEnv.getDbUser() + "' is not allowed to perform " + stage + " operation.");
            }
            OLogger.println("DB user '" + OPatchOMSEnv.getDbUser() + "' is allowed to perform " + stage + " patching operation.");
            if (stage.equalsIgnoreCase("startOP")) {
                writeStrToFile(opStatusFilePath, stage, Integer.toString(isValidCode));
            } else if (stage.equalsIgnoreCase("endOP")) {
                if (new File(opStatusFilePath).exists()) {
                    new File(opStatusFilePath).delete();
                }
            }
        } catch (Exception e) {
            OLogger.println("Exception : " + e.getMessage().toString());
            throw new Exception("Error:" + e.getMessage().toString());
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

        return isValidCode;
    }

    /**
     * Changes the session's default schema, so unqualified names resolve in userName's schema; the
     * name is concatenated into the statement.
     */
    private static void alterSchemaUser(Connection conn, String userName) throws Exception
    {
        OPatchAutoLogger.println("Calling alterSchemaUser..." + userName);
        PreparedStatement stmt = null;
        String sql = "ALTER SESSION SET CURRENT_SCHEMA=" + userName;
        try {
            stmt = conn.prepareStatement(sql);
            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

    }

    /**
     * Opens a connection as the DB user and runs the recompile with the repository user as schema
     * owner; the connection is closed even when it throws.
     */
    public static boolean executeAdminRecompile() throws Exception
    {
        // Get RepoConnectionStr
        Connection conn = null;
        try {
            String dbUser = OPatchOMSEnv.getDbUser();
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), dbUser, OPatchOMSEnv.getDbPassword());
            return executeAdminRecompile(conn, ProductDriverWrapper.getReposUsername());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * In NZDT mode the edition switch is made while the current schema is the repository user, and
     * the schema is then set back to the DB user before the script runs. A failing script returns
     * false, and exceptions are rethrown with an 'Error:' prefix.
     */
    public static boolean executeAdminRecompile(Connection conn, String repUser) throws Exception
    {
        try {
            if (OPatchOMSEnv.isNZDTMode()) {
                OPatchAutoLogger.println("Chaning to patch edition before admin recompile....");
                alterSchemaUser(conn, repUser);
                changeLCMEdition(conn);
                alterSchemaUser(conn, OPatchOMSEnv.getDbUser());
            }
            OPatchAutoLogger.println("Inside admin-recompile after loading EM LCM package...");
            if (!OMSSessionHelper.executeSqlFile(conn, StringConstants.getAdminRecompileFile(OPatchOMSEnv.getOracleHome()))) {
                return false;
            }
        } catch (Exception e) {
            OLogger.println("Exception : " + e.getMessage().toString());
            throw new Exception("Error:" + e.getMessage().toString());
        }
        return true;
    }

    /**
     * Starts true and is set false by validateLCMUser when the user is refused; nothing here sets
     * it back.
     */
    public static boolean isValidLcmUser = true;

    /**
     * Asks the EM LCM package whether the DB user may patch, using a repository-owner connection
     * in the patching edition. Result 0 refuses the user; 10 means the previous patching used
     * another user, who is named; 1 is logged as valid; other values pass silently. Refusals clear
     * isValidLcmUser and OMSPatchingSession.isStatusSupported, and NZDT messages add the cleanup
     * hint. ATPS skips the check, and a missing package is an error.
     */
    public static void validateLCMUser() throws Exception
    {
        String dbUser = OPatchOMSEnv.getDbUser();
        if (OPatchOMSEnv.isATPS()) {
            return;
        }
        OPatchAutoLogger.println("Checking if DB user '" + dbUser + "' is allowed to perform patching operation.");

        Connection conn = null;
        CallableStatement cs = null;
        int isValidUserCode = 0;

        String errMsg = "The provided user '" + dbUser + "' is not a valid user for patching. "
                + "To continue patching either provide the default user as 'sys' for DB username "
                + "or create a non-SYS user by following MOS Doc Id 2941218.1 and provide that as "
                + "db username for patching.";
        if (OPatchOMSEnv.isNZDTMode()) {
            errMsg += "\nPerform the following step before retry.\nRun \"./omspatcher cleanup\"";
        }
        final String sucMsg = dbUser + " is a valid LCM ADMIN user.";

        final String reposConnStr = ProductDriverWrapper.getEMReposConnectionString();
        conn = getConnection(reposConnStr, ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
        changeLCMEdition(conn);
        try {
            if (!isEMLCMPackageExist(conn)) {
                OPatchAutoLogger.println("\nThere is no EM LCM Package available in repository.");
                throw new Exception("User validation error.");
            }
            cs = conn.prepareCall("{? = call SYSMAN." + "EM_LCM_ADMIN.is_lcm_adminuser(?)}");

            cs.registerOutParameter(1, Types.INTEGER);
            cs.setString(2, dbUser);
            cs.execute();

            isValidUserCode = cs.getInt(1);
            OPatchAutoLogger.println("The result code of is_lcm_adminuser ::: " + isValidUserCode);
            if (isValidUserCode == 0) {
                OMSPatchingSession.isStatusSupported = false;
                isValidLcmUser = false;
                throw new Exception(errMsg);
            } else if (isValidUserCode == 10) {
                cs = conn.prepareCall("{? = call SYSMAN." + "EM_LCM_ADMIN.get_session_lcm_adminuser}");
                cs.registerOutParameter(1, Types.VARCHAR);
                cs.execute();
                String userName = cs.getString(1);

                String switchUserErrorMsg = "User validation error. Switching between users is not allowed. The previous patching was "
                        + "performed using the '" + userName + "' user. Use the '" + userName + "' user to continue with patching.\n";
                if (OPatchOMSEnv.isNZDTMode()) {
                    switchUserErrorMsg += "Perform the following step before retry.\nRun \"./omspatcher cleanup\"";
                }

                OMSPatchingSession.isStatusSupported = false;
                isValidLcmUser = false;

                throw new Exception(switchUserErrorMsg);
            } else if (isValidUserCode == 1) {
                OPatchAutoLogger.println(sucMsg);
            }
        } catch (Exception e) {
            OLogger.println(e.getMessage().toString());
            throw new Exception(e.getMessage().toString());
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * True when the LCM user version in the DB user's LCM_ADMIN_PROPERTIES table is lower than the
     * version stored in the local version file. Example: repository 2 and local 3 give true. ATPS
     * skips the check. Any failure, including an empty table, becomes the invalid-user error.
     */
    public static boolean isUpgradedLCMUserVerExist() throws Exception
    {
        if (OPatchOMSEnv.isATPS()) {
            return false;
        }
        boolean isUpgLCMUserReq = false;
        Connection conn = null;
        ResultSet rs = null;
        String errMsg = "The provided user '" + OPatchOMSEnv.getDbUser() + "' is not a valid user for patching. "
                + "To continue patching either provide the default user as 'sys' for DB username "
                + "or create a non-SYS user by following MOS Doc Id 2941218.1 and provide that as "
                + "db username for patching.";
        String query = "select value from " + OPatchOMSEnv.getDbUser() + ".LCM_ADMIN_PROPERTIES where name='LCM_ADMIN_USER_VERSION'";
        OPatchAutoLogger.println(" Checking isUpgradedLCMUserExist\n query:" + query);
        try {
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());

            rs = getQueryRS(conn, query);
            if (rs == null) {
                throw new RuntimeException("Unable to get version details from LCM_ADMIN_PROPERTIES table.");
            }
            rs.next();
            int lcmUserVersionFromRepos = rs.getInt(1);
            // parseUnsignedInt rejects a minus sign, so the local value must be a plain
            // non-negative number.
            final int storedLcmUserVersion = Integer.parseUnsignedInt(OMSUtil.getProperty("_lcmUserVersion", OPatchOMSEnv.getLCMUserVersionFilePath()));
            OPatchAutoLogger.println("lcmUserVersionFromRepos " + lcmUserVersionFromRepos + " storedLcmUserVersion:" + storedLcmUserVersion);
            if (lcmUserVersionFromRepos < storedLcmUserVersion) {
                isUpgLCMUserReq = true;
            }
        } catch (Exception e) {
            System.out.println("Error: " + errMsg);
            throw new RuntimeException(errMsg + " :" + e.getMessage());
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return isUpgLCMUserReq;
    }

    /**
     * Wraps a package script in one anonymous PL/SQL block so it runs in a single JDBC call, with
     * DDL turned into EXECUTE IMMEDIATE strings between BEGIN and END;. It skips the same
     * directive lines as executeSqlFile, plus '--' comments. On any error it prints and returns
     * false; nothing is thrown from the catch.
     */
    public static boolean executeSqlFileForPackage(Connection conn, String sqlFile)
            throws SQLException, IOException {
        OPatchAutoLogger.println("The sql file :"+sqlFile);
        boolean isSuccess = false;
        String s = new String();
        StringBuffer sb = new StringBuffer();
        String data = "";
        String pkgName ="null";

        try {

            FileReader fr = new FileReader(new File(sqlFile));
            BufferedReader br = new BufferedReader(fr);
            sb.append("\nBEGIN\n");

            while ((s = br.readLine()) != null) {
                s = s.trim();

                if ((s.startsWith("Rem") || s.startsWith("--")) || (s.equals("")) || (s.startsWith("/")) || (s.isEmpty()) || s.startsWith("DEFINE") || s.startsWith("PROMPT"))
                    continue;
                // If Some Normal View Creation SQLs are going to add need to add it here
                else if (s.startsWith("create or replace editioning view") || s.startsWith("ALTER")) {
                    // For single-line DDL, only the text before the first ';' becomes the dynamic
                    // statement. Example: 'ALTER PACKAGE x COMPILE;' becomes EXECUTE IMMEDIATE
                    // 'ALTER PACKAGE x COMPILE';.
                    sb.append("EXECUTE IMMEDIATE '" + s.substring(0, s.indexOf(";")) + "';");
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("CREATE OR REPLACE PACKAGE BODY")) {
                    // The package name is the text between BODY and AS, spaces included, and is
                    // trimmed when matched against the END line. The quote opened here stays open
                    // until that END line. Example: 'CREATE OR REPLACE PACKAGE BODY foo AS' gives
                    // ' foo '. The BODY branch must come before the plain PACKAGE branch, whose
                    // startsWith test would also match.
                    pkgName = s.substring(s.indexOf("BODY") + 4,s.indexOf("AS"));
                    sb.append("EXECUTE IMMEDIATE '" + s);
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("CREATE OR REPLACE PACKAGE")) {
                    pkgName = s.substring(s.indexOf("PACKAGE") + 7,s.indexOf("AS"));
                    sb.append("EXECUTE IMMEDIATE '" + s);
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("END " + pkgName.trim())) {
                    // 'END foo;' gets a closing quote and ';' appended, ending the dynamic string
                    // and its EXECUTE IMMEDIATE.
                    sb.append(s + "';");
                    sb.append(System.lineSeparator());
                }
                else if (s.contains("'") && sqlFile.contains("emlcm_admin_pkgbody.sql")){
                    // Quotes are doubled only for emlcm_admin_pkgbody.sql, so they stay literal
                    // inside the dynamic string; in other files quotes are copied unchanged.
                    s = s.replaceAll("'","''");
                    sb.append(s);
                    sb.append(System.lineSeparator());
                }
                else {
                    sb.append(s);
                    sb.append(System.lineSeparator());
                }
            }

            br.close();
            sb.append("END;");
            sb.append(System.lineSeparator());
            data = sb.toString();
            // When the block holds a single ';', drop it.

            int j = data.indexOf(';');
            int i = data.lastIndexOf(';');
            if (i == j) {
                sb.deleteCharAt(i);
                data = sb.toString();
            }
            Statement stmt = conn.createStatement();
            if(sqlFile.contains("emlcm_admin")) {
                // Placeholders are filled only for emlcm_admin files: the repository user becomes
                // SYSMAN and the DBA user becomes the current DB user.
                data = data.replace("&MY_REPOS_USER", "SYSMAN");
                data = data.replace("&MY_DBA_USER", OPatchOMSEnv.getDbUser());
            }

            OPatchAutoLogger.println("\n\n\n Final data going to execute is\n " + data + ".\n\n\n");

            stmt.execute(data);
            OPatchAutoLogger.println("executed successfully.");
            stmt.close();
            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
            OPatchAutoLogger.println("Exception while executing sql file" + sqlFile + "   \n" + e.getMessage().toString());
        }
        return isSuccess;
    }
    /**
     * Set true by setSupporedRUVersion as soon as it has read the current version.
     */
    public static boolean isJDBCPatchPrereqSupported = false;
    /**
     * Set by setSupporedRUVersion when NE_CUTOVER_ENABLE in install.properties is exactly 'TRUE'.
     */
    public static boolean isNECutoverEnabled = false;
    public static boolean isSyncConfigSupported = false;

    /**
     * Sets isMTMAPIsSupported outside report mode in NZDT mode when the RU version is anything but
     * 24.1.0.0. The method returns false on every path, so the flag carries the result.
     */
    public  static boolean checkIfMTMAPISupported(){

        String omsRUVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());

        if(!OPatchOMSEnv.isReport() && OPatchOMSEnv.isNZDTMode() && !(omsRUVersion.equals("24.1.0.0"))){
            isMTMAPIsSupported = true;
        }
        return false;
    }

    /**
     * Reads the RU version and derives the static feature flags with console output off, turning
     * it back on in finally. The version comes from filePath, with a fallback to the home's RU
     * version file; with none, it returns after the NE cutover and JDBC prereq flags. Otherwise
     * isPDBASupported becomes true, isRestAPISupported follows the RESTAPI_SUPPORTED_VERSION
     * comparison, and isSyncConfigSupported is set from 24.1.0.5. Errors only log a warning and
     * keep flags already set.
     */
    public static void setSupporedRUVersion(String filePath){
        String tmcSupportedVersion = "";
        try{
            OLogger.disableConsoleOutput();
            OLogger.println("Reading and setting properties from install.properties file");
            cruVersion = OMSUtil.getProperty("_omsRUVersion", filePath);
            String propertyFile = StringConstants.getInstallPropertyFile(OPatchOMSEnv.getOracleHome());
            tmcSupportedVersion = OMSUtil.getProperty("RESTAPI_SUPPORTED_VERSION", propertyFile);
            String neCutoverFlag = OMSUtil.getProperty("NE_CUTOVER_ENABLE",propertyFile);
            if(neCutoverFlag.equals("TRUE")) {
                isNECutoverEnabled = true;
            }
            OLogger.println("Current RU version:"+cruVersion);

            isJDBCPatchPrereqSupported = true; // Enabled by default.
            OLogger.println("isJDBCPatchPrereqSupported flag is " +isJDBCPatchPrereqSupported);
            if(cruVersion == null || cruVersion.isEmpty())
                cruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
            if(cruVersion == null || cruVersion.isEmpty())
                return;
            isPDBASupported = true;
            if (compareVersions(cruVersion, tmcSupportedVersion) >= 0) {
                isRestAPISupported = true;
            }

            setCurrentRUVersion(cruVersion);

            OLogger.println("isPDBASupported:"+isPDBASupported+", isRestAPISupported: "+isRestAPISupported);
            if(compareVersions(cruVersion, "24.1.0.5") >= 0){
                isSyncConfigSupported = true;
            }
        } catch (Exception e) {
            OPatchAutoLogger.println("Assuming isPDBASupported is false as there is issue in reading version.txt\n Warning : "+e.getMessage());
        } finally {
            OLogger.enableConsoleOutput(true);
        }
    }


    /**
     * Current RU version text, set by setSupporedRUVersion; empty until then.
     */
    private static String cruVersion = "";
    public static String getCurrentRUVersion(){
        return cruVersion;
    }

    public static void setCurrentRUVersion(String ruVersion) {
        cruVersion = ruVersion;
    }

    /**
     * Set by getSysPwdIfUpgLCMUserVerExist when the LCM user needs an update.
     */
    public static boolean isLCMUserUpdateRequire = false;
    /**
     * The SYS password is collected only when the repository LCM user is older than the local
     * version, because updateLCMUser needs it.
     */
    public static void getSysPwdIfUpgLCMUserVerExist() throws Exception {
        if(isUpgradedLCMUserVerExist()){
            isLCMUserUpdateRequire = true;
            getSysPwd();
        }
    }

    /**
     * Passes the DB user, SYS password and OMS home under the keys dbUser, sysPassword and omsHome
     * to CreateLCMUser.updateLCMUser and logs what it returns.
     */
    public static void updateLCMUser(String dbUser, String sysPassword) throws Exception {
        OPatchAutoLogger.println("\nA new version of the CreateLCM user utility is available updating an existing LCM user. \n");
        HashMap hm = new HashMap<>();
        hm.put("dbUser", dbUser);
        hm.put("sysPassword", sysPassword);
        hm.put("omsHome",OPatchOMSEnv.getOracleHome());


        OPatchAutoLogger.println("Updating LCM user.........");
        String logDetails = CreateLCMUser.updateLCMUser(hm);
        OPatchAutoLogger.println("Current LCM user version updated successfully."+logDetails);
    }

    /*
     * Returns true if isEMLCMPackageExist
     */
    public static boolean isEMLCMPackageExist() throws Exception {
        // Opens a repository-owner connection only for this check and closes it afterwards.
        Connection conn =null;
        boolean isEMLCMPackageExist = false;
        try{
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(),ProductDriverWrapper.getReposPassword());
            isEMLCMPackageExist = isEMLCMPackageExist(conn);
        }finally{
            if(conn != null){
                conn.close();
            }
        }
        return isEMLCMPackageExist;
    }

    /*
     * Returns true if isEMLCMPackageExist
     */
    public static boolean isEMLCMPackageExist(Connection conn) throws Exception {
        // True only when exactly one EM_LCM_ADMIN package owned by SYSMAN exists in dba_objects; a
        // count of 0 is logged as not found.
        int lcmPackageCount = 0;
        ResultSet rs = null;
        boolean isEMLCMPackageExist = false;
        OPatchAutoLogger.println("Checking if EMLCMPackageExist in repository.");
        try{
            rs = getQueryRS(conn, "SELECT count (1) from dba_objects WHERE object_name = upper('EM_LCM_ADMIN') AND object_type = upper('PACKAGE') AND owner = upper('SYSMAN')");
            if(rs == null){
                throw new RuntimeException("Unable to check EM LCM Package in repository.");
            }
            rs.next();
            lcmPackageCount = rs.getInt(1);

            if(lcmPackageCount == 1){
                isEMLCMPackageExist = true;
                OPatchAutoLogger.println("EMLCMPackageExist in the repository.");
            } else {
                OPatchAutoLogger.println("EMLCMPackage not found in repository.");
            }
        }finally{
            if(rs !=null){
                rs.close();
                rs=null;
            }
        }
        return isEMLCMPackageExist;
    }

    /**
     * Patches an add OMS through the REST client. The script location is reused from the resume
     * file's script_loc when a previous run left that file, and otherwise createAddOMSScript
     * generates it. After a fixed 100 s pause, PatchAddOmsesClient.executeRestAPI runs with the
     * SYSMAN credentials. Any exception or error is printed and replaced by a RuntimeException
     * with a generic message.
     */
    public static void runTMClientRestCall(String oracleHome, String patchLoc, String operType, String hostName) throws SQLException {

        boolean spbFlag = OPatchOMSEnv.isSpbPatch();

        try{

            /***************************************************
             If the resume property file exists, the prereq has already run
             and the script location is read from it; otherwise the script is created.
             ********************************************************/

            if(new File(StringConstants.getResumePropertyFile(oracleHome)).exists()){
                scriptName = OMSUtil.getProperty("script_loc", StringConstants.getResumePropertyFile(oracleHome));
            }else {
                createAddOMSScript(oracleHome,operType, patchLoc);
            }

            // The password getter sits inside string literals here, so the log shows its name, not
            // its value.
            OPatchAutoLogger.println("The values passed is oracleHome = " +oracleHome+",sysman,OPatchOMSEnv.getSysmanPwd()=+"+"OPatchOMSEnv.getSysmanPwd()+"+",hostName="+hostName+",scriptName="+scriptName +",patchLoc="+patchLoc+",spbFlag="+spbFlag);
            Thread.sleep(100000);
            OPatchAutoLogger.println("-----------");

            if (spbFlag){
                OLogger.println("\n------------------------------------------------------------------------------------\n");
                OLogger.println(StringConstants.ADD_OMS_STATUS_MSG);
                OLogger.println("\n------------------------------------------------------------------------------------\n");
            }

            PatchAddOmsesClient.executeRestAPI(oracleHome,"sysman", OPatchOMSEnv.getSysmanPwd(), hostName, scriptName, patchLoc);
        }catch(Exception e){
            System.out.println("******* "+e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(":Exception while running the TMClient");
        }catch(Throwable e1){
            e1.printStackTrace();
            System.out.println("******* "+e1.getMessage());
            throw new RuntimeException(":Exception while running the TMClient");
        }
    }

    /*
     * Method to construct and execute rcu command for a given patchAction.
     */
    public static void constructAndExecuteRCUCommand(String oracleHomePath, String patchHome, String patchAction)
            throws Exception {

        // Runs the RCU executable in silent applyRepositoryPatch mode against the repository;
        // PATCH_MODE_SELECT=<patchAction> picks which SQL set from emPatchRunSqls.xml runs. SSL
        // settings come from OPatchOMSEnv.jdbcProperties or, when unset, from getSSLInfoProps for
        // the DB user. Passwords go to standard input: keystore, then truststore, each only when
        // configured, then the DB password. A bad exit status or 'FAILED' or 'failed' in the
        // output counts as failure.
        Properties sslProps = OPatchOMSEnv.jdbcProperties;

        String edition = OPatchOMSEnv.getPatchingEditionName();
        // Example: loademlcm with patching edition EM241RPU2 becomes zdtloademlcm; with no edition
        // name it stays loademlcm.
        if(patchAction.equals("loademlcm") && !edition.equals("")) {
            patchAction = "zdt"+patchAction;
        }

        if (null == sslProps) {
            sslProps = OPatchOMSEnv.getSSLInfoProps(OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
        }

        String TRUSTSTORE_LOCATION = sslProps.getProperty("javax.net.ssl.trustStore");
        String TRUSTSTORE_PASSWORD = sslProps.getProperty("javax.net.ssl.trustStorePassword");
        String TRUSTSTORE_TYPE = sslProps.getProperty("javax.net.ssl.trustStoreType");
        String KEYSTORE_LOCATION = sslProps.getProperty("javax.net.ssl.keyStore");
        String KEYSTORE_PASSWORD = sslProps.getProperty("javax.net.ssl.keyStorePassword");
        String KEYSTORE_TYPE = sslProps.getProperty("javax.net.ssl.keyStoreType");
        String dbUser = OPatchOMSEnv.getDbUser();

        StringBuffer inputs = new StringBuffer();
        Object repoDetails[] = getReposConnectionDetails(oracleHomePath);
        String conStr = (String) repoDetails[0];

        String compInfoXml = StringConstants.getExecuteSqlXmlLoc(oracleHomePath) + File.separator
                + "emPatchRunSqls.xml";
        String storageXml = StringConstants.getEmStorageXmlFile(oracleHomePath);

        OPatchAutoLogger.println("comfInfoXml : " + compInfoXml + " storageXml" + storageXml);

        String commandArg = "";
        commandArg += " -silent -applyRepositoryPatch";
        commandArg += " -connectString " + conStr;
        commandArg += " -databaseType ORACLE ";
        commandArg += " -dbUser " + dbUser.toString();
        // The SYS user connects with the sysdba role; other users connect without a role.
        if (dbUser.equalsIgnoreCase("SYS"))
            commandArg += " -dbRole sysdba";
        commandArg += " -useDBPasswordAsSchemaPassword true";
        commandArg += " -compInfoXMLLocation  " + compInfoXml;
        commandArg += " -storageXMLLocation  " + storageXml;
        commandArg += " -variables EM_REPOS_USER=SYSMAN";
        commandArg += ",DB_USER=" + dbUser;
        commandArg += ",PATCH_HOME=" + patchHome;
        commandArg += ",ORACLE_HOME=" + oracleHomePath;
        commandArg += ",PATCH_MODE_SELECT=" + patchAction;
        commandArg += ",EM_SQL_ROOT=" + StringConstants.getEmSqlRoot(oracleHomePath, "");
        commandArg += ",PLUGIN_HOME=" + dbUser;
        commandArg += ",NZDT_MODE=" + OPatchOMSEnv.isNZDTMode();
        commandArg += ",IS_PLATFORM=true";
        commandArg += ",EDITION="+edition;
        commandArg += " -component EM_PATCH_APPLY";



        // A keystore type means two-way SSL with both stores, a truststore type alone sends only
        // the trust arguments, and with neither no SSL arguments are added. The names in
        // -sslPasswordArgNames follow the order in which the passwords are written to standard
        // input below.
        if (KEYSTORE_TYPE != null && !KEYSTORE_TYPE.isEmpty()) {
            commandArg += " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION
                    + ",javax.net.ssl.trustStoreType=" + TRUSTSTORE_TYPE + ",javax.net.ssl.keyStore=" + KEYSTORE_LOCATION
                    + ",javax.net.ssl.keyStoreType=" + KEYSTORE_TYPE
                    + ",oracle.net.ssl_server_dn_match=false"
                    + " -sslPasswordArgNames javax.net.ssl.keyStorePassword,javax.net.ssl.trustStorePassword"
                    + " -schemaPrefix SSL1 -serverDN CN=server,OU=ST,O=Oracle,ST=California,C=US";

        } else if (TRUSTSTORE_TYPE != null && !TRUSTSTORE_TYPE.isEmpty()) {
            commandArg += " -useSSL -sslArgs javax.net.ssl.trustStore=" + TRUSTSTORE_LOCATION
                    + ",javax.net.ssl.trustStoreType=" + TRUSTSTORE_TYPE + ",oracle.net.ssl_server_dn_match=false"
                    + " -sslPasswordArgNames javax.net.ssl.trustStorePassword"
                    + " -schemaPrefix SSL1 -serverDN CN=server,OU=ST,O=Oracle,ST=California,C=US";

        }

        String command = StringConstants.getRcuExecPath(oracleHomePath) + commandArg;
        OPatchAutoLogger.println("RCU command is: " + command);
        // RCU_SSL_MODE follows the truststore type only.
        String[] envs = new String[9];
        envs[0] = "ORACLE_HOME=" + oracleHomePath;
        envs[1] = "RCU_OPERATION1_NAME=ApplyRepositoryPatch";
        envs[2]= "RCU_OPERATION1_CMDLINE=applyRepositoryPatch";
        if (TRUSTSTORE_TYPE != null && !TRUSTSTORE_TYPE.isEmpty()) {
            envs[3] = "RCU_SSL_MODE=true";
        } else
            envs[3] = "RCU_SSL_MODE=false";
        envs[4] = "RCU_LOG_LOCATION=" + StringConstants.getRcuLogFileLoc(oracleHomePath);
        envs[5] = "RCU_LOG_LEVEL=TRACE";
        envs[6] = "LOG_LEVEL=TRACE";
        envs[7] = "CHECKPOINTING=TRUE";
        envs[8] = "canContinueIfLogLevelIsPerformance=" + "FALSE";

        // Store passwords are passed on stdin, followed by the db password.
        if (KEYSTORE_TYPE != null && !KEYSTORE_TYPE.isEmpty()) {
            OPatchAutoLogger.println("KEYSTORE_TYPE available");
            if (sslProps != null && sslProps.getProperty("javax.net.ssl.keyStorePassword") != null) {
                KEYSTORE_PASSWORD = sslProps.getProperty("javax.net.ssl.keyStorePassword");
                inputs.append(KEYSTORE_PASSWORD + "\n");

            }
        }
        if (TRUSTSTORE_TYPE != null && !TRUSTSTORE_TYPE.isEmpty()) {
            OPatchAutoLogger.println("TRUSTSTORE_TYPE available");
            if (sslProps != null && sslProps.getProperty("javax.net.ssl.trustStorePassword") != null) {
                TRUSTSTORE_PASSWORD = sslProps.getProperty("javax.net.ssl.trustStorePassword");
                inputs.append(TRUSTSTORE_PASSWORD + "\n");

            }

        }
        // The DB password always comes last on standard input, ended by a newline like the store
        // passwords.
        inputs.append(OPatchOMSEnv.getDbPassword());
        inputs.append("\n");
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(new String[] { command }, envs,
                null, inputs.toString(), false);

        if(!ret.isOK() || ret.toString().contains("FAILED") || ret.toString().contains("failed")){
            OPatchAutoLogger.println("Could not execute "+patchAction+" sql ");
            OPatchAutoLogger.println(ret.toString());
            throw new RuntimeException("Error in Executing "+patchAction+" sql");
        }
        OPatchAutoLogger.println(ret.toString());
        OPatchAutoLogger.println("Executed " +patchAction+ " sql successfully");
    }

    /*
     * Returns true if given home is configured earlier. It is configured if instance-mapping.properties already exists.
     */
    public static boolean isConfiguredHome(String oracleHomePath) throws Exception {
        // The instance mapping properties file marks a configured home; its absence is only
        // logged.
        boolean isConfiguredHome = false;
        String emInstanceMappingProperties = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        if (new File(emInstanceMappingProperties).exists()) {
            isConfiguredHome = true;
            OPatchAutoLogger.println("Provided Oracle home is configured home.");
        }else{
            OPatchAutoLogger.println("Provided oracle home is not configured yet.");
        }
        return isConfiguredHome;
    }

    /**
     * Method to check for a file existance and sleep.
     * 1. Method creates the file if does not exist.
     * It enters into while loop and sleeps until the file is removed.
     * @param fileName
     * @throws Exception
     */
    public static void checkFileAndSleep(String fileName) throws Exception {
        // Blocks with no timeout until another process or the user deletes the file, checking once
        // a minute. createNewFile returns false for an existing file, which is then reused.
        // setJobQueueToZero uses this to pause patching for service checks.
        File sleepFile = new File(fileName);
        if(sleepFile.createNewFile()){
            OPatchAutoLogger.println("File created "+fileName);
        } else {
            OPatchAutoLogger.println("File already exists "+fileName);

        }
        while (sleepFile.exists()) {
            OPatchAutoLogger.println("Sleeping.....");
            Thread.sleep(60000);
            OPatchAutoLogger.println("Checking for existance of file "+fileName);
        }
        OPatchAutoLogger.println("File has been deleted "+fileName);
    }

    /**
     * Prompt for a value to continue
     */
    public static void promptEnterKey() {
        // Only in debug mode: waits for one byte from standard input, which Enter supplies; read
        // errors are printed and execution continues.
        if(OPatchOMSEnv.getDebugFlag()) {
            System.out.println("Press \"ENTER\" to continue...");
            try {
                System.in.read();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to calculate the delta between installed and to be installed dlf files.
     *
     * @param omsHome the oms home
     * @param patchObjects the patch objects
     * @throws Exception the exception
     */
    public static void calculateDeltaDLF(String omsHome,
            OPatchPatch[] patchObjects) throws Exception {

        // Collects DLF entries whose files changed. For each patch with a DLF file in the patch
        // location, each entry's home-relative path is looked up in the unchanged-files list kept
        // in the patch's OPatch backup storage. Entries not found there get @&ORACLE_HOME replaced
        // by the patch's own home and are collected. The result is appended to OPatchOMSEnv's
        // cumulative content and written to the temp cumulative file that executeDLFContent reads
        // in apply sessions.
        String patchLoc = OPatchOMSEnv.getPatchloc();
        String cumulativeDlfContent = "";
        for (OPatchPatch patch : patchObjects) {
            String subpatch = patch.getPatchId();
            String subpatchDlfPath =
                StringConstants.getDlfFileOfPatch(patchLoc, subpatch);
            File subpatchDlfFile = new File(subpatchDlfPath);
            if (subpatchDlfFile.exists()) {
                String correspondingOracleHomePath =
                    OracleHomePatchMapUtil.getCorrespondingOracleHomePath(patch);
                String patchStorage =
                    OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(correspondingOracleHomePath,
                                                                   patch.getCookedPatchID());

                String unchangedFileLoc =
                    StringConstants.getUnChangedFileFromPatchStorage(patchStorage);
                OPatchAutoLogger.println("Unchanged file loc :: " +
                                         unchangedFileLoc);

                String unchangedFileContent = OMSSessionHelper.readFile(unchangedFileLoc);

                OPatchAutoLogger.println("DLF content found for subpatch " +
                                         subpatch);

                try (BufferedReader br =
                    new BufferedReader(new FileReader(subpatchDlfPath))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        //Remove plugins, ORACLE_HOME prefix
                        String absFilePath =
                            line.replace("@&ORACLE_HOME/plugins", "");
                        // The plugins prefix is removed first, because removing @&ORACLE_HOME
                        // first would leave '/plugins' in front. Example:
                        // '@&ORACLE_HOME/plugins/x/a.dlf' becomes '/x/a.dlf'.
                        absFilePath = absFilePath.replace("@&ORACLE_HOME", "");
                        //Replace / with \ for windows
                        if (OPatchOMSEnv.isWindows()) {
                            // The replacement literal is two backslash characters, so on Windows
                            // each '/' becomes a pair of backslashes before the search.
                            absFilePath = absFilePath.replace("/", "\\\\");
                        }
                        OPatchAutoLogger.println("Content to check in unchanged file " +
                                                 absFilePath);
                        // contains is a plain substring test against the whole unchanged-files
                        // text, so a path that occurs inside a listed path also counts as
                        // unchanged.
                        if (!unchangedFileContent.contains(absFilePath)) {
                            line =
                                    line.replace("@&ORACLE_HOME", correspondingOracleHomePath);
                            // New entries are prepended, so each file's entries end up in reverse
                            // order; changed entries L1 then L2 give 'L2,L1,' before the trailing
                            // comma is cut below.
                            cumulativeDlfContent =
                                    line.trim() + "," + cumulativeDlfContent;

                        }
                    }
                }
            }
        }

        if (cumulativeDlfContent != null && !cumulativeDlfContent.isEmpty()) {
            if (cumulativeDlfContent.charAt(cumulativeDlfContent.length() -
                                            1) == ',') {
                cumulativeDlfContent =
                        cumulativeDlfContent.substring(0, cumulativeDlfContent.length() -
                                                       1);
            }
            OPatchAutoLogger.println("cumulative dlf content :: " +
                                     cumulativeDlfContent);
            //Store the data into the temp cumulative dlf file under the system patches folder

            String dlfFilePath =  StringConstants.getTempCumulativeDlfFile(omsHome);
            String systemPatchesDirStr =
                StringConstants.getSystemPatchesFolder(omsHome);
            File systemPatchesDir = new File(systemPatchesDirStr);
            if (!systemPatchesDir.exists()) {
                OPatchAutoLogger.println("No Dlf content under folder :: " +
                                         systemPatchesDirStr);
                Files.createDirectories(Paths.get(systemPatchesDirStr));
            }

            // Entries from earlier calls are kept and the new ones are appended after a comma; the
            // whole accumulated text then overwrites the temp file.
            String existingContent = OPatchOMSEnv.getCumulativeDLFContent();
            OPatchAutoLogger.println("Existing DLF Content :: " +
                                     existingContent);

            if (existingContent != null && !existingContent.isEmpty()) {
                OPatchOMSEnv.setCumulativeDLFContent(existingContent + "," +
                                                     cumulativeDlfContent);
            } else {
                OPatchOMSEnv.setCumulativeDLFContent(cumulativeDlfContent);
            }

            OMSSessionHelper.writeStrToFile(dlfFilePath, OPatchOMSEnv.getCumulativeDLFContent());
        }
    }

    /**
     * this method checks if the dlf content exists for any subpatches
     *
     * @param subpatches the subpatches
     * @param omsHome the oms home
     * @throws Exception the exception
     */
    public static void checkIfDlfExists(String subpatches,
            String omsHome) throws Exception {
        // Stops at the first sub-patch with a DLF file and sets the flag. The flag is not cleared
        // here, so when nothing is found OPatchOMSEnv keeps whatever value it held before.
        String[] subpatchesArr = subpatches.split(",");
        OPatchAutoLogger.println("Subpatches length " + subpatchesArr.length);
        String patchLoc = OPatchOMSEnv.getPatchloc();
        for (int i = 0; i < subpatchesArr.length; i++) {
            String subpatch = subpatchesArr[i];
            String subpatchDlfPath =
                StringConstants.getDlfFileOfPatch(patchLoc, subpatch);
            File subpatchDlfFile = new File(subpatchDlfPath);
            if (subpatchDlfFile.exists()) {
                OPatchAutoLogger.println("DLF content found for subpatch " +
                                         subpatch +
                                         ", hence setting flag dlfcontentfound to true");
                OPatchOMSEnv.setDLFContentFound(true);
                break;
            }
        }
    }

    /**
     * This method executes the delta dlf content via rep manager utility
     *
     * @param omsOracleHomePath the oms oracle home path
     * @throws Exception the exception
     */
    public static void executeDLFContent(String omsOracleHomePath) throws Exception {
        // Uses the session type and the repository connect string of the current session.
        executeDLFContent(omsOracleHomePath,OPatchOMSEnv.getSessionType(),
                    ProductDriverWrapper.getEMReposConnectionString());
    }

    public static void executeDLFContent(String omsHome,String sessionType, String connStr)
            throws Exception {

        // Loads DLF entries into the repository with the rep manager transx action. Apply sessions
        // use the temp cumulative file built by calculateDeltaDLF, and other sessions the
        // cumulative file; a missing file only logs a warning and returns. A CloneHome marker in
        // the home adds -patchEdition with the edition from the edition file. The SYSMAN password
        // is sent twice on standard input. On success apply rotates the files through
        // moveDataToBkp, and other sessions delete the cumulative file.
        String dlfFilePath = StringConstants.getCumulativeDlfFile(omsHome);
        File dlfFile =
            new File(StringConstants.getCumulativeDlfFile(omsHome));
        File tempDlfFile = null;
        if (sessionType.equalsIgnoreCase("apply")) {
            dlfFilePath = StringConstants.getTempCumulativeDlfFile(omsHome);
            tempDlfFile = new File(dlfFilePath);
            if(tempDlfFile.exists() == false) {
                OPatchAutoLogger.println("Warning : temp_cumulative_dlf.txt" +
                                         " does not exist, moving the existing data to backup");
                return;
            }
        }else {
            if (dlfFile.exists() == false) {
                OPatchAutoLogger.println("Warning : cumulative_dlf.txt" +
                                         " does not exist");
                return;
            }
        }
        String dlfFileContent = readFile(dlfFilePath);
        OPatchAutoLogger.println("Cumulative DLF file :: " + dlfFilePath);
        OPatchAutoLogger.println("cumulativeDlfContent :: " +
                                 dlfFileContent);

        String command =
            StringConstants.getRepManagerUtl(omsHome) + " -action transx " +
            "-connectString " + connStr + " " + "-dlfSources " +
            dlfFilePath + " -reposName SYSMAN";

        File cloneHomeFile = new File(omsHome +  File.separator + "CloneHome");
        if (cloneHomeFile.exists()) {
            command +=
                    " -patchEdition " + getEditionNameFromOH(omsHome);
        }


        OPatchAutoLogger.println("The command is " + command);

        StringBuffer inputs = new StringBuffer();
        inputs.append(OPatchOMSEnv.getSysmanPwd() + "\n");
        inputs.append(OPatchOMSEnv.getSysmanPwd() + "\n");

        SystemCall.ExecReturn ret =
            SystemCall.runtimeExec(new String[] { command }, null, null,
                                   inputs.toString(), false);

        if (ret.isOK() && !ret.toString().contains("FAILED")) {
            OPatchAutoLogger.println(ret.toString());
            OPatchAutoLogger.println("Executed DLF content successfully");
            if (sessionType.equalsIgnoreCase("apply")) {
                moveDataToBkp(omsHome);
            }else {
                dlfFile.delete();
            }
        } else {
            OPatchAutoLogger.println("Could not execute DLF content");
            OPatchAutoLogger.println(ret.toString());
            throw new RuntimeException("Error in Executing DLF content");
        }

    }

    /**
     * Rotates the DLF files after an apply: the temp file becomes the new cumulative file, and
     * earlier cumulative entries are folded into the backup. With a backup and a cumulative file,
     * the backup becomes '<backup>,<cumulative>'; with no backup, the cumulative file is renamed
     * to the backup. Example: backup 'a', cumulative 'b' and temp 'c' end as backup 'a,b' and
     * cumulative 'c'.
     */
    public static void moveDataToBkp(String omsHome) throws Exception {
        String bkpCumulativeDLFFilePath = StringConstants.getBkpCumulativeDlfFile(omsHome);
        File bkpCumulativeDLFFile = new File(bkpCumulativeDLFFilePath);
        String cumulativeDLFFilePath = StringConstants.getCumulativeDlfFile(omsHome);
        File cumulativeDLFFile = new File(cumulativeDLFFilePath);
        String tempCumulativeDLFFilePath = StringConstants.getTempCumulativeDlfFile(omsHome);
        File tempCumulativeDLFFile = new File(tempCumulativeDLFFilePath);
        if (bkpCumulativeDLFFile.exists()) {
            if(cumulativeDLFFile.exists()) {
                String newDlfContent =
                    readFile(bkpCumulativeDLFFilePath).trim() + "," +readFile(cumulativeDLFFilePath).trim();
                writeStrToFile(bkpCumulativeDLFFilePath, newDlfContent);
                cumulativeDLFFile.delete();
                if(tempCumulativeDLFFile.exists()) {
                    tempCumulativeDLFFile.renameTo(cumulativeDLFFile);
                }else {
                    OPatchAutoLogger.println("Temp Dlf file needs to exist in Apply flow, "
                                             + "if there is delta dlf content");
                }
            } else {
                if(tempCumulativeDLFFile.exists()) {
                    tempCumulativeDLFFile.renameTo(cumulativeDLFFile);
                }
            }
        }else {
            if(cumulativeDLFFile.exists()) {
                cumulativeDLFFile.renameTo(bkpCumulativeDLFFile);
            }
            if(tempCumulativeDLFFile.exists()) {
                tempCumulativeDLFFile.renameTo(cumulativeDLFFile);
            }
        }
    }

    /**
     * Replace clone home paths.
     *
     * @throws Exception the exception
     */
    public static void replaceCloneHomePaths() throws Exception {
        // Rewrites the clone home directory names in the cumulative DLF file to the regular home
        // names. replaceAll treats each pattern as a regular expression, and these names contain
        // no special characters. 'cloneOMSHome_24100' does not occur inside
        // 'cloneExtOMSHome_24100', so the order of the two replacements does not matter.
        String omsOracleHomePath = OPatchOMSEnv.getOracleHome();
        String cmltvDlfFilePath =
            StringConstants.getCumulativeDlfFile(omsOracleHomePath);
        File cmltvDlfFile = new File(cmltvDlfFilePath);
        if (cmltvDlfFile.exists()) {
            String data = readFile(cmltvDlfFilePath).trim();
            data = data.replaceAll("cloneOMSHome_24100", "oms_home");
            data = data.replaceAll("cloneExtOMSHome_24100", "ext_oms_home");
            writeStrToFile(cmltvDlfFilePath, data);
        }
    }

    /**
     * This method updates omspatcher property file with the job name
     * under the key addomsjob.
     *
     * @param oracleHomePath the oracle home path
     * @throws IOException
     */
    public static void updateJobName(String oracleHomePath) throws IOException {
        // Adds or replaces the addomsjob key in the resume property file with the job name from
        // OPatchOMSEnv. Properties.store rewrites the whole file, dropping comments and the
        // original key order and adding a timestamp comment. Errors, such as a missing file, are
        // only printed.
        String omspatcherPropFile =
            StringConstants.getResumePropertyFile(oracleHomePath);
        try

        {
            FileInputStream in = new FileInputStream(omspatcherPropFile);
            Properties props = new Properties();
            props.load(in);
            in.close();

            props.setProperty("addomsjob", OPatchOMSEnv.getJobName());

            FileOutputStream out = new FileOutputStream(omspatcherPropFile);
            props.store(out, null);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method returns apigatewayctl configure command to be executed.
     *
     * @param oracleHomePath
     * @return
     * @throws IOException
     */
    public static String getApiGatewayConfigCmd(String oracleHomePath) throws IOException {

        // Builds the apigatewayctl configure command for this home's instance. Any mapping key
        // containing EMGC_OMS points to the instance properties file; if several keys match, the
        // last one enumerated wins, and Properties enumeration order is not defined. That file is
        // loaded into the same Properties object, and the gateway and instance homes are read from
        // it and trimmed; missing values throw. The result looks like '<gateway
        // home>/apigatewayctl.sh  --operation configure --instance_home <instance home>'.
        String emInstanceMappingProperties =
            StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(emInstanceMappingProperties)) {
            props.load(in);
        }
        Enumeration e = props.keys();
        String key = "";
        String value = "";
        while (e.hasMoreElements()) {
            key = (String)e.nextElement();
            if (key != null && key.contains("EMGC_OMS")) {
                value = props.getProperty(key);
            }
        }

        if (value == null || "".equals(value)) {
            OPatchAutoLogger.println("Cannot find configuration details");
            throw new RuntimeException("Cannot find configuration details");
        }
        value = value.trim();
        try (FileInputStream in = new FileInputStream(value)) {
            props.load(in);
        }
        String apiInstHome = props.getProperty("EM_GATEWAY_INSTANCE_HOME");
        String apiHome = props.getProperty("EM_GATEWAY_HOME");
        //validate apiInstHome
        if (apiInstHome == null || "".equals(apiInstHome)) {
            OPatchAutoLogger.println("apiInstHome : " + apiInstHome +
                                     " not found");
            throw new RuntimeException("Cannot find configuration details");

        }
        apiInstHome = apiInstHome.trim();
        if (apiHome == null || "".equals(apiHome)) {
            OPatchAutoLogger.println("apiHome : " + apiHome + " not found");
            throw new RuntimeException("Cannot find configuration details");
        }

        apiHome = apiHome.trim();
        StringBuffer commandBuf = new StringBuffer(apiHome);
        commandBuf.append(File.separator);

        //pick the script for the platform
        if (OMSUtil.isWindows()) {
            commandBuf.append("apigatewayctl.bat ");
        } else {
            commandBuf.append("apigatewayctl.sh ");
        }
        commandBuf.append(" --operation configure --instance_home " +
                          apiInstHome);
        return commandBuf.toString();

    }

    /**
     * This method validates running or failed DDMP jobs before proceeding for patching.
     *
     * @throws SQLException
     * @throws IOException
     */
    public static void validateDdmpJobs() throws SQLException, IOException {

        int count = 0;
        String query =
            "select count(1) from " +
            "sysman.EM_POST_UGC_REPO_JOBS where (status!='PASSED' OR status is NULL) and comp_name NOT IN ('DBPROV','DB_SECURITY','STATS_GATHER')";
        String dbUserName = OPatchOMSEnv.getDbUser();
        String dbPassword = OPatchOMSEnv.getDbPassword();
        ResultSet rs = executeQuery(query, dbUserName, dbPassword);
        if (rs.next()) {
            count = Integer.parseInt(rs.getString(1));
        }

        OPatchAutoLogger.println("Total running or failed DDMP jobs : " +
                                 count);
        if (count > 0) {
            String ddmpFailedMsg = StringConstants.getDDMPJobsPrereqMsg(OPatchOMSEnv.isReport());
            OPatchAutoLogger.println(ddmpFailedMsg);
            OLogger.println(ddmpFailedMsg);
            if(!OPatchOMSEnv.isReport()){
                throw new RuntimeException(ddmpFailedMsg);
            }
        }
    }

    /**
     * This method validates if synonyms on SYSMAN_TYPES exist that have EDITION_NAME set
     *
     * @throws Exception
     */
    public static void validateNonEMSynonyms() throws Exception {

        ResultSet rs = null;
        try {
            rs =
                    OMSSessionHelper.executeQuery("SELECT s.owner, s.table_owner, s.table_name, s.synonym_name, o.edition_name " +
                        "FROM dba_synonyms s JOIN dba_objects o " +
                        "ON s.synonym_name = o.object_name " +
                        "AND s.owner = o.owner " +
                        "AND o.object_type = 'SYNONYM' " +
                        "AND s.table_owner = 'SYSMAN_TYPES' " +
                        "AND edition_name is not null",
                        OPatchOMSEnv.getDbUser(),
                        OPatchOMSEnv.getDbPassword());
            String owner = null;
            String tableOwner = null;
            String tableName = null;
            String synonymName = null;
            String editionName = null;
            StringBuffer synonymDetails = new StringBuffer();
            if (rs != null) {
                while (rs.next()) {
                    owner = rs.getString(1);
                    tableOwner = rs.getString(2);
                    tableName = rs.getString(3);
                    synonymName = rs.getString(4);
                    editionName = rs.getString(5);

                    synonymDetails.append("SYNONYM_OWNER::").append(owner).append(", " ).append("TABLE_OWNER::").append(tableOwner).append(", " ).append("TABLE_NAME::").append(tableName).append(", " ).append("SYNONYM_NAME::").append(synonymName).append(", " ).append("EDITION_NAME::").append(editionName).append("\n");
                }
                if(!synonymDetails.toString().isEmpty()) {
                    String timeStampStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    String synonymFile = StringConstants.getSynonymDetailsFile(OPatchOMSEnv.getOriginalHome(), timeStampStr);
                    String synonymErrorMsg = StringConstants.getNESynonymErrorMessage(synonymFile);
                    OPatchAutoLogger.println(synonymErrorMsg);
                    OLogger.println("\n"+synonymErrorMsg);
                    OPatchAutoLogger.println("\nBelow are the synonyms details : \n");
                    OPatchAutoLogger.println(synonymDetails.toString());
                    writeStrToFile(synonymFile, synonymDetails.toString() + "\n\nRefer to MOS note 3089740.1 for details or contact Oracle support for help.");


                    if(!OPatchOMSEnv.isReport()){
                        throw new RuntimeException(synonymErrorMsg);
                    }
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

    }

    /**
     * Returns a message listing OMS hosts started in console-only mode, or an empty string.
     *
     * @throws SQLException
     * @throws IOException
     */
    public static String checkConsoleOMS() throws SQLException, IOException {
        String query =
            "select host_url from mgmt_oms_parameters where name = 'OMS_STARTUP_MODE' and VALUE = 'console_only'";
        String dbUserName = "sysman";
        String dbPassword = OPatchOMSEnv.getSysmanPwd();
        ResultSet rs = executeQuery(query, dbUserName, dbPassword);
        StringBuffer strConsoleOms = new StringBuffer();
        while (rs.next()) {
            strConsoleOms.append(rs.getString(1));
            strConsoleOms.append("\n");
        }
        if (!strConsoleOms.toString().isEmpty()) {
            return StringConstants.getConsoleOnlyMsg(strConsoleOms);
        } else {
            return "";
        }
    }

    public static String checkDisableProperty() throws SQLException, IOException {
        String query =
            "SELECT g.HOST_URL,d.property_name " +
            "FROM sysman.mgmt_oms_property p, sysman.mgmt_oms_property_def d,sysman.gc_oms_info g " +
            "WHERE d.property_name in ('oracle.sysman.core.notification.disable' ,'oracle.sysman.core.events.disable') " +
            "AND p.property_id = d.property_id and g.oms_id = p.oms_id and property_value = 'true'";
        String dbUserName = "sysman";
        String dbPassword = OPatchOMSEnv.getSysmanPwd();
        ResultSet rs = executeQuery(query, dbUserName, dbPassword);
        StringBuffer strNotificationProperty = new StringBuffer();
        StringBuffer strEventProperty = new StringBuffer();
        while (rs.next())
        {
            if(rs.getString(2).equals("oracle.sysman.core.notification.disable"))
            {
                strNotificationProperty.append(rs.getString(1) + "\n");
            }
            else
            {
                strEventProperty.append(rs.getString(1) + "\n");
            }

        }
        if (strNotificationProperty.toString().isEmpty() && strEventProperty.toString().isEmpty()) {
            return "";
        } else {
            return StringConstants.getEventsNotificationsDisabledMsg(strNotificationProperty,strEventProperty);

        }
    }


    /**
     * this method checks any apply_files_post_mrs.sql file exists under any subpatch and cumulate them into sql post mrs
     *
     * @param patchLoc the patch loc
     * @return true if the cumulative post mrs sql file exists
     */
    public static boolean getPostMrsSqls(String patchLoc) {
        try {
            String subPatchIds = OPatchOMSEnv.getSubPatchIDs();
            String[] contents = null;
            if(subPatchIds != null)
                contents = subPatchIds.split(",");
            if(contents == null)
                return false;

            String cumFileLoc = OPatchOMSEnv.getOriginalHome() + File.separator + ".omspatcher_storage" +
                File.separator + OPatchOMSEnv.getESysPatchID() +"_apply_files_post_mrs.sql";
            File cumSqlFile = new File(cumFileLoc);
            if (cumSqlFile.exists() == true) {
                removeFile(cumFileLoc);
            }
            // the RCU step is added only to the first header
            boolean addRcuStep = true;
            for (int i=0; i < contents.length; i++)
            {
                String fileLoc = patchLoc + File.separator + contents[i] +
                    File.separator + "apply_files_post_mrs.sql";
                File sqlFile = new File(fileLoc);
                if(sqlFile.exists())
                {
                    OPatchAutoLogger.println("Post MRS sql exists for " + contents[i]);

                    if(cumSqlFile.exists() == true) {
                        addRcuStep = false;
                    }

                    String plugin = getPluginValue(OPatchOMSEnv.getOriginalHome(), patchLoc, contents[i]);
                    String headerStart =
                        StringConstants.getSQLHeader(OPatchOMSEnv.getOriginalHome(), "",plugin, addRcuStep);

                    OMSUtil.cumulateApplyFiles(fileLoc, cumFileLoc, headerStart);
                }
            }
            if (!cumSqlFile.exists()) {
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return true;
    }

    private static String getPluginValue(String oraHome, String patchloc, String patchid)
    {
        String filesDir = patchloc + File.separator + patchid + File.separator + "files";
        File[] files = new File(filesDir).listFiles();
        String pluginHome = "";
        if (files != null)
            for (File file : files) {
                if (file.isDirectory()) {
                    String fileName = file.getName();

                    if (fileName.equals("oracle.sysman.top.oms")) {
                        pluginHome = "";
                    } else if (fileName.equals("oracle.sysman.top.zdt")) {
                        pluginHome = new File(oraHome).getParent() + File.separator + "ext_oms_home";
                    } else {
                        pluginHome = new File(oraHome)
                                + File.separator + "plugins" + File.separator
                                + fileName + "_24.1.1.0.0";
                    }
                }

            }
        return pluginHome;
    }

    /**
     * Placeholder for the patch execution start; only prints a message.
     *
     * @throws SQLException
     */
    public static void patchExecutionStart()
            throws SQLException {
    System.out.println("Starting the Patching with action ");
    }

    /**
     * Placeholder for step registration; only prints a message.
     *
     * @throws SQLException
     */
    public static void registerSteps()
            throws SQLException {
        System.out.println("Calling registerStepMetadata ");
    }

    /**
     * Placeholder for batch registration; only prints a message.
     *
     * @throws SQLException
     */
    public static void registerBatch()
            throws SQLException {
        System.out.println("Registering the Batches");
    }

    /**
     * Placeholder for recording a step start; does nothing.
     *
     * @param stepName
     * @param batchNum
     * @param omsName
     * @throws SQLException
     */
    public static void executeStartStep(String stepName, int batchNum,
                                        String omsName)
            throws SQLException {
    }

    /**
     * Placeholder for recording a step end; does nothing.
     *
     * @param stepName
     * @param batchNum
     * @param omsName
     * @param stepStatus
     * @param stepStatusMsg
     * @param stepAdditionalData
     * @throws SQLException
     */
    public static void executeEndStep(String stepName, int batchNum,
                                      String omsName, String stepStatus,
                                      String stepStatusMsg,
                                      String stepAdditionalData)
            throws SQLException {
    }

    /**
     * Placeholder for the patch execution end; only prints a message.
     *
     * @param actionStatus
     * @param actionStatusMessage
     * @throws SQLException
     */
    public static void patchExecutionEnd(String actionStatus,
                                         String actionStatusMessage)
            throws SQLException {

        System.out.println("Running the patchExecutionEnd with below values : execGui =  , status=  , " +
                                "message = ");
    }


}
