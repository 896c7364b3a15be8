package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class OMSSessionHelper {
    /**
     * When true, executeNeCutoverSql skips the neCutover RCU command.
     */
    public static boolean isAddOms = false;

    /**
     * Sets the patching edition for the first OMS and then for each additional OMS, one stored
     * procedure call per host.
     */
    public static void updateEditionOMS(final Connection conn) throws Exception {
        String editionName = OPatchOMSEnv.getPatchingEditionName();
        OPatchAutoLogger.println("************ edition name  *********" + editionName);

        String omsNames = getAddOmsNames();

        OPatchAutoLogger.println("************ omsNames  *********" + omsNames);
        final String FIRST_OMS_NAMES = "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'true'";
        try {
            ResultSet rs = executeQuery(conn, FIRST_OMS_NAMES);
            // Only the first row is used. Its host_url is put in front, so the first OMS is always
            // set first. Example: "h1" and "h2|h3" give "h1|h2|h3", which means three calls.
            if(rs.next())
                omsNames= rs.getString(1)+ "|" + omsNames;
            OPatchAutoLogger.println("************ after ading first oms omsNames  *********" + omsNames);

            if (omsNames.length() > 0) {
                OPatchAutoLogger.println("************Adding the code to set the edition for the oms *********");
                // StringTokenizer drops empty tokens, so an empty add-OMS list ("h1|") still gives
                // exactly one call.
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
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Only the generic message is thrown. The original exception appears only in the
            // printed stack trace.
            throw new Exception("The execption is at update edition");
        }
    }

    /**
     * Runs the lcmLock RCU action with an empty patch location. The result is always true, and
     * failure shows only as an exception.
     */
    public static boolean validateLCMPackage(final String oracleHomePath) throws Exception {

        String patchLoc = "";
        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "lcmLock");
        return true;
    }

    /**
     * Returns true or throws. The same holds for executePostPatchSql.
     */
    public static boolean executePostopSql(final String patchLoc, final String oracleHomePath) throws Exception {
        boolean isSuccess = false;
        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "patchAction");
        OPatchAutoLogger.println("postop_apply sql executed successfully");
        isSuccess = true;
        return isSuccess;
    }

    public static boolean executePostPatchSql(final String patchLoc, final String oracleHomePath) throws Exception {
        boolean isSuccess = false;

        constructAndExecuteRCUCommand(oracleHomePath,patchLoc, "postApply");
        OPatchAutoLogger.println("postpatch_apply sql executed successfully");
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Moves the resume property files aside and writes a .skipResume marker before the one-off
     * runs, then puts the files back and deletes the marker. The restore and cleanup run before
     * the result is checked, so they happen whether the command output reports success or failure.
     */
    public static boolean executeNeCutoverSql(String patchLoc, final String oracleHomePath) throws Exception {
        boolean isSuccess = false;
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
        final SystemCall.ExecReturn rs = SystemCall.runtimeExec(cmd);
        if (patchFailureOld.exists()) {
            patchFailureOld.renameTo(patchFailure);
        }
        if (masterPatchFailureOld.exists()) {
            masterPatchFailureOld.renameTo(masterPatchFailure);
        }
        removeFile(oracleHomePath + File.separator + ".skipResume");
        if (rs.isOK()) {
            // An OK exit status is not enough. The output must also not contain "FAILED" or
            // "failed". The check is case-sensitive, so only these two spellings count.
            if (!rs.toString().contains("FAILED") && !rs.toString().contains("failed")) {
                OPatchAutoLogger.println(rs.toString());
                OPatchAutoLogger.println("Applying of the one-off is successful.");
                // For an additional OMS the one-off is still applied, but the neCutover RCU step
                // is skipped.
                if (!isAddOms) {
                    constructAndExecuteRCUCommand(oracleHomePath, patchLoc, "neCutover");
                }
                OPatchAutoLogger.println("ne cutover sql executed successfully");

            } else {
                OPatchAutoLogger.println("Applying of the one-off failed. ");
                OPatchAutoLogger.println(rs.toString());
                throw new RuntimeException("Applying of the one-off failed.");
            }
        } else {
            OPatchAutoLogger.println("Applying of the one-off failed. ");
            OPatchAutoLogger.println(rs.toString());
            throw new RuntimeException("Applying of the one-off failed.");
        }

        isSuccess = true;
        return isSuccess;
    }



    /**
     * lockIdFile and lockIdFilePath are expected to name the same file.
     */
    public static void writeLockIdToFile(File lockIdFile, String lockIdFilePath, int lockNum) throws Exception {

        // The file is always recreated empty before the write, so APPEND leaves it holding only
        // this lock number. Example: 42 gives "42".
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
        lockString = lockNum + lockString;

        try {
            // If the file could not be created, APPEND fails because the file is missing. That
            // error is only logged, like the delete and create errors.
            Files.write(Paths.get(lockIdFilePath), lockString.getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            OPatchAutoLogger.println("Could not append to the file\n" + e.getMessage().toString());
        }
    }


    public static void submitJobOnAddOMS(Connection connection, String hostName, String patchLocation, String operType, String skipStartOms, String batchnum, String batchList) throws SQLException {
        CallableStatement cstmt = null;
        try {
            // For rollback the location is turned into an option string with a leading space:
            // -systemid for a system patch, -subpatchid otherwise.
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
            // The function result at index 1 is the job name, which is stored for later status
            // checks.
            OPatchOMSEnv.setJobName(cstmt.getString(1));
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

    public static void getAgentsOnOmsStatus() throws SQLException {
        // Agents are matched to OMS hosts by host name. The OMS named EMGC_OMS1 is left out.
        String agtDetails = (executeQuery("select mt.HOST_NAME||'|'||current_status from em_current_availability eca, mgmt_targets mt, mgmt_targets mt1,mgmt_target_properties mtp  where mt.target_guid = eca.target_guid and mt.TARGET_TYPE = 'oracle_emd' and mt.HOST_NAME = mt1.host_name  and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid and (mtp.property_name = 'omsName' and mtp.property_value != 'EMGC_OMS1')").toString());
        OPatchAutoLogger.println("The agents on the add omses are " + agtDetails);
        // Each ':'-separated token must contain '|'. Without it, indexOf returns -1 and substring
        // throws.
        StringTokenizer strToken = new StringTokenizer(agtDetails, ":");
        String str = null;
        String agentHost = null;
        String status = null;
        while (strToken.hasMoreTokens()) {
            str = strToken.nextToken();
            agentHost = str.substring(0, str.indexOf('|'));
            status = str.substring(str.indexOf('|') + 1);
            // Only status 1 or 5 counts as active. Every other value puts the agent host on the
            // inactive list.
            if (!status.equals("1") && !status.equals("5")) {
                OPatchOMSEnv.addInActiveHosts(agentHost);
            } else {
                OPatchOMSEnv.addActiveHosts(agentHost);
            }
        }
    }

    /**
     * Same call pattern as submitJobOnAddOMS, but the location is passed unchanged and the job
     * name is stored as the ZDT mode job.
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


    public static boolean checkJobStatus(Connection conn, String jobName) throws Exception {
        boolean isCompleted = false;
        // quotes are doubled so the job name stays inside the SQL literal
        String query = "select STATUS from mgmt$job_execution_history where job_name = upper('" + String.valueOf(jobName).replace("'", "''") + "') and retried = 0";
        String jobStatus = "";
        ResultSet rs = null;
        StringBuffer strBuff = new StringBuffer();

        // Polls once a minute while any row says Running or Scheduled, with no upper bound on the
        // number of polls. All rows are joined with spaces, so the checks apply across rows.
        // Running or Scheduled wins over Failed, and Failed wins over Succeeded. For example,
        // "Succeeded Failed " takes the failure path. No rows, or an unknown status, returns false
        // at once.
        while (!isCompleted) {
            strBuff.setLength(0);
            rs = executeQuery(conn, query);
            while (rs.next()) {
                strBuff.append(rs.getString(1) + " ");
            }
            jobStatus = strBuff.toString();
            if (jobStatus.contains("Running") || jobStatus.contains("Scheduled")) {
                Thread.sleep(1000 * 60);
                System.out.print(".");
            } else if (jobStatus.contains("Failed")) {
                // On Windows, a job whose only problem is startOMS reporting an uninitialized
                // context counts as completed.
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

    public static boolean checkForContextInit(Connection conn, String jobName) throws Exception {
        // quotes are doubled so the job name stays inside the SQL literal
        String query = "select step_name,output from mgmt$job_step_history where job_name = upper('" + String.valueOf(jobName).replace("'", "''") + "') and status='Failed'";
        String stepName = "";
        String stepOutput = "";
        ResultSet rs = null;
        rs = executeQuery(conn, query);
        // Only the last failed row is kept. The result is true only when its step name contains
        // startOMS and its output contains the context message.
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
            // Status 1 ends the loop. Status 0 sleeps 30 s and counts toward a limit of 10 waits,
            // about 5 minutes. After the limit the last status decides the result: 0 gives false,
            // anything else gives true.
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
     * Sub-patch ids of every composite, in order. The same id can appear more than once.
     */
    public static List<String> getCompositeSubPatchIds(OPatchPatch[] patch) {
        List<String> prevCompIds = new ArrayList<>();

        for (int i = 0; i < patch.length; i++) {
            if (patch[i].isComposite()) {
                prevCompIds.addAll(patch[i].getSubPatchIds());
            }
        }
        return prevCompIds;
    }

    /**
     * Returns the ids in the list that are sub-patches of a composite also in the list. Example:
     * composite C with subs A and B, list [C, A, D], returns [A].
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

    public static List<String> getFilterOutPatchIdsForPatchingCmd(String[] patchIds) {
        List<String> filterOutList = new ArrayList<>();
        List<OPatchPatch> patchObjs = new ArrayList<>();
        List<String> prevCompIds = new ArrayList<>();
        OPatchPatch patch = null;

        for (String id : patchIds) {
            try {
                patch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(id);
            } catch (OPatchException e) {
                // Ids that are not installed active patches are also left out of the sub-patch
                // lookup.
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
     * Returns the composite ids and their sub-patch ids, keeping only those that are also among
     * the incoming patches. Example: incoming [C, A], where C has subs A and B, gives [A, B, C],
     * excludes B, and returns [A, C]. Sub ids come before their composite id.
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

    public static String getMinPatchingToolVersion(String patchLocation) {
        String minVersion = "";
        PatchFactory patchFactory = new PatchFactory();
        try {
            PatchPackage patch = patchFactory.getInstance(patchLocation);
            // A package that is not an EngineeredSystemPatch raises ClassCastException, which is
            // not caught here.
            EngineeredSystemPatch esysPatch = (EngineeredSystemPatch) patch;
            minVersion = esysPatch.getSystemPatchBundleXML().getMinPatchingToolVer();
            minVersion = (minVersion != null) ? minVersion : "";
        } catch (PatchPackageException e) {
            OLogger.printStackTrace(e);
            // Keeps the original message and stack trace, unchecked.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return minVersion;
    }

    public static boolean isVersionCompatible(String omspatcherVersion, String reqVersion) {
        if (omspatcherVersion == null || reqVersion == null) {
            throw new IllegalArgumentException("Version can not be null");
        }

        // Regex Group for one number. Other numbers prepended by . ; such as 13.9.2.0.0 XX pattern
        String matchRegEx = "[0-9]+(\\.[0-9]+)*";

        // Empty strings, signs and leading, trailing or double dots are rejected.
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
            // Parts compare as numbers and missing parts count as 0. So "13.9.2" equals
            // "13.9.2.0.0", and "13.9.10" is newer than "13.9.9". A part above Integer.MAX_VALUE
            // throws NumberFormatException.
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
}
