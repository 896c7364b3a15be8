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

/**
 * This is the helper class which is useful for database operations
 *
 */
public class OMSSessionHelper {

    public static boolean isPDBASupported = false;
    public static boolean isMTMAPIsSupported = false;
    private static OMSSessionHelper markerObj = new OMSSessionHelper();
    private static Connection connection = null;
    public static String dbSubVersion = "";

    public static boolean isAddOms = false;
    public static boolean isPauseVerified = false;

    private static boolean submitZdtjobs = true;


    /*
     * Executes the whole content of the given file as a single statement
     */
    public static boolean executeSql(Connection conn, String sqlFile) throws SQLException, FileNotFoundException, IOException {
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
        OPatchAutoLogger.println("The sql file :" + sqlFile);
        Statement stmt = null;
        boolean isSuccess = false;
        int i = 0;
        int j = 0;
        String s = new String();
        StringBuffer sb = new StringBuffer();
        String data = "";
        try {
            FileReader fr = new FileReader(new File(sqlFile));
            BufferedReader br = new BufferedReader(fr);

            while ((s = br.readLine()) != null) {
                s = s.trim();
                if (!(s.startsWith("Rem") || s.startsWith("/") || (s.equals("")) || (s.isEmpty()) || (s.startsWith("DEFINE")) || (s.startsWith("PROMPT")))) {
                    sb.append(s);
                    sb.append(System.lineSeparator());
                }
            }


            br.close();

            data = sb.toString();
            // The semicolon count decides the form of the text sent. Oracle rejects a plain SQL
            // statement that ends in ';', but a PL/SQL block or a multi-statement script needs its
            // semicolons. So only when the first and last ';' are the same character is it
            // removed. A script with no ';' gives -1 for both, deleteCharAt throws, and the method
            // returns false.
            j = data.indexOf(';');
            i = data.lastIndexOf(';');
            if (i == j) {
                sb.deleteCharAt(i);                         // only one statement: drop its terminating semicolon
                data = sb.toString();
            }
            // String.replace substitutes every occurrence of the literal variable name. Repository
            // user variables resolve to SYSMAN here.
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
            // The LCM mode depends on whether NZDT mode is active.
            if (OPatchOMSEnv.isNZDTMode()) {
                data = data.replace("&LCM_MODE", "ZDT");
            } else {
                data = data.replace("&LCM_MODE", "NONZDT");
            }

            data = data.replace("&LCM_EDITION_NAME", editionName);
            data = data.replace("&LCM_VERSION", ruVersion);
            data = data.replace("&EDITION_NAME", editionName);
            stmt = conn.createStatement();
            stmt.execute(data);


            if (sqlFile.contains("admin_recompile_invalid")) {

                OPatchAutoLogger.println(" Running admin_recompile_invalid with ---- SYSMAN");
                // sb still holds the filtered text from before any substitution, so in these
                // reruns only &RECOMPILE_REPOS_USER is replaced. The first run above used SYSMAN;
                // these repeat the recompile for SYSMAN_RO and then MGMT_VIEW on the same
                // statement.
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
        }
    }


    public static void closeConnection() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Returns ORA$BASE when the edition file is absent, and throws when it exists but cannot be
     * read. Otherwise it returns the trimmed last line, so an empty file or a blank final line
     * gives an empty name.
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
     * Result slots: 0 is the connect descriptor, 1 the repository user, 2 the instance host. Slot
     * 2 may stay null; an empty or null descriptor or user throws. Only the EMGC_OMS1 entry of the
     * mapping file is followed.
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


        String emgcProperties = props.getProperty("EMGC_OMS1");
        if ((emgcProperties == null) || ("".equals(emgcProperties)))
            throw new RuntimeException("Could not locate emgc.properties file in " + emInstanceMappingProperties);
        if (new File(emgcProperties).exists() == false)
            throw new RuntimeException("File does not exists: " + emgcProperties);
        if (new File(emgcProperties).canRead() == false)
            throw new RuntimeException("Could not read the file :" + emgcProperties + "\n Please check file permissions.");

        // Read the repository details from emgc.properties
        fis.close();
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

        if (("".equals(repoDetails[0])) || ("".equals(repoDetails[1])) || (repoDetails[0] == null) || (repoDetails[1] == null))
            throw new RuntimeException("Unable to retrieve Repository Connection details");

        fis.close();
        return repoDetails;
    }

