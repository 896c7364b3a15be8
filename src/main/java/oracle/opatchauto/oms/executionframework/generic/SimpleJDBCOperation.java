/*
 * Runs one step of a patching graph against the repository database or the local OMS home. visit
 * reads connection details and a command type from a GraphVertex's attributes and maps the command
 * type to an NZDTFwkState. A switch then does that state's work, mostly by opening a JDBC
 * connection through OMSSessionHelper, calling one helper or stored procedure, and closing it.
 * Session values such as the patching edition name, job name and db user live in OPatchOMSEnv, so
 * earlier steps (edition creation, lock acquisition, job submission) feed later ones (switch,
 * release, status check). Failures are recorded in the inherited OperationErrorHandler state and
 * rethrown as RuntimeException, and the done flag is set whenever v1 is a GraphVertex.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.sql.Connection;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * JDBC operation visitor
 */
public class SimpleJDBCOperation extends OperationErrorHandler implements NodeExecuteVisitor {


  /**
   * Registers the operation's display name with OperationErrorHandler; no other state is set,
   * because every input arrives through visit.
   */
  public SimpleJDBCOperation() {
    super("Simpe JDBC Operation");
  }

  /**
   * Executes the step for vertex v1; v2 is optional and is used only when it is a Thread, which is
   * then passed to the log-file calls.
   */
  public void visit(Object v1, Object v2) {
    String logFileLocation = "";
    // The prompt runs before the type check, so it happens even when v1 is rejected with the
    // RuntimeException at the end of this method.
    OMSSessionHelper.promptEnterKey();
    if (v1 instanceof GraphVertex) {
      try {
        GraphVertex gv = (GraphVertex) v1;
        Thread t = null;
        // A null or non-Thread v2 leaves t null, and that null is what the log-file helpers
        // receive.
        if (v2 != null && (v2 instanceof Thread)) {
          t = (Thread) v2;
        }
        // All inputs come from the vertex attribute map; a missing attribute yields null, and only
        // the command type, the three repository values and the edition names are checked below.
        String oracleHomePath = (String) gv.getAttributes().getAttribute("SET_CORE_HOME");
        String repoConnStr = (String) gv.getAttributes().getAttribute("connectionString");
        String repoUserName = (String) gv.getAttributes().getAttribute("username");
        String repoPasswd = (String) gv.getAttributes().getAttribute("reposkey");
        String cmdType = (String) gv.getAttributes().getAttribute("nzdtCommandType");
        String hostName = (String) gv.getAttributes().getAttribute("actOnHost");
        String patchLoc = (String) gv.getAttributes().getAttribute("patchLoc");
        String skipStartOms = (String) gv.getAttributes().getAttribute("skipstartoms");
        String msgOnScreen = (String) gv.getAttributes().getAttribute("msgOnScreen");
        // Worked example: a patchLoc such as /u01/stage/p1 contains the separator and stays
        // "apply", while a bare value such as 12345 has none and becomes "rollback"; a null
        // patchLoc makes indexOf throw, and the catch block reports the step as failed.
        String operType="apply";
        if(patchLoc.indexOf(File.separator)==-1) {
          operType="rollback";
        }
        // A null command type becomes the empty string so that toLowerCase works on the next line.
        cmdType = (cmdType == null) ? "" : cmdType;
        // This log is opened before the state is parsed and before the credentials are checked.
        NodeUtils.initLogFile(cmdType.toLowerCase(), OLogger.getFormatTimeStamp(), t, false, true);
        // valueOf throws IllegalArgumentException for the empty string or for any name that is not
        // an NZDTFwkState constant, and that exception lands in the catch block.
        NZDTFwkState state = NZDTFwkState.valueOf(cmdType);
        // These checks also run in report mode, so a report run still fails on an empty connection
        // string, username or password.
        throwExceptionIfInvalid("Repository Connection String", repoConnStr);
        throwExceptionIfInvalid("Repository Username", repoUserName);
        throwExceptionIfInvalid("Repository Password", repoPasswd);

        String execJdbcOpString = "NZDT Fwk calls";
        if (OPatchOMSEnv.isReport()) {
          execJdbcOpString = "[REPORT] " + execJdbcOpString;
        }
// Report mode stops here, after validation and before any connection is opened; the finally block
// still marks the step done.
if (OPatchOMSEnv.isReport()) {
          return;
        }
        String editionName = "";
        Connection connection = null;
        // clientId and the lock-id file are computed for every state but used only by the acquire
        // and release cases; the path comes from the original home, so both cases resolve the same
        // file.
        int clientId = StringConstants.PATCH_CLIENT_ID;
        String lockIdFilePath = StringConstants.getLCMLockIdFile(OPatchOMSEnv.getOriginalHome());
        File lockIdFile = new File(lockIdFilePath);

        // Initialises the log again, this time with the command type in its original case, and
        // keeps the returned path.
        logFileLocation = NodeUtils.initLogFile(cmdType, OLogger.getFormatTimeStamp(), t, false, true);
        // A missing msgOnScreen attribute prints the text null.
        System.out.println(msgOnScreen);
        System.out.println();
        // Each case handles one NZDTFwkState; a state with no case does nothing and the visit ends
        // normally. Cases that open a connection close it themselves before break.
        switch (state) {
          // Prefers edition names already cached in OPatchOMSEnv; otherwise it reads the patching
          // name from the core home and the parent name from its .omspatcher_storage subdirectory,
          // caching each for later steps such as the downtime switch.
          case NZDT_PREDOWNTIME_CREATE_EDITION : 
            //get patching edition at predowntime
            //get the patching edition name and the parent edition name
            editionName = OPatchOMSEnv.getPatchingEditionName();
            String parentEdName = OPatchOMSEnv.getParentEditionName();
            if (editionName == null) {
              editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
              OPatchAutoLogger.println("Edition name retrieved from OH :"+editionName);
              OPatchOMSEnv.setPatchingEditionName(editionName);
            }
            if (parentEdName == null) {
              parentEdName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath+File.separator+".omspatcher_storage");
              OPatchAutoLogger.println("parent Edition name retrieved from OH :"+parentEdName);
              OPatchOMSEnv.setParentEditionName(parentEdName);
            }
            // Only the patching edition name is validated; a null parent name is passed on to
            // createEdition unchanged.
            if (!isValidEditionName(editionName))
                throw new Exception("Unable to retrieve valid Edition Name");

            //create edition
            connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
            OPatchAutoLogger.println("Creating the edition in the database ....");
            OMSSessionHelper.createEdition(connection, editionName, parentEdName);
            OPatchAutoLogger.println("Create edition at db-level is successful !!");
            // Edition creation runs as the environment's db user; a second connection with the
            // repository credentials then sets the patching context for the same edition and home.
            connection.close();

            //set patching context
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("Setting the patching context for the new edition ....");
            
            OMSSessionHelper.setPatchingContext(connection, editionName, oracleHomePath);
            OPatchAutoLogger.println("Setting the patching context for the new edition at db-level is successful !!");
            connection.close();
            break;
            
          // Reuses the edition name cached at predowntime when there is one; if it is null, the
          // name is read again from the core home, as in the create case.
          case NZDT_DOWNTIME_SWITCH_EDITION :
            //get patching edition at downtime
            editionName = OPatchOMSEnv.getPatchingEditionName();
            if (editionName == null) {
              editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
              OPatchAutoLogger.println("Edition name retrieved from OH :"+editionName);
              OPatchOMSEnv.setPatchingEditionName(editionName);
            }
                        
            if (!isValidEditionName(editionName))
                throw new Exception("Unable to retrieve valid Edition Name");
            //change edition after creating it at predowntime
            connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), repoPasswd);
            OPatchAutoLogger.println("Switching the edition in the database ....");
            OMSSessionHelper.changeEdition(connection, editionName);
            OPatchAutoLogger.println("Switch edition with new edition name is sucessful ");
            connection.close();
            break;

          // Runs a fixed stored-procedure call with the repository credentials; execProc's result
          // is not inspected, so the step is marked failed only if an exception is thrown.
          case NZDT_DOWNTIME_ACTIVATE_MRS :
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("Executing activate mrs callback ....");
            String activateMRS = "call MGMT_TARGET.unhide_tgt_type_updates()";
            OMSSessionHelper.execProc(connection, activateMRS);
            OPatchAutoLogger.println("activate MRS completed ");
            connection.close();
            break;

          case NZDT_DOWNTIME_RECOMPILE :
            //run admin_nzdt_recompile at db-level
            connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), repoPasswd);
            OPatchAutoLogger.println("running  admin_nzdt_recompile ....");
            String recompileScript = StringConstants.getAdminRecompileFile(oracleHomePath);
            // Unlike the procedure-call cases, a false result is not thrown: setSuccess(false)
            // marks the step failed, while the connection is still closed and the visit returns
            // normally.
            if (OMSSessionHelper.executeSqlFile(connection, recompileScript))
                  OPatchAutoLogger.println("executing script: Succesfully done");
            else {
                  OPatchAutoLogger.println("executing script: FAILED");
                  setSuccess(false);
            }
            connection.close();
            break;
                // When MTM APIs are supported, a start step is recorded for each comma-separated
                // OMS name in the batch-1 list, e.g. "oms1, oms2" gives oms1 and oms2 after trim;
                // an empty list records none. The submission itself runs either way.
                case MULTIOMS_SUBMIT_JOB1:
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                        
                        if(OMSSessionHelper.isMTMAPIsSupported) {
                                StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch1List(),",");
                                String omsname = "";
                                while (strToken1.hasMoreTokens()) {
                                  omsname = strToken1.nextToken().trim();
                                  OMSSessionHelper.executeStartStep("SUBMIT_JOB_BATCH1",1,omsname);
                                }
                        }
                        OPatchAutoLogger.println("executing submit job for batch1.... in simpleJDBC class "+OMSSessionHelper.getBatch1List());
            // The batch label carries the edition name after a pipe, e.g. batch1|ED1 for edition
            // ED1; a null edition name becomes the text batch1|null through string concatenation.
            OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms,"batch1|" + OPatchOMSEnv.getPatchingEditionName(), OMSSessionHelper.getBatch1List());
            OPatchAutoLogger.println("Successfully completed the job submission ");
            // The job name is read from OPatchOMSEnv, the same value the CHECK_JOB_STATUS case
            // checks later.
            OLogger.println("Submitted job name is " + OPatchOMSEnv.getJobName());
            OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
            connection.close();
                        // End steps with status COMPLETED are recorded only after the submission
                        // has returned, and only when MTM APIs are supported.
                        if(OMSSessionHelper.isMTMAPIsSupported) {
                                StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch1List(),",");
                                String omsname="";
                                while(strToken1.hasMoreTokens()) {
                                          omsname = strToken1.nextToken().trim();
                                          OMSSessionHelper.executeEndStep("SUBMIT_JOB_BATCH1",1,omsname,"COMPLETED","Submitted the job to patch Batch1","Job submitted, Check the status of the job for success or failed");
                                  }
                          }
                          break;
                        // Batch 2 follows the same start-step, submit and end-step pattern, with
                        // an optional pause before connecting and a patch-completion record after
                        // the end steps.
                        case MULTIOMS_SUBMIT_JOB:
                                if (OMSSessionHelper.isMTMAPIsSupported) {
                                        StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch2List(),",");
                                        String omsname="";
                                        while(strToken1.hasMoreTokens()) {
                                          omsname = strToken1.nextToken().trim();
                                          OMSSessionHelper.executeStartStep("SUBMIT_JOB_BATCH2",2,omsname);
                                  }
                          }

                          // The pause applies only when both the validate-MS-service flag and the
                          // multi-OMS flag are set; checkFileAndSleep receives the same pause-file
                          // path the user is told to delete.
                          if (OPatchOMSEnv.isValidateMsService() && OPatchOMSEnv.isMultiOMSEnv()) {
                                 OLogger.println("Pausing the patching to verify the services...");
                                 OLogger.println("Delete the file " + StringConstants.getPauseAfterBatch2DownFile(oracleHomePath) + " to resume patching");
                                 OPatchAutoLogger.println("Validate MS Services flag is set to true :: Pausing the execution....");
                                 OMSSessionHelper.checkFileAndSleep(StringConstants.getPauseAfterBatch2DownFile(oracleHomePath));
                          }

                          connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                          OPatchAutoLogger.println("executing submit job batch2...."+"in simpleJDBC class "+OMSSessionHelper.getBatch2List());
                          // Batch 2 uses the plain label batch2, with no edition suffix.
                          OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms, "batch2", OMSSessionHelper.getBatch2List());
                        OPatchAutoLogger.println("Successfully completed the job submission ");
                          connection.close();
                        if(OMSSessionHelper.isMTMAPIsSupported) {
                                StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch2List(),",");
                                String omsname="";
                                while(strToken1.hasMoreTokens()) {
                                          omsname = strToken1.nextToken().trim();
                                          OMSSessionHelper.executeEndStep("SUBMIT_JOB_BATCH2",2,omsname,"COMPLETED","Submitted the job to patch Batch2","Job submitted, Check the status of the job for success or failed");
                                  }
                                // patchExecutionEnd is called only inside the MTM branch, so
                                // without MTM API support no completion is recorded here.
                                OMSSessionHelper.patchExecutionEnd("COMPLETED", "The ZDT patch is completed successfully");
                          }
                          break;

          // Both blackout cases need only the core home and open no connection in this class.
          case START_BLACKOUT_TARGETS :
            OPatchAutoLogger.println("Executing Stop agent ....");
            OMSSessionHelper.startBlackoutTargets(oracleHomePath);
            OPatchAutoLogger.println("Successfully stopped the agent ");
            break;
          
          case STOP_BLACKOUT_TARGETS :
            OPatchAutoLogger.println("Executing Start agent ....");
            OMSSessionHelper.stopBlackoutTargets(oracleHomePath);
            OPatchAutoLogger.println("Successfully started the agent ");
            break;
          
          // Like the activate case, this runs a fixed procedure call and relies on exceptions
          // alone to signal failure; the post-downtime case below runs its counterpart.
          case MGMT_PATCH_POST_NZDT_ACTION :
            //disable db jobs
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("\n"+"executing disable dbms jobs ....");
            String runPostNzdtAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION()";
            OMSSessionHelper.execProc(connection, runPostNzdtAction);
            OPatchAutoLogger.println("Successfully disabled dbms jobs ");
            connection.close();      
            break;
          
          case MGMT_PATCH_POST_DOWNTIME_ACTION :
            //enable db jobs
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("\n"+"executing enable dbms jobs ....");
            String runPostDowntimeAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_DOWNTIME_ACTION()";
            
            OMSSessionHelper.execProc(connection, runPostDowntimeAction);
            OPatchAutoLogger.println("Successfully enabled dbms jobs ");
            connection.close();   
            break;
            
          // Acquire order: validate the LCM package in the cloned home, take the NZDT lock with
          // the patch client id, write the returned lock number to the lock-id file, then point
          // the OMS at the cloned home; a failed validation throws before any connection is
          // opened.
          case NZDT_ACQUIRE_LOCK :
            //acquire lock
            OPatchAutoLogger.println("The lockId file path :: " + lockIdFilePath);
            OPatchAutoLogger.println("trying to acquire the lock ....");
            if (!OMSSessionHelper.validateLCMPackage(OPatchOMSEnv.getClonedHome())) {
              OLogger.println("Could not acquire the lock :: Exiting");
              throw new Exception("There was an exception while validating the package");
            }
            OPatchAutoLogger.println("LCM package validated ....");
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            Map<String, Integer> lockMap = OMSSessionHelper.getLock(connection, "NZDT", clientId);
            // A lockStatus of 0 lets the step continue; any other value closes the connection and
            // fails the step before a lock number is written.
            if (lockMap.get("lockStatus") != 0) {
              OLogger.println("Could not acquire the lock :: Exiting");
              connection.close();
              throw new Exception("Could not acquire the lock :: Exiting");
            }
            OPatchAutoLogger.println("Acquired lock successfully ....");
            int lockNum = lockMap.get("lockNum");
            OPatchAutoLogger.println("Acquired lock successfully :: " + lockNum);
            // The lock number is kept in the file whose path the release case also passes to
            // releaseLock.
            OMSSessionHelper.writeLockIdToFile(lockIdFile, lockIdFilePath, lockNum);
            OPatchAutoLogger.println("Updating oms to cloneHome in emctl to execute MRS");
            OMSUtil.changeOMStoCloneHome(OPatchOMSEnv.getClonedHome());
            connection.close();
            break;
          
          // releaseLock does its own connecting and receives the lock-id file path; a false result
          // fails the step and leaves the file in place, while success goes on to delete it.
          case NZDT_RELEASE_LOCK:
            OPatchAutoLogger.println("releasing the lock ....");
            OPatchAutoLogger.println("The lockId file path :: " + lockIdFilePath);
            if (!OMSSessionHelper.releaseLock(repoConnStr, repoUserName, repoPasswd, lockIdFilePath, clientId)) {
              OLogger.println("Could not release the lock :: Exiting");
              throw new Exception("Could not release the lock :: Exiting");
            }
            OPatchAutoLogger.println("Released lock successfully....");
            try {
                lockIdFile.delete();
            }
            catch (Exception e) {
                OPatchAutoLogger.println("\nCould not create the lockIdFile");
            }
            break;
            
          // Runs the update-flag SQL file from the core home; as in the recompile case, a false
          // result only marks the step failed.
          case UPD_FLAG_VALUE :
            String updFlagFile = StringConstants.getUpdateFlagFile(oracleHomePath);
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            if(OMSSessionHelper.executeSqlFile(connection, updFlagFile))
              OPatchAutoLogger.println("executing "+updFlagFile+" : Succesfully done");
            else {
              OPatchAutoLogger.println("executing "+updFlagFile+" : FAILED");
              setSuccess(false);
            }
            connection.close();
            break;
          
          case RESET_FLAG_VALUE :
            String resetFlagFile = StringConstants.getResetFlagFile(oracleHomePath);
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            if(OMSSessionHelper.executeSqlFile(connection, resetFlagFile))
              OPatchAutoLogger.println("executing "+resetFlagFile+" : Succesfully done");
            else {
              OPatchAutoLogger.println("executing "+resetFlagFile+" : FAILED");
              setSuccess(false);
            }
            connection.close();
            // The auth-token step runs after the connection is closed, and also when the reset
            // script failed, because that failure only clears the success flag.
            OMSSessionHelper.executeAuthToken(oracleHomePath, repoPasswd);
            break;
          
          // The three job-queue cases hand their work to OMSSessionHelper and open no connection
          // here.
          case RESET_JOB_QUEUE:
            OMSSessionHelper.resetJobQueueProcess(repoConnStr,oracleHomePath);
            break;
          
          case NZDT_SET_JOB_QUEUE_TO_ZERO :
            OMSSessionHelper.setJobQueueToZero(oracleHomePath);
            break;
          
          case NZDT_SET_JOB_QUEUE_TO_NONZERO :
            OMSSessionHelper.resetSubmitZDTjobs(oracleHomePath);
            break;

            // Both default-edition cases take the edition name straight from OPatchOMSEnv, without
            // the home fallback used earlier, so a name cached earlier in the session is what gets
            // written; if none was cached, null is passed.
            case NZDT_SET_DEFAULT_ED_OMS1:
                editionName = OPatchOMSEnv.getPatchingEditionName();
                String  batch1OmsNames = OMSSessionHelper.getBatch1List();
                connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                OMSSessionHelper.updateEditionbatch1OMS(connection, batch1OmsNames, editionName);
                connection.close();
                break;

            case NZDT_SET_DEFAULT_ED_OMS:
                editionName = OPatchOMSEnv.getPatchingEditionName();
                String  batch2OmsNames = OMSSessionHelper.getBatch2List();
                connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
                // Batch 2 uses a different helper from batch 1 and passes an explicit batch2
                // label.
                OMSSessionHelper.updateEditionOMS(connection, batch2OmsNames, editionName, "batch2");
                connection.close();
                break;

          case RUN_TMCLIENT_API:
            // The REST call receives the operation type derived from patchLoc, so apply or
            // rollback follows the separator rule above.
            OMSSessionHelper.runTMClientRestCall(oracleHomePath,patchLoc,operType,hostName);

            break;
            
          case NZDT_PROMPT_FOR_BACKUP:
            // A yes answer continues; N prints two recovery options and throws
            // ExitOPatchautoException, which the catch block wraps like any other failure, so the
            // step is marked failed.
            if (!OPatchOMSEnv.proceedWithOperationDefaultYes("The OMS(s) are down. Take a backup of the repository DB now\n"
                + " Press 'Y' = Once you are done with repository DB backup.\n"
                + " Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?")) {
              OLogger.println("\nOption1: If you have the steps to backup the repository DB then take the backup, come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.");
              OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHomePath));
              OPatchAutoLogger.println("Patcher stopped on user request.");
              throw new ExitOPatchautoException("Patcher stopped on user request.");
            }
            break;

          // Submits a set-mode job with mode normal for the batch-2 OMS list; the downtime case
          // below is the same except for the mode string.
          case NZDT_SET_ZDT_NORMAL :
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("executing submit job for setzdtmode normal.... "+"in simpleJDBC class "+OMSSessionHelper.getBatch2List());
            OMSSessionHelper.submitZdtSetModeOnAddOMS(connection, hostName, patchLoc, "normal", "batch2", skipStartOms, OMSSessionHelper.getBatch2List());
            OPatchAutoLogger.println("Successfully completed the job submission : " + OPatchOMSEnv.getZdtModeJobName());
            connection.close();      
          break;
            
          case CHECK_JOB_STATUS :
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("Checking the job status of batch1 ");
            // Checks the job whose name the batch-1 submission stored; a false result closes the
            // connection and fails the step with a retry message.
            if (!OMSSessionHelper.checkJobStatus(connection, OPatchOMSEnv.getJobName())) {
              connection.close();
              throw new Exception("The job status is failed. Resolve the issue and retry.");
            }
            OPatchAutoLogger.println("Successfully completed checking the job status ");
            connection.close();      
          break;

          case NZDT_SET_ZDT_DOWNTIME :
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd);
            OPatchAutoLogger.println("executing submit job for setzdtmode downtime.... "+"in simpleJDBC class "+OMSSessionHelper.getBatch2List());
            OMSSessionHelper.submitZdtSetModeOnAddOMS(connection, hostName, patchLoc, "downtime", "batch2", skipStartOms, OMSSessionHelper.getBatch2List());
            OPatchAutoLogger.println("Successfully completed the job submission : " + OPatchOMSEnv.getZdtModeJobName());
            connection.close();      
          break;
          
          // The start and end registrations pass only a marker string, and the helper does its own
          // connecting.
          case REGISTER_START_OP :
            OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, repoPasswd,"startOP");
            break;
          
          case REGISTER_END_OP :
            OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, repoPasswd,"endOP");
            break;
          case UPDATE_LCM_USER: 
              // Uses the environment's db user and sys password rather than the vertex's
              // repository credentials.
              OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getSysPassword());
              break;
          case POST_APPLY_SQL:
                  // The three SQL-runner cases take their paths from OPatchOMSEnv rather than from
                  // vertex attributes, and log success once the helper returns without throwing.
                  OPatchAutoLogger.println("executing the post apply patch sqls");
                  OMSSessionHelper.executePostPatchSql(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getOracleHome());
                  OPatchAutoLogger.println("executing  the post apply patch sqls : Succesfully done");
                  break;
          case RUN_POST_MRS_SQL:
                  OPatchAutoLogger.println("Applying NE Cutover one-off");
                  OMSSessionHelper.executePostMRSSqls();
                  OPatchAutoLogger.println("Applying NE Cutover one-off : Succesfully done");
                  break;
          case RUN_NECUTOVER_SQL:
                  OPatchAutoLogger.println("executing the NE cutover sqls");
                  OMSSessionHelper.executeNeCutoverSql(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getOracleHome());
                  OPatchAutoLogger.println("executing the NE cutover sqls : Succesfully done");
                  break;
        }
        // Reached only when the chosen case finished without throwing; the report-mode return
        // skips it.
        NodeUtils.closeLogFile(t);
      } catch (Throwable t) {
        // Every failure, including Errors and the user-stop exception, is logged with its message
        // (empty when there is none), recorded against the vertex, and rethrown as a
        // RuntimeException that keeps the original message and stack trace but not the original
        // type.
        OPatchAutoLogger.error(t.getMessage()==null?"":t.getMessage());
        setVertex((GraphVertex)v1);
        setSuccess(false);
        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        setExceptionTrace(re);
        throw re;
      } finally {
        // Runs on success, on failure and on the report-mode return alike, so the done flag is set
        // in each of these outcomes.
        setDone(true);
      }
    } else {
      throw new RuntimeException("Parameter <v1> for <SimpleJDBCOperation> is not a GraphVertex.");
    }
  }

  /**
   * @param edName
   * @return true, if the value is not null and is not blank; else false.
   * @throws Exception
   */
  private boolean isValidEditionName (String edName) throws Exception {
      // Example: null and the empty string give false, while a name made only of spaces gives
      // true, because no trimming is done.
      return (edName != null && !"".equals(edName)) ? true : false;
  }
  
  /**
   * The key names the missing value in the message, e.g. a null username gives "Unable to retrieve
   * Repository Username"; a value made only of spaces passes.
   */
  private void throwExceptionIfInvalid(String key, String value) {
    if (value == null || "".equals(value)) {
      throw new RuntimeException("Unable to retrieve " + key);
    }
  }
}
