/*
 * Rolls back an installed system patch, or a single sub-patch, from the OMS home and, where a
 * record of it exists, from the external OMS home. process() first settles which homes take part
 * and their sub-patch lists, narrows those lists and derives patch-top paths. It then runs
 * interview, configuration and binary prerequisite graphs, asks each home's NRollback report what
 * to remove and, in automated mode, builds OPlan execution plans. The main graph is executed or
 * only rendered as text steps, and the finally block handles logs, optional HTML or text output
 * and the summary. State is shared through the static fields here and OPatchOMSEnv, whose current
 * OPatchTarget is reset per home.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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
import oracle.opatch.opatchsdk.OPatchContext;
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
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nodeframework.oms.OMSConfigurationPrinter;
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

/* *********************************************************************
 *
 * OMSRollbackSession.java
 *
 * Rollback Session driver.
 *
 *********************************************************************/

public class OMSRollbackSession extends OMSPatchingSession implements Help
{

    /**
     * Hands the session name and read-only flag to OMSPatchingSession. The class declares no
     * instance fields, so all rollback state lives in the static fields below and in OPatchOMSEnv,
     * and it persists across sessions created in the same JVM.
     */
    protected OMSRollbackSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * Starts true and, while true, makes every per-home step run a second time for the external
     * OMS home. process() only ever clears it: when the external home has no record of the system
     * patch, when only the external home has it (that home then becomes the working home instead),
     * and always in sub-patch mode.
     */
    public static boolean extOHRollback = true;
    /**
     * Set when the patch is recorded only under the external OMS home. In system-patch mode it
     * keeps the working home on the external home after the per-home collection loop, instead of
     * moving it back to the core home.
     */
    public static boolean onlyExtOHRollback = false;

    /*
     * subPatchOH is the oracle home where the sub patch being rolled back is present
     */
    public static String subPatchOH = null;
    /**
     * Status label built by process(), either "systemid " or "subpatchid " followed by the ID
     * being rolled back.
     */
    public static String patchIdForStatus = null;


