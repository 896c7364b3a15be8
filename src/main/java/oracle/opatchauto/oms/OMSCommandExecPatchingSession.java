/*
 * Runs one step of an OMS patching workflow, chosen by an NZDTFwkState value. process starts the
 * log and reads the repository connect string, user and host from the Oracle home. It loads
 * credentials and patch settings into OPatchOMSEnv, then asks on stdin for any SYSMAN or DB
 * password that is still empty. A switch on the state then runs stored procedures, SQL files, job
 * submissions, lock handling or checks on marker files. Any failure leaves as a RuntimeException,
 * and the finally block always calls OMSSessionHelper.closeConnection; the Help methods pass
 * straight through to OMSPatchingSession.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Scanner;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Patching session that performs a single state-selected step each time process is called, and
 * meets the Help interface by passing every call to its superclass.
 */
public class OMSCommandExecPatchingSession extends OMSPatchingSession implements Help
{
  /**
   * The constructor is protected, so only subclasses or code in this package can create one; both
   * arguments go unchanged to OMSPatchingSession.
   */
  protected OMSCommandExecPatchingSession (final String sessionName, final boolean readOnly)
  {
    super(sessionName, readOnly);
  }
  
  /**
   * Setup always runs first, whatever the state: log init, reading connection details, loading the
   * execute file and the password prompts. A state with no case below then does nothing more.
   * Checked failures come out wrapped in a RuntimeException.
   */
  public void process(final NZDTFwkState state)
    throws RuntimeException, Error
  {
    // These are filled from the connection details and OPatchOMSEnv below. parentEdName stays null
    // on every path in this method, so createEdition always receives null as the parent edition.
    String repoConnStr = null;
    String repoUserName = null;
    String sysPassword = null;
    String repoPasswd = null;
    String editionName = null;
    String parentEdName = null;
    String hostName = null;
    String patchLoc = null;
    String operType = null;
    String skipStartOms = null;
    String dbPwd = "";
    String dbUser = "";
    final String oracleHomePath = OPatchOMSEnv.getOracleHome();
    final int clientId = StringConstants.PATCH_CLIENT_ID;
    // The existence of this file is the record that the NZDT lock is held. Acquire skips when the
    // file exists, and release skips when it is absent.
    final String lockIdFilePath = StringConstants.getLCMLockIdFile(oracleHomePath);
    final File lockIdFile =  new File(lockIdFilePath);
    // The existence of the operation status file decides registration: the start operation is
    // registered only when the file is absent, and the end operation only when it is present.
    final String opStatusFilePath = OPatchOMSEnv.getOperationStatusFilePath();
    final File opStatusFile =  new File(opStatusFilePath);
    String opatchAutoLogFile = null;
    final String opatchAutoLogFileName = oracleHomePath + File.separator + "resumeLogFile";
    try
    {
      // The logger must be ready before anything else, because every later error is reported
      // through it. A failure here stops the method before any repository work.
      opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null,
       true);
    }
    catch (Exception e1)
    {
      OPatchAutoLogger.error((e1.getMessage() == null? "error in initialising log file" :e1.getMessage() ));
      throw new RuntimeException(e1);
    }
    OLogger.println("OMSPatcher log file: " + opatchAutoLogFile + "\n");
    try
    {
      // The first three array entries are read as the connect string, repository user and host, in
      // that order. The host is also stored as the local host for later helpers.
      Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
      repoConnStr = (String) repoConnDetails[0];
      repoUserName = (String) repoConnDetails[1];
      hostName = (String) repoConnDetails[2];
      OPatchOMSEnv.setLocalHost(hostName);      
    }
    catch (IOException e)
    {        
      OPatchAutoLogger.error("Unable to retrieve repository connection Details: ");
      OPatchAutoLogger.error((e.getMessage() == null? "" :e.getMessage() ));
      throw new RuntimeException(e);
    }