    /**
     * An existing file is overwritten. An empty edition name is only logged and leaves the file as
     * it is.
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
     * Same rule as saveEditionName: an empty string writes nothing.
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

    public static Connection getConnection(String reposConnStr, String repoUserName, String reposPassword) throws SQLException {
        return OMSUtil.getConnection(reposConnStr, repoUserName, reposPassword);
    }

    public static void createEdition(Connection conn, String editionName, String parentEdition) throws SQLException, Exception {
        PreparedStatement pstmt = null;


        try {
            // When the MTM APIs are supported, patch execution, step registration and the
            // PREDOWNTIME start step are recorded before any edition work. Any failure is rethrown
            // as a RuntimeException carrying only the message.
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

            String psql = "create edition " + editionName;
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();
            // The grants need the edition to exist, so they follow the create statement.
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
            // The LCM edition is switched before lcm_started_with is logged and before the context
            // script runs. The method returns false only if the context script fails; every other
            // failure is rethrown as a RuntimeException.
            changeLCMEdition(conn);

            String ruVersion = OMSUtil.getProperty("_omsRUVersion", oracleHomePath + File.separator + "install" + File.separator + "version.txt");
            ruVersion = ruVersion + ".1";

            String logSession = "SELECT SYSMAN.EM_LCM_EDITION_MGMT.lcm_started_with('" + editionName + "', SYSMAN.EM_LCM_ADMIN. PHASE_RUAPPLY  , '" + ruVersion + "') FROM dual";

            executeQuery(conn, logSession).toString();
            //set the lcm context

            String setContext = StringConstants.getZdtLcmContextFile(oracleHomePath);
            if (!executeSqlFile(conn, setContext)) {
                //Log and throw
                OPatchAutoLogger.println("Sql file could not execute :: " + setContext);
                return false;
            }

            String copyTable = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.INITIALIZE()";
            // The online MRS framework copy is initialized only outside downtime mode.
            if (!OPatchOMSEnv.isDowntimeMode()) {
                execProc(conn, copyTable);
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

    public static void grantEditionPermissionToDBUser(Connection conn, String editionName) throws SQLException {

        PreparedStatement pstmt = null;

        try {

            String psql = "grant USE on edition " + editionName + " to SYSMAN with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();

            psql = "grant USE on edition " + editionName + " to SYSMAN_RO with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();

            psql = "grant USE on edition " + editionName + " to MGMT_VIEW with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();


            psql = "grant USE on edition " + editionName + " to SYSMAN_ZDTUSER with grant option";
            pstmt = conn.prepareStatement(psql);
            pstmt.execute();

        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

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
            String trashTable = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.TRASH('" + editionName + "')";
            // The steps run in a fixed order: mark the LCM session completed, trash the online
            // framework data, log and set the actualization state to ROLLBACK, drop the edition
            // with its objects, then reset the ZDT context. A failing step is printed and skips
            // every later step, but the method still returns true.
            OPatchAutoLogger.println("Calling  " + trashTable);
            execProc(conn, trashTable);

            // The log row and the state update share one timestamp, so the two records match.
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
     * Each call opens and closes its own repository connection. Values go into TEMP_ZDT in column
     * order: batch number, then host name.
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
        PreparedStatement pstmt = null;

        try {
            // switch edition of this DB 
            String query = "alter database default edition=" + edition;
            OPatchAutoLogger.println("changing default edition of db to patching edition, executing query : [" + query + "]");

            pstmt = con.prepareStatement(query);
            // The database default edition changes first and is then recorded in EM_ZDT_CONTEXT.
            // If the recording call fails, the database default stays changed.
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
    public static void execProc(Connection connstring, String query) throws SQLException {
        CallableStatement statement = null;
        try {
            statement = connstring.prepareCall(query);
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
            // Parameter 1 returns the lock status, 2 is the client id, 3 returns the lock number
            // and 4 is the mode. The results are stored under the keys "lockStatus" and "lockNum".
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

    public static boolean releaseLock(String repoConnStr, String repoUserName, String repoPasswd, String lockIdFilePath, int clientId) throws SQLException {
        Connection conn = null;
        int lockNum = 0;
        boolean isReleased = false;
        CallableStatement cs = null;

        // The connection is opened outside the try, so a failure to connect propagates as
        // SQLException instead of giving false.
        conn = getConnection(repoConnStr, repoUserName, repoPasswd);
        try {
            File lockIdFile = new File(lockIdFilePath);

            // A missing lock id file counts as already released. Otherwise the lock counts as
            // released only when release_lcm_lock returns 0.
            if (!(lockIdFile.exists())) {
                OLogger.println("As the lockId file does not exist ....skipping the release lock");
                isReleased = true;
            } else {
                String lockString = readFile(lockIdFilePath);
                OPatchAutoLogger.println("\nThe lockString read from file :: " + lockString);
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


}