    /**
     * Rolls back the system patch or sub-patch from the OMS home and,
     * where present, from the external OMS home.
     */
    protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
            throws RuntimeException, Error
    {
        // Mirrors the other session entry points with a debug trace before any environment state
        // is changed.
        OLogger.debug("OMSRollbackSession::process()");

        // When the system patch ID is the MINI_PATCH constant, the method prints the notice to
        // both loggers and returns normally. No rollback runs, no state is set and no exception
        // reaches the caller.
        if (OPatchOMSEnv.getESysPatchID().equals(StringConstants.MINI_PATCH)) {
            OLogger.println("\nThis one-off patch (37703206) is mandatory for the system. Note that rollback is not supported once this patch is applied on OMS.");
            OPatchAutoLogger.println("\nThis one-off patch (37703206) is mandatory for the system. Note that rollback is not supported once this patch is applied on OMS.");
            return;
        }

        // Records the original home and checks for leftovers of an earlier session before anything
        // else is prepared. The patch logger is not open yet, so the message goes to standard
        // output, and the exception is rethrown as a RuntimeException that carries the original
        // stack trace.
        try {
            OPatchOMSEnv.setOriginalHome(oracleHomePath);
            OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            System.out.println(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // Session-wide settings made before the homes are resolved. Repository product-driver mode
        // is fixed to false and the same local value is later passed to the interview graph. The
        // raw patch IDs are registered here and replaced per home once the not-installed IDs are
        // known.
        OPatchOMSEnv.setDelayCleanUp(true);
        boolean isRepoProductDriverMode = false;
        OPatchOMSEnv.setRepoProductDriverMode(isRepoProductDriverMode);
        PatchingSummaryUtil.setSessionType("rollback");
        BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(patchIDs);

        // Captured once and written back with setSilent at several checkpoints, so each later
        // prompt runs with the silent setting the session started with.
        boolean silent = OPatchOMSEnv.isSilent();
        // Starts true unless non-rolling mode was requested. The collection loop can only turn it
        // false, as each matched installed patch ANDs in its OMS-rolling flag. Its final value
        // picks ROLLING_UPGRADE or NON_ROLLING_UPGRADE for every OPlan access built later.
        boolean rollingModeCompatible = (OPatchOMSEnv.isNonRolling() ? false : true);
        boolean isMultiOMS = false;
        // Called for its effect only; the returned stage directory is not kept in this method.
        OMSSessionHelper.getMultiOMSScriptStageDir(oracleHomePath);
        SystemInstance tobePatchedSystemInstance = null;

        // Declared outside the try because the finally block still reads the execution plan, the
        // OPlan patch location, the text steps and the system instance after a failure. The
        // external plan is reached afterwards only through executionPlanMap.
        ExecutionPlan executionPlan = null;
        ExecutionPlan extExecutionPlan = null;
        Properties props = new Properties();
        String patchTopForOplan = "";
        String extPatchTopForOplan = "";
        String textSteps = null;
        OPlanAccess oplanAccess = null;
        OPlanFacade oplanFacade = null;
        OPlanAccess extOplanAccess = null;
        OPlanFacade extOplanFacade = null;
        String opatchAutoLogFile = "";

        Map<ExecutionPlan, String[]> executionPlanMap = null;
        try {
            // The session log is opened first so every later step can write to it. Setting
            // TREAT_AS_SINGLE_OMS to "true" in the OPatch properties also happens before any
            // context or graph is created.
            opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
            OPatchOMSEnv.getOPatchProperties().setProperty("OMSPatcher.TREAT_AS_SINGLE_OMS", "true");
            OPatchContext opatchContext = null;
            OPatchTarget target = null;
            String coreHome = oracleHomePath;
            // The OPatch context is built from the home and the oraInst.loc file inside it, and it
            // becomes the global context and target. Console output is muted during this step and
            // switched back on in the finally clause even on failure. Any Throwable, including an
            // Error, is logged and turned into a single message about failing to read patches.
            try {
                OLogger.disableConsoleOutput();
                opatchContext = OPatchContext.getInstance(oracleHomePath, oracleHomePath + File.separator + "oraInst.loc");
                target = new OPatchTarget(opatchContext);
                OPatchOMSEnv.setOPatchContext(opatchContext);
                OPatchOMSEnv.setOPatchTarget(target);
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to read patches from input patch location.");
            } finally {
                OLogger.enableConsoleOutput();
            }

            // The warning fires only in bit-only mode and only when the patcher name is
            // OMSPatcher, compared without regard to case.
            if (OPatchOMSEnv.isBitOnly() && OPatchOMSEnv.getPatcher().equalsIgnoreCase("OMSPatcher"))
                OLogger.warn("OUI-68056", new Object[]{OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()});
            // In debug mode the mandatory states for the home are printed before any branch logic
            // starts.
            if (OLogger.isDebug())
                OPatchAutoStateManagerFactory.getInstance().printMandatoryStates(oracleHomePath, (String[]) null, false);

            // Derived from the home as passed in, before any redirection, so it always names the
            // external home belonging to the original OMS home. coreHome keeps that original home
            // for logs, the product driver and output paths.
            String extOmsHome = StringConstants.getExtOMSHome(oracleHomePath);


            //coreHome keeps track of the original OMS_HOME

            Map<String, String> subPatchOHMap = new HashMap<String, String>();

            // In system-patch mode each home may hold a record file named after the system patch
            // ID inside its SystemPatches folder. The file's trimmed content is a comma-separated
            // sub-patch list kept in subPatchOHMap. For example, with a record only in the OMS
            // home, extOHRollback becomes false and one home is processed. With a record only in
            // the external home, onlyExtOHRollback becomes true and the working home switches to
            // the external home. With a record in both homes, both are processed. With neither,
            // the session aborts.
            if (OMSPatchingSession.systemPatchRollback) {

                boolean patchFound = false;
                String systemPatch = OPatchOMSEnv.getESysPatchID();
                String systemPatchesDirStr;
                File systemPatchesDir;
                //Check for the system patch in OMS_HOME
                systemPatchesDirStr = StringConstants.getSystemPatchesFolder(oracleHomePath);
                systemPatchesDir = new File(systemPatchesDirStr);
                // For the OMS home a missing folder is only logged. Whether the patch counts as
                // found is decided by the record file check that follows.
                if (!systemPatchesDir.exists()) {
                    OPatchAutoLogger.println("SystemPatches folder does not exists in OMS Home, Patch needs to be applied before rolling back :: " + systemPatchesDir);
                }
                String systemPatchLocStr = systemPatchesDir + File.separator + systemPatch;
                File systemPatchLoc = new File(systemPatchLocStr);
                List<String> systemPatchFiles = new ArrayList<String>();

                if (!systemPatchLoc.exists()) {
                    OPatchAutoLogger.println(systemPatch + " does not exists in SystemPatches folder, Please provide valid Patch ID for rollback.");
                }
                else {
                    patchFound = true;
                    systemPatchFiles.add(systemPatchLocStr);
                    String subPatchesStr1 = OMSSessionHelper.readFile(systemPatchLocStr);
                    subPatchesStr1 = subPatchesStr1.trim();
                    OPatchAutoLogger.println("Subpatch string OMS_HOME :: " + subPatchesStr1);
                    OPatchOMSEnv.setPatchesStrForOH(oracleHomePath, subPatchesStr1);
                    subPatchOHMap.put(oracleHomePath, subPatchesStr1);
                }

                //Now check for the system patch in EXT_OMS_HOME
                systemPatchesDirStr = StringConstants.getSystemPatchesFolder(extOmsHome);
                systemPatchesDir = new File(systemPatchesDirStr);
                // For the external home a missing folder or a missing record file clears
                // extOHRollback, so the later steps never touch that home.
                if (!systemPatchesDir.exists()) {
                    OPatchAutoLogger.println("SystemPatches folder does not exists in OMS Home, Patch needs to be applied before rolling back :: " + systemPatchesDir);
                    extOHRollback = false;
                }
                else {
                    String extSystemPatchLocStr = systemPatchesDir + File.separator + systemPatch;
                    systemPatchLoc = new File(extSystemPatchLocStr);
                    if (!systemPatchLoc.exists()) {
                        OPatchAutoLogger.println(systemPatch + " does not exists in SystemPatches folder, Please provide valid Patch ID for rollback.");
                        extOHRollback = false;
                    }
                    else {
                        systemPatchFiles.add(extSystemPatchLocStr);
                        String subPatchesStr2 = OMSSessionHelper.readFile(extSystemPatchLocStr);
                        subPatchesStr2 = subPatchesStr2.trim();
                        OPatchAutoLogger.println("Subpatch string EXT_OMS_HOME :: " + subPatchesStr2);
                        subPatchOHMap.put(extOmsHome, subPatchesStr2);
                        OPatchOMSEnv.setPatchesStrForOH(extOmsHome, subPatchesStr2);
                        // patchFound is still false here only when the OMS home had no record. The
                        // external home then becomes the single working home, and extOHRollback is
                        // cleared so that home is not processed twice.
                        if (!patchFound) {
                            onlyExtOHRollback = true;
                            // oracleHomePath will be used further in the session
                            oracleHomePath = extOmsHome;
                            extOHRollback = false;
                        }
                        patchFound = true;
                    }
                }

                // Every record file that was found is stored in the environment for later use. If
                // neither home had one, the session ends with a RuntimeException after the paths
                // were already saved.
                OPatchOMSEnv.setSystemPatchFilesForRB(systemPatchFiles);
                patchIdForStatus = "systemid " + systemPatch;
                if (!patchFound) {
                    OLogger.println(systemPatch + " does not exists in SystemPatches folder, Please provide valid Patch ID for rollback.");
                    throw new RuntimeException(systemPatch + " does not exists in SystemPatches folder");
                }
            }

            // Sub-patch mode looks at the first entry of patchIDs only. The OMS home is searched
            // first and the external home second, and the first hit becomes subPatchOH and the
            // working home. A single home is always processed in this mode, and its sub-patch
            // string is just that one ID. A miss in both homes aborts with "Patch does not exist".
            if (OMSPatchingSession.subPatchRollback) {

                // since subpatches can not be multiple, there will be only 1 : 1 mapping
                // between OH and subpatch id
                String subpatchId = patchIDs[0];

                boolean ohFound = OMSUtil.getOHForSubpatch(subpatchId, oracleHomePath);

                if (ohFound) {
                    subPatchOH = oracleHomePath;
                }
                else {
                    ohFound = OMSUtil.getOHForSubpatch(subpatchId, extOmsHome);
                    if (!ohFound) {
                        OLogger.println("subpatch " + subpatchId + " not found in any of the OH.");
                        OPatchAutoLogger.println("subpatch " + subpatchId + " not found in any of the OH.");
                        throw new RuntimeException("Patch does not exist");
                    }
                    subPatchOH = extOmsHome;
                    onlyExtOHRollback = true;

                }
                oracleHomePath = subPatchOH;
                extOHRollback = false;
                subPatchOHMap.put(subPatchOH, subpatchId);
                OPatchOMSEnv.setPatchesStrForOH(subPatchOH, subpatchId);
                patchIdForStatus = "subpatchid " + subpatchId;
            }

            // Prepares the patch content of the working home from the core home and the sub-patch
            // string stored for that home. The external home is prepared the same way only while
            // extOHRollback is still set.
            OMSUtil.deObfuscatePatchContent(coreHome, oracleHomePath, subPatchOHMap.get(oracleHomePath));
            if (extOHRollback) {
                OMSUtil.deObfuscatePatchContent(coreHome, extOmsHome, subPatchOHMap.get(extOmsHome));
            }


            // These variables are reused by every graph stage below. Each stage pushes its own
            // root onto the shared nodeStack right before the graph is executed.
            Object[] graphParts = null;
            AdjacencyListGraph graph = null;
            GenericNode rootNode = null;

            Queue<NodeExecuteVisitor> errorNodes = null;
            Stack<GenericNode> nodeStack = new Stack<GenericNode>();

            String patchTop = null;
            // The interview stage and the database-side checks run only when the session is in
            // neither downtime nor bit-only mode. A silent run in this mode must supply a property
            // file, otherwise message OUI-68048 aborts the session. Any failed interview node sets
            // error code 231 and ends the session before the product driver is touched.
            if (!OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isBitOnly()) {

                Automation automation = OMSSessionHelper.loadAutomation(patchTop, false);
                if (silent && !OPatchOMSEnv.isPropertyFileSpecified()) {
                    throw new RuntimeException(OLogger.getString("OUI-68048", null));
                }
                graphParts = BuildExecutionGraph.buildInterviewGraph(coreHome, automation, isRepoProductDriverMode);
                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];
                nodeStack.push(rootNode);
                errorNodes = GraphExecution.executeGraphByOrderingLinks(graph,
                        nodeStack,
                        true,
                        "");

                if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some interview failures
                {
                    OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
                    OLogger.println("");
                    OPatchAutoLogger.println("OMSPatcher failed to process the interview inputs. Please refer 'OMSPatcher' log file for details.");
                    throw new RuntimeException("OMSPatcher failed to process the interview inputs. Please refer 'OMSPatcher' log file for details.");

                }

                // ProductDriverWrapper is initialised with the core home before any of its queries
                // in this block. The database user is fetched and stored under "dbUser" in the
                // session variable file. The LCM user is validated only when PDBA is supported.
                // DDMP jobs, agent prerequisites, the repository password and invalid objects are
                // then checked in that order.
                OPatchOMSSessionHelper.loadFMWRelatedLibFile();
                ProductDriverWrapper.init(coreHome);
                OMSOPlanEnv.setPS3OMSHome(ProductDriverWrapper.isPS3OMSHome(coreHome));
                OMSSessionHelper.getDbUser();
                OPatchAutoLogger.println("Storing dbUser name into sessionVar file.");
                OMSSessionHelper.writeStrToFile(OPatchOMSEnv.getSessionVarFilePath(), "dbUser", OPatchOMSEnv.getDbUser());
                OMSSessionHelper.getDbPwd();
                OPatchAutoLogger.println("isPDBASupported :" + OMSSessionHelper.isPDBASupported);
                Connection conn = null;
                if (OMSSessionHelper.isPDBASupported) {
                    OMSSessionHelper.validateLCMUser();
                }
                OMSSessionHelper.validateDdmpJobs();
                OMSSessionHelper.executeAgentPrereqs();
                OPatchOMSEnv.setSysmanPwd(ProductDriverWrapper.getReposPassword());

                OMSSessionHelper.checkForInvalidObjects();
            }

            // The multi-OMS check is skipped for report and bit-only runs, so those runs follow
            // the single-OMS paths below.
            if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
                OMSSessionHelper.checkIfMultiOMS();
            }

            OPatchOMSEnv.setLocalHost(ProductDriverWrapper.getLocalHostAddress());
            // Runs only for a multi-OMS setup outside downtime mode, and only when auto-patching
            // of additional OMS is not skipped. The query result is split on ':' into records and
            // each record is split at its first '|'. For example "hostA|Up:hostB|Down" adds hostA
            // and hostB as active hosts, whatever their status. Declining the confirmation raises
            // ExitOPatchautoException, which leaves the method without the generic wrapping.
            if (OPatchOMSEnv.isMultiOMSEnv() && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isSkipAutoPatchAddOMS()) {

                String agtDetails = OMSSessionHelper.executeQuery(
                        "select mt.HOST_NAME||'|'||current_status " +
                                "from em_current_availability eca, mgmt_targets mt, " +
                                "mgmt_targets mt1,mgmt_target_properties mtp " +
                                " where mt.target_guid = eca.target_guid " +
                                "and mt.TARGET_TYPE = 'oracle_emd' and mt.HOST_NAME = mt1.host_name " +
                                " and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid and" +
                                " (mtp.property_name = 'omsName' and mtp.property_value " +
                                "!= 'EMGC_OMS1')").
                        toString();
                String str = null;
                String agentHost = null;
                String status = null;

                StringTokenizer strToken = new StringTokenizer(agtDetails, ":");

                while (strToken.hasMoreTokens()) {
                    str = strToken.nextToken();
                    agentHost = str.substring(0, str.indexOf('|'));
                    status = str.substring(str.indexOf('|') + 1);
                    OPatchOMSEnv.addActiveHosts(agentHost);
                }

                OLogger.println("\n****************************************");
                if (OPatchOMSEnv.getActiveHosts().length() > 0) {
                    OLogger.println("The selected patch will be rollback on the below additional OMS along with the primary oms:");
                    OLogger.println(OPatchOMSEnv.getActiveHosts());
                }
                OLogger.println("\n****************************************");

                if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(""))) {
                    throw new ExitOPatchautoException("");
                }
            }

            // Collect Patch Data phase: resolves per home which sub-patches are really installed
            // and whether they form bundles, and gathers the IDs for the confirmation prompts.
            OPatchAutoLogger.println("\nCollect Patch Data: In Progress...");

