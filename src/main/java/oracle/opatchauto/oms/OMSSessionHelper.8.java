package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.StringTokenizer;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSSessionHelper
{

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
                // The first rs.next() above already moved to the first row, so a do/while is
                // needed; a plain while loop would skip that row in the listing.
                do {
                    OPatchAutoLogger.println(rs.getString(1) + "\n");
                } while (rs.next());
            }
        } catch (Exception e) {
            OPatchAutoLogger.println("Failed to check invalid objects.");
            // Every failure, including a failed connection, becomes this message; the original
            // cause is not passed on.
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

    public static void checkForInvalidObjects()
    {
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        try {
            // Element 0 holds the connection string and element 1 the repository user.
            Object[] repoDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            String conStr = (String) repoDetails[0];
            String repUser = (String) repoDetails[1];
            if (OMSSessionHelper.hasInvalidObjectsInDB(conStr, repUser, OPatchOMSEnv.getSysmanPwd(), true)) {
                OLogger.println("Remove invalid objects from DB before you proceed. Check invalid objects in DB : Failed");
                OLogger.println("\nPlease refer omspatcher log for invalid objects details");
                // In report mode invalid objects are only logged, and the check does not stop the
                // run.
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
    public static void updateEditionOMS(Connection conn, String omsNames, String editionName, String batchNum)
    {
        try {
            if (omsNames.length() > 0) {
                OPatchAutoLogger.println("************Adding the node to update the edition for oms *********");
                // StringTokenizer skips empty tokens, so "a,,b" updates only a and b. An empty
                // omsNames skips this loop but still switches the edition below.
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
                }
            }
            changeLCMEdition(conn);
            // batch1 stops after the edition switch. Later batches record completion, finalize
            // from the previous edition and reset the LCM context, in that order.
            if (!(batchNum.equals("batch1"))) {
                final String ruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getOracleHome() + File.separator + "install" + File.separator + "version.txt") + ".1";
                final String logSession = "SELECT SYSMAN." + "EM_LCM_EDITION_MGMT.lcm_completed_with('" + editionName + "', " + "SYSMAN." +
                                          "EM_LCM_ADMIN.PHASE_RUAPPLY  , '" + ruVersion + "') FROM dual";
                OPatchAutoLogger.println("The log Session is " + logSession);
                executeQuery(conn, logSession).toString();
                // trim() drops the trailing newline or spaces so the edition name can be embedded
                // in the FINALIZE call.
                String prevEdition = OMSSessionHelper.readFile(StringConstants.getPrevEditionFilePath(OPatchOMSEnv.getOracleHome())).trim();
                OPatchAutoLogger.println("The previous edition is " + prevEdition);
                String copyTable = "call SYSMAN.EM_ZDT_ONLINE_MRS_FRAMEWORK.FINALIZE('" + prevEdition + "')";
                execProc(conn, copyTable);
                // end of mrs

                String resetZdtContext = StringConstants.getResetZdtLcmContextFile(OPatchOMSEnv.getOracleHome());
                if (!OMSSessionHelper.executeSqlFile(conn, resetZdtContext)) {
                    OPatchAutoLogger.println("Sql file could not execute :: " + resetZdtContext);
                    throw new RuntimeException("Sql file could not execute :: " + resetZdtContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is rethrown with its message only, after printing the stack trace.
            throw new RuntimeException(e.getMessage());
        }

    }

    public static void writeStrToFile(String filePath, String key, String val)
    {
        // Opened in append mode, so each call adds one key=value line and creates the file if it
        // is absent. getBytes() uses the platform default charset.
        try (OutputStream outputStream = new FileOutputStream(new File(filePath), true)) {
            String textToAppend = key + "=" + val + "\n";
            byte[] strToBytes = textToAppend.getBytes();
            outputStream.write(strToBytes);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create/update " + filePath);
        }
    }

    public static void getUserFromSessionFile() throws FileNotFoundException, UnsupportedEncodingException
    {
        // Restores the user recorded by the previous action, so later checks use that same user.
        final String dbUser = OMSUtil.getProperty("dbUser", OPatchOMSEnv.getSessionVarFilePath());
        System.out.println("[Info:Previous action was performed by user:'" + dbUser + "']");
        OPatchOMSEnv.setDbUser(dbUser);
    }

    public static boolean executePostMRSSqls() throws Exception
    {
        File srcFile = new File(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + OPatchOMSEnv.getESysPatchID() + "_apply_files_post_mrs.sql");
        File dstFile = new File(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + "apply_files_post_mrs.sql");
        // The patch-specific file is copied to a fixed name for the RCU step. Only the
        // patch-specific source is removed afterwards; the fixed-name copy remains.
        SystemCall.copyFile(srcFile, dstFile);
        constructAndExecuteRCUCommand(OPatchOMSEnv.getOracleHome(), OPatchOMSEnv.getPatchloc(), "postMRSsqls");
        removeFile(OPatchOMSEnv.getOracleHome() + File.separator + ".omspatcher_storage" + File.separator
                + OPatchOMSEnv.getESysPatchID() + "_apply_files_post_mrs.sql");
        // Always true; every failure is raised as an exception instead.
        return true;
    }

    public static boolean loadEMLCMPackageAndRecompile() throws Exception
    {
        constructAndExecuteRCUCommand(OPatchOMSEnv.getOracleHome(), "", "loademlcm");
        return true;
    }

    private static void changeLCMEdition(Connection connection) throws Exception
    {
        PreparedStatement stmt = null;
        String editionName = OPatchOMSEnv.getPatchingEditionName();
        // An empty edition name leaves the session edition unchanged.
        if (!editionName.equals("")) {
            OPatchAutoLogger.println("Calling changeLCMEdition for edition:" + editionName);
            // The edition name is concatenated into the statement because an ALTER SESSION
            // identifier cannot be passed as a bind parameter.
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

    private static boolean setContext(Connection conn, String stage, String sType) throws Exception
    {
        String operType = "";
        // Both apply and restore are logged as RU apply; every other session type counts as
        // rollback.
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
                // A failed context file at startOP returns false, which makes
                // registerOperationInDB return 1. At endOP the same failure throws instead.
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
        // Reached only when stage is neither startOP nor endOP.
        return false;
    }

    // register lcm operation in database
    public static int registerOperationInDB(String repoConnStr, String repoUserName, String repoPasswd, String stage) throws Exception
    {
        OPatchAutoLogger.println("Registering " + stage + " LCM operation in EM_LCM table.");
        int isValidCode = 0;
        String query = "";
        CallableStatement cs = null;
        Connection conn = null;
        String operType;
        String opStatusFilePath = OPatchOMSEnv.getOperationStatusFilePath();
        conn = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
        String sType = OPatchOMSEnv.getSessionType();
        // The LCM context start/end logging is done only outside NZDT mode. The edition switch
        // below is done in every mode but downtime.
        if (!OPatchOMSEnv.isNZDTMode()) {
            if (!setContext(conn, stage, sType)) {
                return 1;
            }
        }
        // In ZDT mode, call should be done on patch_edition
        if (!OPatchOMSEnv.isDowntimeMode()) {
            changeLCMEdition(conn);
        }

        if (sType.equalsIgnoreCase("apply") || sType.equalsIgnoreCase("restore")) {
            operType = "SYSMAN." + "EM_LCM_ADMIN.G_PHASE_RUAPPLY";
        } else {
            operType = "SYSMAN." + "EM_LCM_ADMIN.G_PHASE_RUROLLBACK";
        }
        OPatchAutoLogger.println("operType:" + operType + " stage:" + stage);
        try {
            File opStatusFile = new File(opStatusFilePath);
            // The operation status file marks a registered start. startOP registers only while the
            // file is absent and endOP only while it exists, so repeating a stage returns 1
            // without calling the database.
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

            // A result of zero or below means the database refused the user for this stage; only
            // positive codes reach the status file update.
            if (isValidCode <= 0) {
                throw new Exception("DB user'" + OPatchOMSEnv.getDbUser() + "' is not allowed to perform " + stage + " operation.");
            }
            OLogger.println("DB user '" + OPatchOMSEnv.getDbUser() + "' is allowed to perform " + stage + " patching operation.");
            if (stage.equalsIgnoreCase("startOP")) {
                // Appends "startOP=<code>" to the status file. The file's presence is what a later
                // endOP checks, and endOP deletes it below.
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

    private static void alterSchemaUser(Connection conn, String userName) throws Exception
    {
        OPatchAutoLogger.println("Calling alterSchemaUser..." + userName);
        PreparedStatement stmt = null;
        // The schema name is concatenated into the statement for the same reason.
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

    public static boolean executeAdminRecompile() throws Exception
    {
        // Get RepoConnectionStr
        Connection conn = null;
        try {
            String dbUser = OPatchOMSEnv.getDbUser();
            // The connection uses the db user's credentials, while the recompile runs with the
            // repository username.
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), dbUser, OPatchOMSEnv.getDbPassword());
            return executeAdminRecompile(conn, ProductDriverWrapper.getReposUsername());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public static boolean executeAdminRecompile(Connection conn, String repUser) throws Exception
    {
        try {
            // In NZDT mode the edition switch is made while the current schema is the repository
            // user. The schema is then set back to the db user before the recompile file runs.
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

    public static boolean isValidLcmUser = true;

    public static void validateLCMUser() throws Exception
    {
        String dbUser = OPatchOMSEnv.getDbUser();
        // ATPS returns before any database check, so the user is accepted without validation.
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
        // The check runs under the repository credentials, not the db user being validated. The
        // connection is switched to the patch edition first so the call resolves there.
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
            // Code 0 means the user is not an LCM admin. Code 10 means another user owns the
            // session, whose name is fetched for the message. Code 1 passes. Any other value falls
            // through without an error.
            if (isValidUserCode == 0) {
                OMSPatchingSession.isStatusSupported = false;
                // Once cleared, this flag is not set back to true anywhere in this class.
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

    public static boolean isUpgradedLCMUserVerExist() throws Exception
    {
        // The version check is skipped for ATPS and reports no upgrade needed.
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
        // The properties table is read from the db user's own schema, so the query depends on
        // which user was supplied.
        String query = "select value from " + OPatchOMSEnv.getDbUser() + ".LCM_ADMIN_PROPERTIES where name='LCM_ADMIN_USER_VERSION'";
        OPatchAutoLogger.println(" Checking isUpgradedLCMUserExist\n query:" + query);
        try {
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());

            rs = getQueryRS(conn, query);
            if (rs == null) {
                throw new RuntimeException("Unable to get version details from LCM_ADMIN_PROPERTIES table.");
            }
            // The result of next() is ignored. With no row, getInt throws and the invalid-user
            // error is raised.
            rs.next();
            int lcmUserVersionFromRepos = rs.getInt(1);
            // parseUnsignedInt throws on a sign or non-digit value. Like every other failure here,
            // that surfaces as the invalid-user error.
            final int storedLcmUserVersion = Integer.parseUnsignedInt(OMSUtil.getProperty("_lcmUserVersion", OPatchOMSEnv.getLCMUserVersionFilePath()));
            OPatchAutoLogger.println("lcmUserVersionFromRepos " + lcmUserVersionFromRepos + " storedLcmUserVersion:" + storedLcmUserVersion);
            // An upgrade is needed only when the repository is behind. For example, repository 2
            // with stored 3 gives true, while equal values give false.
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
}
