/*
 * Runs the apply prerequisite checks for every Oracle home in a graph node's home-to-patch map, as
 * a visitor called by the execution framework. For each home it points the shared OPatch context
 * and target in OPatchOMSEnv at that home, builds a comma list of top-level patch IDs and writes
 * it to the sub-patches file. It then gets an analysis report, cached per home, and reads its
 * prerequisite results. A failed home is recorded in the patching summary and turns off the
 * session's success status. Missing results and exceptions are gathered and rethrown as one
 * RuntimeException after the loop, with success, done flag and error code set through the
 * inherited OperationErrorHandler setters.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class LocalApplyPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor {

    public LocalApplyPrerequisites() {
        super("Local Patch Apply Prerequisite Checks");
    }

    /*
     <v1> is the Graph Node containing the Oracle Home Patch Map
     <v2> is the visitor - Thread object (in this case) is to enable logging
      */
    @Override
    public void visit(Object v1, Object v2) {
        // These are declared before the type check so the finally block can read them; the else
        // branch throws before the try starts, so the finally block never sees them unassigned.
        OracleHomePatchMap homeMap;
        String coreOH;
        boolean isAnalyze;
        String sessionType;
        PrintStream printStream = null;
        List<String> activeFilesPatchList = new ArrayList<String>();

        // A missing omsAnalyze attribute parses as false, so the active-files checks are then not
        // skipped.
        if (v1 instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex) v1;
            homeMap = (OracleHomePatchMap) gv.getAttributes().getAttribute("PATCH_OH_MAP");
            coreOH = (String) gv.getAttributes().getAttribute("SET_CORE_HOME");
            isAnalyze = Boolean.parseBoolean((String) gv.getAttributes().getAttribute("omsAnalyze"));
            sessionType = OPatchOMSEnv.getSessionType();
        }
        else {
            // This is thrown outside the try, so no vertex, success flag or done flag is set on
            // the handler.
            throw new RuntimeException("Parameter <v1> for <"
                    + LocalApplyPrerequisites.class.getSimpleName() + "> is not a GraphVertex.");
        }

        try {

            // Only errMsg text makes the step throw after the loop; failed prerequisite results
            // are reported but do not add to errMsg.
            StringBuffer errMsg = new StringBuffer("");
            StringBuffer wrnMsg = new StringBuffer("");
            StringBuffer sbuff = new StringBuffer();
            String[] oracleHomes = homeMap.getAllHomes();
            String patches = "";

            for (int i = 0; i < oracleHomes.length; i++) {
                String ohName = ProductDriverWrapper.getHomeName(coreOH, oracleHomes[i]);
                OPatchPatch[] homePatches = homeMap.getOPatchPatches(oracleHomes[i]);
                // Patch objects are rebuilt from each patch location instead of reusing the map's
                // objects.
                OPatchPatch[] patchObjs = new OPatchPatch[homePatches.length];
                sbuff = new StringBuffer();
                OPatchContext opatchContext = OPatchOMSEnv.getOPatchContext();
                OPatchTarget opatchTarget = null;
                if (!opatchContext.getOracleHome().equals(oracleHomes[i])) {
                    opatchContext = OPatchOMSEnv.getOPatchContext(oracleHomes[i]);
                    OPatchOMSEnv.setOPatchContext(opatchContext);

                    //Set the target also
                    opatchTarget = new OPatchTarget(opatchContext);
                    OPatchOMSEnv.setOPatchTarget(opatchTarget);
                }
                opatchContext = OPatchOMSEnv.getOPatchContext();
                opatchTarget = OPatchOMSEnv.getOPatchTarget();
                for (int j = 0; j < patchObjs.length; j++) {
                    String patchLoc = homePatches[j].getPatchLocation();
                    patchObjs[j] = new OPatchPatch(patchLoc);
                }
                List<String> compositeSubPatchIds = OMSSessionHelper.getCompositeSubPatchIds(patchObjs);

                for (int j = 0; j < patchObjs.length; j++) {
                    if (!compositeSubPatchIds.contains(patchObjs[j].getPatchId())) {
                        sbuff.append(patchObjs[j].getPatchId());
                        if (j != patchObjs.length - 1) {
                            sbuff.append(",");
                        }
                    }
                }
                patches = sbuff.toString().trim();
                if (patches.endsWith(",")) {
                    patches = patches.substring(0, patches.lastIndexOf(","));
                }
                try {
                    String message = OLogger.getString("OUI-67934", new Object[]{patches, oracleHomes[i]});
                    String omsHome = oracleHomes[i];

                    // The normalized path is the key for both the sub-patches file and the report
                    // cache. Example on Windows: C:\oms becomes C:/oms and then C\:/oms.
                    omsHome = omsHome.replace(File.separator, "/");

                    if(OPatchOMSEnv.isWindows())
                    {
                        omsHome = omsHome.replace(":","\\:");
                    }
                    String subPatchesFile = StringConstants.getSubpatchesFile(OPatchOMSEnv.getOriginalHome(),OPatchOMSEnv.getESysPatchID());
                    OMSSessionHelper.writeStrToFile(subPatchesFile,omsHome,patches);
                    OPatchOMSEnv.setSubPatchIDs(patches);
                    System.out.println(message);
                    OPatchAutoLogger.println(message);

                    // The message also goes to the thread's log only when the visitor is a Thread.
                    if (v2 != null && v2 instanceof Thread) {
                        Thread thread = (Thread) v2;
                        OLogger.writeLog(thread, Level.INFO.intValue(), message);
                    }

                    // System.out is saved here so the finally block can restore it if the OPatch
                    // calls below replace it.
                    printStream = System.out;

                    OPatchNApplyOptions options = new OPatchNApplyOptions(false, false);
                    IAnalysisReport report = OPatchOMSEnv.getHomeAnalysisReport(omsHome);

                    // The report is built at most once per home. Later visits for the same
                    // normalized home reuse the cached report and print no new report log file.
                    if (report == null) {
                        report = opatchTarget.NApplyReport(patchObjs, options);
                        OPatchOMSEnv.setHomeAnalysisReport(omsHome,report);
                        String applyReportLogFile = opatchTarget.getLastSessionLogFile();
                        OPatchAutoLogger.println("ApplyReport Log File: "+ applyReportLogFile);
                    }

                    HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults = report.getPrereqResults();
                    if (prereqResults != null) {
                        Set<OPatchPatchPrereq> patchPrereqs = prereqResults.keySet();
                        // 0 means pass and 1 or 2 means failure. A status 2 does not stop the
                        // loop, but the first counted status 1 breaks out, so either nonzero code
                        // fails the home.
                        int statusCode = 0;
                        // Analyze report
                        Iterator<OPatchPatchPrereq> patchPreReqIt = patchPrereqs.iterator();

                        while (patchPreReqIt.hasNext()) {
                            // The active-files and Windows-services checks are skipped only in
                            // analyze mode when the session type is not omsapplyprereq.
                            OPatchPatchPrereq patchPrereq = patchPreReqIt.next();
                            //omsanalysis(omslite mode or analyze) should not fail if  CHECK_ACTIVE_FILES_AND_EXECUTABLES prereq fail.
                            if ((patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES
                                    || patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME) && isAnalyze && !sessionType.equals("omsapplyprereq")) {
                                OPatchAutoLogger.println("Ignoring checkActiveFiles Prerequisite check results " +
                                        "from the list - in 'analyze' mode");
                                continue;
                            }
                            OPatchTarget.StatusCheck status = prereqResults.get(patchPrereq);
                            // A status 2 from the Windows-services check never counts on Windows,
                            // so services running from the home do not block the apply.
                            if (status.getStatusCode() == 2
                                    && !(OPatchOMSEnv.isWindows() && patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)
                                    ) {
                                // On Windows, a failed CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME result is ignored.
                                statusCode = 2;
                                OPatchAutoLogger.println(status.toString());
                            }

                            // No-operation patch results do not fail the check.
                            else if (status.getStatusCode() == 1) {
                                if (patchPrereq != OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES && patchPrereq != OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES) {
                                    statusCode = 1;
                                    OPatchAutoLogger.println(status.toString());
                                    break;
                                }
                            }
                        }
                        // adding patch IDs in a list to print this list as the case of failure of
                        // Check Active with Active files in windows machine.
                        for (OPatchPatchPrereq patchPrereq : patchPrereqs) {
                            OPatchTarget.StatusCheck status = prereqResults.get(patchPrereq);
                            if(status.getStatusCode() == 1 && OPatchOMSEnv.isWindows()
                                    && patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES){
                                for (int q=0; q< patchObjs.length ; q++){
                                    activeFilesPatchList.add(patchObjs[q].getPatchId());
                                }
                            }
                        }

                        // Removing the home from the apply map keeps later apply steps from
                        // patching it. The step still ends normally for this case, because nothing
                        // is added to errMsg.
                        if (statusCode != 0) {
                            String errorMsg = "\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\".\n";
                            System.out.println(errorMsg);
                            // Mark this false, so that overall status reported is correct -- we should not report successful status.
                            OMSPatchingSession.isStatusSupported = false;
                            OPatchAutoLogger.println(errorMsg);
                            wrnMsg.append(errorMsg);
                            OracleHomePatchMapUtil.removeApplyPatchObject(oracleHomes[i]);
                            for(OPatchPatch failPatch:patchObjs){
                                PatchingSummaryUtil.putFailurePrereqPatch("applyprereq",ohName,failPatch.getPatchId());
                            }
                        } else {
                            // Each patch is recorded as successful, composite sub-patches
                            // included, since patchObjs was never filtered.
                            for(OPatchPatch sucPatch:patchObjs){
                                PatchingSummaryUtil.putSuccessfullyPrereqPatch("applyprereq",ohName,sucPatch.getPatchId());
                            }
                            System.out.println("Sub-patch(es) \"" + patches +
                                    "\" are successfully analyzed for Oracle Home \"" + oracleHomes[i] +"\"");
                            OPatchAutoLogger.println("Sub-patch(es) \"" + patches + "\" are successfully analyzed for Oracle Home \""+ oracleHomes[i] +"\"\n");

                            // The dlf check runs only outside downtime mode, and only until dlf
                            // content has been found.
                            if (!OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isDLFContentFound()) {
                                OPatchAutoLogger.println("Checking if dlf content exists in the given patch");
                                OMSSessionHelper.checkIfDlfExists(patches, oracleHomes[i]);
                            }
                        }
                    } else {
                        // Missing prerequisite results are the only check outcome that makes the
                        // step throw once all homes are done.
                        errMsg.append("\nOMSPatcher was not able to get status on prerequisites for \""
                                + patches + "\" and Oracle Home \"" + oracleHomes[i] + "\"");
                    }
                } catch (Throwable e) {
                    // A failure here is logged and added to errMsg, and the loop goes on to the
                    // next home.
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    OLogger.println(exceptionAsString);
                    OPatchAutoLogger.println(exceptionAsString);
                    System.out.println("\nPrerequisite checks failed for sub-patch(es) \"" + patches + "\".");
                    OPatchAutoLogger.println("\nPrerequisite checks failed for sub-patch(es) \"" + patches.toString().trim() + "\".");
                    errMsg.append("\nPrerequisite checks failed for sub-patch(es) \"" + patches + "\".");
                    // Mark this false, so that overall status reported is correct -- we should not report successful status.
                    OMSPatchingSession.isStatusSupported = false;
                } finally {
                    // This always runs, so stdout is restored and the home's last OPatch session
                    // log is recorded even when the checks threw.
                    if (printStream != null) {
                        System.setOut(printStream);
                    }
                    String logFileLocation = opatchTarget.getLastSessionLogFile();
                    OPatchOMSEnv.getOMSOHLogMap().add(oracleHomes[i],logFileLocation, patches);
                    PatchingSummaryUtil.putPrereqLogMap(ohName,logFileLocation,"","applyprereq");
                }
            }
            //Fill the exception here.
            if (!errMsg.toString().equals("")) {
                throw new Exception(errMsg.toString());
            }
        } catch (Throwable e) {
            // The new RuntimeException keeps the original message and stack trace; the vertex and
            // failure are stored on the handler before it is rethrown.
            OPatchAutoLogger.println("Exception Occured while executing Apply Prerequisites: "+e.getMessage());

            setVertex((GraphVertex) v1);
            setSuccess(false);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            setExceptionTrace(re);
            throw re;
        }
        finally {
            // The error code is copied from the state manager only on failure. The done flag is
            // set on every path.
            if (!isSuccess()) {
                setErrorCode(OPatchAutoStateManagerFactory.getInstance().getErrorCode());
            }
            setDone(true);
            // The recommendation text OUI-68047 lists the affected patches with the prerequisite,
            // stop-OMS and start-admin commands built for the core home. It is logged every time,
            // and in analyze mode it is also shown as a warning.
            if(activeFilesPatchList.size() != 0 && OPatchOMSEnv.isWindows() && !sessionType.equals("omsapplyprereq")){

                String checkApplicableCmd = BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(coreOH, true);
                String stopOMSCmd = StringConstants.getStopOMSAllCommand(coreOH);
                String startAdminCmd = StringConstants.getStartAdminOnlyCommand(coreOH);
                String recommendMsg = OLogger.getString("OUI-68047", new Object[]{activeFilesPatchList.toString(),checkApplicableCmd,stopOMSCmd,startAdminCmd});
                OPatchAutoLogger.println(recommendMsg);
                if(isAnalyze){
                    OLogger.println("");
                    OLogger.warn("OUI-68047",new Object[]{activeFilesPatchList.toString(),checkApplicableCmd,stopOMSCmd,startAdminCmd});
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