            StringBuffer buff = new StringBuffer("");
            String specifiedOracleHomePath = oracleHomePath;
            StringBuffer patchIDBuff = new StringBuffer("");
            ArrayList<String> patchIDList = new ArrayList<String>();
            ArrayList<String> notInstalledPatchIDList = new ArrayList<String>();

            for (int i = 0; i < patchIDs.length; i++) {
                if (!patchIDs[i].equals("")) {
                    patchIDList.add(patchIDs[i]);
                }
            }

            // bundleFound and bundle become true when a patch map spans more than one home or one
            // home's list holds more than one ID. bundle changes the cooked log directory name.
            // bundleFound, together with a non-empty message buffer, triggers the sub-patch
            // confirmation prompt.
            boolean bundleFound = false;
            boolean bundle = false;
            String patchID = "";


            //Here coreHome is original OMS Home
            //oracleHomePath is OMS_HOME is system rollback, if only ext OH patch is there it will have ext OH

            List<String> oracleHomeList = new ArrayList<String>();
            // The working home comes first and the external home follows only while extOHRollback
            // is set. The loop below switches oracleHomePath to each home in turn.
            oracleHomeList.add(oracleHomePath);
            if (extOHRollback)
                oracleHomeList.add(extOmsHome);

            // For each home the stored sub-patch string is split on commas, so "111,222" becomes
            // ["111","222"]. That array is registered for the home and becomes the work list, and
            // the OPatch target is switched to that home's context so installed-patch lookups read
            // the right inventory.
            for (String OHHome : oracleHomeList) {

                opatchContext = null;
                oracleHomePath = OHHome;

                String subPatchesOH = subPatchOHMap.get(OHHome);
                OPatchAutoLogger.println("OH home :: " + OHHome);
                OPatchAutoLogger.println("subPatchesOH  :: " + subPatchesOH);

                String[] subpatchArr = subPatchesOH.trim().split("\\,");
                OPatchOMSEnv.setPatchesForOH(OHHome, subpatchArr);

                patchIDList = new ArrayList<String>(Arrays.asList(subpatchArr));

                opatchContext = OPatchOMSEnv.getOPatchContext(OHHome);
                OPatchTarget ot = new OPatchTarget(opatchContext);
                OPatchOMSEnv.setOPatchTarget(ot);

                // Consumes the work list from the front. An ID whose rollback map is empty is
                // recorded as not installed and skipped. Otherwise, every ID of every returned
                // home list that is still in the work list is removed and collected into
                // patchIDString, and any listed ID not in the work list clears allBundleSpecified.
                // For example, a work list [A,B] with a map {H:[A,B,C]} removes A and B, yields "
                // A B " and marks the bundle as incomplete.
                while (!patchIDList.isEmpty()) {

                    boolean allBundleSpecified = true;
                    String ID = patchIDList.get(0);
                    HashMap<String, LinkedList<String>> patchMap;

                    patchMap = OracleHomePatchMapUtil.getRollbackPatchOHMap(oracleHomePath, ID);
                    if (patchMap.size() == 0) {
                        notInstalledPatchIDList.add(ID);
                        patchIDList.remove(ID);
                        OLogger.println("Patch \"" + ID + "\" is skipped as it is not found in any of the System patch bundles.");
                        continue;
                    }

                    Set<String> oracleHomeSet = patchMap.keySet();
                    if (oracleHomeSet.size() > 1) {
                        bundleFound = true;
                        bundle = true;
                    }

                    StringBuffer patchIDString = new StringBuffer(" ");
                    boolean isSystemPatchID = true;

                    for (String oracleHome : oracleHomeSet) {
                        LinkedList<String> idList = patchMap.get(oracleHome);

                        // A home whose list names the current ID fixes patchID and
                        // specifiedOracleHomePath to it. When the installed active patch exists,
                        // its OMS-rolling flag is ANDed into rollingModeCompatible. Lookup errors
                        // are only printed and do not stop the loop.
                        if (idList.contains(ID)) {
                            patchID = ID;
                            specifiedOracleHomePath = oracleHome;
                            OPatchContext context = null;
                            try {
                                context = OPatchOMSEnv.getOPatchContext();
                                OPatchPatch patch = context.getInstalledActivePatch(patchID);
                                OPatchOMSPatch oPatch = new OPatchOMSPatch(patch);
                                if (null != patch) {
                                    rollingModeCompatible = rollingModeCompatible && oPatch.isOMSRolling();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isSystemPatchID = false;
                        }

                        if (idList.size() > 1) {
                            bundleFound = true;
                            bundle = true;
                        }

                        for (String id : idList) {
                            if (patchIDList.contains(id)) {
                                patchIDString.append(id);
                                patchIDString.append(" ");
                                patchIDList.remove(id);
                            }
                            else
                                allBundleSpecified = false;
                        }
                    }

                    // Checked on each pass: more than one system patch ID in the environment
                    // outside downtime mode aborts with OUI-68043.
                    if (OPatchOMSEnv.getESysPatchIDList().size() > 1 && !OPatchOMSEnv.isDowntimeMode()) {
                        OLogger.println(OLogger.getString("OUI-68043", new Object[]{OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher().toLowerCase()}));
                        OPatchAutoLogger.println(OLogger.getString("OUI-68043", new Object[]{OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher().toLowerCase()}));
                        throw new RuntimeException(OLogger.getString("OUI-68043", new Object[]{OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getPatcher().toLowerCase()}));
                    }

                    // An ID that is itself a system patch ID and was not found in any home's list
                    // cannot be rolled back directly, so the session aborts with OUI-68031.
                    if (OPatchOMSEnv.getESysPatchIDList().contains(ID) && isSystemPatchID) {
                        OLogger.println(OLogger.getString("OUI-68031", new Object[]{ID, "roll back", OPatchOMSEnv.getPatcher()}));
                        OPatchAutoLogger.println(OLogger.getString("OUI-68031", new Object[]{ID, "roll back", OPatchOMSEnv.getPatcher()}));
                        throw new RuntimeException(OLogger.getString("OUI-68031", new Object[]{ID, "roll back", OPatchOMSEnv.getPatcher()}));
                    }

                    // When an ID belongs to a bundle whose members were not all requested, a block
                    // naming the sub-patches and each home's full list is added to the message
                    // shown before the confirmation prompt.
                    if (bundle && !allBundleSpecified && !OPatchOMSEnv.getESysPatchIDList().contains(ID)) {
                        buff.append("\nSub-patch(es) \"" + patchIDString.toString() +
                                "\" are part of the " + OPatchOMSEnv.getProd() + " System patch.\n");
                        for (String oracleHome : oracleHomeSet) {
                            LinkedList<String> list = patchMap.get(oracleHome);
                            buff.append("Oracle Home: " + oracleHome + ", Sub-patch(es): " +
                                    list.toString() + "\n");
                        }
                        buff.append("\n");
                    }
                }
            }

            // After the loop the working home is the last home processed, which is the external
            // home when both were processed. In system-patch mode with an OMS home record it goes
            // back to coreHome. In sub-patch mode it stays at subPatchOH.
            if (OMSPatchingSession.systemPatchRollback && !onlyExtOHRollback) {
                oracleHomePath = coreHome;
            }

            /*
             * OPatchOMSEnv.getPatchesForOH will be OMS_HOME/EXT_OMS_HOME specific
             */
            String[] omsSubPatchArr = OPatchOMSEnv.getPatchesForOH(oracleHomePath);
            // With an external home the combined list is the OMS array followed by the external
            // array, stored under the key "ALL". For example, [1,2] and [3] give [1,2,3]. Without
            // an external home the OMS array is used as is.
            String[] allSubpatchesArr = null;
            String[] extOmsSubPatchArr = null;
            if (extOHRollback) {
                extOmsSubPatchArr = OPatchOMSEnv.getPatchesForOH(extOmsHome);
                allSubpatchesArr = new String[omsSubPatchArr.length + extOmsSubPatchArr.length];
                System.arraycopy(omsSubPatchArr, 0, allSubpatchesArr, 0, omsSubPatchArr.length);
                System.arraycopy(extOmsSubPatchArr, 0, allSubpatchesArr, omsSubPatchArr.length, extOmsSubPatchArr.length);
                OPatchOMSEnv.setPatchesForOH("ALL", allSubpatchesArr);
            }
            else {
                allSubpatchesArr = omsSubPatchArr;
            }

            patchIDs = allSubpatchesArr;

            // If every ID in the combined list was found not installed, there is nothing to roll
            // back. The session then aborts with OUI-68073 for AgentPatcher or OUI_68050 for any
            // other patcher.
            if (notInstalledPatchIDList.size() == patchIDs.length) {
                String errorStr = "";
                if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
                    errorStr = OLogger.getString("OUI-68073", null);
                else
                    errorStr = OLogger.getString("OUI_68050", null);

                OLogger.println(errorStr);
                OPatchAutoLogger.println(errorStr);
                throw new RuntimeException(errorStr);
            }

            // When only some IDs are missing, each home's array is filtered and re-registered with
            // BuildExecutionGraphUtil for that home. For example, OMS [1,2,3] with 2 not installed
            // becomes [1,3].
            if (notInstalledPatchIDList.size() != 0) {
                List<String> filterPatches = new ArrayList<String>();
                for (int i = 0; i < omsSubPatchArr.length; i++) {
                    if (!notInstalledPatchIDList.contains(omsSubPatchArr[i]))
                        filterPatches.add(omsSubPatchArr[i]);
                }
                omsSubPatchArr = filterPatches.toArray(new String[0]);
                BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(oracleHomePath, omsSubPatchArr);

                if (extOHRollback) {
                    List<String> extFilterPatches = new ArrayList<String>();
                    for (int i = 0; i < extOmsSubPatchArr.length; i++) {
                        if (!notInstalledPatchIDList.contains(extOmsSubPatchArr[i]))
                            extFilterPatches.add(extOmsSubPatchArr[i]);
                    }
                    extOmsSubPatchArr = extFilterPatches.toArray(new String[0]);
                    BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(extOmsHome, extOmsSubPatchArr);
                }
            }

            // Builds the space-separated ID text used in the sub-patch confirmation prompt; the
            // OMS array [1,3] gives "1 3".
            for (int i = 0; i < omsSubPatchArr.length; i++) {
                patchIDBuff.append(omsSubPatchArr[i]);
                if (i != omsSubPatchArr.length - 1)
                    patchIDBuff.append(" ");
            }


            if (extOHRollback) {
                for (int i = 0; i < extOmsSubPatchArr.length; i++) {
                    patchIDBuff.append(extOmsSubPatchArr[i]);
                    if (i != extOmsSubPatchArr.length - 1)
                        patchIDBuff.append(" ");
                }
            }

            ArrayList<OPatchPatch> patchList = new ArrayList<OPatchPatch>();

            // Passes on the final rolling flag, after every matched patch has been checked, to the
            // graph builders.
            BuildExecutionGraphUtil.setRollingModeCompatible(rollingModeCompatible);

            OPatchAutoLogger.println("Collect Patch Data: Completed.\n");

            OPatchTarget ot = null;
            String extPatchTop = null;
            // The external patch top is <extHome>/<patch storage>/<cooked ID of the first external
            // sub-patch>/<backup folder>, so the external array must not be empty here. The target
            // is switched to the external home before the cooked ID is computed, and only the
            // local extPatchTop is kept for the OPlan step.
            if (extOHRollback) {
                opatchContext = null;
                opatchContext = OPatchOMSEnv.getOPatchContext(extOmsHome);
                ot = new OPatchTarget(opatchContext);

                OPatchOMSEnv.setOPatchTarget(ot);
                specifiedOracleHomePath = extOmsHome;
                patchID = extOmsSubPatchArr[0];
                OPatchOMSEnv.setSilent(silent);
                String extCookedPatchID = OMSSessionHelper.getCookedPatchID(specifiedOracleHomePath, patchID);
                StringBuffer extPatchTopLoc = new StringBuffer(specifiedOracleHomePath);
                extPatchTopLoc.append(File.separator);
                extPatchTopLoc.append(OPatchOMSEnv.getPatchStorageName());
                extPatchTopLoc.append(File.separator);
                extPatchTopLoc.append(extCookedPatchID);
                extPatchTopLoc.append(File.separator);
                extPatchTopLoc.append(OPatchOMSEnv.getPatchBackupName());
                extPatchTop = extPatchTopLoc.toString();
            }

            // The same layout is built for the working home from its first sub-patch and stored
            // globally as the patch top location. The target switch also leaves the working home's
            // context current for the steps that follow.
            opatchContext = null;
            opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomePath);
            ot = new OPatchTarget(opatchContext);

            OPatchOMSEnv.setOPatchTarget(ot);
            specifiedOracleHomePath = oracleHomePath;
            patchID = omsSubPatchArr[0];
            OPatchOMSEnv.setSilent(silent);
            String cookedPatchID = OMSSessionHelper.getCookedPatchID(specifiedOracleHomePath, patchID);
            StringBuffer patchTopLoc = new StringBuffer(specifiedOracleHomePath);
            patchTopLoc.append(File.separator);
            patchTopLoc.append(OPatchOMSEnv.getPatchStorageName());
            patchTopLoc.append(File.separator);
            patchTopLoc.append(cookedPatchID);
            patchTopLoc.append(File.separator);
            patchTopLoc.append(OPatchOMSEnv.getPatchBackupName());
            patchTop = patchTopLoc.toString();
            OPatchOMSEnv.setPatchTopLocation(patchTop);
            if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
                OPatchAutoLogger.println("Patch Top Location is set as: " + patchTop);

            String logFileLocation = OPatchOMSEnv.getLogFileLocation(coreHome);

            // The inventory entry is <home>/inventory/oneoffs/<first OMS sub-patch ID>. It names
            // the cooked log directory and is also the input for the automation check.
            StringBuffer inventoryPatchLoc = new StringBuffer(specifiedOracleHomePath);
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("inventory");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("oneoffs");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append(patchID);
            String inventoryPatch = inventoryPatchLoc.toString();

            OPatchAutoLogger.println("Inventory patch Location is set as: " + inventoryPatch);
            String cookedPatchDir = NodeUtils.getCookedTopLogDirectoryName(specifiedOracleHomePath,
                    inventoryPatch,
                    false, bundle);

            NodeUtils.setCoreOracleHome(coreHome);
            NodeUtils.setLogFileLocation(logFileLocation);

            // auto comes from the installed patch's metadata and is forced false in bit-only mode.
            // Outside bit-only mode, with the automation step not done, a manual patch is refused
            // on the first OMS and an automated patch is refused everywhere. In bit-only mode
            // neither check fires, so the rollback continues.
            boolean auto = ESysPatchSDKHandler.isAutoPatch(inventoryPatch, false);

            OPatchAutoLogger.println("Processing for automation= " + auto);
            auto = auto && !OPatchOMSEnv.isBitOnly();
            OPatchOMSEnv.setAutoFlag(auto);

            if (!auto && !OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isAutoDone()
                    && OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome())) {
                String errMsg = "\nOMSPatcher finds that this patch was applied in bitonly mode. This patch can't be rollback.\n";
                System.out.println(errMsg);
                throw new RuntimeException(errMsg);
            }
            else if (auto && !OPatchOMSEnv.isAutoDone()) {
                throw new RuntimeException("OMSPatcher finds that this patch was applied with 'opatch apply' command. Please rollback with 'opatch rollback' command.");
            }