    // Called before the OPatchOMSEnv getters below, which supply the DB user, the passwords, the
    // patch location, the session type and the skip-start flag used by the switch.
    OMSUtil.readExecuteFile(oracleHomePath);
    dbUser = OPatchOMSEnv.getDbUser();
    dbPwd = OPatchOMSEnv.getDbPassword();
    sysPassword = OPatchOMSEnv.getSysPassword();
    repoPasswd = OPatchOMSEnv.getSysmanPwd();
    patchLoc = OPatchOMSEnv.getPatchloc();
    operType = OPatchOMSEnv.getSessionType();
    // This is kept as the text "true" or "false", because the job-submission helpers take it as a
    // String.
    skipStartOms = String.valueOf(OPatchOMSEnv.isSkipStartOms());
    OPatchOMSEnv.setOriginalHome(oracleHomePath);
      
    try
    {
      String sqlFile = null;
      Connection connection = null;

      // The Scanner is never closed, because closing it would also close System.in.
      Scanner in = new Scanner(System.in);

      // Each prompt repeats until a non-empty line is entered. A null value skips its loop,
      // because "".equals(null) is false. If stdin is closed, nextLine throws, and the generic
      // catch below turns that into error code 240.
      while("".equals(repoPasswd))
      {
        System.out.println ("Enter the SYSMAN pwd");
        repoPasswd = in.nextLine();
      }

      while ("".equals(dbPwd))
      {
        System.out.println ("Enter the '" + OPatchOMSEnv.getDbUser() + "' Password.");
        dbPwd = in.nextLine();
      }

      // A null state makes the enum switch throw NullPointerException, which the generic catch
      // reports with error code 240.
      switch (state)
      {
        case  NZDT_PREDOWNTIME_CREATE_EDITION :

          // The edition name is read from the Oracle home. If it is null or empty, the
          // RuntimeException below is caught by the generic catch, which sets code 240 and wraps
          // it again.
          editionName = OMSSessionHelper.getEditionNameFromOH (oracleHomePath);
          OPatchAutoLogger.println("Edition name retrieved from OH ["+editionName+"]");
          if (editionName != null && !"".equals(editionName))
          {
            // Both passwords are stored in OPatchOMSEnv before the helper calls, so that helpers
            // reading the environment see the values typed at the prompt.
            OPatchOMSEnv.setDbPassword(dbPwd);
            OPatchOMSEnv.setSysmanPwd(repoPasswd);

            //for PROD set the supported ru version.
            OMSSessionHelper.setSupporedRUVersion(patchLoc);

            //create edition at DB level
            connection = OMSSessionHelper.getConnection (repoConnStr,OPatchOMSEnv.getDbUser(), dbPwd);
            // The edition is created under the DB user first. The patching context for it is then
            // set through a second connection as the repository user, so this order must be kept.
            OPatchAutoLogger.println("Creating edition ["+editionName+"] .... with parent edition "+parentEdName);
            OMSSessionHelper.createEdition(connection, editionName, parentEdName);
            OPatchAutoLogger.println("Create edition at db-level is successful !!");

            //set the patching context for that edition.
            connection = OMSSessionHelper.getConnection ( repoConnStr, repoUserName, repoPasswd );
            OPatchAutoLogger.println("Setting the patching context for the new edition ....");
            OMSSessionHelper.setPatchingContext(connection, editionName, oracleHomePath);
            OPatchAutoLogger.println("Setting the patching context for the new edition at db-level is successful !!");
            connection.close (); 
          }
          else
          {
            throw new RuntimeException("Unable to retrieve valid Edition Name");
          }
          break;

        case  NZDT_DOWNTIME_SWITCH_EDITION :

          editionName = OMSSessionHelper.getEditionNameFromOH (oracleHomePath);
          OPatchAutoLogger.println("Edition name retrieved from OH ["+editionName+"]");
          if (editionName != null && !"".equals(editionName))
          {
            connection = OMSSessionHelper.getConnection (repoConnStr, dbUser, dbPwd);

                // Only this branch checks for a null connection. It reports the problem on the
                // console and fails before changeEdition is attempted.
                if (connection == null)
                {
                   System.out.println("not able to connect to the repository");
                   throw new RuntimeException("not able to connect to the repository");
                }

                OMSSessionHelper.changeEdition(connection,editionName);
                System.out.println(" Switch edition with new edition name is sucessful ********");
                OPatchAutoLogger.println("Switch edition with new edition name is sucessful ");
                connection.close ();
          }
          else
          {
            throw new RuntimeException("Unable to retrieve valid Edition Name");
          }
          break;

        case NZDT_DOWNTIME_ACTIVATE_MRS :
          connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
          OPatchAutoLogger.println("Executing activate mrs callback ....");
          // A stored procedure is run on the repository connection; none of its results are read
          // here.
          String activateMRS = "call MGMT_TARGET.unhide_tgt_type_updates()";
          OMSSessionHelper.execProc(connection, activateMRS);
          OPatchAutoLogger.println("activate MRS completed ");
          connection.close ();
          break;

        case NZDT_DOWNTIME_RECOMPILE :
          connection = OMSSessionHelper.getConnection (repoConnStr, dbUser, dbPwd);

          OPatchAutoLogger.println("Running  admin_nzdt_recompile ....");
          final String recompileScript = StringConstants.getAdminRecompileFile(oracleHomePath);
          // executeSqlFile reports the outcome as a boolean. A false result is only logged, so the
          // step still ends normally.
          if (OMSSessionHelper.executeSqlFile( connection , recompileScript))
          {
            OPatchAutoLogger.println("executing script: Succesfully done");
          }
          else
          {
            OPatchAutoLogger.println("executing script: FAILED");
          }
          connection.close ();
          break;

        case MULTIOMS_SUBMIT_JOB1 :
          connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
          OPatchAutoLogger.println("Executing submit job ....");
          System.out.println("The hostName "+hostName+" patchLoc "+patchLoc+" operType "+operType+" skipStartOms "+skipStartOms);
          editionName = OMSSessionHelper.getEditionNameFromOH (oracleHomePath);
          // Unlike the batch2 submit, the edition name is carried inside the batch tag (edition E1
          // gives "batch1|E1"). The job name is printed and passed to updateJobName afterwards.
          OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms, "batch1|"+editionName, OMSSessionHelper.getBatch1List());
          OPatchAutoLogger.println("Successfully completed the job submission ");
          OLogger.println("Submitted job name is " + OPatchOMSEnv.getJobName());
          OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName() );
          OMSSessionHelper.updateJobName(oracleHomePath);
          connection.close ();
          break;

