package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The Class OMSSessionHelper.
 */
public class OMSSessionHelper
{
    /**
     * This method is used to calculate the delta between installed and to be installed dlf files.
     *
     * @param omsHome the oms home
     * @param patchObjects the patch objects
     * @throws Exception the exception
     */
    public static void calculateDeltaDLF(String omsHome,
            OPatchPatch[] patchObjects) throws Exception {

        String patchLoc = OPatchOMSEnv.getPatchloc();
        String cumulativeDlfContent = "";
        for (OPatchPatch patch : patchObjects) {
            String subpatch = patch.getPatchId();
            String subpatchDlfPath =
                StringConstants.getDlfFileOfPatch(patchLoc, subpatch);
            File subpatchDlfFile = new File(subpatchDlfPath);
            // Subpatches without a DLF file add nothing to the delta.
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

                // This holds the whole unchanged-file text for the subpatch. It is read once and
                // then searched for every DLF line.
                String unChgFile = OMSSessionHelper.readFile(unchangedFileLoc);

                OPatchAutoLogger.println("DLF content found for subpatch " +
                                         subpatch);

                try (BufferedReader br =
                    new BufferedReader(new FileReader(subpatchDlfPath))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        //Remove plugins, ORACLE_HOME prefix
                        String absFilePath =
                            line.replace("@&ORACLE_HOME/plugins", "");
                        // The plugins prefix has to be stripped before the bare ORACLE_HOME
                        // prefix. If the shorter token were removed first,
                        // "@&ORACLE_HOME/plugins/x" would become "/plugins/x", and the plugin
                        // entry would be looked up with that extra segment.
                        absFilePath = absFilePath.replace("@&ORACLE_HOME", "");
                        //Replace / with \ for windows
                        if (OPatchOMSEnv.isWindows()) {
                            // The Java literal "\\\\" is two backslash characters, so "a/b"
                            // becomes a\\b. This is the form that is then searched for in the
                            // unchanged-file text.
                            absFilePath = absFilePath.replace("/", "\\\\");
                        }
                        OPatchAutoLogger.println("Content to check in unchanged file " +
                                                 absFilePath);
                        // This is a plain substring test on the whole unchanged file. An entry
                        // also counts as unchanged when its path only appears inside a longer
                        // listed path. For example, "x/a" is found inside "x/ab".
                        if (!unChgFile.contains(absFilePath)) {
                            // The original line is kept here, not the stripped path, so plugin
                            // entries keep their "/plugins" segment. Only the token is swapped for
                            // this subpatch's Oracle home.
                            line =
                                    line.replace("@&ORACLE_HOME", correspondingOracleHomePath);
                            // Entries are prepended, so the string ends in a comma and lists
                            // entries in reverse reading order. Lines A then B give "B,A,".
                            cumulativeDlfContent =
                                    line.trim() + "," + cumulativeDlfContent;

                        }
                    }
                }
            }
        }

        if (cumulativeDlfContent != null && !cumulativeDlfContent.isEmpty()) {
            // This removes the single trailing comma left by prepending. "B,A," becomes "B,A".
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
                // The temp cumulative file is written under this folder, so the folder must exist
                // before the write.
                Files.createDirectories(Paths.get(systemPatchesDirStr));
            }

            String existingContent = OPatchOMSEnv.getCumulativeDLFContent();
            OPatchAutoLogger.println("Existing DLF Content :: " +
                                     existingContent);

            // Content from earlier calls in the same session is kept, and this call's entries are
            // appended after a comma.
            if (existingContent != null && !existingContent.isEmpty()) {
                OPatchOMSEnv.setCumulativeDLFContent(existingContent + "," +
                                                     cumulativeDlfContent);
            } else {
                OPatchOMSEnv.setCumulativeDLFContent(cumulativeDlfContent);
            }

            // The temp file is rewritten with the full accumulated content, not just this call's
            // delta. If no entry survived the unchanged-file filter, nothing is written and the
            // session content is left as it was.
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
        // An empty string splits into one empty ID.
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
                // The flag is only ever set here, never cleared. The first subpatch with a DLF
                // file is enough.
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
        // Uses the session's type and the repository connection string.
        executeDLFContent(omsOracleHomePath,OPatchOMSEnv.getSessionType(),
                    ProductDriverWrapper.getEMReposConnectionString());
    }

    public static void executeDLFContent(String omsHome,String sessionType, String connStr)
            throws Exception {

        String dlfFilePath = StringConstants.getCumulativeDlfFile(omsHome);
        // This always refers to the cumulative file, even in apply. In non-apply sessions it is
        // the file deleted after success.
        File dlfFile =
            new File(StringConstants.getCumulativeDlfFile(omsHome));
        File tempDlfFile = null;
        // An apply session runs only the delta in the temp file. Any other session type runs the
        // full cumulative file. If the chosen file is missing, the method returns without running
        // anything.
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
        // The edition argument is added only when a CloneHome directory exists under the OMS home.
        if (cloneHomeFile.exists()) {
            command +=
                    " -patchEdition " + getEditionNameFromOH(omsHome);
        }


        OPatchAutoLogger.println("The command is " + command);

        StringBuffer inputs = new StringBuffer();
        // The SYSMAN password is sent on standard input twice, one line each.
        inputs.append(OPatchOMSEnv.getSysmanPwd() + "\n");
        inputs.append(OPatchOMSEnv.getSysmanPwd() + "\n");

        SystemCall.ExecReturn rs =
            SystemCall.runtimeExec(new String[] { command }, null, null,
                                   inputs.toString(), false);

        // A run counts as failed if the exit status is not OK, or if the output contains "FAILED"
        // even though the status is OK. A failure throws, and no file is moved or deleted.
        if (rs.isOK() && !rs.toString().contains("FAILED")) {
            OPatchAutoLogger.println(rs.toString());
            OPatchAutoLogger.println("Executed DLF content successfully");
            // After a successful apply, the temp file becomes the new cumulative file. Otherwise
            // the cumulative file is deleted, so a repeat call returns early at the existence
            // check.
            if (sessionType.equalsIgnoreCase("apply")) {
                moveDataToBkp(omsHome);
            }else {
                dlfFile.delete();
            }
        } else {
            OPatchAutoLogger.println("Could not execute DLF content");
            OPatchAutoLogger.println(rs.toString());
            throw new RuntimeException("Error in Executing DLF content");
        }

    }

    /**
     * Promotes the temp file to the cumulative file and folds any previous cumulative content into
     * the backup file. For example, backup "a", cumulative "b" and temp "c" end as backup "a,b",
     * cumulative "c", and no temp file.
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
                // The old cumulative file is deleted before the rename, because File.renameTo does
                // not replace an existing target on every platform.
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
                // Without a backup file, the current cumulative file becomes the backup as a
                // whole, instead of being merged.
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
        String omsOracleHomePath = OPatchOMSEnv.getOracleHome();
        String cmltvDlfFilePath =
            StringConstants.getCumulativeDlfFile(omsOracleHomePath);
        File cmltvDlfFile = new File(cmltvDlfFilePath);
        if (cmltvDlfFile.exists()) {
            String data = readFile(cmltvDlfFilePath).trim();
            // replaceAll takes a regular expression. Both patterns contain only letters, digits
            // and underscores, so they match literally. Neither token contains the other, so the
            // order of the two calls does not matter.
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
        String omspatcherPropFile =
            StringConstants.getResumePropertyFile(oracleHomePath);
        try

        {
            FileInputStream in = new FileInputStream(omspatcherPropFile);
            Properties props = new Properties();
            // Properties.store rewrites the whole file, so comments in the loaded file are lost
            // and a timestamp comment is written.
            props.load(in);
            in.close();

            props.setProperty("addomsjob", OPatchOMSEnv.getJobName());

            FileOutputStream out = new FileOutputStream(omspatcherPropFile);
            props.store(out, null);
            out.close();
        } catch (Exception e) {
            // Any failure is only printed and not rethrown, including a missing property file or a
            // null job name (setProperty rejects null values). The caller cannot tell the key was
            // not written.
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

        String emInstanceMappingProperties =
            StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        Properties props = new Properties();
        props.load(new FileInputStream(emInstanceMappingProperties));
        Enumeration e = props.keys();
        String key = "";
        String value = "";
        // If several keys contain EMGC_OMS, the value of whichever is enumerated last is used.
        // Properties gives no defined key order.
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
        // The value is a path to a second properties file, loaded into the same object. Keys from
        // the first file stay unless the second file redefines them.
        props.load(new FileInputStream(value));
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
        // "status is NULL" is needed because status != 'PASSED' is not true for NULL in SQL.
        // Without it, jobs with no status would not be counted.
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
            // In report mode the prerequisite failure is only logged, and patching may proceed.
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
                    // The details file name carries a second-resolution timestamp, so runs in
                    // different seconds write separate files.
                    String timeStampStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    String synonymFile = StringConstants.getSynonymDetailsFile(OPatchOMSEnv.getOriginalHome(), timeStampStr);
                    String synonymErrorMsg = StringConstants.getNESynonymErrorMessage(synonymFile);
                    OPatchAutoLogger.println(synonymErrorMsg);
                    OLogger.println("\n"+synonymErrorMsg);
                    OPatchAutoLogger.println("\nBelow are the synonyms details : \n");
                    OPatchAutoLogger.println(synonymDetails.toString());
                    writeStrToFile(synonymFile, synonymDetails.toString() + "\n\nRefer to MOS note 3089740.1 for details or contact Oracle support for help.");


                    // As with the DDMP check, report mode logs the synonyms without failing.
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
        // Connects as sysman with the SYSMAN password, not the configured database user.
        String dbUserName = "sysman";
        String dbPassword = OPatchOMSEnv.getSysmanPwd();
        ResultSet rs = executeQuery(query, dbUserName, dbPassword);
        StringBuffer strConsoleOms = new StringBuffer();
        while (rs.next()) {
            strConsoleOms.append(rs.getString(1));
            strConsoleOms.append("\n");
        }
        if (!strConsoleOms.toString().isEmpty()) {
            String retMsg = StringConstants.getConsoleOnlyMsg(strConsoleOms);
            return retMsg;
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
            // The query only returns the two disable properties, so any row that is not the
            // notification one is the events one.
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
            String retMsg = StringConstants.getNotEvnMsg(strNotificationProperty,strEventProperty);
            return retMsg;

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
            // With no subpatch IDs set, there is nothing to cumulate.
            if(contents == null)
                return false;

            String cumFileLoc = OPatchOMSEnv.getOriginalHome() + File.separator + ".omspatcher_storage" +
                File.separator + OPatchOMSEnv.getESysPatchID() +"_apply_files_post_mrs.sql";
            File cumSqlFile = new File(cumFileLoc);
            // A leftover cumulative file from an earlier run is removed so its content is not
            // merged again.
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

                    // exists() checks the disk on each call. Once an earlier subpatch has written
                    // the cumulative file, later headers are built without the RCU step.
                    if(cumSqlFile.exists() == true) {
                        addRcuStep = false;
                    }

                    String plugin = getPluginValue(OPatchOMSEnv.getOriginalHome(), patchLoc, contents[i]);
                    String headerStart =
                        StringConstants.getSQLHeader(OPatchOMSEnv.getOriginalHome(), "",plugin, addRcuStep);

                    OMSUtil.cumulateApplyFiles(fileLoc, cumFileLoc, headerStart);
                }
            }
            // Returns false when no subpatch had a post-MRS SQL file.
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
        // Returns "" when the files directory is missing or has no subdirectory. If there are
        // several subdirectories, the last one listed wins, and listFiles has no defined order.
        // For example, with oraHome /u01/oms and a directory "foo", the result is
        // /u01/oms/plugins/foo_24.1.1.0.0.
        File[] files = new File(filesDir).listFiles();
        String pluginHome = "";
        if (files != null)
            for (File file : files) {
                if (file.isDirectory()) {
                    String fileName = file.getName();

                    if (fileName.equals("oracle.sysman.top.oms")) {
                        pluginHome = "";
                    } else if (fileName.equals("oracle.sysman.top.zdt")) {
                        // This names a sibling of the Oracle home: /u01/oms gives
                        // /u01/ext_oms_home.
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