            // The confirmation appears only when a bundle was seen and at least one bundle was not
            // fully requested. Declining exits through ExitOPatchautoException with a stop
            // message.
            if (bundleFound && !buff.toString().equals("")) {
                OLogger.println(buff.toString());
                if (!OPatchOMSEnv.proceedWithOperationDefaultYes("Do you want to rollback sub-patch(es) \"" + patchIDBuff.toString() + "\" only? [y|n]")) {
                    OPatchAutoLogger.println("Patcher stopped on user request.");
                    throw new ExitOPatchautoException("Patcher stopped on user request.");
                }
            }

            OPatchOMSEnv.setRollbackAll(false);

            // Collect Target Data: fetches the system instance and multi-OMS flag and prints the
            // domain configuration into the cooked log directory. In bit-only mode this is
            // skipped, leaving tobePatchedSystemInstance null and isMultiOMS false. A failure sets
            // error code 232 and raises OUI-67967 with the original stack.
            if (!OPatchOMSEnv.isBitOnly()) {

                OPatchAutoStateManagerFactory.getInstance().
                        setCurrentState("Generate configuration context of OMS instance domain");
                try {
                    OPatchAutoLogger.println("\nCollect Target Data: In Progress...");
                    tobePatchedSystemInstance = ProductDriverWrapper.getSystemInstance();
                    isMultiOMS = BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance);
                    OPatchAutoLogger.println("Collect Target Data: Completed.");

                    OMSConfigurationPrinter.printGCDomainConfigurationGraph(coreHome,
                            cookedPatchDir,
                            tobePatchedSystemInstance,
                            true);
                } catch (Exception e) {
                    OLogger.printStackTrace(e);
                    OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
                    String msg = OLogger.getString("OUI-67967");
                    OPatchAutoLogger.println(msg);
                    RuntimeException re = new RuntimeException(msg);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }


            // A run started as standby aborts with OUI-68032 unless the instance has a standby OMS
            // configured.
            if (!OPatchOMSEnv.isBitOnly() && OPatchOMSEnv.isStandBy() &&
                    !BuildExecutionGraphUtil.isStandByOMSConfigured(tobePatchedSystemInstance)) {

                OLogger.println(OLogger.getString("OUI-68032"));
                OPatchAutoLogger.println(OLogger.getString("OUI-68032"));
                throw new RuntimeException(OLogger.getString("OUI-68032"));
            }

            // When the run is not on the expected instance, the message is OUI-68033 if the
            // instance is a standby and OUI-68034 otherwise. The same key is printed, logged and
            // thrown.
            if (!OPatchOMSEnv.isBitOnly() && !BuildExecutionGraphUtil.isOperatedOnCorrectInstance(tobePatchedSystemInstance)) {
                OLogger.println(OLogger.getString(
                        BuildExecutionGraphUtil.isOperatedOnStandBy(tobePatchedSystemInstance) ?
                                "OUI-68033" :
                                "OUI-68034"));
                OPatchAutoLogger.println(OLogger.getString(
                        BuildExecutionGraphUtil.isOperatedOnStandBy(tobePatchedSystemInstance) ?
                                "OUI-68033" :
                                "OUI-68034"));
                throw new RuntimeException(OLogger.getString(
                        BuildExecutionGraphUtil.isOperatedOnStandBy(tobePatchedSystemInstance) ?
                                "OUI-68033" :
                                "OUI-68034"));
            }

