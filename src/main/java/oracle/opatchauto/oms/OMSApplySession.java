package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import model.SystemInstance;
import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nodeframework.oms.OMSConfigurationPrinter;
import oracle.opatchauto.oms.nzdtfwk.CurrentDeployPlugin;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;
import oracle.oplan.oms.intg.OMSOPlanIntgFactory;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanAccess;
import oracle.oplan.sdk.OPlanFacade;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.patch.PatchPackageFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;
import oracle.oplan.sdk.readme.ReadmeFactory;
import oracle.sysman.emdrep.schemamanager.action.EMSchemaUtils;

/**
 * session class for apply and update operations.
 */
public class OMSApplySession extends OMSPatchingSession implements Help {

  /**
   * constructor: intialization.
   * 
   * @param sessionName
   * @param readOnly
   */
  protected OMSApplySession(String sessionName, boolean readOnly) {
    // Only forwards both arguments to the parent session; this class declares no fields, so
    // process() keeps its working state in locals and in the static environment classes.
    super(sessionName, readOnly);
  }

  /**
   * This is generic method to process apply and update operations.
   */
  protected void process(String patchLocation, OPatchPatch[] patchObjects, String oracleHomePath)
      throws RuntimeException, Error {
    OLogger.debug("OMSApplySession::process()");
    // Only the plain space character is tested here, so a path with a tab passes this check.
    // patchLocation must be non-null, because the call below fails on null. The message goes to
    // standard output and is also carried by the thrown exception.
    if (patchLocation.contains(" ")) {
      RuntimeException re =
          new RuntimeException(
              "The patch location contains whitespace characters." +
                      " For compatibility," +
                      " use a path with no spaces, tabs, or other whitespace.");
      System.out.println(re.getMessage());
      throw re;
    }

    // added for NZDT
    String sType = OPatchOMSEnv.getSessionType();
    // The local sType keeps the original value ("deploy", "update" or "apply") even though the
    // environment is switched to "apply" below. Later branches test sType, not the environment:
    // update reads the user from the session file, skips DDMP validation and rewrites clone paths,
    // while deploy writes the patch location to tempFile. Mapping: deploy gives NZDT on and
    // downtime off; update gives NZDT on and downtime on.
    if(sType.equalsIgnoreCase("deploy")){
      OPatchOMSEnv.setNZDTMode(true);
      OPatchOMSEnv.setDowntimeMode(false);
      OPatchOMSEnv.setSessionType("apply");
    }
    if(sType.equalsIgnoreCase("update")){
      OPatchOMSEnv.setNZDTMode(true);
      OPatchOMSEnv.setDowntimeMode(true);
      OPatchOMSEnv.setSessionType("apply");
    }
    //added for NZDT ends here

    try {
      // Runs before any global flag below is reset, so a leftover session from an earlier run
      // stops the whole operation. Any exception is reduced to a RuntimeException carrying only
      // its message, which is also printed to standard output.
      OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      System.out.println(e.getMessage());
      throw re;
    }

    // The user's silent setting is captured once and written back with setSilent after several
    // graph runs and prompts, so those steps cannot leave a different silent value behind.
    boolean silent = OPatchOMSEnv.isSilent();
    // Starts true unless non-rolling was requested, then is ANDed with each patch's isOMSRolling
    // result; one non-rolling patch makes the whole run non-rolling, and that choice selects the
    // deployment subtype for every generated plan.
    boolean rollingModeCompatible = !OPatchOMSEnv.isNonRolling();
    boolean isMultiOMS = false;
    boolean isRepoProductDriverMode = OMSSessionHelper.isRepoDriverMode();
    boolean isIgnoreAutomationMode = OMSSessionHelper.isIgnoreAutomationExecution();
    char[] omsRepPassword = new char[0];

    OMSSessionHelper.getMultiOMSScriptStageDir(oracleHomePath);
    ExecutionPlan executionPlan = null;
    ExecutionPlan rollbackExecutionPlan = null;
    // Insertion-ordered map from each generated auto-rollback execution plan to a one-element
    // array holding its patch ID; it is passed to the deployment prerequisite graph, the final
    // graph and the HTML plan merge.
    Map<ExecutionPlan, String[]> autoRbPlans = new LinkedHashMap<ExecutionPlan, String[]>();
    Properties props = new Properties();
    SystemInstance tobePatchedSystemInstance = null;
    String textSteps = null;
    OPlanIntgFactory omsOPlanIntgFactory = null;
    // Stays empty if an exception is raised before the patching log is initialised.
    String opatchAutoLogFile = "";
    try {
      // Resets run-wide switches at the start of every apply, because OPatchOMSEnv holds them
      // statically and would otherwise keep values left by an earlier session in the same JVM.
      OPatchOMSEnv.setRollbackAll(false);
      OPatchOMSEnv.setDelayCleanUp(true);
      OPatchOMSEnv.setRepoProductDriverMode(isRepoProductDriverMode);
      PatchingSummaryUtil.setSessionType("apply");
      String patchTop = OPatchOMSEnv.getPatchTopLocation();
      // Only a location recognised as a system patch is accepted; anything else is reported on the
      // console and then thrown.
      if (!ESysPatchSDKHandler.isSystemPatchLoc(patchTop)) {
        OLogger.println(OPatchOMSEnv.getPatcher() +
                " supports only System patch." + " Please check patch location input.");
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " supports only System patch."
            + " Please check patch location input.");
      }

      String eSysPatchID = "";
      // The raw ID is stored in the environment before the null fallback, so OPatchOMSEnv may hold
      // null while the local copy becomes "SystemPatch"; the local value is what names the
      // patching log below.
      eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
      OPatchOMSEnv.setESysPatchID(eSysPatchID);
      if (eSysPatchID == null) {
        eSysPatchID = "SystemPatch";
      }
      // Deletes the sub-patches file keyed by the environment's ID so that the list written by
      // this run does not mix with a previous one.
      OMSSessionHelper.removeFile(StringConstants.getSubpatchesFile(oracleHomePath,
          OPatchOMSEnv.getESysPatchID()));

      // Set to "true" on every apply run, before any multi-OMS detection happens.
      OPatchOMSEnv.getOPatchProperties().setProperty("OMSPatcher.TREAT_AS_SINGLE_OMS", "true");

      // auto tells whether the patch carries automation; it is later cleared for bit-only runs and
      // published with setAutoFlag and G_AUTO_FLAG, and it selects between the manual and the
      // plan-generating branch.
      boolean auto = ESysPatchSDKHandler.isAutoPatch(patchTop, true);
      OPatchOMSEnv.setOriginalHome(oracleHomePath);
      // A patch without automation cannot go through the NZDT path: the message is printed and the
      // JVM terminates with exit status 0, so neither the catch blocks nor the finally block of
      // this method run.
      if (!auto && OPatchOMSEnv.isNZDTMode()) {
        System.out.println("The deploy is not supported for java patches.\n Run the omspatcher apply to apply this patch.");
        System.exit(0);
      }
      // Only an empty string is rejected here; any non-empty home path continues to the checks
      // below.
      if ("".equals(oracleHomePath)) {
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " was not able to get the oraclehome to patch.");
      }

      // The JDBC prerequisite check on the home runs only when the helper reports support for it,
      // outside downtime mode, and when the user has not asked to skip it.
      if (OMSSessionHelper.isJDBCPatchPrereqSupported && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isSkipJDBCPatchPrereq()) {
        LsPatchesSession.bugFixAppliedOnOH(oracleHomePath);
      }

      // NZDT
      if (OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isDowntimeMode()) {
        // Console output is muted while stale clones are removed and the home is prepared, then
        // restored; the clones live next to the home, so for a home at /u01/oms the paths are
        // /u01/cloneOMSHome_24100 and /u01/cloneExtOMSHome_24100.
        OLogger.disableConsoleOutput();
        // we will delete the fast cloned home if already exists and recreate a new one
        String cloneHomeName = "cloneOMSHome_24100";
        String cloneExtHomeName = "cloneExtOMSHome_24100";
        String cloneOracleHome =
                new File(oracleHomePath).getParent() + File.separator + cloneHomeName;
        String cloneExtOracleHome =
                new File(oracleHomePath).getParent() + File.separator + cloneExtHomeName;
        // Both previously created clones are deleted before createHome, so each NZDT run starts
        // from a fresh clone rather than one left by an earlier attempt.
        OMSUtil.deleteCloneOH(oracleHomePath, cloneExtOracleHome);
        OMSUtil.deleteCloneOH(oracleHomePath, cloneOracleHome);
        OMSUtil.createHome(oracleHomePath);
        OLogger.enableConsoleOutput();
      }

      // On Windows, unless in downtime or bit-only mode, a specific RCU one-off must already be in
      // the home's inventory; otherwise the run stops before any patching work starts.
      if(OPatchOMSEnv.isWindows() && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isBitOnly()) {
        String rcu_oneoff_error_msg = "A one-off patch for the Repository Create Utility (RCU) component" +
                " does not exist in the current Oracle Home for OMS Patching. Apply the required one-off" +
                " patch 33053642 and then retry the OMS patching.";
        OLogger.println("Checking if Repository Create Utility (RCU) component patch exist"
                + " in the current Oracle Home.");
        if(!LsPatchesSession.isPatchApplied(oracleHomePath, StringConstants.WIN_RCU_PATCH)) {
          throw new RuntimeException(rcu_oneoff_error_msg);
        }
      }

      // The RU version is read from a property file under the OMS home and compared by exact
      // string equality below; a null return would fail on the first equals call.
      String ruVersion = OMSUtil.getProperty("_omsRUVersion", OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
      boolean isCoreOneOffApplied = LsPatchesSession.isPatchApplied(oracleHomePath, StringConstants.CORE_NE_ONEOFF);
      // check for NE cutover pre-requisite
      if(OMSSessionHelper.isNECutoverEnabled && !OPatchOMSEnv.isBitOnly() && ruVersion.equals("24.1.0.0")
              && OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isDowntimeMode() && !isCoreOneOffApplied)
      {
        // The missing one-off is always reported, but the run stops only outside report mode, so a
        // report run still lists everything else it finds.
        OLogger.println(StringConstants.getOneoffReqMsg(oracleHomePath));
        if(OPatchOMSEnv.isReport() == false) {
          throw new RuntimeException(StringConstants.getOneoffReqMsg(oracleHomePath));
        }
      }

      // From here on OPatchAutoLogger writes to this per-patch log, which is why messages before
      // this point go only through OLogger.
      opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, eSysPatchID, null,
          true);
      OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

