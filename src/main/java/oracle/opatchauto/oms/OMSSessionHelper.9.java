package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.sysman.nzdt.PatchAddOmsesClient;

public class OMSSessionHelper {
    public static String scriptName="";
    /**
     * Wraps the SQL file into one anonymous PL/SQL block (BEGIN ... END;) and runs it with a
     * single execute. Any failure, SQL errors included, is logged and reported as false rather
     * than thrown.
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

                // Comment lines, blank lines, "/" terminators and SQL*Plus DEFINE/PROMPT lines are
                // dropped because they are not valid inside a PL/SQL block.
                if ((s.startsWith("Rem") || s.startsWith("--")) || (s.equals("")) || (s.startsWith("/")) || (s.isEmpty()) || s.startsWith("DEFINE") || s.startsWith("PROMPT"))
                    continue;
                // If Some Normal View Creation SQLs are going to add need to add it here
                else if (s.startsWith("create or replace editioning view") || s.startsWith("ALTER")) {
                    // The statement must fit on one line and contain a ';'. Text after the first
                    // ';' is dropped. Without a ';', substring throws and the method returns
                    // false.
                    sb.append("EXECUTE IMMEDIATE '" + s.substring(0, s.indexOf(";")) + "';");
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("CREATE OR REPLACE PACKAGE BODY")) {
                    // The name is the text between the keyword and the first "AS". For example,
                    // "CREATE OR REPLACE PACKAGE BODY foo AS" gives " foo ", which is trimmed when
                    // the END line is matched.
                    pkgName = s.substring(s.indexOf("BODY") + 4,s.indexOf("AS"));
                    // This opens a string literal that stays open until the matching "END
                    // <pkgName>" line closes it with "';".
                    sb.append("EXECUTE IMMEDIATE '" + s);
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("CREATE OR REPLACE PACKAGE")) {
                    pkgName = s.substring(s.indexOf("PACKAGE") + 7,s.indexOf("AS"));
                    sb.append("EXECUTE IMMEDIATE '" + s);
                    sb.append(System.lineSeparator());
                }
                else if (s.startsWith("END " + pkgName.trim())) {
                    sb.append(s + "';");
                    sb.append(System.lineSeparator());
                }
                else if (s.contains("'") && sqlFile.contains("emlcm_admin_pkgbody.sql")){
                    // Inside the open EXECUTE IMMEDIATE literal, single quotes must be doubled.
                    // This is done only for emlcm_admin_pkgbody.sql.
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
            // "END;" always adds one ';', so j is never -1. When i equals j, that ';' is the only
            // one in the block and it is removed.
            if (i == j) {
                sb.deleteCharAt(i);
                data = sb.toString();
            }
            Statement stmt = conn.createStatement();
            if(sqlFile.contains("emlcm_admin")) {
                // The placeholders are replaced after the block is built, so they are also
                // replaced inside the quoted package text.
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
    public static boolean isPDBASupported= false;
    public static boolean isRestAPISupported= false;
    public static boolean isJDBCPatchPrereqSupported = false;
    public static boolean isNECutoverEnabled = false;
    public static boolean isMTMAPIsSupported = false;
    public static boolean isSyncConfigSupported = false;

    public  static boolean checkIfMTMAPISupported(){

        // The result is carried in isMTMAPIsSupported. The return value is always false.
        String omsRUVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());

        if(!OPatchOMSEnv.isReport() && OPatchOMSEnv.isNZDTMode() && !(omsRUVersion.equals("24.1.0.0"))){
            isMTMAPIsSupported = true;
        }
        return false;
    }

    public static void setSupporedRUVersion(String filePath){
        String tmcSupportedVersion = "";
        try{
            OLogger.disableConsoleOutput();
            OLogger.println("Reading and setting properties from install.properties file");
            cruVersion = OMSUtil.getProperty("_omsRUVersion", filePath);
            String propertyFile = StringConstants.getInstallPropertyFile(OPatchOMSEnv.getOracleHome());
            tmcSupportedVersion = OMSUtil.getProperty("RESTAPI_SUPPORTED_VERSION", propertyFile);
            String neCutoverFlag = OMSUtil.getProperty("NE_CUTOVER_ENABLE",propertyFile);
            // Only the exact, case-sensitive value TRUE enables NE cutover.
            if(neCutoverFlag.equals("TRUE")) {
                isNECutoverEnabled = true;
            }
            OLogger.println("Current RU version:"+cruVersion);

            // This flag is set before the version checks, so it stays true even when no RU version
            // can be read.
            isJDBCPatchPrereqSupported = true; // Enabled by default.
            OLogger.println("isJDBCPatchPrereqSupported flag is " +isJDBCPatchPrereqSupported);
            // If the given file has no version, fall back to the RU version file under the OMS
            // home. If that is also empty, all version-based flags keep their defaults.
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
            OLogger.enableConsoleOutput(true);
        } catch (Exception e) {
            // Any failure while reading properties is only logged. Flags set before the failure
            // keep their new values.
            OPatchAutoLogger.println("Assuming isPDBASupported is false as there is issue in reading version.txt\n Warning : "+e.getMessage());
        }
    }


    private static String cruVersion = "";
    public static String getCurrentRUVersion(){
        return cruVersion;
    }

    public static void setCurrentRUVersion(String ruVersion) {
        cruVersion = ruVersion;
    }

    public static boolean isLCMUserUpdateRequire = false;
    public static void getSysPwdIfUpgLCMUserVerExist() throws Exception {
        if(isUpgradedLCMUserVerExist()){
            // The flag is set before getSysPwd, so it stays true even if fetching the password
            // throws.
            isLCMUserUpdateRequire = true;
            getSysPwd();
        }
    }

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
        Connection conn =null;
        boolean isEMLCMPackageExist = false;
        try{
            // This opens a repository connection just for this check. It is closed even when the
            // check throws.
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
        int lcmPackageCount = 0;
        ResultSet rs = null;
        boolean isEMLCMPackageExist = false;
        OPatchAutoLogger.println("Checking if EMLCMPackageExist in repository.");
        try{
            // COUNT always returns exactly one row, so the unchecked rs.next() is sufficient. The
            // package counts as present only when the count is exactly 1.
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

            // The password getter appears in this line as literal text, so the password itself is
            // never logged.
            OPatchAutoLogger.println("The values passed is oracleHome = " +oracleHome+",sysman,OPatchOMSEnv.getSysmanPwd()=+"+"OPatchOMSEnv.getSysmanPwd()+"+",hostName="+hostName+",scriptName="+scriptName +",patchLoc="+patchLoc+",spbFlag="+spbFlag);
            // This is a fixed 100-second wait before the REST call.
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

        Properties sslProps = OPatchOMSEnv.jdbcProperties;

        String edition = OPatchOMSEnv.getPatchingEditionName();
        // With a patching edition set, "loademlcm" becomes "zdtloademlcm". Other actions are
        // passed through unchanged.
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

        String comfInfoXml = StringConstants.getExecuteSqlXmlLoc(oracleHomePath) + File.separator
                + "emPatchRunSqls.xml";
        String storageXml = StringConstants.getEmStorageXmlFile(oracleHomePath);

        OPatchAutoLogger.println("comfInfoXml : " + comfInfoXml + " storageXml" + storageXml);

        String commandArg = "";
        commandArg += " -silent -applyRepositoryPatch";
        commandArg += " -connectString " + conStr;
        commandArg += " -databaseType ORACLE ";
        commandArg += " -dbUser " + dbUser.toString();
        // The sysdba role is added only for SYS, compared case-insensitively.
        if (dbUser.equalsIgnoreCase("SYS"))
            commandArg += " -dbRole sysdba";
        commandArg += " -useDBPasswordAsSchemaPassword true";
        commandArg += " -compInfoXMLLocation  " + comfInfoXml;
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



        // A keystore type selects two-way SSL with both stores. A truststore type alone selects
        // one-way SSL. With neither, no SSL arguments are added.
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
        String[] envs = new String[9];
        envs[0] = "ORACLE_HOME=" + File.separator + oracleHomePath;
        envs[1] = "RCU_OPERATION1_NAME=ApplyRepositoryPatch";
        envs[2]= "RCU_OPERATION1_CMDLINE=applyRepositoryPatch";
        // RCU_SSL_MODE depends only on the truststore type, not on the keystore type.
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
        inputs.append(OPatchOMSEnv.getDbPassword());
        inputs.append("\n");
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { command }, envs,
                null, inputs.toString(), false);

        // Besides a bad exit status, "FAILED" or "failed" anywhere in the output also counts as
        // failure. Other spellings, such as "Failed", are not detected.
        if(!rs.isOK() || rs.toString().contains("FAILED") || rs.toString().contains("failed")){
            OPatchAutoLogger.println("Could not execute "+patchAction+" sql ");
            OPatchAutoLogger.println(rs.toString());
            throw new RuntimeException("Error in Executing "+patchAction+" sql");
        }
        OPatchAutoLogger.println(rs.toString());
        OPatchAutoLogger.println("Executed " +patchAction+ " sql successfully");
    }

    /*
     * Returns true if given home is configured earlier. It is configured if instance-mapping.properties already exists.
     */
    public static boolean isConfiguredHome(String oracleHomePath) throws Exception {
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
        // The pause happens only in debug mode. It reads a single byte from stdin, and a read
        // error is printed and otherwise ignored.
        if(OPatchOMSEnv.getDebugFlag()) {
            System.out.println("Press \"ENTER\" to continue...");
            try {
                System.in.read();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