            // The graph builders receive both the core and the external home regardless of
            // extOHRollback. The two one-element arrays scope the binary prerequisite graphs to a
            // single home each.
            String oracleHomes[] = {coreHome, extOmsHome};
            String oracleHomePathArr[] = {oracleHomePath};
            String extOmsHomeArr[] = {extOmsHome};

            // Pre-deployment checks run outside bit-only and downtime mode over the combined
            // sub-patch list. The OPlan execution plans are only generated later, so the builder
            // still receives a null executionPlan here. Any failed node prints its details and
            // aborts the session.
            if (!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isDowntimeMode()) {
                OPatchAutoLogger.println("\n\nValidate Configuration: In Progress...");
                OPatchAutoStateManagerFactory.getInstance().
                        setCurrentState("Run sub-patch(es) deployment prerequisite checks");
                OPatchPatch patches[] = new OPatchPatch[patchList.size()];
                patchList.toArray(patches);
                graphParts = BuildExecutionGraph.buildPreDeploymentPrereqGraph(patches,
                        allSubpatchesArr,
                        oracleHomes,
                        executionPlan,
                        tobePatchedSystemInstance,
                        auto,
                        true,
                        false,
                        false);
                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];
                nodeStack.push(rootNode);
                OLogger.debug("<-------Deployment Prerequisite Graph------->");
                OLogger.debug(graph.toString());

                errorNodes = GraphExecution.executeGraphByOrderingLinks(graph,
                        nodeStack,
                        false,
                        "");

                if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some configuration failures
                {
                    OLogger.printlnOnLog("\n\n" + OPatchOMSEnv.getPatcher() + " failed with following deployment prerequisites check:");
                    GraphExecution.printErrorNodesMessage(errorNodes);
                    OLogger.printlnOnLog("Please check issues and run again.");
                    OPatchAutoLogger.println("OMSPatcher failed " +
                            "to validate configuration & deployment prerequisite checks. " +
                            "Please refer log file(s) for more details.");
                    throw new RuntimeException("OMSPatcher failed " +
                            "to validate configuration & deployment prerequisite checks. " +
                            "Please refer log file(s) for more details.");

                }