      OLogger.debug("Start of Minimum Patching tool version check");
      // Check the minimum patching tool version
      String minPatchingToolVer = OMSSessionHelper.getMinPatchingToolVersion(patchTop);
      String omspatcherVersion = OMSPatchingSession.getVersion();
      // log to report
      OLogger.debug("Mimimum Patching Tool Version = " + minPatchingToolVer);
      OLogger.debug(OPatchOMSEnv.getPatcher() + " version = " + omspatcherVersion);
      // The version check is skipped when the patch declares no minimum version (null or empty) or
      // when this is an RU bit-only install; otherwise an incompatible patcher version prints
      // guidance and stops the run.
      if ((minPatchingToolVer != null) && !((minPatchingToolVer).equals("")) && !OPatchOMSEnv.isRuBitOnlyInstall()) {           
        if (OMSSessionHelper.isVersionCompatible(omspatcherVersion, minPatchingToolVer) == false) {
          OLogger.println("This version of " + OPatchOMSEnv.getPatcher() +
                  "(" + omspatcherVersion + ")" + " is not compatible to apply the given patch.\n"
                  + "Minimum Required Version of " + OPatchOMSEnv.getPatcher() +
                  " to apply the patch is " + minPatchingToolVer +"\n"
                  + "Procure the compatible version from My Oracle Support, and try again.\n");
          throw new RuntimeException(OPatchOMSEnv.getPatcher() +
                  " version is not compatible to apply the given patch");
        }
      }

      OPatchAutoLogger
          .println(OPatchOMSEnv.getPatcher()
              + " has successfully verified min_patching_tool_version check");

      OLogger.debug("End of Minimum Patching tool version check");

      // copy the patch apply command file to the backup location for apply and rollback
      String srcFile = StringConstants.getSrcPatchCmd(oracleHomePath);
      String destFile = StringConstants.getDestPatchCmd(oracleHomePath);
      // The command file is copied to the backup location only if it exists; a missing source is
      // silently skipped.
      if (new File(srcFile).exists()) {
        SystemCall.copyFile(new File(srcFile), new File(destFile));
      }

      // Bit-only runs never use automation, whatever the patch metadata says; the result is
      // published so graph builders and the add-OMS script logic see the same value.
      auto &= !OPatchOMSEnv.isBitOnly();
      OPatchOMSEnv.setAutoFlag(auto);

      Object[] obj = null;
      AdjacencyListGraph alg = null;
      GenericNode root = null;
      Queue<NodeExecuteVisitor> q = null;
      // One stack is reused for every graph run in this method; each run pushes its graph's root
      // before calling executeGraphByOrderingLinks.
      Stack<GenericNode> s = new Stack<GenericNode>();

      // print the mandatory states in debug mode
      if (OLogger.isDebug()) {
        OPatchAutoStateManagerFactory.getInstance().printMandatoryStates(oracleHomePath,
            new OPatchPatch[0], false);
      }

      // Loaded once from the patch top and only used to build the interview graph below.
      Automation automation = OMSSessionHelper.loadAutomation(patchTop, true);

      if (!OPatchOMSEnv.isBitOnly()) {
        // no interview in case of silent mode
        // shall be stopped

        if (silent && !OPatchOMSEnv.isPropertyFileSpecified() && !isRepoProductDriverMode) {
          // In silent mode the interview cannot ask questions, so a property file is required
          // unless the repository product driver mode supplies its inputs.
          throw new RuntimeException(OLogger.getString("OUI-68048", null));
        }

        OPatchAutoStateManagerFactory.getInstance().setCurrentState("Prereq validations");

        // generate interview graph
        obj =
            BuildExecutionGraph
                .buildInterviewGraph(oracleHomePath, automation, isRepoProductDriverMode);
        // Every BuildExecutionGraph builder returns a two-element array: the graph at index 0 and
        // its root node at index 1.
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        // run the interview
        s.push(root);
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
        OLogger.println("");
        // A non-empty queue returned from the graph run holds the nodes that failed; the code
        // treats any such node as an interview failure and stops.
        if ((q != null) && (q.size() != 0)) {
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
          OLogger.println("");
          OPatchAutoLogger
              .println("OMSPatcher failed to process the interview inputs. "
                  + "Please refer 'OMSPatcher' log file for details.");
          throw new RuntimeException(
              "OMSPatcher failed to process the interview inputs. "
                  + "Please refer 'OMSPatcher' log file for details.");
        }
        // success

        OPatchOMSSessionHelper.loadFMWRelatedLibFile();

        // In repository driver mode the password comes from the "reposkey" interview answer, so
        // the interview above must have run and set it; a missing answer would fail on
        // toCharArray.
        if (isRepoProductDriverMode) {
          String repPwd = OPatchOMSEnv.getInterviewVariable("reposkey");
          ProductDriverWrapper.initRepoDriver(oracleHomePath, repPwd.toCharArray());
        } else {
          ProductDriverWrapper.init(oracleHomePath);
        }

        // The repository password obtained by the driver is stored for later repository queries,
        // including the plugin listing and the edition drop in the final cleanup.
        OPatchOMSEnv.setSysmanPwd(ProductDriverWrapper.getReposPassword());
        OMSOPlanEnv.setPS3OMSHome(ProductDriverWrapper.isPS3OMSHome(oracleHomePath));

        // Update runs take the user from the session file; other runs look the user up and record
        // it in the session variable file under the key "dbUser".
        if (sType.equalsIgnoreCase("update")) {
          OPatchAutoLogger.println("Picking user name from session file");
          OMSSessionHelper.getUserFromSessionFile();
        } else {
          OMSSessionHelper.getDbUser();
          OPatchAutoLogger.println("Storing dbUser name into sessionVar file.");
          OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getSessionVarFilePath(), "dbUser",
              OPatchOMSEnv.getDbUser());
        }
        OMSSessionHelper.getDbPwd();

