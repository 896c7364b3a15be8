/*
 * Runs the OPatch rollback prerequisite analysis for one graph vertex, visiting each Oracle home
 * in the vertex's rollback map in turn. For each home it loads the installed patches and builds a
 * comma-separated display list that leaves out composite sub-patches. It then sorts the patches,
 * asks an OPatchTarget for a rollback report and reduces the prerequisite results to a single
 * status. Failures go into a shared error buffer and into the patching summary, and every home's
 * session log is registered whatever the outcome. After the loop, a non-empty buffer is thrown, so
 * the error-handler state is set and the outer finally can issue a Windows active-files
 * recommendation.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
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
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class LocalRollbackPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public LocalRollbackPrerequisites()
  {
    super("Local Rollback Prerequisites");
  }

  public void visit(Object vertex, Object arg)
  {
    if (!(vertex instanceof GraphVertex)) {
      throw new RuntimeException("Parameter <v1> for <LocalApplyPrerequisites> is not a GraphVertex.");
    }

    GraphVertex gv = (GraphVertex)vertex;

    // Keys are Oracle home paths and values are lists of patch ID strings, as the casts in the
    // loop below require.
    HashMap<String, LinkedList> map = (HashMap)gv.getAttributes().getAttribute("ROLLBACK_PATCH_OH_MAP");
    String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");

    // Boolean.parseBoolean yields true only for "true", ignoring case, so a null or absent flag
    // means not analyze mode.
    boolean isAnalyze = Boolean.parseBoolean((String)gv.getAttributes().getAttribute("omsAnalyze"));
    String sessionType = OPatchOMSEnv.getSessionType();

    // Patch IDs blocked by a failed active-files check on Windows; it is declared outside the try
    // so the outer finally can read it.
    List activeFilesPatchList = new ArrayList();

    try
    {
      // Errors from all homes accumulate here and are thrown only after the loop, so a failing
      // home does not stop the remaining homes from being analyzed.
      StringBuffer errMsg = new StringBuffer("");
      StringBuffer sbuff = new StringBuffer();
      Set homes = map.keySet();
      for (Iterator itr = homes.iterator(); (itr != null) && (itr.hasNext()); ) {
        sbuff = new StringBuffer("");
        String oh = (String)itr.next();
        String ohName = ProductDriverWrapper.getHomeName(OPatchOMSEnv.getOriginalHome(), oh);
        // The context and target are always built from the core home; the loop's own home path is
        // used only for naming, messages, the patch lookup and the log map.
        OPatchContext oc = OPatchOMSEnv.getOPatchContext(coreOH);
        OPatchTarget ot = new OPatchTarget(oc);
        OPatchOMSEnv.setOPatchTarget(ot);
        LinkedList patchIds = (LinkedList)map.get(oh);
        ListIterator li = patchIds.listIterator(0);
        OPatchPatch[] patchObj = new OPatchPatch[patchIds.size()];
        int patchCount = 0;
        while ((li != null) && (li.hasNext())) {
          String patchID = (String)li.next();
          patchObj[(patchCount++)] = oc.getInstalledActivePatch(patchID);
        }
        // Composite sub-patch IDs are only kept out of the display string; they stay in patchObj,
        // so they are still analyzed and recorded in the summary.
        List filterOutList = OMSSessionHelper.getCompositeSubPatchIds(patchObj);
        for (OPatchPatch p : patchObj) {
          if (!filterOutList.contains(p.getPatchId()))
            sbuff.append(p.getPatchLanguageId() + ",");
        }
        String patches = sbuff.toString().trim();
        // Strips the trailing comma, for example "101,102," becomes "101,102"; if every patch is
        // filtered out, the string stays empty.
        if (patches.endsWith(",")) {
          patches = patches.substring(0, patches.lastIndexOf(","));
        }
        // This static value is overwritten for each home, so after the loop it holds the last
        // home's list.
        OMSPatchingSession.rollbackPatchId = patches;

        // Sorting happens after the display string is built, so messages show map order while the
        // report and summary use the sorted order.
        patchObj = OMSSessionHelper.sortOnRelationships(patchObj, false);
        PrintStream printStream = null;
        try {
          String s = OLogger.getString("OUI-67937", new Object[] { patches, oh });
          OLogger.printlnOnConsole(s);
          OPatchAutoLogger.println(s);
          if ((arg != null) && ((arg instanceof Thread))) {
            Thread t = (Thread)arg;
            OLogger.writeLog(t, Level.INFO.intValue(), s);
          }
          // The finally block restores System.out from this saved stream; if an exception occurs
          // before this line, the stream is still null and the reset is skipped.
          printStream = System.out;
          IAnalysisReport rollbackReport = ot.NRollbackReport(patchObj);
          HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> m = rollbackReport.getPrereqResults();
          if (m != null) {
            Set<OPatchPatchPrereq> patchPrereqs = m.keySet();
            // Reduction rule: a status of 1 sets the result to 1 and ends the scan; a 2 counts
            // unless it is the Windows active-services check on Windows. Example: results {X:2,
            // Y:1} give 1 in either order, while only the Windows services check returning 2 on
            // Windows gives 0.
            int statusCode = 0;
            for (OPatchPatchPrereq patchPrereq : patchPrereqs) {
              // These skipped checks are still examined by the second loop, so an active-files
              // failure can still reach the Windows recommendation.
              if (((patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES) || (patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)) && (isAnalyze) && (!sessionType.equals("omsrollbackprereq"))) {
                OPatchAutoLogger.println("Ignoring checkActiveFiles Prerequisite check results from the list - in 'analyze' mode");
                continue;
              }
              OPatchTarget.StatusCheck status = m.get(patchPrereq);
              if (status.getStatusCode() == 1) {
                statusCode = 1;
                break;
              }if ((status.getStatusCode() == 2) && ((!OPatchOMSEnv.isWindows()) || (patchPrereq != OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)))
              {
                statusCode = 2;
              }
            }
            // On Windows a failed active-files check adds every patch of this home, not just the
            // offending one.
            for (OPatchPatchPrereq patchPrereq : patchPrereqs) {
              OPatchTarget.StatusCheck status = m.get(patchPrereq);
              if ((status.getStatusCode() == 1) && (OPatchOMSEnv.isWindows()) && (patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES))
              {
                for (int q = 0; q < patchObj.length; q++) {
                  activeFilesPatchList.add(patchObj[q].getPatchId());
                }
              }
            }
            // Any non-zero result, including code 2, marks every patch of this home as failed and
            // appends the full result map to the error text.
            if (statusCode != 0) {
              String msg = "\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\"" + "\n" + " Recommendation : Please make sure to Rollback plugin sub-patch(es) prior to core patch(es) \n";
              System.out.println(msg);
              OPatchAutoLogger.println(msg);
              OMSPatchingSession.isStatusSupported = false;
              errMsg.append(msg);
              errMsg.append(m.toString());

              for (OPatchPatch failPatch : patchObj)
                PatchingSummaryUtil.putFailurePrereqPatch("rollbackprereq", ohName, failPatch.getPatchId());
            }
            else
            {
              for (OPatchPatch sucPatch : patchObj) {
                PatchingSummaryUtil.putSuccessfullyPrereqPatch("rollbackprereq", ohName, sucPatch.getPatchId());
              }

              System.out.println("Sub-patch(es) \"" + patches + "\" are successfully analyzed for Oracle Home \"" + oh + "\"");
              OPatchAutoLogger.println("Sub-patch(es) \"" + patches + "\" are successfully analyzed for Oracle Home \"" + oh + "\"" + "\n");
            }
          }
          else {
            // When there are no results, only the error text is extended; nothing is written to
            // the success or failure summary.
            errMsg.append("\nOPatchauto was not able to get status on prerequisites for \"" + patches + "\" and Oracle Home \"" + oh + "\"");
          }
        }
        catch (Throwable t) {
          // The wrapper keeps the original stack only for printing; it is not rethrown, so the
          // loop continues with the next home after recording failures.
          RuntimeException re = new RuntimeException(t.getMessage());
          re.setStackTrace(t.getStackTrace());
          OLogger.printStackTrace(re);
          System.out.println("\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\"" + "\n" + "Recommendation : Please make sure to" + "Rollback plugin sub-patch(es) prior to core patch(es)" + "\n");

          OPatchAutoLogger.println("\nPrerequisites check FAILED for sub-patch(es) \"" + patches + "\"");
          errMsg.append("\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\"" + "\n" + "Recommendation : Please make sure to" + "Rollback plugin sub-patch(es) prior to core patch(es)" + "\n");

          OMSPatchingSession.isStatusSupported = false;
          for (OPatchPatch failPatch : patchObj)
            PatchingSummaryUtil.putFailurePrereqPatch("rollbackprereq", ohName, failPatch.getPatchId());
        }
        finally
        {
          if (printStream != null) {
            System.setOut(printStream);
          }
          // Runs for every home, successful or not, so each home's last OPatch session log is
          // registered with its patch list.
          String logFileLocation = ot.getLastSessionLogFile();
          OPatchOMSEnv.getOMSOHLogMap().add(oh, logFileLocation, patches);
          PatchingSummaryUtil.putPrereqLogMap(ohName, logFileLocation, "", "rollbackprereq");
        }
      }

      if (!errMsg.toString().equals(""))
        throw new Exception(errMsg.toString());
    }
    catch (Throwable t)
    {
      // The failure is recorded on the handler (vertex, success flag, trace) before being rethrown
      // with the original message and stack.
      OLogger.printStackTrace(t);
      OPatchAutoLogger.println("Exception Occurred while executing rollback prerequisites: " + t.getMessage());
      setVertex((GraphVertex)vertex);
      setSuccess(false);
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      setExceptionTrace(re);

      throw re;
    }
    finally
    {
      if (!isSuccess()) {
        // The error code is copied from the shared state manager only when the handler is not
        // marked successful.
        setErrorCode(OPatchAutoStateManagerFactory.getInstance().getErrorCode());
      }

      setDone(true);
      // The recommendation is always logged when it applies, but it is shown as a console warning
      // only in analyze mode.
      if ((activeFilesPatchList.size() != 0) && (OPatchOMSEnv.isWindows()) && (!sessionType.equals("omsrollbackprereq")))
      {
        String checkApplicableCmd = BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(coreOH, false);
        String stopOMSCmd = StringConstants.getStopOMSAllCommand(coreOH);
        String startAdminCmd = StringConstants.getStartAdminOnlyCommand(coreOH);
        String recommendMsg = OLogger.getString("OUI-68047", new Object[] { activeFilesPatchList.toString(), checkApplicableCmd, stopOMSCmd, startAdminCmd });

        OPatchAutoLogger.println(recommendMsg);
        if (isAnalyze) {
          OLogger.println("");
          OLogger.warn("OUI-68047", new Object[] { activeFilesPatchList.toString(), checkApplicableCmd, stopOMSCmd, startAdminCmd });
        }
      }
    }
  }
}
