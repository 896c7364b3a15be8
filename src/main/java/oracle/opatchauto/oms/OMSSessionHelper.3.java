package oracle.opatchauto.oms;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

/**
 * Static helpers that collect repository credentials and back up patch automation files. Results
 * are kept in OPatchOMSEnv static state rather than returned, so the order of calls matters.
 */
public class OMSSessionHelper {

    /**
     * When true, a non-SYS admin user may be used instead of SYS. It changes the rules in
     * validatePropertyKeys, getDbUser and the error text they produce.
     */
    public static boolean isPDBASupported = false;

    /**
     * Returns without copying anything if either path is null, empty or absent, or if the list is
     * null. A source file that does not exist is skipped, so every copy is optional.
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

        // These three sources sit under the top-level patch location, so every patch in the list
        // gets the same copies in its own backup.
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
                // The artifact files come from each patch's own location, unlike the automation
                // files above.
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
            // Only the message and stack trace carry over, not the exception itself as cause.
            // Callers see one unchecked exception whatever step failed.
            RuntimeException ex = new RuntimeException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

    }

    /**
     * Writes the current patching edition name into the "edition" file under the original home's
     * .omspatcher_storage. Nothing is written when the name is empty. Failures are only logged, so
     * callers never see them.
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

    public static void removeFile(String FileName) {
        removeFile(FileName,false);
    }
    /**
     * delete() returns false both when the file is missing and when deletion fails, so the "does
     * not exist" text can also mean a failed delete. showMsg only picks which message is logged.
     */
    public static void removeFile(String FileName, boolean showMsg) {
        File successFile = new File(FileName);
        if(successFile.delete()){
            OPatchAutoLogger.println("File deleted successfully : " + successFile);
        } else {
            if(showMsg) {
                OPatchAutoLogger.println("File does not exist : " + successFile);
            } else {
                OPatchAutoLogger.println(" skip : " + successFile);
            }
        }
    }

    /**
     * Silent mode reads Sysman_pwd from the property file. The fallback "sysman" doubles as the
     * "not given" marker, so a real password equal to "sysman" is rejected too. If the file cannot
     * be read, the error is only printed, and the check below runs on whatever value was already
     * held.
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
            // Needs a terminal: System.console() returns null when there is none. The prompt
            // repeats until a non-empty password is entered.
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
        String conStr = (String)repoDetails[0];

        Connection con = null;
        try {
            // Any connection failure, whatever its cause, is reported as a wrong password.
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
     * The "nouser"/"nopwd" fallbacks mark a key as absent. Returns -1 when the keys are unusable
     * and 0 otherwise; on 0 the DB user and password are already stored. With isPDBASupported set:
     * both dbUser and dbPassword are used and Sys_pwd is ignored; only one of the two gives -1;
     * neither with Sys_pwd gives SYS; nothing at all gives -1. Without it, only Sys_pwd counts.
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
     * Sets only the user name. In silent mode the password may also be stored as a side effect of
     * validatePropertyKeys; otherwise getDbPwd fills it in.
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

            // The code stays 0 when the property file could not be read, so no error is raised
            // here in that case.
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
            // Prompts until a non-blank name is entered. The input is trimmed, so all-space input
            // counts as blank.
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
     * NVL turns a null CLOUD_SERVICE into 'ONP'. The ATPS flag is set only when the value is
     * something else and the session user is ADMIN, compared case-insensitively. The flag is never
     * cleared here. Any query failure becomes a RuntimeException that keeps none of the original
     * message.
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
     * Silent mode reads the file only when no password is held yet, since validatePropertyKeys may
     * already have stored one. When the user is SYS but the dbUser key is not "SYS", Sys_pwd is
     * taken; otherwise dbPassword. For example, dbUser=sys in the file makes dbPassword the
     * source.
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

                    // The fallback user is "nouser" here, so a missing dbUser key with a SYS user
                    // selects Sys_pwd.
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
            // This runs inside the same try, so a failed ATPS query is also reported as a wrong or
            // locked password. It must run before the connection is closed, and it decides which
            // policy check applies below.
            checkForAtpsDB(con);
        } catch(Exception e) {
            System.out.println("The entered '"+OPatchOMSEnv.getDbUser()+"' user password is incorrect or the account has been locked.");
            // Cleared on every credential failure in this method, both here and in the policy
            // checks below.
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
     * In silent mode the file is read only when no SYS password is held. A missing key leaves
     * "nopwd", which then fails the connection test. Interactive mode prompts only when the held
     * value is empty or "nopwd", and it keeps prompting while either is entered.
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
            // An empty or "nopwd" value means no password was supplied, so the message asks for
            // Sys_pwd instead of calling the password wrong.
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
     * The first character must not be a digit, '_', '$', ' ' or '#'. Every character must be a
     * letter, a digit, '_', ' ', '#' or '$'. There are no length limits, and an empty string makes
     * charAt(0) throw StringIndexOutOfBoundsException. For example, "a1#b" passes and "1abc"
     * fails.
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
     * Rules: length 8 to 30, no leading digit, '_', '$' or '#', at least one digit, and only
     * letters, digits, '_', '#' or '$'. Unlike validateSysPwd, a space is not allowed. Null, and
     * lengths outside the range, return false before charAt(0) runs. For example, "abc12345"
     * passes and "abcdefgh" fails for lack of a digit.
     */
    public static boolean validateDBPassword(String dbpwd) throws RuntimeException {
        int maxlength = 30;
        int minlength = 8;
        String firstcharshouldnotbe = "0123456789_$#";
        String shouldcontain = "0123456789";
        String validChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_#$";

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
     * True when ch occurs anywhere in str. The argument order matters: the set to search comes
     * first.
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
            // Components are checked in the order the patch returns them, and the first one whose
            // name and version both match wins. A name match with a different version moves on to
            // the next component.
            for(OPatchComponent oc : affectedComponents) {
                if(oc == null) {
                    continue;
                }
                String patchCompName = oc.getName();
                String patchCompVersion = oc.getVersion();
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
}