                OPatchAutoLogger.println("Validate Configuration: Completed.");
                OLogger.println("\nConfiguration Validation: Success\n");
            }

            OPatchOMSEnv.setSilent(silent);

            if (OPatchOMSEnv.isWindows() && OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
                OPatchAutoLogger.println(OLogger.getString("OUI-68074"));
                System.out.println(OLogger.getString("OUI-68074"));
            }

            OPatchOMSEnv.setSilent(silent);
            // A standby run asks for explicit confirmation with OUI-68038 before any binary checks
            // start; declining exits with a stop message.
            if (OPatchOMSEnv.isStandBy()) {
                if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger.getString("OUI-68038")))) {
                    OPatchAutoLogger.println("Patcher stopped on user request.");
                    throw new ExitOPatchautoException("Patcher stopped on user request.");
                }

                OLogger.println("");
            }


            // The file is read from OPatchOMSEnv's home rather than the local working home, at
            // .omspatcher_storage/registerFile/pluginDep.txt, and its contents are stored as the
            // environment file list.
            StringBuffer fileStrBuf = new StringBuffer(OPatchOMSEnv.getOracleHome());
            fileStrBuf.append(File.separator);
            fileStrBuf.append(".omspatcher_storage");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("registerFile");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("pluginDep.txt");
            OPatchOMSEnv.setFileList(OMSSessionHelper.readFile(fileStrBuf.toString()));

            OPatchAutoStateManagerFactory.getInstance().
                    setCurrentState("Run sub-patch(es) binary prerequisite checks");

            // Binary prerequisite checks for the working home only, using its OMS sub-patch array,
            // with the target switched to that home first. The last flag is true only for an
            // automated, non-report, multi-OMS run.
            opatchContext = null;
            opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomePath);
            ot = new OPatchTarget(opatchContext);
            OPatchOMSEnv.setOPatchTarget(ot);


            graphParts = BuildExecutionGraph.buildPatchPrereqGraph(null,
                    omsSubPatchArr,
                    oracleHomePathArr,
                    executionPlan,
                    tobePatchedSystemInstance,
                    auto,
                    true,
                    false,
                    isMultiOMS && !OPatchOMSEnv.isReport() && auto);

            graph = (AdjacencyListGraph) graphParts[0];
            rootNode = (GenericNode) graphParts[1];

            nodeStack.push(rootNode);

            OLogger.debug("<-------Patch Prerequisite Graph------->");
            OLogger.debug(graph.toString());

            errorNodes = GraphExecution.executeGraphByOrderingLinks(graph,
                    nodeStack,
                    false,
                    "");

            if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some patching failures
            {
                OLogger.println("");
                OLogger.printlnOnLog("\n\n" + OPatchOMSEnv.getPatcher() + " finds that patch(es) binary prerequisite checks have failed.");
                GraphExecution.printErrorNodesMessage(errorNodes);
                OLogger.println("Please check issue(s) and run again.");
                OPatchAutoLogger.println(OPatchOMSEnv.getPatcher() + " failed " +
                        "to validate some or all of patches binary prerequisite checks. " +
                        "Please refer log file(s) for more details.");
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed " +
                        "to validate some or all of patches binary prerequisite checks. " +
                        "Please refer log file(s) for more details.");
            }

            // The same binary checks for the external home with its own array and target. A
            // failure here aborts even if the working home passed.
            if (extOHRollback) {
                opatchContext = null;
                opatchContext = OPatchOMSEnv.getOPatchContext(extOmsHome);
                ot = new OPatchTarget(opatchContext);
                OPatchOMSEnv.setOPatchTarget(ot);


                graphParts = BuildExecutionGraph.buildPatchPrereqGraph(null,
                        extOmsSubPatchArr,
                        extOmsHomeArr,
                        executionPlan,
                        tobePatchedSystemInstance,
                        auto,
                        true,
                        false,
                        isMultiOMS && !OPatchOMSEnv.isReport() && auto);

                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];

                nodeStack.push(rootNode);

                OLogger.debug("<-------Patch Prerequisite Graph------->");
                OLogger.debug(graph.toString());

                errorNodes = GraphExecution.executeGraphByOrderingLinks(graph,
                        nodeStack,
                        false,
                        "");

                if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some patching failures
                {
                    OLogger.println("");
                    OLogger.printlnOnLog("\n\n" + OPatchOMSEnv.getPatcher() + " finds that patch(es) binary prerequisite checks have failed.");
                    GraphExecution.printErrorNodesMessage(errorNodes);
                    OLogger.println("Please check issue(s) and run again.");
                    OPatchAutoLogger.println(OPatchOMSEnv.getPatcher() + " failed " +
                            "to validate some or all of patches binary prerequisite checks. " +
                            "Please refer log file(s) for more details.");
                    throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed " +
                            "to validate some or all of patches binary prerequisite checks. " +
                            "Please refer log file(s) for more details.");
                }
            }

            //get ready for n-rollback, we need to get patch from oh.
            opatchContext = null;
            opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomePath);
            target = new OPatchTarget(opatchContext);
            OPatchOMSEnv.setOPatchTarget(target);

            // get NRollback Report
            List<OPatchPatch> rbList = new ArrayList<>();
            for (String rbId : omsSubPatchArr) {
                if (null != rbId && !rbId.isEmpty()) {
                    OPatchPatch rbPatch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(rbId);
                    if (null == rbPatch) {
                        continue;
                    }
                    rbList.add(rbPatch);
                    if (rbPatch.isComposite()) {
                        List<String> subPatchIds = rbPatch.getSubPatchIds();
                        for (String id : subPatchIds) {
                            OPatchPatch subPatch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(id);
                            if (null != subPatch) {
                                rbList.add(subPatch);
                            }
                        }
                    }
                }
            }
            OPatchPatch[] rbPatchArray = new OPatchPatch[rbList.size()];
            rbList.toArray(rbPatchArray);

            // The report is run with console output muted and the original System.out saved
            // beforehand, so standard output is restored whatever the call does to it. The report
            // is stored both as the current report and per home.
            OLogger.disableConsoleOutput();
            PrintStream out = System.out;
            IAnalysisReport rollbackReport = target.NRollbackReport(rbPatchArray);
            OPatchAutoLogger.println("NRollback Report Log file: " + target.getLastSessionLogFile());
            List<OPatchPatch> rbToGoPatches = rollbackReport.getNRollbackPatches();
            // set report to ctx.
            OPatchOMSEnv.setNApplyNRollbackReport(rollbackReport);
            OPatchOMSEnv.setNRollbackReport(oracleHomePath, rollbackReport);
            System.setOut(out);
            OLogger.enableConsoleOutput();
            // The working home's array is replaced by the IDs the report returns. This narrowed
            // list feeds the OPlan data XML lists, while setApplyPatches receives every patch that
            // was sent to the report.
            List<String> rbToGoList = new ArrayList<>();
            for (OPatchPatch rbPatch : rbToGoPatches) {
                rbToGoList.add(rbPatch.getPatchId());
            }
            omsSubPatchArr = new String[rbToGoList.size()];
            rbToGoList.toArray(omsSubPatchArr);
            OPatchAutoLogger.println("Patches obtained from Rollback Report to rollback: " + rbToGoList);

            OPatchOMSEnv.setApplyPatches(oracleHomePath, rbPatchArray);

            //get ready for n-rollback
            if (extOHRollback) {
                opatchContext = null;
                opatchContext = OPatchOMSEnv.getOPatchContext(extOmsHome);
                target = new OPatchTarget(opatchContext);
                OPatchOMSEnv.setOPatchTarget(target);

                // get NRollback Report
                rbList = new ArrayList<>();
                for (String rbId : extOmsSubPatchArr) {
                    if (null != rbId && !rbId.isEmpty()) {
                        OPatchPatch rbPatch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(rbId);
                        rbList.add(rbPatch);
                        if (rbPatch.isComposite()) {
                            List<String> subPatchIds = rbPatch.getSubPatchIds();
                            for (String id : subPatchIds) {
                                OPatchPatch subPatch = OPatchOMSEnv.getOPatchContext().getInstalledActivePatch(id);
                                if (null != subPatch) {
                                    rbList.add(subPatch);
                                }
                            }
                        }
                    }
                }
                OPatchPatch[] extrbPatchArray = new OPatchPatch[rbList.size()];
                rbList.toArray(extrbPatchArray);

                OLogger.disableConsoleOutput();
                out = System.out;
                IAnalysisReport extRollbackReport = target.NRollbackReport(extrbPatchArray);
                OPatchAutoLogger.println("NRollback Report Log file: " + target.getLastSessionLogFile());
                rbToGoPatches = extRollbackReport.getNRollbackPatches();
                // set report to ctx.
                OPatchOMSEnv.setNApplyNRollbackReport(extRollbackReport);
                OPatchOMSEnv.setNRollbackReport(extOmsHome, extRollbackReport);
                System.setOut(out);
                OLogger.enableConsoleOutput();
                rbToGoList = new ArrayList<>();
                for (OPatchPatch rbPatch : rbToGoPatches) {
                    rbToGoList.add(rbPatch.getPatchId());
                }
                extOmsSubPatchArr = new String[rbToGoList.size()];
                rbToGoList.toArray(extOmsSubPatchArr);
                OPatchAutoLogger.println("Patches obtained from Rollback Report to rollback: " + rbToGoList);

                OPatchOMSEnv.setApplyPatches(extOmsHome, extrbPatchArray);
            }

            OPatchOMSEnv.setSilent(silent);

            OPatchOMSEnv.setPatchDetails(OracleHomePatchMapUtil.getOMSPatchMap());


            // In automated mode a temporary merged patch is built from the patch top and the
            // narrowed sub-patch list, packaged as the primary patch, and planned by OPlan as an
            // in-place, manual rollback in OPatch mode. OracleHome and BundlePatchLocation are set
            // before the plan is generated. A failure sets error code 239 and raises OUI-67968,
            // and console output is re-enabled in every case.
            if (auto)
            {
                OPatchAutoStateManagerFactory.getInstance().
                        setCurrentState("Generate execution steps to apply and deploy the patch(es)");
                try {
                    opatchContext = null;
                    opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomePath);
                    ot = new OPatchTarget(opatchContext);
                    OPatchOMSEnv.setOPatchTarget(ot);
                    patchTopForOplan = ESysPatchSDKHandler.createTempPatchForOplan(
                            patchTop,
                            OPatchOMSEnv.getTempMergedPatchPath(oracleHomePath),
                            OracleHomePatchMapUtil.getDataXmlList(omsSubPatchArr, oracleHomePath, true),
                            OracleHomePatchMapUtil.getDataXmlList(omsSubPatchArr, oracleHomePath, false),
                            false);

                    OPlanIntgFactory omsOPlanIntgFactory = new OMSOPlanIntgFactory(ProductDriverWrapper.getProductDriver());

                    PatchPackagesBag patchesBag = PatchPackageFactory.getInstance(omsOPlanIntgFactory).getPatchPackageBagInstance();
                    PatchPackage patch = PatchPackageFactory.getInstance(omsOPlanIntgFactory).getPatchPackageFromDir(new File(patchTopForOplan));
                    patchesBag.add(patch);
                    patchesBag.setPrimaryPatchPackage(patch);
                    oplanAccess = new OPlanAccess(omsOPlanIntgFactory,
                            tobePatchedSystemInstance,
                            DeploymentType.IN_PLACE,
                            (rollingModeCompatible ?
                                    DeploymentSubType.ROLLING_UPGRADE :
                                    DeploymentSubType.NON_ROLLING_UPGRADE),
                            Operation.ROLLBACK,
                            Strategy.MANUAL,
                            ExecutionMode.OPATCH);

                    oplanAccess.setPatches(patchesBag);
                    oplanFacade = oplanAccess.getOplanFacade();

                    Properties oplanProps = new Properties();
                    oplanProps.setProperty("OracleHome", oracleHomePath);
                    oplanProps.setProperty("BundlePatchLocation", patchTopForOplan);


                    OMSOPlanEnv.setProperties(oplanProps);
                    executionPlan = oplanFacade.generateExecutionPlan();

                    // The external home gets its own merged patch, OPlan access and plan. That
                    // plan is kept in an insertion-ordered map keyed by plan, with the external
                    // IDs as value, while the working home's plan stays in executionPlan. The
                    // target is switched back to the working home at the end.
                    if (extOHRollback) {
                        opatchContext = null;
                        opatchContext = OPatchOMSEnv.getOPatchContext(extOmsHome);
                        ot = new OPatchTarget(opatchContext);
                        OPatchOMSEnv.setOPatchTarget(ot);
                        extPatchTopForOplan = ESysPatchSDKHandler.createTempPatchForOplan(
                                extPatchTop,
                                OPatchOMSEnv.getTempMergedPatchPath(extOmsHome),
                                OracleHomePatchMapUtil.getDataXmlList(extOmsSubPatchArr, extOmsHome, true),
                                OracleHomePatchMapUtil.getDataXmlList(extOmsSubPatchArr, extOmsHome, false),
                                false);

                        OPlanIntgFactory extOmsOPlanIntgFactory = new OMSOPlanIntgFactory(ProductDriverWrapper.getProductDriver());

                        PatchPackagesBag extPatchesBag = PatchPackageFactory.getInstance(extOmsOPlanIntgFactory).getPatchPackageBagInstance();
                        PatchPackage extPatch = PatchPackageFactory.getInstance(extOmsOPlanIntgFactory).getPatchPackageFromDir(new File(extPatchTopForOplan));
                        extPatchesBag.add(extPatch);
                        extPatchesBag.setPrimaryPatchPackage(extPatch);
                        extOplanAccess = new OPlanAccess(extOmsOPlanIntgFactory,
                                tobePatchedSystemInstance,
                                DeploymentType.IN_PLACE,
                                (rollingModeCompatible ?
                                        DeploymentSubType.ROLLING_UPGRADE :
                                        DeploymentSubType.NON_ROLLING_UPGRADE),
                                Operation.ROLLBACK,
                                Strategy.MANUAL,
                                ExecutionMode.OPATCH);

                        extOplanAccess.setPatches(extPatchesBag);
                        extOplanFacade = extOplanAccess.getOplanFacade();

                        Properties extOplanProps = new Properties();
                        extOplanProps.setProperty("OracleHome", extOmsHome);
                        extOplanProps.setProperty("BundlePatchLocation", extPatchTopForOplan);


                        OMSOPlanEnv.setProperties(extOplanProps);
                        extExecutionPlan = extOplanFacade.generateExecutionPlan();

                        executionPlanMap = new LinkedHashMap<ExecutionPlan, String[]>();
                        executionPlanMap.put(extExecutionPlan, extOmsSubPatchArr);

                        opatchContext = null;
                        opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomePath);
                        ot = new OPatchTarget(opatchContext);
                        OPatchOMSEnv.setOPatchTarget(ot);
                    }
                } catch (Exception e) {
                    OLogger.printStackTrace(e);
                    OPatchAutoStateManagerFactory.getInstance().setErrorCode(239);
                    String msg = OLogger.getString("OUI-67968");
                    OPatchAutoLogger.println(msg);
                    RuntimeException re = new RuntimeException(msg);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                } finally {
                    OLogger.enableConsoleOutput();
                }
            }

            OPatchOMSEnv.setSilent(silent);

            // With plans available, the deployment prerequisite graph checks both the main plan
            // and the external plan map; a failure aborts the session.
            if (auto) {
                graphParts = BuildExecutionGraph.buildDeploymentPrereqGraph(null,
                        allSubpatchesArr,
                        oracleHomes,
                        executionPlan,
                        executionPlanMap,
                        tobePatchedSystemInstance, true);
                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];
                nodeStack.push(rootNode);

                errorNodes = GraphExecution.executeGraphByOrderingLinks(graph,
                        nodeStack,
                        false,
                        "");

                if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some Plan prerequisite failures
                {
                    OLogger.println("\n" + OPatchOMSEnv.getPatcher() + " failed to validate some of the deployment prerequisite checks.");

                    OPatchAutoLogger.println("OMSPatcher failed " +
                            "to validate configuration & deployment prerequisite checks. " +
                            "Please refer log file(s) for more details.");
                    throw new RuntimeException("OMSPatcher failed " +
                            "to validate configuration & deployment prerequisite checks. " +
                            "Please refer log file(s) for more details.");
                }

            }

            // If any sub-patch was recorded as failing earlier, the user must confirm with
            // OUI-68028 before rolling back the rest.
            OPatchOMSEnv.setSilent(silent);
            if (!OracleHomePatchMapUtil.isFailurePatchListEmpty() &&
                    !OPatchOMSEnv.proceedWithOperationDefaultYes(
                            new StringBuffer(OLogger.getString("OUI-68028",
                                    new Object[]{OracleHomePatchMapUtil.getFailurePatchListMessage(),
                                            "roll back"})))) {
                OPatchAutoLogger.println("Patcher stopped on user request.");
                throw new ExitOPatchautoException("Patcher stopped on user request.");
            }

            // When a standby OMS is configured and the plan includes an OMS bounce, the prompt
            // orders the roles by where the run happens. A standby run passes ("stand by",
            // "primary", recommendation) and a primary run passes them the other way round.
            if (!OPatchOMSEnv.isBitOnly() &&
                    (BuildExecutionGraphUtil.isStandByOMSConfigured(tobePatchedSystemInstance) &&
                            BuildExecutionGraphUtil.isOMSBounceDefined(executionPlan) &&
                            !OPatchOMSEnv.proceedWithOperationDefaultYes(
                                    new StringBuffer(OLogger.getString("OUI-68035",
                                            (OPatchOMSEnv.isStandBy() ?
                                                    new Object[]{"stand by", "primary",
                                                            BuildExecutionGraphUtil.getRecommendedOperationWithStandBy(
                                                                    tobePatchedSystemInstance, coreHome,
                                                                    OPatchOMSEnv.isStandBy())} :
                                                    new Object[]{"primary", "stand by",
                                                            BuildExecutionGraphUtil.getRecommendedOperationWithStandBy(
                                                                    tobePatchedSystemInstance, coreHome,
                                                                    OPatchOMSEnv.isStandBy())})))))) {

                OPatchAutoLogger.println("Patcher stopped on user request.");
                throw new ExitOPatchautoException("Patcher stopped on user request.");
            }

            String dlfFilePath = StringConstants.getCumulativeDlfFile(coreHome);
            File dlfFile = new File(dlfFilePath);

            if (dlfFile.exists())
                OPatchOMSEnv.setDLFContentFound(true);

            // Automated multi-OMS runs, and runs on a standby instance outside bit-only mode, do
            // not execute anything here. The graph is built with the execute flag off and only its
            // remaining steps become textSteps. Outside report mode, warning OUI-67124 names which
            // side still has to be handled.
            if ((auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)) ||
                    (!OPatchOMSEnv.isBitOnly() && BuildExecutionGraphUtil.isOperatedOnStandBy(tobePatchedSystemInstance))) {
                graphParts = BuildExecutionGraph.buildGraph(null,
                        allSubpatchesArr,
                        oracleHomes,
                        executionPlan,
                        executionPlanMap,
                        null,
                        tobePatchedSystemInstance,
                        auto,
                        false,
                        false,
                        false);
                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];

                Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
                remainNodeStack.push(rootNode);


                if (!OPatchOMSEnv.isReport()) {
                    OLogger.warn("OUI-67124",
                            new Object[]{OPatchOMSEnv.isStandBy() ?
                                    OLogger.getString("OUI-68037") :
                                    OLogger.getString("OUI-67965")});
                }

                textSteps = GraphExecution.getRemainSteps(null, graph, remainNodeStack);
            }
            else {
                // A manual multi-OMS run that is not a report needs an extra confirmation with
                // OUI-67966 before the executable graph is built.
                if (!auto && BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance) &&
                        !OPatchOMSEnv.isReport() &&
                        !(OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger.getString("OUI-67966"))))
                        ) {
                    OPatchAutoLogger.println("Patcher stopped on user request.");
                    throw new ExitOPatchautoException("Patcher stopped on user request.");
                }


                // The executable graph is built with the execute flag on. Outside report mode the
                // following states are printed, and outside downtime mode the user confirms before
                // the job queue is set to zero for automated runs. Setting saveRollbackMetadata
                // and, outside bit-only mode, isStatusSupported here marks the run as one that
                // changes the system.
                graphParts = BuildExecutionGraph.buildGraph(null, allSubpatchesArr, oracleHomes,
                        executionPlan, executionPlanMap, null, tobePatchedSystemInstance, auto, true,
                        false, false);
                OLogger.println("");
                OPatchOMSEnv.setSilent(silent);
                if (!OPatchOMSEnv.isReport()) {
                    OPatchAutoStateManagerFactory.getInstance().printFollowingStates(coreHome, (String[]) null, false);
                    if (!OPatchOMSEnv.isDowntimeMode()) {

                        if (!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer(""))) {
                            throw new ExitOPatchautoException("");
                        }

                        if (auto && !OPatchOMSEnv.isBitOnly())
                            OMSSessionHelper.setJobQueueToZero(coreHome);
                    }
                }


                if (!OPatchOMSEnv.isReport()) {
                    OMSPatchingSession.saveRollbackMetadata = true;

                    if (!OPatchOMSEnv.isBitOnly())
                        OMSPatchingSession.isStatusSupported = true;
                }

                OPatchAutoStateManagerFactory.getInstance().setCurrentState("Patch and deploy artifacts");

                graph = (AdjacencyListGraph) graphParts[0];
                rootNode = (GenericNode) graphParts[1];
                nodeStack.push(rootNode);
                // From here on the working home is the core home, which is where the finally block
                // removes the resume file and writes the status.
                oracleHomePath = coreHome;

                // A report run only renders the steps. Other runs outside bit-only mode write all
                // steps to <core>/.omspatcher_storage/text_output/execution_master.txt and
                // register it with the master resume property file before the graph is executed.
                if (OPatchOMSEnv.isReport()) {
                    textSteps = GraphExecution.getRemainSteps(null,
                            graph, nodeStack);
                }
                else if (!OPatchOMSEnv.isBitOnly()) {
                    StringBuffer txtFileLocation = new StringBuffer(oracleHomePath);
                    txtFileLocation.append(File.separator);
                    txtFileLocation.append(".omspatcher_storage");
                    txtFileLocation.append(File.separator);
                    txtFileLocation.append("text_output");


                    File txtDir = new File(txtFileLocation.toString());
                    if (!txtDir.exists())
                        txtDir.mkdir();
                    txtFileLocation.append(File.separator);
                    txtFileLocation.append("execution_master.txt");
                    OPatchAutoLogger.println("The master steps execution file is created at " + txtFileLocation.
                            toString());

                    final FileWriter fw = new FileWriter(new File(txtFileLocation.toString()));
                    fw.write(GraphExecution.getMasterSteps(null, graph, nodeStack));
                    fw.close();
                    OMSUtil.writeExecuteFile(oracleHomePath, txtFileLocation.toString(),
                            StringConstants.getMasterResumePropertyFile(oracleHomePath));
                }

                nodeStack.push(rootNode);
                errorNodes = GraphExecution.executeGraphByOrderingLinks(graph, nodeStack,
                        true, "");

                // When the failure happened in the "patch" phase, the failed rollback IDs are
                // listed, the nodes already run are restored, and any patches whose restore failed
                // are printed per home. In every failure case the remaining steps become
                // textSteps, so the finally block writes them to execution.txt before the
                // exception leaves the method.
                if ((errorNodes != null) && (errorNodes.size() != 0)) // There are some patching failures
                {
                    OLogger.println("");

                    String patchingPhase = OPatchOMSEnv.getPatchApplicationState();

                    if (patchingPhase.equals("patch")) {

                        String[] failedRollbackPatchIds = OPatchOMSEnv.getFailedRollbackPatchIds();
                        StringBuffer failedRollbackPatchIdsMsg = new StringBuffer("");
                        for (int i = 0; i < failedRollbackPatchIds.length; i++) {
                            failedRollbackPatchIdsMsg.append("\"");
                            failedRollbackPatchIdsMsg.append(failedRollbackPatchIds[i]);
                            failedRollbackPatchIdsMsg.append("\" ");
                        }

                        String msg = OLogger.getString("OUI-67977",
                                new Object[]{failedRollbackPatchIdsMsg.toString(),
                                        OPatchOMSEnv.getPatcher()});
                        OLogger.println(msg);

                        GraphExecution.restoreExecutedNode();

                        Map failedRestorePatchIds = OPatchOMSEnv.getFailedRestorePatchIds();
                        Set keys = failedRestorePatchIds.keySet();

                        if ((keys == null) || (keys.size() == 0)) {
                        }
                        else {
                            StringBuffer failedRestorePatchIdsMsg = new StringBuffer();
                            String failedRestoreOracleHomePath = null;
                            List failedPatchIds = null;
                            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                                failedRestoreOracleHomePath = (String) it.next();
                                failedPatchIds = (ArrayList) failedRestorePatchIds.get(failedRestoreOracleHomePath);

                                failedRestorePatchIdsMsg.append("Oracle home: ");
                                failedRestorePatchIdsMsg.append(failedRestoreOracleHomePath);
                                failedRestorePatchIdsMsg.append("\n");
                                failedRestorePatchIdsMsg.append("Patch(es): ");
                                for (Iterator idIt = failedPatchIds.iterator(); idIt.hasNext(); ) {
                                    failedRestorePatchIdsMsg.append("");
                                    failedRestorePatchIdsMsg.append((String) idIt.next());
                                    failedRestorePatchIdsMsg.append("  ");
                                }
                                failedRestorePatchIdsMsg.append("\n");
                            }

                            OLogger.println(OLogger.getString("OUI-67973",
                                    new Object[]{OPatchOMSEnv.getPatcher()}));
                            OLogger.println(failedRestorePatchIdsMsg.toString());

                            OPatchAutoLogger.println(OLogger.getString("OUI-67973",
                                    new Object[]{OPatchOMSEnv.getPatcher()}));
                            OPatchAutoLogger.println(failedRestorePatchIdsMsg.toString());
                        }
                    }

                    Stack<GenericNode> remainNodeStack = new Stack<GenericNode>();
                    remainNodeStack.push(rootNode);

                    String remainSteps = GraphExecution.getRemainSteps(null,
                            graph, remainNodeStack);

                    if (OPatchOMSEnv.isWindows()) {
                        OLogger.println(OLogger.getString("OUI-68004"));
                        OLogger.println(remainSteps);
                    }

                    textSteps = remainSteps;

                    if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
                        System.out.println(OLogger.getString("OUI-68074"));

                    throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed " +
                            "to execute some of the " +
                            OPatchOMSEnv.getProd() + " operations. " +
                            "Please refer log file(s) for details.");
                }

                // After a successful run on a multi-OMS system, patching steps for the other nodes
                // are generated from the execution plan. Any sub-patch on the failure list still
                // turns the run into an error.
                if (BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance))
                    OPatchOMSSessionHelper.generatePatchingStepsWithExecutionPlanForRemoteNodes(executionPlan);

                if (!OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
                    throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed " +
                            "to rollback some of the System patch sub-patches. " +
                            "Please refer log file(s) for details.");
                }
            }

            // The temporary directory is removed only when the whole try block completed.
            OMSUtil.removeTempDir();
        } catch (ExitOPatchautoException e) {
            throw e;
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        } finally {
            // Runs after success, failure or a user stop. Outside bit-only mode the resume
            // property file is removed for the current working home, which is the core home only
            // if the main graph stage was reached. The session log location is recorded for that
            // home and all logs are copied to the core home.
            if (!OPatchOMSEnv.isBitOnly())
                OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(oracleHomePath));

            Map processedCookedPatchIds = OPatchOMSEnv.getProcessedCookedPatchIds();
            Set keys = processedCookedPatchIds.keySet();

            if ((keys == null) || (keys.size() == 0)) {
            }
            else {
                String cookedPatchId = null;

                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    cookedPatchId = (String) it.next();
                }
            }

            String logFileLocation = OLogger.getLogFileLocation();
            OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");

            NodeUtils.copyAllLogsToOMSCoreHome((isMultiOMS && !OPatchOMSEnv.isReport()));

            // A report run with failed sub-patches prints the summary and throws the state
            // manager's error message. Because this is inside finally, that exception replaces any
            // exception already leaving the method.
            if (OPatchOMSEnv.isReport() && !OracleHomePatchMapUtil.isFailurePatchListEmpty()) {
                PatchingSummaryUtil.getPatchingSummaryMessage(true);
                OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
                throw new RuntimeException(OPatchAutoStateManagerFactory.getInstance().getErrorMessage());
            }

            // HTML output is produced only when an execution plan exists and the run is a report,
            // multi-OMS or standby. The plan is merged for OPlan and written to
            // html_output/execution.html under the absolute log directory. Errors here are only
            // logged.
            StringBuffer htmlFileLocation = new StringBuffer("");
            if (executionPlan != null) {
                if ((OPatchOMSEnv.isReport()) ||
                        ((BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance)) ||
                                (OPatchOMSEnv.isStandBy()))) {
                    try {
                        executionPlan = BuildExecutionGraphUtil.mergeAndModifyExecutionPlansForOplan(oracleHomePath,
                                tobePatchedSystemInstance,
                                executionPlan,
                                null,
                                false,
                                OPatchOMSEnv.isStandBy());
                        props.setProperty("BundlePatchLocation", patchTopForOplan);
                        OPlan opInstance = OPlan.getInstance();
                        props.setProperty("OPlanVersion", opInstance.getVersionInfo());
                        OPlan.getInstance().getOPlanEnv().setProperties(props);
                        OPlan.getInstance().setSystemInstance(tobePatchedSystemInstance);
                        OPlan.getInstance().setProductDriver(ProductDriverWrapper.getProductDriver());

                        htmlFileLocation = new StringBuffer(NodeUtils.getAbsoluteLogDir());
                        htmlFileLocation.append(File.separator);
                        htmlFileLocation.append("html_output");

                        File htmlDir = new File(htmlFileLocation.toString());
                        if (!htmlDir.exists())
                            htmlDir.mkdir();
                        htmlFileLocation.append(File.separator);
                        htmlFileLocation.append("execution.html");

                        if (!OPatchOMSEnv.isReport()) {
                            if (OPatchOMSEnv.isWindows()) {
                                OLogger.println(OLogger.getString("OUI-68045"));
                                OPatchAutoLogger.println(OLogger.getString("OUI-68045"));
                            }
                        }
                        else
                            OPatchAutoLogger.println(OLogger.getString("OUI-68046", new Object[]{OPatchOMSEnv.getPatcher()}));

                        try {
                            new ReadmeFactory().writePlanToHTML(new File(htmlFileLocation.toString()),
                                    executionPlan);
                            if (!OPatchOMSEnv.isReport()) {
                                if (OPatchOMSEnv.isWindows()) {
                                    OLogger.println("\nHTML output: " + htmlFileLocation.toString());
                                }
                            }
                            OPatchAutoLogger.println("\nHTML output: " + htmlFileLocation.toString());
                        } catch (Throwable t) {
                            RuntimeException re = new RuntimeException(t.getMessage());
                            re.setStackTrace(t.getStackTrace());
                            OLogger.printStackTrace(re);
                        }
                    } catch (Exception e) {
                        OLogger.printStackTrace(e);
                    }
                }
            }


            SessionTracker st = null;
            String[] sessionFiles = {"", ""};
            // Text output exists only when textSteps was set, and AgentPatcher runs never write
            // it. The user-supplied IDs are reformatted from Arrays.toString form, so "[1, 2]"
            // becomes "1,2", for the add-OMS script, which is created only for automated multi-OMS
            // runs. Outside report and bit-only mode the text file is registered as the execute
            // file and the master resume property file is removed.
            if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher") && textSteps != null) {
                try {
                    StringBuffer txtFileLocation = new StringBuffer(NodeUtils.getAbsoluteLogDir());
                    txtFileLocation.append(File.separator);
                    txtFileLocation.append("text_output");

                    File txtDir = new File(txtFileLocation.toString());
                    if (!txtDir.exists())
                        txtDir.mkdir();
                    txtFileLocation.append(File.separator);
                    txtFileLocation.append("execution.txt");

                    final FileWriter fw = new FileWriter(new File(txtFileLocation.toString()));
                    fw.write(textSteps);
                    fw.close();

                    OPatchAutoLogger.println("Text file output: " + txtFileLocation.toString());
                    String arrPatchIDs = Arrays.toString(OPatchOMSEnv.getUserSuppliedPatchIDs());
                    arrPatchIDs = arrPatchIDs.substring(arrPatchIDs.indexOf('[') + 1, arrPatchIDs.indexOf(']'));
                    arrPatchIDs = arrPatchIDs.replaceAll(", ", ",");

                    if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag()) {
                        OMSSessionHelper.createAddOMSScript(oracleHomePath, "rollback", arrPatchIDs);
                        OLogger.println("Sucessfully created the add oms script");
                    }

                    if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
                        OMSUtil.writeExecuteFile(oracleHomePath, txtFileLocation.toString());
                        OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(oracleHomePath));
                    }
                } catch (Exception e) {
                    OLogger.printStackTrace(e);
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }


            // Console command-line mode is switched on before the summary, which is printed to the
            // console and also written to the session log.
            OPatchOMSEnv.setSilent(silent);

            OLogger.setOPatchCmdLineMode(true);
            PatchingSummaryUtil.getPatchingSummaryMessage(true);
            OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));

            // With report, multi-OMS and standby runs excluded, textSteps is non-null here only
            // when steps were collected instead of, or after a failure of, the main graph run. In
            // that case the single-OMS script name is shown, the end time is taken, and the status
            // is written as "Failed" once, after which isStatusSupported is cleared.
            if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher") &&
                    textSteps != null &&
                    !OPatchOMSEnv.isReport() &&
                    !BuildExecutionGraphUtil.isMultiOMS(tobePatchedSystemInstance) &&
                    !OPatchOMSEnv.isStandBy()) {

                String msg = OLogger.getString("OUI-68062",
                        new Object[]{
                                OPatchOMSEnv.getSingleOMSScriptFileName(oracleHomePath)});
                OLogger.println(msg);
                // status
                OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
                if (OMSPatchingSession.isStatusSupported) {
                    OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Failed");
                    OMSPatchingSession.isStatusSupported = false;
                }
            }
        }
    }

    /**
     * The help text comes from a resource loaded relative to this class: agent_rollback_help.txt
     * for AgentPatcher and oms_rollback_help.txt for any other patcher. Each line is appended with
     * a newline and the whole text is logged at INFO level. A missing resource makes the
     * InputStreamReader constructor throw, so any failure prints OUI-67108 with the file name
     * instead of help.
     */
    @Override
    public void displayHelp() {
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";

        if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
            helpFile = "agent_rollback_help.txt";
        else
            helpFile = "oms_rollback_help.txt";

        try {
            InputStream is = getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;

            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }

            OLogger.log(OLogger.INFO, helpM.toString());

            br.close();
            is.close();
        } catch (Exception e) {
            String msg = OLogger.getString("OUI-67108",
                    new Object[]{helpFile});
            OLogger.println(msg);
        }
    }
}
