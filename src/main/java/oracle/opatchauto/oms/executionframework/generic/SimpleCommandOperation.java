/*
 * Runs one external command taken from a graph vertex and wraps it with OMS activity status
 * updates and monitoring-service status checks chosen by the command's text. A zero-downtime stop
 * command first checks the monitoring service across both OMS batches and, where MTM APIs are
 * supported, registers the batch and starts the STOP_BATCH1 step for each batch-1 OMS. Outside
 * report mode it opens a node log and marks the activity in progress. It then runs the command
 * with an environment picked by keywords, applies post-run checks and judges success from the
 * return code or output. Failures set a shared error code and rethrow, and finally always closes
 * the node log.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.sdk.ActivityStatus;

public class SimpleCommandOperation extends OperationErrorHandler
  implements NodeExecuteVisitor
{
  public SimpleCommandOperation()
  {
    super("Simple command operation");
  }

  public void visit(Object vertex, Object arg)
  {
    // Runs before the vertex type check, so it happens even when a non-GraphVertex makes the
    // method return early.
    OMSSessionHelper.promptEnterKey();

    // A non-GraphVertex is silently ignored here, unlike the rollback prerequisite visitor, which
    // throws.
    if (!(vertex instanceof GraphVertex))
      return;
    GraphVertex gv = (GraphVertex)vertex;
    // The worker thread passed as arg is used for log file setup and closing and for SystemCall;
    // it stays null otherwise.
    Thread t = null;
    if ((arg != null) && ((arg instanceof Thread))) {
      t = (Thread)arg;
    }
    String coreHome = (String)gv.getAttributes().getAttribute("coreOracleHomePath");
    String msgOnScreen = (String)gv.getAttributes().getAttribute("msgOnScreen");
    String feederPwd = (String)gv.getAttributes().getAttribute("feederPwd");
    String logIDRef = (String)gv.getAttributes().getAttribute("logUniqueID");
    String patchTop = (String)gv.getAttributes().getAttribute("patchLoc");
    String command = (String)gv.getAttributes().getAttribute("command");
    OMSActivity oa = (OMSActivity)gv.getAttributes().getAttribute("omsActivityID");
    String logFileLocation = "";
    // This is the default code stored by the Exception handler; it becomes 239 only when the
    // command's own result is judged a failure.
    int errorCode = 232;

    try
    {
      boolean msCheckSuccess = true;

      // Exceptions in this block are caught below and only printed, except the
      // monitoring-service failure thrown here, which stops the command from running.
      if ((command.contains("wls:zdt")) && (command.contains("stop")) && (!command.contains("-oms_name")))
      {
        try {
          if (OMSSessionHelper.isMTMAPIsSupported) {
            OMSSessionHelper.registerBatch();
          }

          System.out.println("calling the check ms app status before starting the downtime");
          StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch1List(), ",");
          StringTokenizer strToken2 = new StringTokenizer(OMSSessionHelper.getBatch2List(), ",");
          // Counts both batches plus one; for example, batch1 "oms1,oms2" and batch2 "oms3" give 2
          // + 1 + 1 = 4. StringTokenizer skips empty tokens, so an empty list adds 0.
          int size = strToken1.countTokens() + strToken2.countTokens() + 1;
          msCheckSuccess = OMSSessionHelper.checkMSAppStatus(coreHome, "NORMAL", size, 1, 1);

          if (!msCheckSuccess) {
            String retMsg = " ------- \nOmspatcher detected that the monitoring service is not running in some OMS instances. To proceed, restart the OMS instances one at a time in rolling mode and retry patching.\n" + " ------- \n";

            OPatchAutoLogger.println(retMsg);
            OLogger.println(retMsg);
            throw new RuntimeException(retMsg);
          }
          if (OMSSessionHelper.isMTMAPIsSupported) {
            String omsname = "";
            while (strToken1.hasMoreTokens()) {
              omsname = strToken1.nextToken().trim();
              OMSSessionHelper.executeStartStep("STOP_BATCH1", 1, omsname);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          // Only the message survives this rethrow; the original stack is printed just above.
          if (!msCheckSuccess) {
            throw new RuntimeException(e.getMessage());
          }
        }

      }

      // In report mode no command runs and no activity is updated, though the finally block still
      // closes the log.
      if (!OPatchOMSEnv.isReport())
      {
        boolean isSuccess = true;
        StringBuffer msg = null;

        NodeUtils.setCoreOracleHome(coreHome);
        NodeUtils.setCookedPatchDir("");
        NodeUtils.getCookedTopLogDirectoryName(coreHome, patchTop);
        // If anything fails before this assignment, logFileLocation stays "" and the Throwable
        // handler commits the activity with an empty log path.
        logFileLocation = NodeUtils.initLogFile(logIDRef, OLogger.getFormatTimeStamp(), t, false, true);

        System.out.println(msgOnScreen);
        System.out.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));

        OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, new String[] { logFileLocation }, "");

        SystemCall.ExecReturn ret = null;

        // A non-empty feeder password is handed to runtimeExec; every other branch passes an empty
        // string.
        if ((feederPwd != null) && (!feederPwd.equals(""))) {
          ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, feederPwd, false, t);
        } else {
          if (command.indexOf("deploy_library") != -1)
          {
            Properties p = OPatchOMSEnv.getOPatchProperties();
            String hostKeyCheck = p.getProperty("OMSPatcher.OMS_DISABLE_HOST_CHECK");

            if (hostKeyCheck != null) {
              // new Boolean(String) is true only for "true", ignoring case, so any other property
              // value takes the plain call without WLST_PROPERTIES.
              Boolean b = new Boolean(hostKeyCheck);
              if (b.booleanValue())
              {
                String[] envp = { "WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true -Dweblogic.security.SSL.enforceConstraints=off" };
                ret = SystemCall.runtimeExec(new String[] { command }, envp, coreHome, "", false, t);
              }
              else
                ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, "", false, t);
            }
            else {
              ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, "", false, t);
            }
          }
          else if (command.indexOf("apigatewayctl.bat") != -1)
          {
            // File.separator makes the value "perl\bin" on Windows and "perl/bin" elsewhere.
            String[] envp = { "ORACLE_HOME=" + coreHome, "EMPERLOHBIN=perl" + File.separator + "bin" };
            ret = SystemCall.runtimeExec(new String[] { command }, envp, coreHome, "", false, t);
          } else {
            ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, "", false, t);
          }
        }

        // This check is independent of the if/else chain below. A failed status check throws with
        // errorCode still 232, while failures ending individual batch-1 steps are only printed.
        if ((command.indexOf("-all") != -1) && (OPatchOMSEnv.isNZDTMode()) && (OPatchOMSEnv.isMultiOMSEnv()))
        {
          System.out.println("calling the check ms app status after stopping the batch1");
          StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch2List(), ",");
          int size = strToken.countTokens();
          msCheckSuccess = OMSSessionHelper.checkMSAppStatus(coreHome, "NORMAL", size, 0, 1);

          if (!msCheckSuccess) {
            String retMsg = StringConstants.MS_APP_ERROR1;
            OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");

            OPatchAutoLogger.println(retMsg);
            OLogger.println(retMsg);
            throw new RuntimeException(retMsg);
          }

          StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch1List(), ",");

          if (OMSSessionHelper.isMTMAPIsSupported) {
            String omsname = "";
            while (strToken1.hasMoreTokens()) {
              omsname = strToken1.nextToken().trim();
              try {
                OMSSessionHelper.executeEndStep("STOP_BATCH1", 1, omsname, "COMPLETED", "stop batch1 oms is completed", "All the services on the oms is stopped.");
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

        }

        // The chain is tested in order and is case-sensitive, so a command containing both
        // DOWNTIME and NORMAL gets only the DOWNTIME check.
        if (command.contains("DOWNTIME")) {
          System.out.println("calling the check ms app status after setting the downtime ");
          StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch2List(), ",");
          int size = strToken.countTokens();
          msCheckSuccess = OMSSessionHelper.checkMSAppStatus(coreHome, "DOWNTIME", size, 0, 1);

          if (!msCheckSuccess) {
            OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
            String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n" + " ------- \n";

            OPatchAutoLogger.println(retMsg);
            OLogger.println(retMsg);
            throw new RuntimeException(retMsg);
          }
        }
        else if ((command.contains("wls:zdt")) && (command.contains("start")) && (!command.contains("-oms_name")))
        {
          System.out.println("calling the check ms app status after starting the zdt of batch1");
          StringTokenizer strToken1 = new StringTokenizer(OMSSessionHelper.getBatch1List(), ",");
          StringTokenizer strToken2 = new StringTokenizer(OMSSessionHelper.getBatch2List(), ",");
          // Same count as before the stop: both batches plus one, for example 2 + 1 + 1 = 4.
          int size = strToken1.countTokens() + strToken2.countTokens() + 1;
          System.out.println("---------- size " + size);
          msCheckSuccess = OMSSessionHelper.checkMSAppStatus(coreHome, "DOWNTIME", size, 1, 0);

          if (!msCheckSuccess) {
            OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
            String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n" + " ------- \n";

            OPatchAutoLogger.println(retMsg);
            OLogger.println(retMsg);
            throw new RuntimeException(retMsg);
          }

          if ((OPatchOMSEnv.isValidateMsService()) && (OPatchOMSEnv.isMultiOMSEnv()) && (!OMSSessionHelper.isPauseVerified))
          {
            OLogger.println("Pausing the patching to verify the services...");
            OLogger.println("Delete the file " + StringConstants.getPauseWhenZDTupFile(coreHome) + " to resume patching\n");
            OPatchAutoLogger.println("Validate MS Services flag is set to true :: Pausing the execution....");
            OMSSessionHelper.checkFileAndSleep(StringConstants.getPauseWhenZDTupFile(coreHome));
            // Set only after checkFileAndSleep returns, so the pause happens at most once per run,
            // even if more zero-downtime start commands follow.
            OMSSessionHelper.isPauseVerified = true;
          }
        }
        else if ((command.contains("NORMAL")) && (OPatchOMSEnv.isMultiOMSEnv()))
        {
          System.out.println(" calling the check ms app status after setting the NORMAL flag");
          StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch1List(), ",");
          int size = strToken.countTokens() + 1;
          msCheckSuccess = OMSSessionHelper.checkMSAppStatus(coreHome, "NORMAL", size, 1, 0);

          if (!msCheckSuccess) {
            OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
            String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n" + " ------- \n";

            OPatchAutoLogger.println(retMsg);
            OLogger.println(retMsg);
            throw new RuntimeException(retMsg);
          }
        }

        // Success rules: a -disconnected command succeeds only if its output contains "Context not
        // fully initialized yet", whatever its return code. An OMS stop with -oms_name accepts
        // return codes 0 and 2. Every other command needs 0; for example, a stop returning 2
        // passes, while other commands returning 2 fail.
        if (command.indexOf("-disconnected") != -1)
        {
          if (ret.getNormalMessage().indexOf("Context not fully initialized yet") == -1) {
            isSuccess = false;
            msg = new StringBuffer(ret.getNormalMessage());
            msg.append("return value : " + ret.getReturnCode());
            msg.append(" " + ret.getErrorMessage());
          }
        }
        else if ((command.indexOf("-oms_name") != -1) && (command.indexOf("stop") != -1) && (command.indexOf("oms") != -1))
        {
          if ((ret.getReturnCode() != 0) && (ret.getReturnCode() != 2))
          {
            isSuccess = false;
            msg = new StringBuffer(ret.getNormalMessage());
            msg.append("return value : " + ret.getReturnCode());
            msg.append(" " + ret.getErrorMessage());
          }
        }
        else if (ret.getReturnCode() != 0)
        {
          isSuccess = false;
          msg = new StringBuffer(ret.getNormalMessage());
          msg.append("return value : " + ret.getReturnCode());
          msg.append(" " + ret.getErrorMessage());
        }

        if (!isSuccess)
        {
          // For apigatewayctl commands, a failure neither marks the activity failed nor logs the
          // output here, and the Exception handler does not update the activity either.
          if (command.indexOf("apigatewayctl") == -1) {
            OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
          }

          // The throw below reaches the Exception handler, which keeps this code.
          errorCode = 239;
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(239);

          if (command.indexOf("apigatewayctl") == -1) {
            OPatchAutoLogger.println(msg.toString());
          }
          throw new RuntimeException(msg.toString());
        }
        OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, new String[] { logFileLocation }, "");
      }
    }
    catch (Exception e) {
      // Catches every exception thrown above, including the monitoring-service failures, stores
      // 232 or 239 in the shared state, and rethrows the message only.
      OPatchAutoStateManagerFactory.getInstance().setErrorCode(errorCode);
      throw new RuntimeException(e.getMessage());
    } catch (Throwable tx) {
      tx.printStackTrace();
      OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
    }
    finally
    {
      // Runs on every path, including report mode and the early failures before the log file was
      // initialised.
      NodeUtils.closeLogFile(t);
    }
  }
}