        // execute the agent prereqs
        // added for NZDT
        if (sType.equalsIgnoreCase("apply") || sType.equalsIgnoreCase("update")) {
          OMSSessionHelper.executeAgentPrereqs();
        }
        OMSSessionHelper.checkForInvalidObjects();
      }

      // multi OMS checks for NZDT
      if(OPatchOMSEnv.isNZDTMode()){
        // The multi-OMS checks collect every problem into retMsg, separated by newlines, and only
        // throw once all of them have run, so the user sees all issues together.
        OMSSessionHelper.checkIfMultiOMS();
        if(OPatchOMSEnv.isMultiOMSEnv()){
          if(OPatchOMSEnv.isNZDTMode()){
            OMSSessionHelper.checkIfMTMAPISupported();
          }
          OPatchAutoLogger.println("--------- The isMTMAPIsSupported is " + OMSSessionHelper.isMTMAPIsSupported);
          String retMsg = OMSSessionHelper.checkConsoleOMS();
          if(!retMsg.isEmpty()) {retMsg = retMsg + "\n";}
          retMsg = retMsg + OMSSessionHelper.checkDisableProperty();
          if(!retMsg.isEmpty()) {retMsg = retMsg + "\n";}

          OPatchAutoLogger.println("calling the check ms app status before starting the pre_downtime/downtime");
          StringTokenizer batch1Tokens = new StringTokenizer(OMSSessionHelper.getBatch1List(), ",");
          StringTokenizer batch2Tokens = new StringTokenizer(OMSSessionHelper.getBatch2List(), ",");
          // Counts all OMS instances for the monitoring-service check: the tokens of both batch
          // lists plus one for this OMS; for batch lists "h1,h2" and "h3" the count is 4.
          int omslen = batch1Tokens.countTokens() + batch2Tokens.countTokens() + 1;
          boolean msCheckSuccess = OMSSessionHelper.checkMSAppStatus(oracleHomePath, "NORMAL", omslen, 1, 1);
          if(!msCheckSuccess) {
            retMsg = retMsg + "Omspatcher detected that the monitoring service is not running in some OMS instances. To proceed, restart the OMS instances one at a time in rolling mode and retry patching.\n";
          }
          OPatchAutoLogger.println(retMsg);
          OLogger.println(retMsg);
          // Report mode only prints the collected problems; any other mode stops when at least one
          // problem was found.
          if(OPatchOMSEnv.isReport() == false && !retMsg.isEmpty()) {throw new RuntimeException(retMsg);}
        }
      }
      // NZDT mode is not used for the report
      if (OPatchOMSEnv.isNZDTMode() && OPatchOMSEnv.isReport()) {
        OPatchOMSEnv.setNZDTMode(false);
      }
      if(ruVersion.equals("24.1.0.0") && !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isNZDTMode() && !isCoreOneOffApplied) {
        OLogger.disableConsoleOutput();
        EMSchemaUtils emSchemaUtils = new EMSchemaUtils(oracleHomePath, null);
        Object[] repoDetails = OMSSessionHelper.getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
        String conStr = (String) repoDetails[0];
        Connection con=OMSSessionHelper.getConnection(conStr, OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());
        int exitCode;
        try {
          OPatchAutoLogger.println(" --------------- omshome is " + oracleHomePath + StringConstants.MASTER_SQL_PATH + "  dbname is " + OPatchOMSEnv.getDbUser().toUpperCase() + "  " + "SYSMAN");
          exitCode = emSchemaUtils.generatePerEditionNESynonymCutOverScript(con, oracleHomePath + StringConstants.MASTER_SQL_PATH, oracleHomePath + StringConstants.WORKER_SQL_PATH, OPatchOMSEnv.getDbUser().toUpperCase(),"SYSMAN");
        } finally {
          if (con != null) {
            con.close();
          }
        }
        OLogger.enableConsoleOutput();
        if(exitCode != 0) {
          throw new RuntimeException("The non edition call failed");
        }
        if(patchLocation.contains(StringConstants.MINI_PATCH) == false) {
          OPatchOMSEnv.setNECutOver(true);
        }
      } else if(ruVersion.equals("24.1.0.0") && OMSSessionHelper.isAddOms && !isCoreOneOffApplied && patchLocation.contains(StringConstants.MINI_PATCH) == false) {
        OPatchOMSEnv.setNECutOver(true);
      }
      OPatchAutoLogger.println("------------------------- Checking if the NE cutover one-off is " + OPatchOMSEnv.isNECutOver());
      // A location containing the mini-patch marker is treated as a one-off patch for the rest of
      // the run.
      if(patchLocation.contains(StringConstants.MINI_PATCH)) {OPatchOMSEnv.setOneOffPatch(true);}
      
      // Collects plugin names that differ between the repository and the home inventory;
      // sub-patches for these plugins are dropped before patch data is collected. Stays empty for
      // bit-only runs, which skip the comparison.
      List<String> bad_plugins = new ArrayList<String>();
      if (!OPatchOMSEnv.isBitOnly()) {
        String password = OPatchOMSEnv.getSysmanPwd();
        List<CurrentDeployPlugin> dbPlugins = OMSUtil.getListOfPluginsFromDB(password);
        List<String> inventoryPlugins = new ArrayList<String>();
        OPatchAutoLogger.println("Printing DB plugins.....");
        for (CurrentDeployPlugin dbpp : dbPlugins) {
          OPatchAutoLogger.println(dbpp.toString());
        }
        Map<String, String> componentsMap = LsPatchesSession.getComponentAndType(oracleHomePath);
        for (Map.Entry<String, String> entry : componentsMap.entrySet()) {
          // Only inventory components of type "Plugin" whose name contains "oms.plugin" are
          // compared.
          if (entry.getValue().equals("Plugin") && entry.getKey().contains("oms.plugin")) {
            OPatchAutoLogger.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            inventoryPlugins.add(entry.getKey());
          }
        }
        for (CurrentDeployPlugin pg : dbPlugins) {
          // The repository plugin name is the last directory of its plugin home cut at the first
          // underscore; for a home ending in "abc.oms.plugin_2" the name is "abc.oms.plugin".
          String plugin_name_db = new File(pg.getPlugin_Home()).getName();
          if (plugin_name_db != null) {
            plugin_name_db = plugin_name_db.split("_")[0];
            // The name is matched as a regular expression against the printed list, so it matches
            // any substring and dots match any character; a match removes the exact entry from the
            // inventory list, and a miss marks the plugin as bad.
            if (!inventoryPlugins.toString().matches("(.*)" + plugin_name_db + "(.*)")) {
              bad_plugins.add(plugin_name_db);
            } else {
              inventoryPlugins.remove(plugin_name_db);
            }
          }
        }
        // Inventory plugins still left after the loop had no repository counterpart and are
        // treated as bad too, so the final list covers mismatches in both directions.
        if (!inventoryPlugins.isEmpty()) {
          bad_plugins.addAll(inventoryPlugins);
        }
        if (!bad_plugins.isEmpty()) {
          OPatchAutoLogger.println(" \n Inconsistency plugins found between DB and inventory." +
                  " Skipping the follwing plugins " + bad_plugins.toString());
        }
      }
      if(!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
        // Multi-OMS detection runs again here for every non-report, non-bit-only run, not only in
        // NZDT mode.
        OMSSessionHelper.checkIfMultiOMS();
      }
      if (OMSSessionHelper.dbSubVersion.startsWith(StringConstants.DB_VERSION_1918)) {
        // On the listed database sub-version the user must confirm; declining ends the run through
        // ExitOPatchautoException, which the outer handler rethrows without wrapping.
        if (!OPatchOMSEnv.proceedWithOperationDefaultYes(StringConstants.ONEOFF_APPLIED_ON_1918)) {
          throw new ExitOPatchautoException("");
        }
      }

      OPatchAutoLogger.println("Checking if current RU version is valid to load LCM package :"+OMSSessionHelper.isPDBASupported);
      // The LCM user is validated only for a normal, non-report, non-bit-only apply where PDBA is
      // supported and the LCM package already exists in the repository.
      if(!OPatchOMSEnv.isNZDTMode()
              && !OPatchOMSEnv.isReport()
              && !OPatchOMSEnv.isBitOnly()
              && OMSSessionHelper.isPDBASupported
              && OMSSessionHelper.isEMLCMPackageExist()) {
        OPatchAutoLogger.println("EM LCM Package exist, validating LCM user...");
        Connection conn = null;
        OMSSessionHelper.validateLCMUser();
      }

      //Validate upgrade LCM user for non-sys repository user
      if(OMSSessionHelper.isPDBASupported
              && !OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys")
              && !OPatchOMSEnv.isDowntimeMode()
              && !OPatchOMSEnv.isBitOnly()) {
        // With a non-sys repository user, the sys password may be needed later to update the LCM
        // user, so it is gathered here outside downtime mode.
        OMSSessionHelper.getSysPwdIfUpgLCMUserVerExist();
      }

      //Validate all DDMP job before backup
      if(!OPatchOMSEnv.isBitOnly() && !sType.equalsIgnoreCase("update")){
        // Skipped for update runs, whose DDMP jobs are not revalidated.
        OMSSessionHelper.validateDdmpJobs();
      }

      // record the local host address
      OPatchOMSEnv.setLocalHost(ProductDriverWrapper.getLocalHostAddress());

      if( !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isDowntimeMode()
              && ( !ruVersion.equals("24.1.0.0") || isCoreOneOffApplied) ) {
        OMSSessionHelper.validateNonEMSynonyms();
      }

      if(OPatchOMSEnv.isMultiOMSEnv() && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isSkipAutoPatchAddOMS())
      {

        // Fills the active and inactive host strings printed below as the additional OMS instances
        // that will be patched.
        OMSSessionHelper.getAgentsOnOmsStatus();
        OLogger.println("\n****************************************");
        if((OPatchOMSEnv.getActiveHosts().length() > 0)||(OPatchOMSEnv.getInActiveHosts().length() > 0))
          OLogger.println("The below additional oms will be patched along with the primary oms  : ");

        if(OPatchOMSEnv.getActiveHosts().length() > 0)
          OLogger.println(OPatchOMSEnv.getActiveHosts());

        if(OPatchOMSEnv.getInActiveHosts().length() > 0)
          OLogger.println(OPatchOMSEnv.getInActiveHosts());

        if(!OPatchOMSEnv.isIgnoreSwLib()) {
          // The query result is used as a colon-separated list of software library base paths; the
          // patch counts as shared when its location contains any of them, for example "/swlib2/p"
          // with "/swlib1:/swlib2:".
          String swlibLoc = OMSSessionHelper.executeQuery("(select BASE_PATH from em_swlib_oms_locations) union (select BASE_PATH from em_swlib_agt_locations)").toString();

          StringTokenizer swlibPathTokens = new StringTokenizer(swlibLoc, ":");
          String str = null;
          boolean isSharedLoc = false;

          while (swlibPathTokens.hasMoreTokens())
          {
            str = swlibPathTokens.nextToken();
            if(patchLocation.indexOf(str) > -1) {
              isSharedLoc = true;
              break;
            }
          }

          if(isSharedLoc == false) {
            // A trailing colon is dropped only for the printed message; the shared-location test
            // above does not depend on it.
            String swlibLocTrimmed = swlibLoc;
            if((swlibLoc != null) && !swlibLoc.isEmpty() && swlibLoc.charAt(swlibLoc.length()-1) == ':')
            {
              swlibLocTrimmed = swlibLoc.substring(0, swlibLoc.length()-1);
            }
            OLogger.println("The patch is located at " + patchLocation +
                    ". Ensure that the patch is accessible on all OMS instances from the same location. \n" +
                    "Alternatively, locate the patch under software library, it is configured at "+swlibLocTrimmed);
          }
        }
        else {
          // With the software library check ignored, a generic accessibility reminder is stored
          // and printed below instead.
          OPatchOMSEnv.setSwLibLocError("Make sure the patchlocation : "+patchLocation+" is accesible from all the additional omses");
        }

        if(OPatchOMSEnv.getSwLibLocError().length() > 0)
        {
          OLogger.println(OPatchOMSEnv.getSwLibLocError());
        }
        OLogger.println("****************************************"+"\n");
        // Accessibility of the patch location on every OMS node must be confirmed; declining ends
        // the run quietly.
        if(!(OPatchOMSEnv.proceedWithOperationDefaultYes("Is patch location '"
                + patchLocation + "' accessible on all the OMS nodes? [yes|no]")))
        {
          throw new ExitOPatchautoException("");
        }

      }

      OPatchContext oc = null;
      OPatchTarget target = null;
      try {
        OLogger.disableConsoleOutput();
        // The old context reference is destroyed first so getInstance builds a new context for
        // this home, using the oraInst.loc inside it, instead of returning one cached from a
        // previous home.
        OPatchContext.destroyContextReference();
        oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath + File.separator
            + "oraInst.loc");
        target = new OPatchTarget(oc);
        OPatchOMSEnv.setOPatchContext(oc);
        OPatchOMSEnv.setOPatchTarget(target);

        // exit early if the patch contains no sub patches
        patchObjects = ESysPatchSDKHandler.getPatchObjects();
        if (patchObjects == null || patchObjects.length == 0) {
          throw new RuntimeException("Patch Objects retreived from patchsdk api is zero");
        }
      } catch (Throwable t) {
        OLogger.printStackTrace(t);
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " was not able to read patches from input patch location.");
      } finally {
        OLogger.enableConsoleOutput();
      }

      // A bit-only run of a patch with deployment operations warns and asks for confirmation; a
      // bit-only run without deployment operations only prints an informational note when the
      // patcher is OMSPatcher.
      boolean hasDeployment = ESysPatchSDKHandler.isSystemPatchAutoOperation(patchObjects, true);
      if (OPatchOMSEnv.isBitOnly() && hasDeployment) {
        // if user specify bit only and the patch has deployment operation
        OLogger.warn(OLogger.getString("OUI-68057", new Object[] {OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getPatcher()}));

        if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(""))) {
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
      } else if (OPatchOMSEnv.isBitOnly()
          && OPatchOMSEnv.getPatcher().equalsIgnoreCase("OMSPatcher")) {
        OLogger.println(OLogger.getString("OUI-68056", new Object[] {OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
      }

      // fall back to the patch top directory name as system patch id
      if (OPatchOMSEnv.getESysPatchIDList().isEmpty()) {
        // When the SDK gave no system patch ID, the patch top directory name is used, so a patch
        // at /stage/12345 is recorded as "12345".
        File patchTopFile = new File(patchTop);
        String patchTopName = patchTopFile.getName();
        OPatchOMSEnv.getESysPatchIDList().add(patchTopName);
      }

      String extOmsHome = StringConstants.getExtOMSHome(oracleHomePath);
      // Patches are matched against the core home and the ext home derived from it; both are
      // passed everywhere a home list is needed.
      String[] oracleHomes = { oracleHomePath, extOmsHome};

      OPatchAutoLogger.println("\nCollect Patch Data: In Progress..." + oracleHomePath);
      List<OPatchPatch> patchObjectList = null;
      // Removes sub-patches whose first affected component name appears anywhere in the printed
      // bad-plugin list; sub-patches with no components or an empty name are kept.
      if (bad_plugins != null && bad_plugins.size() > 0) {
        patchObjectList = new ArrayList<OPatchPatch>(Arrays.asList(patchObjects));
        Iterator pchIt = patchObjectList.iterator();
        while (pchIt.hasNext()) {
          OPatchPatch pch = (OPatchPatch) pchIt.next();
          String affectedPlugin = "";
          OPatchComponent[] patchComp = pch.getComponentsAffected();
          if (patchComp != null && patchComp.length > 0) {
            affectedPlugin = patchComp[0].getName();
          }
          if (affectedPlugin == null || affectedPlugin.length() == 0) {

          } else {
            if (bad_plugins.toString().contains(affectedPlugin)) {
              pchIt.remove();
            }
          }
        }
        patchObjects = new OPatchPatch[patchObjectList.size()];
        patchObjects = patchObjectList.toArray(patchObjects);
      }  
      // Sub-patches are ordered by their relationships first, then filtered to those not yet
      // applied in either home; the array is rebuilt to the filtered size.
      patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
      patchObjectList = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(OPatchOMSEnv
              .getESysPatchIDList(), oracleHomes, patchObjects);
      patchObjects = new OPatchPatch[patchObjectList.size()];
      patchObjectList.toArray(patchObjects);

      // Nothing left to apply is not an error: a warning is printed and the method returns, and
      // the finally block still runs logging and summary.
      if (patchObjects == null || patchObjects.length == 0) {
        OLogger.warn(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getProd()}));
        OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
        return;
      }

      // The static patch-to-home map is cleared before rebuilding, so entries from an earlier
      // build cannot leak into this one.
      OracleHomePatchMapUtil.resetOMSPatchMap();
      OracleHomePatchMap ohp =
          OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects, oracleHomes);
      if (ohp == null) {
        OLogger.warn(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getProd()}));
        OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
        return;
      }
      // A map with no homes is handled like a missing map: warn and return.
      if (ohp.getAllHomes() == null || ohp.getAllHomes().length == 0) {
        OLogger.warn(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(),
            OPatchOMSEnv.getProd()}));
        OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {
            OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
        return;
      }

      OPatchAutoLogger.println("Collect Patch Data: Completed.\n");

      // Adding code for CloneOracleHome for NZDT
      if (OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isDowntimeMode()) {
        // create the clone Oracle Home
        OMSUtil.cloneHome(oracleHomePath);

        //this code is to create an clone file which stores omsHome and CloneHome path for restore
        OMSSessionHelper.createCloneFile(oracleHomePath+ File.separator +"CloneHome" );

        // update the oracleHomePath to point to newly cloned home
        oracleHomePath = OPatchOMSEnv.getClonedHome();
        // From here in NZDT mode oracleHomePath and the home list point at the clone, while
        // OPatchOMSEnv still holds the original home; files meant for the original home below
        // therefore use getOriginalHome.
        extOmsHome = OPatchOMSEnv.getExtClonedHome();
        oracleHomes = new String[] {oracleHomePath,extOmsHome};

        // load the patchobjects again based on oraclehome
        OPatchAutoLogger.println("\n.............");
        // The not-yet-applied filter and the home map are recomputed against the cloned homes, and
        // the patch list is taken from the new map.
        patchObjects = OMSSessionHelper.sortOnRelationships(patchObjects, true);
        patchObjectList = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(OPatchOMSEnv
                .getESysPatchIDList(), oracleHomes, patchObjects);
        patchObjects = new OPatchPatch[patchObjectList.size()];
        patchObjectList.toArray(patchObjects);

        OracleHomePatchMapUtil.resetOMSPatchMap();
        ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects, oracleHomes);
        patchObjects = ohp.getOPatchPatches(oracleHomes);

      } else {
        OPatchAutoLogger.println(" OPatchOMSEnv.isSkipStartOms() " + OPatchOMSEnv.isSkipStartOms()
                + " OPatchOMSEnv.isMultiOMSEnv() " + OPatchOMSEnv.isMultiOMSEnv());
        // Outside NZDT pre-downtime, OMS instances are stopped only in a multi-OMS downtime run.
        if(OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isDowntimeMode() ){
          OPatchOMSEnv.setStopOMS(true);
        } else {
          OPatchOMSEnv.setStopOMS(false);
        }
        OPatchAutoLogger.println("The setStopOMS "+OPatchOMSEnv.isStopOMSSet());
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
      }


      // The log location and core home are set on NodeUtils before any later graph is built, using
      // the home in effect at this point, which is the clone in NZDT mode.
      String logFileLocation = OPatchOMSEnv.getLogFileLocation(oracleHomePath);
      String cookedPatchDir = NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, patchTop);
      NodeUtils.setCoreOracleHome(oracleHomePath);
      NodeUtils.setLogFileLocation(logFileLocation);

      if (!OPatchOMSEnv.isBitOnly()) {
        // collect the system instance of the OMS domain
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Generate configuration context of OMS instance domain");
        try {
          OPatchAutoLogger.println("\nCollect Target Data: In Progress...");
          // isMultiOMS is true only when the collected domain has several OMS instances and no
          // single-OMS switch was given; it later decides remote step generation and log copying.
          tobePatchedSystemInstance = ProductDriverWrapper.getSystemInstance();
          isMultiOMS = BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)
              && !OMSSessionHelper.isSingleOMSSwitchProvided();
          OPatchAutoLogger.println("Collect Target Data: Completed.");

          OMSConfigurationPrinter.printGCDomainConfigurationGraph(oracleHomePath, cookedPatchDir,
              tobePatchedSystemInstance, true);
        } catch (Exception e) {
          OLogger.printStackTrace(e);
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
          String msg = OLogger.getString("OUI-67967");
          OPatchAutoLogger.println(msg);
          RuntimeException re = new RuntimeException(msg);
          // The wrapping exception keeps the original stack trace so the log still points at the
          // real failure.
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
      }

      // stand by requested but no stand by OMS configured
      if (!OPatchOMSEnv.isBitOnly() && (OPatchOMSEnv.isStandBy()) &&
          !BuildExecutionGraphUtil.isStandByOMSConfigured(tobePatchedSystemInstance)) {
        // Standby patching was requested but the domain has no standby OMS, so the run stops.
        OLogger.println(OLogger.getString("OUI-68032"));
        OPatchAutoLogger.println(OLogger.getString("OUI-68032"));
        throw new RuntimeException(OLogger.getString("OUI-68032"));
      }

      // Patching must run on the expected instance; the message chosen depends on whether the
      // current instance is the standby.
      if (!OPatchOMSEnv.isBitOnly() &&
          !BuildExecutionGraphUtil.isOperatedOnCorrectInstance(tobePatchedSystemInstance)) {
        OLogger.println(OLogger.getString(BuildExecutionGraphUtil
            .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033" : "OUI-68034"));
        OPatchAutoLogger.println(OLogger.getString(BuildExecutionGraphUtil
            .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033" : "OUI-68034"));
        throw new RuntimeException(OLogger.getString(BuildExecutionGraphUtil
            .isOperatedOnStandBy(tobePatchedSystemInstance) ? "OUI-68033" : "OUI-68034"));
      }

      // The deployment prerequisite graph is built before any execution plan exists, so
      // executionPlan is still null here; it is skipped in bit-only and downtime runs.
      if (!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isDowntimeMode()) {
        OPatchAutoLogger.println("\n\nValidate Configuration: In Progress...");
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Run sub-patch(es) deployment prerequisite checks");
        // deploy prereq
        obj = BuildExecutionGraph.buildPreDeploymentPrereqGraph(patchObjects, null, oracleHomes,
            executionPlan, tobePatchedSystemInstance, auto, false, true, isRepoProductDriverMode);
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        s.push(root);
        OLogger.debug("<-------Deployment Prerequisite Graph------->");
        OLogger.debug(alg.toString());

        q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
        if ((q != null) && (q.size() != 0)) {
          OLogger.printlnOnLog("\n\nOMSPatcher failed with following deployment prerequisites check:");
          GraphExecution.printErrorNodesMessage(q);

          OLogger.printlnOnLog("\nPlease fix those problem(s) and run again.");
          OPatchAutoLogger
              .println("OMSPatcher failed to validate configuration & deployment prerequisite checks."
                  + " Please refer log file(s) for more details.");
          throw new RuntimeException(
              "OMSPatcher failed to validate configuration & deployment prerequisite checks."
                  + " Please refer log file(s) for more details.");

        }
        OPatchAutoLogger.println("\nValidate Configuration: Completed.");
        OLogger.println("\nConfiguration Validation: Success\n");
      }

      OPatchOMSEnv.setSilent(silent);

      // Standby patching asks for explicit confirmation before the binary prerequisites run.
      if (OPatchOMSEnv.isStandBy()) {
        if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger
            .getString("OUI-68038")))) {
          OPatchAutoLogger.println("Patcher stopped on user request.");
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        } else {
          OLogger.println("");
        }
      }

      // run binary prereq
      OPatchAutoStateManagerFactory.getInstance().setCurrentState(
          "Run sub-patch(es) binary prerequisite checks");
      // The last argument enables the multi-OMS handling only for a non-report automatic run on a
      // multi-OMS domain.
      obj = BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null, oracleHomes,
          executionPlan, tobePatchedSystemInstance, auto, false, true,
          (isMultiOMS && !OPatchOMSEnv.isReport()) && auto);
      alg = (AdjacencyListGraph) obj[0];
      root = (GenericNode) obj[1];
      s.push(root);
      OLogger.debug("<-------Patch Prerequisite Graph------->");
      OLogger.debug(alg.toString());
      q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");

      if ((q != null) && (q.size() != 0)) {
        // binary prereq failed
        OLogger.println("");
        OLogger.println(OLogger.getString("OUI-68012"));
        OPatchAutoLogger.println(OLogger.getString("OUI-68012",
            new Object[] {OPatchOMSEnv.getPatcher()}));
        OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches"
            + " binary prerequisite checks. Please refer log file(s) for more details.");
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches"
            + " binary prerequisite checks. Please refer log file(s) for more details.");
      }

      StringBuffer patchOracleHomeSummary = new StringBuffer("");
      Map<String, ArrayList<String>> patchOracleHomeMap = new HashMap<String, ArrayList<String>>();

      // collect the patches for which prereq was successful
      // if there are none, we report error
      Iterator<OPatchPatch> validPatchObject = OracleHomePatchMapUtil.getListOfPatchObjects();
      // Patches that passed the binary prerequisites are read back from OracleHomePatchMapUtil and
      // grouped by home; A and B on H1 and C on H2 give {H1:[A, B], H2:[C]}.
      List<OPatchPatch> validPatchObjectList = new ArrayList<OPatchPatch>();
      List<String> validPatchIDList = new ArrayList<String>();
      while (validPatchObject.hasNext()) {
        OPatchPatch validPO = validPatchObject.next();
        validPatchObjectList.add(validPO);
        validPatchIDList.add(validPO.getPatchId());
        String correspondingOracleHomePath =
                OracleHomePatchMapUtil.getCorrespondingOracleHomePath(validPO);
        if (patchOracleHomeMap.get(correspondingOracleHomePath) == null) {
          patchOracleHomeMap.put(correspondingOracleHomePath, new ArrayList<String>());
        }
        patchOracleHomeMap.get(correspondingOracleHomePath).add(validPO.getPatchId());
      }

      // If every sub-patch failed its binary prerequisite, nothing is valid and the run stops.
      if (validPatchObjectList.size() == 0) {
        // binary prereq failed
        OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches"
            + " binary prerequisite checks. Please refer log file(s) for more details.");
        throw new RuntimeException(OPatchOMSEnv.getPatcher()
            + " failed to validate some or all of patches"
            + " binary prerequisite checks. Please refer log file(s) for more details.");
      }

      // now patch objects should contain valid patches
      patchObjects = new OPatchPatch[validPatchObjectList.size()];
      validPatchObjectList.toArray(patchObjects);

      // build & display the patch oracle home summary
      // given patch location followed by patches & oracle homes list
      patchOracleHomeSummary.append("\nSystem patch location: ");
      patchOracleHomeSummary.append(patchTop);
      patchOracleHomeSummary.append("\n(Oracle home:sub-patches list to be applied)");
      for (String correspondingOracleHomePath : patchOracleHomeMap.keySet()) {
        patchOracleHomeSummary.append("\n");
        patchOracleHomeSummary.append(correspondingOracleHomePath);
        patchOracleHomeSummary.append(": ");
        // The brackets of the list's printed form are stripped, so "[A, B]" is logged as "A, B";
        // homes appear in HashMap order, which is unspecified.
        patchOracleHomeSummary.append(patchOracleHomeMap.get(correspondingOracleHomePath)
            .toString().replaceAll("^\\[", "").replaceAll("\\]$", ""));
      }

      patchOracleHomeSummary.append("\n");
      OPatchAutoLogger.println(patchOracleHomeSummary.toString());

      // store the details of the patches in OPatchOMSEnv
      OPatchOMSEnv.setPatchDetails(OracleHomePatchMapUtil.getOMSPatchMap());

      // build the apply report per oracle home; it yields the patches to apply
      // and the patches to be rolled back
      OLogger.debug("OMSApplySession::Process(): Executing OPatch Core APIs to construct apply "
          + "report. This report is later used to retrieve valid patches to go and auto-rollback "
          + "patches");
      // System.out is saved and restored in a finally so that any redirection made while the core
      // analysis report is built does not persist.
      PrintStream out = System.out;
      IAnalysisReport applyReport = null;
      List<OPatchPatch> tempPatchList = null;
      patchObjectList.clear();

      // Per home, homes with no patches are skipped, the shared context and target are switched
      // when the home differs, and a report cached for the home is reused before a new one is
      // built.
      for (int i = 0; i < oracleHomes.length; i++) {
        patchObjects = ohp.getOPatchPatches(oracleHomes[i]);
        if (patchObjects == null || patchObjects.length == 0) {
          continue;
        }
        oc = OPatchOMSEnv.getOPatchContext();
        if (!oc.getOracleHome().equals(oracleHomes[i])) {
          oc = OPatchOMSEnv.getOPatchContext(oracleHomes[i]);
          OPatchOMSEnv.setOPatchContext(oc);
          target = new OPatchTarget(oc);
          OPatchOMSEnv.setOPatchTarget(target);
        }
        target = OPatchOMSEnv.getOPatchTarget();
        try {
          // reuse a previously retrieved analysis report of the home if there is one
          applyReport = OPatchOMSEnv.getHomeAnalysisReport(oracleHomes[i]);
          if (applyReport == null) {
            OPatchNApplyOptions options = new OPatchNApplyOptions();
            applyReport = target.NApplyReport(patchObjects, options);
            OPatchOMSEnv.setHomeAnalysisReport(oracleHomes[i], applyReport);
          }
        } finally {
          System.setOut(out);
        }
        OLogger.enableConsoleOutput();
        OPatchOMSEnv.setApplyPatches(oracleHomes[i], patchObjects);
        OPatchOMSEnv.addAnalysisReport(oracleHomes[i], applyReport);

        OPatchOMSEnv.setNApplyNRollbackReport(applyReport);

        // If any home yields no patch to apply, the whole method returns early with a warning,
        // even when another home has patches.
        tempPatchList = applyReport.getNApplyPatches();
        if ((tempPatchList == null) || (tempPatchList.size() == 0)) {
          OLogger.warn(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(),
              OPatchOMSEnv.getProd()}));

          OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {
              OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
          return;
        }
        patchObjectList.addAll(tempPatchList);
      }
      // The apply list is rebuilt from the reports, so it now holds exactly the patches the core
      // analysis decided to apply across all homes.
      patchObjects = new OPatchPatch[patchObjectList.size()];
      patchObjectList.toArray(patchObjects);

      // rolling mode is possible only when every patch supports it
      for (OPatchPatch po : patchObjects) {
        // One non-rolling top-level patch turns off rolling mode for the whole session.
        OPatchOMSPatch topLevelOMSPatch = new OPatchOMSPatch(po);
        rollingModeCompatible &= topLevelOMSPatch.isOMSRolling();
      }

      // The rollback candidates come from applyReport, which after the loop holds the report of
      // the last home processed; a null list is treated as empty.
      List<OPatchPatch> autoRbPatchList = applyReport.getNRollbackPatches();
      OPatchPatch[] autoRbPatches = null;
      if (autoRbPatchList == null) {
        autoRbPatchList = Collections.emptyList();
      }
      if (autoRbPatchList.size() > 0) {
        autoRbPatches = new OPatchPatch[autoRbPatchList.size()];
        autoRbPatchList.toArray(autoRbPatches);
        StringBuffer sb = new StringBuffer("");
        for (OPatchPatch autoRbPatch : autoRbPatchList) {
          sb.append(autoRbPatch.getPatchId());
          sb.append(" ");
          OPatchOMSPatch omsPatch = new OPatchOMSPatch(autoRbPatch);
          // Candidates already deployed through automation also need rolling support for the
          // session to stay rolling.
          if (omsPatch.isAutoDone()) {
            rollingModeCompatible &= omsPatch.isOMSRolling();
          }
        }

        if (autoRbPatchList.size() > 0) {
          // print message
          StringBuilder sbr = new StringBuilder();
          sbr.append("\n\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
          sbr.append("OMSPatcher found following patch(es) to rollback inorder"
              + " to process the given patch:\n\n");
          sbr.append("[" + sb.toString() + "]");
          sbr.append("\n\n");
          sbr.append("Please rollback these patches manually and try applying"
              + " the patch again.\n\n");
          sbr.append("Note: If you find any of the incoming patches to rollback, ");
          sbr.append("it would mean that older version of same patch is already"
              + " installed in the setup. ");
          sbr.append("\nPlease rollback the older version patch(es) manually to "
              + "install new version patch(es)\n");
          sbr.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n");
          // The rollback banner goes to the console and to the patching log as an error, and the
          // run stops so the user rolls these patches back manually.
          OLogger.printlnOnConsole(sbr.toString());
          OPatchAutoLogger.error(sbr.toString());
          RuntimeException re =
              new RuntimeException("OMSPatcher found some patches to rollback inorder "
                  + "the process the given patch.");
          throw re;
        }

        out = System.out;
        IAnalysisReport autoRbreport = target.NRollbackReport(autoRbPatches);
        OPatchOMSEnv.setAutoRollbackReport(autoRbreport);
        System.setOut(out);
      }

      OPatchAutoLogger.println("calling setRollingModeCompatible : ");
      // Published so every later graph builder and plan uses the same rolling decision.
      BuildExecutionGraphUtil.setRollingModeCompatible(rollingModeCompatible);

      OPatchOMSEnv.setSilent(silent);

      if (OPatchOMSEnv.isReport()) {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Run sub-patch(es) binary prerequisite checks");
      } else {
        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
            "Generate execution steps to apply and deploy the patch(es)");
      }

      // we will have 2 routines here
      // one when auto
      // other when manual
      List<String> autoRbPatchIdList = new ArrayList<String>();
      OPatchAutoLogger.println("Checking is auto : "+auto);
      // Also stored in a static flag read elsewhere during step generation.
      StringConstants.G_AUTO_FLAG = auto;
      // Without automation, candidates that were previously deployed automatically cannot be
      // handled and stop the run with a message listing their IDs, one per line.
      if (!auto) {
        // for manual case, check if auto rollback patches
        // information is available. if so, return error
        boolean isAutoRollback = false;
        StringBuffer buff = new StringBuffer("");
        for (OPatchPatch autoRbPatch : autoRbPatchList) {
          OPatchOMSPatch omsPatch = new OPatchOMSPatch(autoRbPatch);
          if (omsPatch.isAutoDone()) {
            isAutoRollback = true;
            buff.append(autoRbPatch.getPatchId() + "\n");
          }
        }
        if (isAutoRollback) {
          String msg =
              OLogger.getString("OUI-68049", new Object[] {buff.toString(),
                  OPatchOMSEnv.getPatcher().toLowerCase()});
          throw new RuntimeException(msg);
        }
      } else {

        try {
          if (!OPatchOMSEnv.isReport()) {
            // Only a non-report NZDT pre-downtime run creates the edition file; downtime runs
            // instead read the patching edition name from the home.
            if(OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isDowntimeMode())
            OMSSessionHelper.createEditionFile();
          }
          if (OPatchOMSEnv.isDowntimeMode()) {
            OPatchOMSEnv.setPatchingEditionName(OMSSessionHelper.getEditionNameFromOH(oracleHomePath));
          }
          for (int i = 0; i < oracleHomes.length; i++) {
             // A copy of the patch goes to the backup location only for homes that appear as
             // values in the patch details map, that is, homes that receive at least one patch.
             if (OPatchOMSEnv.getPatchDetails().containsValue(oracleHomes[i])) {
               OMSSessionHelper.savePatchToOMSBackupLocation(patchLocation, OPatchOMSEnv.getAnalysisReport(oracleHomes[i]).getNApplyPatches(), oracleHomes[i]);
             }
           }
          // generate the oplan execution plans
          OLogger.disableConsoleOutput();
          // The temporary patch for planning is built only from the IDs that passed the binary
          // prerequisites, so the plans do not include dropped sub-patches.
          String patchTopForOplan = ESysPatchSDKHandler.createTempPatchForOplan(patchTop,
              OPatchOMSEnv.getTempMergedPatchPath(oracleHomePath), validPatchIDList, true);
          omsOPlanIntgFactory = new OMSOPlanIntgFactory(ProductDriverWrapper.getProductDriver());
          PatchPackagesBag patchesBag =
              PatchPackageFactory.getInstance(omsOPlanIntgFactory).getPatchPackageBagInstance();
          PatchPackage patch =
              PatchPackageFactory.getInstance(omsOPlanIntgFactory).getPatchPackageFromDir(
                  new File(patchTopForOplan));
          patchesBag.add(patch);
          patchesBag.setPrimaryPatchPackage(patch);
          OPlanAccess oplanAccess = null;
          OPlanFacade oplanFacade = null;
          // The apply plan is generated from the single primary patch package, using the domain
          // instance and the rolling subtype chosen above.
          oplanAccess =
              new OPlanAccess(omsOPlanIntgFactory, tobePatchedSystemInstance,
                  DeploymentType.IN_PLACE, (rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                      : DeploymentSubType.NON_ROLLING_UPGRADE), Operation.APPLY, Strategy.MANUAL,
                  ExecutionMode.OPATCH);
          oplanAccess.setPatches(patchesBag);

          oplanFacade = oplanAccess.getOplanFacade();

          Properties oplanProps = new Properties();
          oplanProps.setProperty("OracleHome", oracleHomePath);

          // properties used to replace placeholders with values
          oplanProps.setProperty("BundlePatchLocation", patchTopForOplan);

          OMSOPlanEnv.setProperties(oplanProps);
          executionPlan = oplanFacade.generateExecutionPlan();

          // The rollback plan reuses the same patch bag, so it describes how to undo exactly what
          // the apply plan applies.
          oplanAccess =
              new OPlanAccess(omsOPlanIntgFactory, tobePatchedSystemInstance,
                  DeploymentType.IN_PLACE, (rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                      : DeploymentSubType.NON_ROLLING_UPGRADE), Operation.ROLLBACK,
                  Strategy.MANUAL, ExecutionMode.OPATCH);
          oplanAccess.setPatches(patchesBag);

          oplanFacade = oplanAccess.getOplanFacade();
          rollbackExecutionPlan = oplanFacade.generateExecutionPlan();

          // generate a rollback execution plan for every auto rollback patch
          List<OPatchPatch> autoRollbackPatchObjectList = new ArrayList<OPatchPatch>();
          Map<OPatchPatch, String> patchToOHMap = new HashMap<OPatchPatch, String>(5);
          for (OPatchPatch autoRbPatch : autoRbPatchList) {
            autoRollbackPatchObjectList.add(autoRbPatch);
            // Each candidate is mapped to the current home, which is where its backup and
            // inventory paths are looked up.
            patchToOHMap.put(autoRbPatch, oracleHomePath);
          }

          for (OPatchPatch autoRbPatch : autoRbPatchList) {
            String correctOracleHomePath = patchToOHMap.get(autoRbPatch);
            String autoRbPatchID = autoRbPatch.getPatchId();
            autoRbPatchIdList.add(autoRbPatchID);
            String cookedPatchID =
                    OMSSessionHelper.getCookedPatchID(correctOracleHomePath, autoRbPatchID);
            // The backup path is home/storage/cookedID/backup, and the inventory path is
            // home/inventory/oneoffs/ID, for example /oms/inventory/oneoffs/123; only candidates
            // whose inventory copy carries automation get a plan.
            StringBuffer autoRbPatchBackupLocation = new StringBuffer(correctOracleHomePath);
            autoRbPatchBackupLocation.append(File.separator);
            autoRbPatchBackupLocation.append(OPatchOMSEnv.getPatchStorageName());
            autoRbPatchBackupLocation.append(File.separator);
            autoRbPatchBackupLocation.append(cookedPatchID);
            autoRbPatchBackupLocation.append(File.separator);
            autoRbPatchBackupLocation.append(OPatchOMSEnv.getPatchBackupName());

            StringBuffer autoRbPatchLocation = new StringBuffer(correctOracleHomePath);
            autoRbPatchLocation.append(File.separator);
            autoRbPatchLocation.append("inventory");
            autoRbPatchLocation.append(File.separator);
            autoRbPatchLocation.append("oneoffs");
            autoRbPatchLocation.append(File.separator);
            autoRbPatchLocation.append(autoRbPatchID);

            String autoRbPatchLoc = autoRbPatchLocation.toString();
            String autoRbPatchBackupLoc = autoRbPatchBackupLocation.toString();
            boolean isAutoRollbackAutomationPatch = ESysPatchSDKHandler.isAutoPatch(autoRbPatchLoc, false);
            if (!isAutoRollbackAutomationPatch) {
              continue;
            }
            String autoRbPatchLocForOplan =
                ESysPatchSDKHandler.createTempPatchForOplan(autoRbPatchBackupLoc,
                    OPatchOMSEnv.getTempMergedPatchPath(oracleHomePath), false);

            NodeUtils.updateBackupForOMS(autoRbPatchID, correctOracleHomePath);
            // The planner's thread context is cleared before each candidate so state from the
            // previous plan does not carry over; each candidate becomes the bag's primary package
            // and its plan is stored with its ID.
            OPlan.getInstance().cleanupThreadContext(); 
            patch =
                PatchPackageFactory.getInstance(omsOPlanIntgFactory).getPatchPackageFromDir(
                    new File(autoRbPatchLocForOplan));
            patchesBag.add(patch);
            patchesBag.setPrimaryPatchPackage(patch);
            oplanAccess =
                new OPlanAccess(omsOPlanIntgFactory, tobePatchedSystemInstance,
                    DeploymentType.IN_PLACE, (rollingModeCompatible ? DeploymentSubType.ROLLING_UPGRADE
                        : DeploymentSubType.NON_ROLLING_UPGRADE), Operation.ROLLBACK,
                    Strategy.MANUAL, ExecutionMode.OPATCH);
            oplanAccess.setPatches(patchesBag);
            OMSOPlanEnv.setProperty("BundlePatchLocation", autoRbPatchLocForOplan);
            oplanFacade = oplanAccess.getOplanFacade();
            ExecutionPlan autoRollbackExecutionPlan = oplanFacade.generateExecutionPlan();
            String[] autoRbPatchIDArr = new String[1];
            autoRbPatchIDArr[0] = autoRbPatchID;
            autoRbPlans.put(autoRollbackExecutionPlan, autoRbPatchIDArr);
          }
        } catch (Exception e) {
          OLogger.printStackTrace(e);
          // Any failure while preparing backups or plans is reported with a generic planning
          // message, keeping the original stack trace; the console is re-enabled in the finally in
          // every case.
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(239);
          String msg = OLogger.getString("OUI-67968", new Object[] {OPatchOMSEnv.getPatcher()});
          OPatchAutoLogger.println(msg);
          RuntimeException re = new RuntimeException(msg);
          re.setStackTrace(e.getStackTrace());
          throw re;
        } finally {
          OLogger.enableConsoleOutput(true);
        }
      }

      // in auto mode, is the auto roll back patch candidate still valid
      if (autoRbPatchIdList.size() > 0) {
        // check if auto rollback patches are still valid
        OPatchAutoStateManagerFactory.getInstance().setCurrentState("auto-rollback validity");
        // Candidates are checked by ID rather than as patch objects, because they are already
        // installed; the IDs are also published through setPatchIdsToBeRolledBack.
        String[] autoRbPatchIds = new String[autoRbPatchIdList.size()];
        autoRbPatchIdList.toArray(autoRbPatchIds);

        try {
          BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(autoRbPatchIds);
          obj =
              BuildExecutionGraph.buildPatchPrereqGraph(null, autoRbPatchIds, oracleHomes,
                  executionPlan, tobePatchedSystemInstance, auto, true, false, true, (isMultiOMS
                      && !OPatchOMSEnv.isReport() && auto));
          alg = (AdjacencyListGraph) obj[0];
          root = (GenericNode) obj[1];
          s.push(root);
          OLogger.debug("<-------Auto Roll Back Patch Prerequisite Graph------->");
          OLogger.debug(alg.toString());
          q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
          if ((q != null) && (q.size() != 0)) {
            // auto rollback patch failed in some step
            OLogger.println("");
            OLogger
                .println("\nSystem patch that are candidates for auto-rollback have failed in"
                    + " some or all of rollback prerequisite checks.");
            GraphExecution.printErrorNodesMessage(q);
            OLogger.println("Please check mapped log files in patching summary,"
                + " resolve issues and try again.");
            OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
                + " failed to validate some or all of patches"
                + " binary prerequisite checks. Please refer log file(s) for more details.");
            throw new RuntimeException(OPatchOMSEnv.getPatcher()
                + " failed to validate some or all of patches"
                + " binary prerequisite checks. Please refer log file(s) for more details.");
          }
          OPatchOMSEnv.setSilent(silent);

        } catch (Exception e) {
          OLogger.printStackTrace(e);
          RuntimeException re = new RuntimeException(e.getMessage());
          re.setStackTrace(e.getStackTrace());
          throw re;
        }
      }

      OPatchOMSEnv.setSilent(silent);
      // With automation, a further deployment prerequisite graph runs against the generated apply
      // and auto-rollback plans.
      if (auto) {
        // generate the additional deployment prereqs
        // for automation
        obj =
            BuildExecutionGraph.buildDeploymentPrereqGraph(patchObjects, null, oracleHomes,
                executionPlan, autoRbPlans, tobePatchedSystemInstance, true);
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        s.push(root);

        // exit on failure
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
        if ((q != null) && (q.size() != 0)) {
          OLogger.println("\n" + OPatchOMSEnv.getPatcher()
              + " failed to validate some of the deployment prerequisite checks.");
          OPatchAutoLogger
              .println("OMSPatcher failed to validate configuration & deployment prerequisite checks."
                  + " Please refer log file(s) for more details.");
          throw new RuntimeException(
              "OMSPatcher failed to validate configuration & deployment prerequisite checks."
                  + " Please refer log file(s) for more details.");
        }

      }

      // reset silent
      OPatchOMSEnv.setSilent(silent);

      // Prereq check run complete. Let's query the failure patch list and print it
      if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
        // Some sub-patches failed prerequisites: report mode stops, while a real run asks whether
        // to continue with the rest.
        if (OPatchOMSEnv.isReport()) {
          OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
              + " failed to validate some or all of patches"
              + " binary prerequisite checks. Please refer log file(s) for more details.");
          throw new RuntimeException(OPatchOMSEnv.getPatcher()
              + " failed to validate some or all of patches"
              + " binary prerequisite checks. Please refer log file(s) for more details.");
        }
        if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger.getString(
            "OUI-68028", new Object[] {OracleHomePatchMapUtil.getFailurePatchListMessage(),
                "apply"})))) {
          OPatchAutoLogger.println("Patcher stopped on user request.");
          throw new ExitOPatchautoException("Patcher stopped on user request.");
        }
      }

      // The standby prompt is shown only for a non-bit-only run on a domain with a standby OMS
      // whose plans bounce the OMS; the else branch runs whenever the prompt is not declined,
      // reading pluginDep.txt from the patch location and normalising it.
      if(!OPatchOMSEnv.isBitOnly() && BuildExecutionGraphUtil.isStandByOMSConfigured(tobePatchedSystemInstance) &&
              ( BuildExecutionGraphUtil.isOMSBounceDefined(executionPlan) ||
                      BuildExecutionGraphUtil.isOMSBounceDefined(autoRbPlans) ) &&
              !OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger.getString("OUI-68035",
                      OPatchOMSEnv.isStandBy() ? new Object[] { "stand by", "primary", BuildExecutionGraphUtil.getRecommendedOperationWithStandBy(tobePatchedSystemInstance,
                              oracleHomePath,OPatchOMSEnv.isStandBy())} : new Object[] { "primary", "stand by",BuildExecutionGraphUtil.getRecommendedOperationWithStandBy(tobePatchedSystemInstance,
                              oracleHomePath,OPatchOMSEnv.isStandBy())}))))
      {
        OPatchAutoLogger.println("Patcher stopped on user request.");
        throw new ExitOPatchautoException("Patcher stopped on user request.");
      } else {
        OPatchOMSEnv.setFileList(OMSSessionHelper.
            readFile(patchLocation + File.separator + "pluginDep.txt"));
        checkFormat();
      }

      // generate the steps
      // in order to generate the steps, build the graph
      if ((auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)) ||
          (!OPatchOMSEnv.isBitOnly() && BuildExecutionGraphUtil
              .isOperatedOnStandBy(tobePatchedSystemInstance))) {

        // store the cooked patch location as property AUTO_FILE_LOC
        StringBuffer tempBuf = new StringBuffer();
        // AUTO_FILE_LOC points at the storage folder named after the first patch's cooked ID under
        // the current home.
        tempBuf.append(OPatchOMSEnv.getOracleHome());
        tempBuf.append(File.separator);
        tempBuf.append(".omspatcher_storage");
        tempBuf.append(File.separator);
        tempBuf.append(patchObjects[0].getCookedPatchID());
        OPatchOMSEnv.getOPatchProperties().setProperty("AUTO_FILE_LOC", tempBuf.toString());

        // For automatic multi-OMS or standby patching, the graph is built without execution and
        // only its steps are rendered as text for the user to run.
        obj =
            BuildExecutionGraph.buildGraph(patchObjects, null, oracleHomes, executionPlan,
                autoRbPlans, rollbackExecutionPlan, tobePatchedSystemInstance, auto, false, true,
                isIgnoreAutomationMode);
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
        remainNodeStack.push(root);
        if (!OPatchOMSEnv.isReport()) {
          OLogger.warn(
              "OUI-67124",
              new Object[] {OPatchOMSEnv.isStandBy() ? OLogger.getString("OUI-68037")
                  : OLogger.getString("OUI-67965")});
        }
        textSteps = GraphExecution.getRemainSteps(patchObjects, alg, remainNodeStack);
      } else {
        // Manual patching on a multi-OMS domain asks for confirmation before continuing with the
        // local steps.
        if (!auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)
            && !OPatchOMSEnv.isReport()) {
          if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger
              .getString("OUI-67966")))) {
            OPatchAutoLogger.println("Patcher stopped on user request.");
            throw new ExitOPatchautoException("Patcher stopped on user request.");
          }
        }


        //NZDT
        if(new File(OPatchOMSEnv.getOriginalHome() + File.separator + "install" + File.separator + "deploy_library_mapping.txt").exists()) {
          // The library mapping file is copied to a _bak file, replacing an older backup, before
          // the graph is built.
          Path pathIn = Paths.get(OPatchOMSEnv.getOriginalHome(),"install", "deploy_library_mapping.txt");
          Path pathOut = Paths.get(OPatchOMSEnv.getOriginalHome(),"install", "deploy_library_mapping.txt_bak");
          Files.copy(pathIn, pathOut, StandardCopyOption.REPLACE_EXISTING);
        }

        //NZDT : back up the data of the original home

        if(!OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isDLFContentFound()){
          // Original home data is moved to backup only in a real, non-bit-only, non-downtime run
          // where no DLF content was found.
          OMSSessionHelper.moveDataToBkp(OPatchOMSEnv.getOriginalHome());
        }

        if(sType.equalsIgnoreCase("deploy")) {
          OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getOriginalHome() + File.separator + "tempFile", OPatchOMSEnv.getPatchloc());
        }

        if(sType.equalsIgnoreCase("update")){
          OMSSessionHelper.replaceCloneHomePaths();
        }
        // This graph is the one actually run below; the only differing flag from the steps-only
        // build is true here.
        obj =
            BuildExecutionGraph.buildGraph(patchObjects, null, oracleHomes, executionPlan,
                autoRbPlans, rollbackExecutionPlan, tobePatchedSystemInstance, auto, true, true,
                isIgnoreAutomationMode);

        OLogger.println("");

        // reset silent to user specified value
        OPatchOMSEnv.setSilent(silent);

        if (!OPatchOMSEnv.isReport()) {
          if (!OPatchOMSEnv.isBitOnly()) {
            OMSSessionHelper.mergePluginFile();
          }

          // Shows the states still to come before the final confirmation.
          OPatchAutoStateManagerFactory.getInstance().printFollowingStates(oracleHomePath,
              patchObjects, false);

          // confirmation is asked only when DOWNTIME mode is not specified
          if(!OPatchOMSEnv.isDowntimeMode()  && !OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer("")))
          {
            // Declining removes the CloneHome marker from the original home and ends the run
            // quietly.
            OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome() + File.separator + "CloneHome");
            throw new ExitOPatchautoException("");
          }

          if (!OPatchOMSEnv.isReport()) {
            // Rollback metadata is saved for every real run; status tracking is enabled only when
            // not bit-only.
            OMSPatchingSession.saveRollbackMetadata = true;
            if (!OPatchOMSEnv.isBitOnly()) {
              OMSPatchingSession.isStatusSupported = true;
            }
          }

          if(auto && !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isNZDTMode()){
            // The repository job queue is set to zero before the LCM package work; if any of that
            // work fails, the job queue process is reset using the repository connection string
            // and the exception is rethrown.
            OMSSessionHelper.setJobQueueToZero(oracleHomePath);
            try{
              //when patching lcm update the lcm user with correct password
              if(OMSSessionHelper.isPDBASupported){
                Connection conn = null;
                OMSSessionHelper.loadEMLCMPackageAndRecompile();
                OMSSessionHelper.validateLCMUser();
                if(!OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys")
                        && OMSSessionHelper.isLCMUserUpdateRequire ){
                  OMSSessionHelper.updateLCMUser(OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getSysPassword());
                }
              }
            }catch(Exception e){
              Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
              String repoConnStr =  (String)repoConnDetails[0];
              OMSSessionHelper.resetJobQueueProcess(repoConnStr, oracleHomePath);
              throw e;
            }
          }
          if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
            OMSPatchingSession.isStatusSupported = true;
          }
          if(OPatchOMSEnv.isDowntimeMode()) {
            // In downtime mode the CloneHome marker is removed from the current home, and the
            // resume file is removed from the original home in every real run.
            OMSSessionHelper.removeFile(oracleHomePath+ File.separator +"CloneHome");
          }
          OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome() + File.separator + "resumeExeFile");
        }

        OPatchAutoStateManagerFactory.getInstance().setCurrentState("Patch and deploy artifacts");
        alg = (AdjacencyListGraph) obj[0];
        root = (GenericNode) obj[1];
        s.push(root);
        if (OPatchOMSEnv.isReport()) {
          // A report only renders the remaining steps; nothing is executed after that as a real
          // patch operation.
          textSteps = GraphExecution.getRemainSteps(patchObjects, alg, s);
        } else {
          // create new text file only if patching is going ahead
          if (!OPatchOMSEnv.isBitOnly()) {
            // The master steps go to .omspatcher_storage/text_output/execution_master.txt under
            // the original home; mkdir creates only the last directory, so the storage folder must
            // already exist.
            StringBuffer txtFileLocation = new StringBuffer(OPatchOMSEnv.getOriginalHome());
            txtFileLocation.append(File.separator);
            txtFileLocation.append(".omspatcher_storage");
            txtFileLocation.append(File.separator);
            txtFileLocation.append("text_output");
            File txtDir = new File(txtFileLocation.toString());
            if (!txtDir.exists()) {
              txtDir.mkdir();
            }
            txtFileLocation.append(File.separator);
            txtFileLocation.append("execution_master.txt");
            OPatchAutoLogger.println("The master steps execution file is created at "+txtFileLocation.toString());


            FileWriter fw = new FileWriter(new File(txtFileLocation.toString()));
            try {
              fw.write(GraphExecution.getMasterSteps(patchObjects, alg, s));
            } finally {
              fw.close();
            }
            OMSUtil.writeExecuteFile(OPatchOMSEnv.getOriginalHome(), txtFileLocation.toString(), StringConstants.getMasterResumePropertyFile(OPatchOMSEnv.getOriginalHome()));
          }
        }
        // The same stack was handed to the step rendering above, so the root is pushed again
        // before the graph is executed.
        s.push(root);
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
        if ((q != null) && (q.size() != 0)) {
          OLogger.println("");

          String patchingPhase = OPatchOMSEnv.getPatchApplicationState();
          // When the failure happened during the patch phase, the failed IDs are listed quoted,
          // for example "1" "2", executed nodes are restored, and any patches whose restore failed
          // are listed per home.
          if (patchingPhase.equals("patch")) {
            String[] failedApplyPatchIds = OPatchOMSEnv.getFailedApplyPatchIds();
            StringBuffer failedApplyPatchIdsMsg = new StringBuffer("");
            for (int i = 0; i < failedApplyPatchIds.length; i++) {
              failedApplyPatchIdsMsg.append("\"");
              failedApplyPatchIdsMsg.append(failedApplyPatchIds[i]);
              failedApplyPatchIdsMsg.append("\" ");
            }
            String msg =
                OLogger.getString("OUI-67971", new Object[] {failedApplyPatchIdsMsg.toString(),
                    OPatchOMSEnv.getPatcher()});
            OLogger.println(msg);
            OPatchAutoLogger.println(msg);

            GraphExecution.restoreExecutedNode();

            Map failedRestorePatchIds = OPatchOMSEnv.getFailedRestorePatchIds();
            Set keys = failedRestorePatchIds.keySet();

            if ((keys == null) || (keys.size() == 0)) {} else {
              StringBuffer failedRestorePatchIdsMsg = new StringBuffer();
              Iterator it = keys.iterator();
              while (it.hasNext()) {
                String failedRestoreOracleHomePath = (String) it.next();
                List failedPatchIds = (ArrayList) failedRestorePatchIds.get(failedRestoreOracleHomePath);
                failedRestorePatchIdsMsg.append("Oracle home: ");
                failedRestorePatchIdsMsg.append(failedRestoreOracleHomePath);
                failedRestorePatchIdsMsg.append("\n");
                failedRestorePatchIdsMsg.append("Patch(es): ");
                Iterator idIt = failedPatchIds.iterator();
                while (idIt.hasNext()) {
                  failedRestorePatchIdsMsg.append("");
                  failedRestorePatchIdsMsg.append((String) idIt.next());
                  failedRestorePatchIdsMsg.append("  ");
                }
                failedRestorePatchIdsMsg.append("\n");
              }

              OLogger.println(OLogger.getString("OUI-67973", new Object[] {OPatchOMSEnv.getPatcher()}));
              OLogger.println(failedRestorePatchIdsMsg.toString());

              OPatchAutoLogger.println(OLogger.getString("OUI-67973", new Object[] {OPatchOMSEnv.getPatcher()}));
              OPatchAutoLogger.println(failedRestorePatchIdsMsg.toString());
            }
          }

          // The remaining steps are rendered before throwing so the finally block can write them
          // to execution.txt for the user.
          Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
          remainNodeStack.push(root);
          textSteps = GraphExecution.getRemainSteps(patchObjects, alg, remainNodeStack);
          throw new RuntimeException(OPatchOMSEnv.getPatcher()
              + " failed to execute some of the " + OPatchOMSEnv.getProd()
              + " operations. Please refer log file(s) for details.");
        }
        // generate the patching steps for the remote nodes
        if (BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)) {
          // Steps for the remote OMS nodes are generated from the apply plan only after the local
          // graph succeeded.
          OPatchOMSSessionHelper.generatePatchingStepsWithExecutionPlanForRemoteNodes(executionPlan);
        }
        // Any sub-patch recorded as failed makes the whole run fail even when the graph itself
        // completed.
        if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
          throw new RuntimeException(
              OPatchOMSEnv.getPatcher()
                  + " failed to apply some of the sub-patches of System patch."
                  + " Please refer log file(s) for details.");
        }
      }

      if (!OPatchOMSEnv.isBitOnly()) {
        // The temporary directory is removed only on the successful path, not in the finally
        // block.
        OMSUtil.removeTempDir();
      }
    } catch (ExitOPatchautoException e) {
      // A stop requested by the user propagates unchanged; every other exception or error becomes
      // a RuntimeException with the same message and stack trace.
      throw e;
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    } catch(Throwable t) {
      OLogger.printStackTrace(t);
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    } finally {
      // The master resume property file is removed whether the run succeeded, failed or returned
      // early.
      if (!OPatchOMSEnv.isBitOnly()) {
        OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(OPatchOMSEnv
            .getOriginalHome()));
      }
      Map processedCookedPatchIds = OPatchOMSEnv.getProcessedCookedPatchIds();
      Set keys = processedCookedPatchIds.keySet();

      if ((keys == null) || (keys.size() == 0)) {} else {
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String s = (String) it.next();
        }
      }

      String logFileLocation = OLogger.getLogFileLocation();
      // The log is registered under oracleHomePath, which in NZDT mode is the cloned home, and all
      // logs are then copied to the core home.
      OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");
      NodeUtils.copyAllLogsToOMSCoreHome(isMultiOMS && !OPatchOMSEnv.isReport());
      // In report mode, recorded failures print the summary and throw from the finally block,
      // which replaces any exception already propagating.
      if (OPatchOMSEnv.isReport() == true && !OracleHomePatchMapUtil.isFailurePatchListEmpty() ) {
        PatchingSummaryUtil.getPatchingSummaryMessage(true);
        OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
        throw new RuntimeException(OPatchAutoStateManagerFactory.getInstance().getErrorMessage());
      }

      // html steps are generated with the merged execution plan.
      // the calculated deploy plans viz. executionPlan & autoRbPlans
      // are merged together

      StringBuffer htmlFileLocation = new StringBuffer("");
      // HTML is produced only when an execution plan was generated and the run is a report, a
      // multi-OMS domain or a standby run; the apply plan is merged with the auto-rollback plans
      // first.
      if ((executionPlan != null) &&
          ((OPatchOMSEnv.isReport()) || (BuildExecutionGraphUtil
              .isMultiOMS(tobePatchedSystemInstance)) || 
              OPatchOMSEnv.isStandBy() ) ) {
        try {
          executionPlan =
              BuildExecutionGraphUtil.mergeAndModifyExecutionPlansForOplan(oracleHomePath,
                  tobePatchedSystemInstance, executionPlan, autoRbPlans, true, OPatchOMSEnv.isStandBy());
          props.setProperty("Operation", "apply");
          OPlan.getInstance();
          props.setProperty("OPlanVersion", OPlan.getVersionInfo());
          OPlan.getInstance().getOPlanEnv().setProperties(props);
          OPlan.getInstance().setSystemInstance(tobePatchedSystemInstance);
          htmlFileLocation = new StringBuffer(NodeUtils.getAbsoluteLogDir());
          htmlFileLocation.append(File.separator);
          htmlFileLocation.append("html_output");
          File htmlDir = new File(htmlFileLocation.toString());
          if (!htmlDir.exists()) {
            htmlDir.mkdir();
          }
          htmlFileLocation.append(File.separator);
          htmlFileLocation.append("execution.html");

          if (!OPatchOMSEnv.isReport()) {
            if(OPatchOMSEnv.isWindows()) {
              OLogger.println(OLogger.getString("OUI-68045"));
              OPatchAutoLogger.println(OLogger.getString("OUI-68045"));
            }
          } else {
            OPatchAutoLogger.println(OLogger.getString("OUI-68046",
                new Object[] {OPatchOMSEnv.getPatcher()}));
          }

          File htmlFile = new File(htmlFileLocation.toString());
          // A failure while writing the HTML is only logged, and the path is still printed if a
          // file was created.
          try {
            ReadmeFactory rf = new ReadmeFactory();
            rf.writePlanToHTML(htmlFile, executionPlan);
            if(OPatchOMSEnv.isReport() == false && OPatchOMSEnv.isWindows())
              OLogger.println("\nHTML output: " + htmlFileLocation.toString());
            OPatchAutoLogger.println("\nHTML output: " + htmlFileLocation.toString());
          } catch (Throwable t) {
            if (htmlFile.exists()) OPatchAutoLogger.println("\nHTML output: " + htmlFileLocation.toString());
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OLogger.printStackTrace(t);
          }
        } catch (Exception e) {
          OLogger.printStackTrace(e);
        }
      }

      if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {

        String[] sessionFiles = new String[] {"", ""};
        SessionTracker st = null;
        // textSteps is set only when steps were rendered instead of run, or after a failed
        // execution, so execution.txt records what remains to be done.
        if (textSteps != null) {
          try {
            StringBuffer txtFileLocation = new StringBuffer(NodeUtils.getAbsoluteLogDir());
            txtFileLocation.append(File.separator);
            txtFileLocation.append("text_output");
            File txtDir = new File(txtFileLocation.toString());
            if (!txtDir.exists()) {
              txtDir.mkdir();
            }
            txtFileLocation.append(File.separator);
            txtFileLocation.append("execution.txt");
            FileWriter fw = new FileWriter(new File(txtFileLocation.toString()));
            try {
              fw.write(textSteps);
            } finally {
              fw.close();
            }

            if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
              // create the add oms script for multi OMS with automation
              if (OPatchOMSEnv.isMultiOMSEnv() &&
                  OPatchOMSEnv.isAutoFlag() && (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode())) {
                  OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", patchLocation);
                  OLogger.println("Sucessfully created the add oms script");
              }

              // need to delete the masterrestore property file before creating the master restore.txt
              OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(OPatchOMSEnv.getOriginalHome()));

              // NZDT
              OMSUtil.writeExecuteFile(OPatchOMSEnv.getOriginalHome(), txtFileLocation.toString());
              OMSUtil.writeRestoreFile(OPatchOMSEnv.getOriginalHome());
            }

            OPatchAutoLogger.println("Text file output: " + txtFileLocation.toString());
          } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
          }
        }
      }

      // reset silent to user specified value
      OPatchOMSEnv.setSilent(silent);

      // print the patching summary
      OLogger.setOPatchCmdLineMode(true);
      // The first call prints the summary to the console; the second call's result goes to the
      // patching log.
      PatchingSummaryUtil.getPatchingSummaryMessage(true);
      OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));

      if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")
          && (textSteps != null) && !OPatchOMSEnv.isReport()
          && !BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance) && !OPatchOMSEnv.isStandBy()) {
        // Applies only to single-OMS, non-standby, non-report runs that produced text steps; an
        // invalid LCM user replaces the message and triggers cleanup of resume files, the clone
        // marker and the patching edition, where cleanup errors are only logged.
        String msg = OLogger.getString("OUI-68062", new Object[] {OPatchOMSEnv.getSingleOMSScriptFileName(oracleHomePath)});

        // invalid LCM user: clean up the session files and drop the patching edition
        try {
          if (OMSSessionHelper.isValidLcmUser == false) {
            msg = "OMSPatcher failed to execute some of the patching steps. Please check the Patching summary,individual logs and try to resolve the issue.";
            OPatchAutoLogger.println("Performing cleanup operation...");
            OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(OPatchOMSEnv.getOriginalHome()));
            OMSSessionHelper.removeFile(OPatchOMSEnv.getOriginalHome() + File.separator + "CloneHome");
            OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(OPatchOMSEnv.getOriginalHome()));
            Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(OPatchOMSEnv.getOriginalHome());
            String repoConnStr = (String) repoConnDetails[0];
            String repoUserName = (String) repoConnDetails[1];
            String editionName = OMSSessionHelper.getEditionNameFromOH(OPatchOMSEnv.getOriginalHome());
            OPatchAutoLogger.println("Dropping edition with :" + repoConnStr + "  " +  "repoUserName: " + repoUserName + " editionName: " + editionName);
            OMSSessionHelper.dropEdition(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), editionName);

          }
        }catch(Exception e){
          OPatchAutoLogger.println("Exception occured during clean up..."+e.getMessage());
        }
        OLogger.println(msg);
        OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
        // A "Failed" status entry is written once and the flag cleared, so the status is not
        // written again.
        if(OMSPatchingSession.isStatusSupported) {
          OMSUtil.generateStatusJson(oracleHomePath, sType, "Failed");
          OMSPatchingSession.isStatusSupported = false;
        }
      }
    }
  }

  /**
   * Each line gets a "targetType:" prefix only when the text contains no such prefix anywhere;
   * "a\r\nb" becomes "targetType:a\ntargetType:b", and empty content becomes a single
   * "targetType:" line.
   */
  private static void checkFormat() {
    String fileContent = OPatchOMSEnv.getFileList();
    StringBuffer strBuf = new StringBuffer();
    if (fileContent.indexOf("targetType:") == -1 ) {
      String[] lines = fileContent.split("\\r?\\n");
      String str = "";
      for (int i=0; i<lines.length; i++){
        str = "targetType:"+lines[i];
        if (i > 0 ) { strBuf.append("\n"); }
        strBuf.append(str);
      }
      OPatchOMSEnv.setFileList(strBuf.toString());
    }
  }

  /**
   * Always true, so every apply-family session offers help.
   */
  public boolean helpPresent() {
    return true;
  }

  /**
   * The help file is chosen by patcher and session type and read as a resource relative to this
   * class's package; an unmatched type leaves the name empty, and any read failure prints the
   * not-found message with that name instead of the text.
   */
  public void displayHelp(String sessionType) {
    StringBuffer helpM = new StringBuffer("\n");
    String helpFile = "";
    if(OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
      helpFile = "agent_apply_help.txt";
    } else {
      if (sessionType.equalsIgnoreCase("apply")) {
        helpFile = "oms_apply_help.txt";
      } else if (sessionType.equalsIgnoreCase("deploy")) {
        helpFile = "oms_deploy_help.txt";
      } else if (sessionType.equalsIgnoreCase("update")) {
        helpFile = "oms_update_help.txt";
      } else if (sessionType.equalsIgnoreCase("status")){
        helpFile =  "oms_status_help.txt";
      } else if(sessionType.equalsIgnoreCase("cleanup")) {
        helpFile = "oms_cleanup_help.txt";
      }
    }
    String thisLine;
    try {
      InputStream is = getClass().getResourceAsStream(helpFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      while ((thisLine = br.readLine()) != null) {
        helpM.append(thisLine);
        helpM.append("\n");
      }
      OLogger.log(OLogger.INFO, helpM.toString());
      br.close();
      is.close();
    } catch (Exception e) {
      String msg = OLogger.getString("OUI-67108", new Object[] {helpFile});
      OLogger.println(msg);
    }
  }
}
