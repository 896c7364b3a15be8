package oracle.opatchauto.oms;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSSessionHelper {

	private static boolean submitZdtjobs = true;
	/**
	 * Read by createAddOMSScript to decide whether SPB users are told to run the script by hand.
	 */
	public static boolean isRestAPISupported = false;

	/**
	 * Runs "emctl start agent" (emctl.bat on Windows) from AGENT_BASE_DIR/agent_inst/bin. It
	 * throws RuntimeException on failure and otherwise returns true.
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
	 * Path of the generated addOMSPatcherScript.sh, set only by the non-Windows branch of
	 * createAddOMSScript after a successful run.
	 */
	public static String scriptName = "";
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

		// The directory name uses the time of day only, for example 14:05:09 gives
		// scripts_14-05-09. Two calls in the same second share a directory.
		SimpleDateFormat formatter = new SimpleDateFormat("HH-mm-ss");
		String scriptDir = "scripts_" + formatter.format(ts);

		String perlLoc = oracleHomePath+ File.separator + "perl" + File.separator + "bin" + File.separator + "perl";
		String perlFile = oracleHomePath+ File.separator + "OMSPatcher" + File.separator + "oms" + File.separator + "createAddOMSScript.pl";

		// The arguments are positional for the Perl script. SPB is passed as 0 or 1.
		String totalCmd = perlLoc + " " + perlFile + " " + oracleHomePath + " " + operType + " " + patchLocation + " " + scriptDir + " " + OMSPatchingSession.systemPatchRollback + " " + intSpbFlag+" "+OMSSPBPrerequisiteUtil.jdkUpgradeLoc;
		OPatchAutoLogger.println("totalCmd : " + totalCmd);

		if (!OMSUtil.isWindows()) {
			SystemCall.ExecReturn ret = SystemCall.runtimeExec(totalCmd);

			if (ret.isOK()) {
				scriptName = oracleHomePath + File.separator+".omspatcher_storage" + File.separator + "oms_session" + File.separator + scriptDir + File.separator+ "addOMSPatcherScript.sh";
				OPatchAutoLogger.println("The addoms script is generated " + "\n" + " \t "+ scriptName);

				// The script has to be copied to the additional OMS and run by hand in two cases:
				// auto-patching of that OMS is skipped, or this is an SPB patch and the REST API
				// is not supported. Only then is the message shown on the console.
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
			// Shadows the static field, so on Windows the per-host .bat paths are kept only here
			// and the static scriptName is left unchanged.
			String scriptName = "";
			String agentHome = "";
			String hostName = "";
			try {
				// Finds the agent Oracle home on each host running an OMS other than EMGC_OMS1.
				// One .bat is generated per row, and no rows means no script.
				rs = executeQuery("SELECT property_value ,t.host_name FROM mgmt_target_properties p, mgmt_targets t WHERE t.target_type = 'oracle_emd' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' AND t.host_name in (select mt.host_name from mgmt_targets mt, mgmt$target_properties p where mt.target_type = 'oracle_oms' and mt.target_guid = p.target_guid and p.property_name = 'omsName'and p.property_value != 'EMGC_OMS1')", "sysman", OPatchOMSEnv.getSysmanPwd());
				while (rs.next()) {
					agentHome = rs.getString(1);
					hostName = rs.getString(2);
					// The Windows call adds the agent home and host name after the shared
					// arguments.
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
		Connection conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());
		// Counts the instances whose job_queue_processes is '0'. Restoring happens only if at
		// least one is.
		ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value = '0')");
		int count = 0;
		try {
			while (rs.next()) {
				count = rs.getInt(1);
			}
			OPatchAutoLogger.println("The number of instances having job_queue set to '0' is : " + count);

			if (count > 0) {
				int value = 0;
				// On ATPS, gv$parameter already reports 0 here. The original value comes from the
				// JQP file written by setJobQueueToZero. A missing file throws RuntimeException,
				// and non-numeric text throws NumberFormatException.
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
					// Otherwise the value comes from the init parameters stored in the repository,
					// falling back to 50.
					value = checkPDBJobQueue(conn);
				}

				/**
				 * Here executing the sql file for remove jobs and submit jobs
				 */

				String getRemoveDbmsJobsSql = StringConstants.getRemoveDbmsJobsFile(omsHome);
				String getSubmitDbmsJobSql = StringConstants.getSubmitDbmsJobFile(omsHome);

				// The remove script always runs before the submit script. If remove fails, the ||
				// skips submit.
				if (!executeSqlFile(conn, getRemoveDbmsJobsSql)
						|| !executeSqlFile(conn, getSubmitDbmsJobSql)) {
					OLogger.println("executing " + getSubmitDbmsJobSql + " or " + getRemoveDbmsJobsSql +" : Failed ");
					throw new RuntimeException("executing dbms jobs : Failed ");
				}
				OPatchAutoLogger.println("executing " + getSubmitDbmsJobSql+ " and " + getRemoveDbmsJobsSql + "  : Succesfully done");
				conn.close();
				// The alter system in resetJobQueue runs as the DB user, so the sysman session is
				// closed first.
				conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
				if (!resetJobQueue(conn, value)) {
					OLogger.println("executing resetJobQueue : Failed ");
					throw new RuntimeException("executing resetJobQueue : Failed ");
				}
				OPatchAutoLogger.println("executing resetJobQueue : Succesfully done");
			// 50 is the fallback from checkPDBJobQueue, so it may not be the value the database
			// had before.
			if (value == 50) {
				OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to default value 50 in the repository database to start the OMS. If 50 is not your default value for the job_queue_processes parameter, you should reset it to the preferred value post OMS patching.");
			} else {
        	OLogger.println("The job_queue_processes parameter is set to 0 in the repository database. Resetting the job_queue_processes parameter to its original value " + value + " in the repository database to start the OMS.");
			}
			OPatchAutoLogger.println("");

			}

		} catch (Exception e) {
			OLogger.println("Unable to reset the job queue process"+ e.getMessage().toString());
			// Every failure above, including the RuntimeExceptions, reaches the caller as this
			// SQLException without the original cause.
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

		try {
			ResultSet rs = getQueryRS(conn, "Select count(*) from DBA_PDBS");
			int count = 0;
			int job_value = 0;

			while (rs.next()) {
				count = rs.getInt(1);
			}
			OPatchAutoLogger.println("PDB count " + count);

			// With PDBs present, values come from oracle_pdb targets; otherwise they come from
			// oracle_database targets.
			if (count > 0) {
				rs = getQueryRS(conn, "select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes')");
				if (rs.next()) {
					job_value = rs.getInt(1);
				}
				OPatchAutoLogger.println("The job_value " + "if PDB count != 0 " + " and  the job queue actual value : "+ job_value);
				// NVL gives 50 when no job_queue_processes row exists for these targets. This
				// maximum replaces the single value read above, which is only logged.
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
			// A value of 0 is replaced by 50, so a restore never sets the queue back to 0.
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
		PreparedStatement pstmt = null;

		try {
			// The value is an int, so only digits go into the statement. sid = '*' applies it to
			// every instance. This method never returns false; failures arrive as SQLException.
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
		// Only the text after the last dot is parsed, so a version ending in .4 registers and one
		// ending in .3 skips. A non-numeric tail throws NumberFormatException.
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
			// A failed registration is only logged and does not stop the caller.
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

	public static void setJobQueueToZero(String omsHome) throws Exception {

		// pause until the file is deleted so the services can be verified
		if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isValidateMsService() && !OPatchOMSEnv.sleepStepExecuted ){
			OLogger.println("Pausing the patching to verify the services...");
			OLogger.println("Delete the file "+StringConstants.getPauseAfterBatch1DownFile(omsHome)+ " to resume patching\n");
			OPatchAutoLogger.println("Validate MS Services flag is set to true :: Pausing the execution....");
			checkFileAndSleep(StringConstants.getPauseAfterBatch1DownFile(omsHome));
			// Set so that later calls in the same run do not pause again.
			OPatchOMSEnv.sleepStepExecuted = true;
		}

		Object[] repoDetails = getReposConnectionDetails(omsHome);
		String repoConnStr = (String) repoDetails[0];

		Connection conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());

		if(OPatchOMSEnv.isATPS()){
			// On ATPS, the highest value across instances is saved before zeroing, for example 40
			// and 60 save 60. resetJobQueueProcess and resetSubmitZDTjobs read this value back.
			ResultSet rsJQP = getQueryRS(conn, "select max(value) from (select TO_NUMBER(value) as value from gv$parameter where name = 'job_queue_processes')");
			if(rsJQP != null && rsJQP.next()){
				int defJQPValue = rsJQP.getInt(1);
				OPatchAutoLogger.println("The value of job_queue_process before setting it to 0 for ATPS db is :: " + defJQPValue);
				writeStrToFile(StringConstants.getJQPFile(OPatchOMSEnv.getOracleHome()), defJQPValue+"");
			}
		}

		// Zeroing and job removal happen only when some instance still has a positive value.
		ResultSet rs = getQueryRS(conn, "select count(*) from (select value from gv$parameter where name = 'job_queue_processes' and  value > '0')");

		if(OPatchOMSEnv.isNZDTMode()){
			// In NZDT mode the patching context is set on the sysman session before any other
			// step.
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
					// Used only for the log line below.
					prevJobQueue = checkPDBJobQueue(conn);
				OPatchAutoLogger.println("The value of job_queue_process before setting it to 0 :: " + prevJobQueue);


				/**
				 * Here executing the sql file for remove jobs
				 */
				String getRemoveDbmsJobsSql = StringConstants.getRemoveDbmsJobsFile(omsHome);

				// First job_queue_processes is set to 0 as the DB user. Then the remove-jobs
				// script runs again as sysman.
				conn.close();
				conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());

				if (!resetJobQueue(conn, 0)) {
					OLogger.println("executing resetJobQueue : Failed ");
					throw new RuntimeException("executing resetJobQueue : Failed ");
				}
				conn.close();
				conn = getConnection(repoConnStr, "sysman",OPatchOMSEnv.getSysmanPwd());

				if (!executeSqlFile(conn, getRemoveDbmsJobsSql)) {
					OLogger.println("executing " + getRemoveDbmsJobsSql + " : Failed ");
					throw new RuntimeException("executing remove dbms jobs : Failed ");
				}
				OPatchAutoLogger.println("executing " + getRemoveDbmsJobsSql + "  : Succesfully done");

				// submitZdtjobs makes the ZDT job submission happen once per process.
				// resetSubmitZDTjobs restores the queue value, so in NZDT mode the queue does not
				// stay at 0 after the first call.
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
	 * Restores job_queue_processes (from the JQP file on ATPS, from repository parameters
	 * otherwise), then submits the ZDT jobs as sysman.
	 */
	public static void resetSubmitZDTjobs(String omsHome) throws Exception {
		Object[] repoDetails = getReposConnectionDetails(omsHome);
		String repoConnStr = (String) repoDetails[0];
		Connection conn = getConnection(repoConnStr, OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());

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
	}

	/**
	 * Puts the first OMS host URL in front of the list, for example A and "B,C" give "A,B,C".
	 * Exceptions are printed and swallowed, so the caller is not told of a failure.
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
}