        case MULTIOMS_SUBMIT_JOB :
          connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
          OPatchAutoLogger.println("Executing submit job ....");  
          System.out.println("The hostName "+hostName+" patchLoc "+patchLoc+" operType "+operType+" skipStartOms "+skipStartOms+ "batch2"+
                                           "batch list "+OMSSessionHelper.getBatch2List()); 
          // The batch tag is the plain "batch2" and the batch2 list is used; updateJobName is not
          // called in this branch.
          OMSSessionHelper.submitJobOnAddOMS(connection, hostName, patchLoc, operType, skipStartOms, "batch2", OMSSessionHelper.getBatch2List());
          OPatchAutoLogger.println("Successfully completed the job submission ");
          OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName() );
          connection.close ();
          break;

        case  NZDT_SET_ZDT_NORMAL :
            connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );

            OPatchAutoLogger.println("executing submit job for setzdtmode to normal.... in Resume class "+OMSSessionHelper.getBatch2List() );
            // Only the mode string differs between this step and the downtime step. Note that the
            // batch tag comes before skipStartOms here, the reverse of submitJobOnAddOMS.
            OMSSessionHelper.submitZdtSetModeOnAddOMS(connection, hostName, patchLoc, "normal", "batch2", skipStartOms, OMSSessionHelper.getBatch2List());
            OPatchAutoLogger.println("Successfully completed the job submission : " + OPatchOMSEnv.getZdtModeJobName() );
            connection.close ();
            break;

          case CHECK_JOB_STATUS :
            connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
            OPatchAutoLogger.println("Checking the job status of batch1");
            // A false status closes the connection and throws a checked Exception. The generic
            // catch turns it into a RuntimeException with error code 240.
            if (!OMSSessionHelper.checkJobStatus(connection, OPatchOMSEnv.getJobName() ) )
            {
              connection.close ();
              throw new Exception("The job status is failed. Resolve the issue and retry.");
            }
            OPatchAutoLogger.println("Successfully completed checking the job status ");
            connection.close ();
            break;

          case NZDT_SET_ZDT_DOWNTIME :
            connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
            OPatchAutoLogger.println("executing submit job for setzdtmode to downtime.... in Resume class "+OMSSessionHelper.getBatch2List() );
            OMSSessionHelper.submitZdtSetModeOnAddOMS(connection, hostName, patchLoc, "downtime", "batch2", skipStartOms, OMSSessionHelper.getBatch2List());
            OPatchAutoLogger.println("Successfully completed the job submission : " + OPatchOMSEnv.getZdtModeJobName() );
            connection.close ();
            break;

        case REGISTER_START_OP :


          // The break inside the if leaves the whole switch, so no registration happens when the
          // status file is already present.
          if (opStatusFile.exists())
          {
            OPatchAutoLogger.println("The operation start op file exist, so skipping the registeration of start op");
            break;
          }

          OMSSessionHelper.registerOperationInDB (repoConnStr, repoUserName, repoPasswd, "startOP");
          OPatchAutoLogger.println("Successfully registered start operation in DB. ");
          break;

        case REGISTER_END_OP :

          // The end operation is registered only if the status file exists; otherwise the step is
          // skipped with a log line.
          if (!opStatusFile.exists())
          {
            OPatchAutoLogger.println("The operation end op file does not exist, so skipping the registeration of end op");
            break;
          }
          
          OMSSessionHelper.registerOperationInDB (repoConnStr, repoUserName, repoPasswd, "endOP");
          OPatchAutoLogger.println("Successfully registered End operation in DB. ");

          
          break;

        case NZDT_ACQUIRE_LOCK :
        {
          // The break here skips the whole acquire, so running this step again after a success
          // does not take a second lock.
          if (lockIdFile.exists())
          {
            OLogger.println("As the lockId file already exists, skipping the acquire lock" );
            break;
          }

          // The DB password is stored before validating the package and taking the lock, so
          // helpers that read it from OPatchOMSEnv see the typed value.
          OPatchOMSEnv.setDbPassword(dbPwd);
          OPatchAutoLogger.println("The lockId file path :: "+lockIdFilePath);
          OPatchAutoLogger.println("Trying to acquire the lock ....");
          final String cloneHome = OMSUtil.getClonedHomePathForPatching (oracleHomePath); 

          //Validate LCM Package
          if (!OMSSessionHelper.validateLCMPackage(cloneHome) ) 
          {
            OLogger.println("Could not acquire the lock :: Exiting" );
            throw new Exception("There was an exception while validating the package");
          }
          OPatchAutoLogger.println("LCM package validated ....");

          connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd );

          final Map<String, Integer> lockMap = OMSSessionHelper.getLock(connection, "NZDT", clientId);

          // The step expects lockStatus 0 as success; any other value, such as 1, closes the
          // connection and throws. A map without lockStatus or lockNum makes intValue throw
          // NullPointerException, which ends with code 240.
          if (lockMap.get("lockStatus").intValue() != 0)
          {
            OLogger.println("Could not acquire the lock :: Exiting" );
            connection.close ();
            throw new Exception("Could not acquire the lock :: Exiting");
          }
          OPatchAutoLogger.println("Acquired lock successfully ....");

          final int lockNum = lockMap.get("lockNum").intValue();
          OPatchAutoLogger.println("Acquired lock successfully :: "+lockNum);

          // The lock number is written to the file before the OMS is moved to the cloned home. If
          // the later step fails, a rerun finds the file and does not request the lock again.
          OMSSessionHelper.writeLockIdToFile(lockIdFile, lockIdFilePath, lockNum);
          OPatchAutoLogger.println("Updating oms to cloneHome in emctl to execute MRS");

         OMSUtil.changeOMStoCloneHome(cloneHome);

          connection.close ();
          break;
        }

        case NZDT_RELEASE_LOCK :
        {
          OPatchAutoLogger.println("Releasing the lock ....");
          OPatchAutoLogger.println("The lockId file path :: "+lockIdFilePath);

          if (!lockIdFile.exists())
          {
            OLogger.println("As the lockId file does not exist ....skipping the release lock" );
            break;
          }

          // releaseLock is given the lock-id file path rather than a number. A false result
          // throws, and the file is kept.
          if (!OMSSessionHelper.releaseLock(repoConnStr, repoUserName, repoPasswd, lockIdFilePath, clientId))
          {
            OLogger.println("Could not release the lock :: Exiting" );
            throw new Exception("Could not release the lock :: Exiting");
          }
          OPatchAutoLogger.println("Released lock successfully....");
          try
          {
            // delete reports most failures by returning false, which is not inspected here; only
            // thrown exceptions reach the catch.
            lockIdFile.delete();
          }
          catch (Exception e)
          {
            OPatchAutoLogger.println("\nCould not create the lockIdFile");
          }
          break;
        }

        case UPDATE_LCM_USER :
          // Nothing on this path asks for the SYS password, so it is asked here (as apply and
          // resume do before this step); the value read above is still empty.
          OMSSessionHelper.getSysPwd();
          // The value is read again because sysPassword was captured at the top, before getSysPwd
          // ran.
          sysPassword = OPatchOMSEnv.getSysPassword();
          OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(), sysPassword);
          break;

        case START_BLACKOUT_TARGETS :
          OPatchAutoLogger.println("Executing Stop agent ....");
          // The host from the connection details is set as the local host again just before the
          // blackout helper runs.
          OPatchOMSEnv.setLocalHost(hostName); 
          OMSSessionHelper.startBlackoutTargets(oracleHomePath);
          OPatchAutoLogger.println("Successfully stopped the agent");
          break;

        // This mirrors the start case: the local host is set first, then the blackout helper is
        // called with the Oracle home.
        case STOP_BLACKOUT_TARGETS :
          OPatchAutoLogger.println("Executing Start agent ....");
          OPatchOMSEnv.setLocalHost(hostName); 
          OMSSessionHelper.stopBlackoutTargets(oracleHomePath);
          OPatchAutoLogger.println("Successfully started the agent");
          break;

        case MGMT_PATCH_POST_NZDT_ACTION :
          {
            // The procedure runs as the repository user; the connection is closed once execProc
            // returns.
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd );
            OPatchAutoLogger.println("Executing disable dbms jobs ....");
            final String runPostNzdtAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION()";
            OMSSessionHelper.execProc(connection, runPostNzdtAction);
            OPatchAutoLogger.println("Successfully disabled dbms jobs ");
            connection.close ();
            break;
          }

        case MGMT_PATCH_POST_DOWNTIME_ACTION :
          {
            // This has the same shape as the post-NZDT action, but calls the post-downtime
            // procedure.
            connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd );
            OPatchAutoLogger.println("Executing enable dbms jobs ....");
            final String runPostDowntimeAction = "call MGMT_PATCH_UTIL.MGMT_PATCH_POST_DOWNTIME_ACTION()";
            OMSSessionHelper.execProc(connection, runPostDowntimeAction);
            OPatchAutoLogger.println("Successfully enabled dbms jobs ");
            connection.close ();
            break;
          }

        case UPD_FLAG_VALUE:
         {
           final String updFlagFile = StringConstants.getUpdateFlagFile(oracleHomePath);
           connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd );
           // As in the recompile step, a false result from executeSqlFile is only logged and does
           // not stop the step.
           if (OMSSessionHelper.executeSqlFile( connection , updFlagFile))
           {
             OPatchAutoLogger.println("executing "+updFlagFile+" : Succesfully done");
           }
           else
           {
             OPatchAutoLogger.println("executing "+updFlagFile+" : FAILED");
           }
           connection.close ();
           break;
         }
        case NZDT_PROMPT_FOR_BACKUP :
        { 
          // ask the user to back up the repository DB before continuing
          String promptStr = "The OMS(s) are down. Take a backup of the repository DB now" +
                            "\n Press 'Y' = "+"Once you are done with repository DB backup." +
                             "\n Press 'N' = "+"For omspatcher to list the available options."+
                            "\n Do you want to continue (Y/N)?";
          // Answering yes breaks out of the switch. Any other answer prints the two recovery
          // options and throws ExitOPatchautoException.
          if (!OPatchOMSEnv.proceedWithOperationDefaultYes(promptStr))
          {
            OLogger.println("\nOption1: If you have the steps to backup the repository DB then take the backup, "+
                            "come back and use the 'omspatcher resume' command to resume the update operation "+
                            "to complete the patching.");
            OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHomePath) );
            OPatchAutoLogger.println("Patcher stopped on user request.");
            throw new ExitOPatchautoException("Patcher stopped on user request.");
          }
          break;
        }

        case RESET_FLAG_VALUE:

          final String resetFlagFile = StringConstants.getResetFlagFile(oracleHomePath);
          connection = OMSSessionHelper.getConnection(repoConnStr, repoUserName, repoPasswd );
          // The result of the SQL file is only logged. executeAuthToken runs after it either way,
          // using the SYSMAN password.
          if (OMSSessionHelper.executeSqlFile( connection , resetFlagFile))
          {
            OPatchAutoLogger.println("executing "+resetFlagFile+" : Succesfully done");
          }
          else
          {
            OPatchAutoLogger.println("executing "+resetFlagFile+" : FAILED");
          }
          connection.close ();
          OMSSessionHelper.executeAuthToken(oracleHomePath, repoPasswd );
          break;

        case NZDT_SET_JOB_QUEUE_TO_ZERO:

          // A SYSMAN value containing a space holds both passwords. The text before the first
          // space is the SYSMAN password and the rest is the DB password. For example, "abc def
          // ghi" gives repoPasswd "abc" and dbPwd "def ghi".
          if (repoPasswd.indexOf(" ")!= -1)
          {
            final String bothPwd = repoPasswd;
            repoPasswd = bothPwd.substring(0,bothPwd.indexOf(" "));
            dbPwd = bothPwd.substring(bothPwd.indexOf(" ")+1);
          }
          OPatchOMSEnv.setDbPassword(dbPwd);
          connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), dbPwd);
          // checkForAtpsDB runs over a DB-user connection before the SYSMAN password is stored in
          // the environment. That connection is closed before the job queue helper runs.
          OMSSessionHelper.checkForAtpsDB(connection);
          connection.close();

          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          // Of the three job-queue steps, only this one turns on downtime mode before calling its
          // helper.
          OPatchOMSEnv.setDowntimeMode(true);
          OMSSessionHelper.setJobQueueToZero(oracleHomePath);
          break;

        case NZDT_SET_JOB_QUEUE_TO_NONZERO:

          // The same space-separated split as the zero-queue step; here it is followed by
          // resetSubmitZDTjobs.
          if (repoPasswd.indexOf(" ")!= -1)
          {
            final String bothPwd = repoPasswd;
            repoPasswd = bothPwd.substring(0,bothPwd.indexOf(" "));
            dbPwd = bothPwd.substring(bothPwd.indexOf(" ")+1);
          }
          
          OPatchOMSEnv.setDbPassword(dbPwd);
          connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), dbPwd);
          OMSSessionHelper.checkForAtpsDB(connection);
          connection.close();

          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          OMSSessionHelper.resetSubmitZDTjobs(oracleHomePath);
          break;


        case NZDT_SET_DEFAULT_ED_OMS1 :
        {
          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          // The edition name comes from OPatchOMSEnv here, not from the Oracle home as in the
          // create and switch steps.
          editionName = OPatchOMSEnv.getPatchingEditionName();
          final String allAddOmsNames = OMSSessionHelper.getBatch1List();
          connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
          OMSSessionHelper.updateEditionbatch1OMS(connection, allAddOmsNames, editionName);
          break;
        }

        case NZDT_SET_DEFAULT_ED_OMS :
        {
          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          editionName = OPatchOMSEnv.getPatchingEditionName();
          final String allAddOmsNames = OMSSessionHelper.getBatch2List();
          System.out.println("The add oms list is "+allAddOmsNames);
          connection = OMSSessionHelper.getConnection (repoConnStr, repoUserName, repoPasswd );
          // Unlike the batch1 case, this uses the batch2 list and passes the "batch2" tag to
          // updateEditionOMS.
          OMSSessionHelper.updateEditionOMS(connection, allAddOmsNames, editionName, "batch2");
          break;
        }

        case RUN_TMCLIENT_API :
          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          // The SYSMAN password is stored first. The printed status command points at the
          // OMSPatcher folder under this Oracle home.
          OMSSessionHelper.runTMClientRestCall(oracleHomePath, patchLoc, operType, hostName);
          OLogger.println("------------------------------------------------------------------------------------");
          OLogger.println("\nRun '"+oracleHomePath+"/OMSPatcher/omspatcher status -addomsstatus' for multioms patching status");
          OLogger.println("------------------------------------------------------------------------------------");
          break;


        case POST_APPLY_SQL :
          // The helper gets only paths, so the DB password must be stored in OPatchOMSEnv before
          // it is called.
          OPatchOMSEnv.setDbPassword(dbPwd);
          OPatchAutoLogger.println("executing the post apply patch sqls");
          OMSSessionHelper.executePostPatchSql(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getOracleHome() );
          OPatchAutoLogger.println("executing  the post apply patch sqls : Succesfully done");
          break;

        case RUN_POST_MRS_SQL :
          // executePostMRSSqls takes no arguments and depends on the DB password stored just
          // above.
          OPatchOMSEnv.setDbPassword(dbPwd);
          OPatchAutoLogger.println("Applying NE Cutover one-off");
          OMSSessionHelper.executePostMRSSqls();
          OPatchAutoLogger.println("Applying NE Cutover one-off : Succesfully done");
          break;

        case RUN_NECUTOVER_SQL :
          // The same order as the other SQL steps: the password is stored, then the helper runs
          // with the patch location and Oracle home.
          OPatchOMSEnv.setDbPassword(dbPwd);
          OPatchAutoLogger.println("Applying NE Cutover one-off");
          OMSSessionHelper.executeNeCutoverSql(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getOracleHome() );
          OPatchAutoLogger.println("Applying NE Cutover one-off : Succesfully done");
          break;

        case RESET_JOB_QUEUE:

          // The same space-separated password split as the job-queue steps. resetJobQueueProcess
          // then receives the connect string directly.
          if (repoPasswd.indexOf(" ")!= -1)
          {
            final String bothPwd = repoPasswd;
            repoPasswd = bothPwd.substring(0,bothPwd.indexOf(" "));
            dbPwd = bothPwd.substring(bothPwd.indexOf(" ")+1);
          }
          
          OPatchOMSEnv.setDbPassword(dbPwd);
          connection = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), dbPwd);
          OMSSessionHelper.checkForAtpsDB(connection);
          connection.close();

          OPatchOMSEnv.setSysmanPwd(repoPasswd);
          OMSSessionHelper.resetJobQueueProcess(repoConnStr, oracleHomePath);
          break;

        // Any state not listed above does nothing beyond the common setup.
        default: break;
      } 
    }
    catch (SQLException e)
    {
    // SQL errors are wrapped without an error code. The cause's stack trace is copied so the
    // wrapper points at the original failure site.
    OPatchAutoLogger.error((e.getMessage() == null? "" :e.getMessage() ));
    final RuntimeException re = new RuntimeException(e);
    re.setStackTrace(e.getStackTrace());
    throw re;
    }
    catch (Exception e)
    {
    // Every other exception gets error code 240, including RuntimeExceptions thrown inside the
    // switch, which are wrapped a second time.
    OPatchAutoStateManagerFactory.getInstance().setErrorCode(240);
    OPatchAutoLogger.error((e.getMessage() == null? "" :e.getMessage() ));
    final RuntimeException re = new RuntimeException(e);
    re.setStackTrace(e.getStackTrace());
    throw re;
    }
    finally
    {
      try
      {
        // This runs on success and on failure. A close error is logged and the log file is closed,
        // but nothing is rethrown, so an exception already in flight still propagates.
        OMSSessionHelper.closeConnection ();
      }
      catch (SQLException e)
      {
        String errorMsg = "Unable to close repo connection";
        errorMsg += (e.getMessage() == null? "" :e.getMessage() );
        OPatchAutoLogger.error(errorMsg);
        OPatchAutoLogger.closeLogFile();
      }
    }
  }
  @Override
  public boolean helpPresent ()
  {
    // Delegates to OMSPatchingSession with no change.
    return super.helpPresent ();
  }

  @Override
  public void displayHelp (String helpFileName)
  {
    // The help file name is passed through unchanged.
    super.displayHelp (helpFileName);
  }

  @Override
  public void displayHelp ()
  {
    // Delegates the no-argument form to the superclass.
    super.displayHelp ();
  }
}
