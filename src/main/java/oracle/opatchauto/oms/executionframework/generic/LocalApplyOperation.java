/*
 * Applies a vertex's patches to one Oracle home through the OPatch SDK, but only when the vertex
 * is marked local. It keeps the patch locations whose IDs the environment maps to that home,
 * builds a fresh OPatch context and target for the home, reuses or creates a cached analysis
 * report, and runs NApply. On success it copies each patch's backup, records successes in the
 * patching summary and may compute a delta. On any Throwable it records failures and error state
 * on this handler and rethrows a RuntimeException. Once the try block is entered, the finally
 * block marks the operation done and, outside report mode, records the session log.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class LocalApplyOperation extends OperationErrorHandler
  implements NodeExecuteVisitor
{
  public LocalApplyOperation()
  {
    super("Apply Patch to Local Oracle Home");
  }

  public void visit(Object v1, Object v2)
  {
    if (!(v1 instanceof GraphVertex)) {
      throw new RuntimeException("Parameter <v1> for <LocalApplyOperation> is not a GraphVertex.");
    }

    GraphVertex gv = (GraphVertex)v1;

    String local = (String)gv.getAttributes().getAttribute("local");

    // Non-local vertices return before the try block, so neither done nor any log or summary state
    // is set for them.
    if (!local.equals("true"))
    {
      return;
    }

    String oracleHomePath = (String)gv.getAttributes().getAttribute("OMS_PATCH_OH");
    List arrLoc = (List)gv.getAttributes().getAttribute("PATCH_LOCATIONS");
    // patchId is sized by the location count but filled only up to the number of matching patches,
    // so any later entries stay null; the success loop skips them.
    String[] patchLoc = new String[arrLoc.size()];
    String[] patchId = new String[arrLoc.size()];
    arrLoc.toArray(patchLoc);

    String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");
    // For a singleton patch aimed at a home other than the core home, that home becomes the plugin
    // home.
    if ((NodeUtils.getOmsPatchType() == PatchType.SINGLETON) && (!coreOH.equals(oracleHomePath))) {
      NodeUtils.setPluginHome(oracleHomePath);
    }
    Map<String, String> patchDetails = OPatchOMSEnv.getPatchDetails();
    List allowPatch = new ArrayList();
    // Collects the patch IDs whose mapped home is this vertex's home; locations holding other IDs
    // are not applied here.
    for (Map.Entry<String, String> entry : patchDetails.entrySet()) {
      if (entry.getValue().equals(oracleHomePath)) {
        allowPatch.add(entry.getKey());
      }

    }

    StringBuffer buff = new StringBuffer();
    String patchesStr = "";
    String ohName = (String)gv.getAttributes().getAttribute("ohComp");
    String ohVersion = (String)gv.getAttributes().getAttribute("ohVersion");
    OPatchTarget ot = null;
    OPatchContext oc = null;
    PrintStream printStream = null;
    try
    {
      // Drops any earlier context so getInstance builds one bound to this home and its
      // oraInst.loc.
      OPatchContext.destroyContextReference();

      oc = OPatchContext.getInstance(oracleHomePath, oracleHomePath + 
        File.separator + "oraInst.loc");
      ot = new OPatchTarget(oc);

      OPatchPatch[] patch = new OPatchPatch[allowPatch.size()];
      int j = 0;
      for (int i = 0; i < patchLoc.length; i++) {
        // Each location is opened once just to read its ID, and a second object is created for
        // each match.
        OPatchPatch patchTemp = new OPatchPatch(patchLoc[i]);
        if (allowPatch.contains(patchTemp.getPatchId())) {
          patch[j] = new OPatchPatch(patchLoc[i]);
          j++;
        }
      }

      // Sub-patch IDs of composite patches are left out of the displayed list but are still
      // recorded as processed below.
      List filterOutIds = OMSSessionHelper.getCompositeSubPatchIds(patch);

      for (int i = 0; i < patch.length; i++)
      {
        patchId[i] = patch[i].getPatchId();
        if (!filterOutIds.contains(patchId[i])) {
          buff.append(patch[i].getPatchLanguageId());
          // A comma follows every kept patch that is not last, so a filtered final patch leaves a
          // trailing comma that the next lines strip: with IDs A and B where B is filtered, the
          // buffer holds "A," and patchesStr becomes "A".
          if (i != patch.length - 1) buff.append(",");
        }
        patchesStr = buff.toString().trim();
        if (patchesStr.endsWith(",")) patchesStr = patchesStr.substring(0, patchesStr.lastIndexOf(","));
        OPatchOMSEnv.addProcessedCookedPatchID(oracleHomePath, patch[i].getCookedPatchID());
      }

      String localApplyString = OLogger.getString("OUI-67933", new Object[] { patchesStr });
      // In report mode the message goes only to the auto log with a "[REPORT]" prefix, and the
      // method returns before any apply.
      if (OPatchOMSEnv.isReport()) localApplyString = "[REPORT] " + localApplyString;
      if (!OPatchOMSEnv.isReport()) OLogger.println("\n" + localApplyString);
      OPatchAutoLogger.println("\n" + localApplyString);
      IAnalysisReport applyReport;
      if (!OPatchOMSEnv.isReport())
      {
        // The restore-failed flag is cleared before applying, so the catch block sees only a
        // restore failure from this attempt.
        OPatchOMSEnv.resetRestoreFailed();
        OPatchAutoStateManagerFactory.getInstance().disable();
        // The current System.out is kept so it can be put back after the SDK runs, here and again
        // in finally.
        printStream = System.out;

        // The analysis report is cached per home and computed with default options only on first
        // use.
        applyReport = OPatchOMSEnv.getHomeAnalysisReport(oracleHomePath);
        if (applyReport == null) {
          OPatchNApplyOptions options = new OPatchNApplyOptions();
          applyReport = ot.NApplyReport(patch, options);
          OPatchOMSEnv.setHomeAnalysisReport(oracleHomePath, applyReport);
        }

        System.setOut(printStream);
        ot.NApply(applyReport);
      } else { return; }

      String logFileLocation = ot.getLastSessionLogFile();

      OPatchAutoLogger.println("NApply Log file: " + logFileLocation);
      OLogger.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));
      OPatchAutoStateManagerFactory.getInstance().enable();

      // Backups are copied only after NApply returns without throwing.
      for (int i = 0; i < patch.length; i++) {
        savePatchToOMSPatchBackup(oracleHomePath, patch[i]);
      }
      for (String id : patchId) {
        if (id != null) {
          PatchingSummaryUtil.putSuccessfullyActionPatch("apply", ohName + "_" + ohVersion, id);
        }
      }

      OPatchAutoLogger.println("Patches applied successfully. NApply Logfile: " + ot.getLastSessionLogFile());
      // The delta is calculated only when the home has no predowntime_success marker file.
      File deploySuccessFile = new File(oracleHomePath + File.separator + "predowntime_success");
      if (!deploySuccessFile.exists())
        OMSSessionHelper.calculateDeltaDLF(OPatchOMSEnv.getOriginalHome(), patch);
    }
    catch (Throwable t) {
      OPatchAutoLogger.println("Exception Occured while executiong Apply Operation: " + t.getMessage());
      if (ot != null) OPatchAutoLogger.println("NApply Logfile: " + ot.getLastSessionLogFile());
      OPatchAutoStateManagerFactory.getInstance().setErrorCode(241, new Object[] { OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() });
      if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
      {
        OPatchAutoLogger.println(OLogger.getString("OUI-68074"));
      }
      setVertex(gv);
      setSuccess(false);
      setErrorCode(OPatchOMSEnv.getOpatchExitCode());

      // Every entry of patchId is reported as failed, including null slots past the matched
      // patches.
      for (String id : patchId) {
        PatchingSummaryUtil.putFailureActionPatch("apply", ohName + "_" + ohVersion, id);
      }
      // IDs go to the restore-failure list, keyed by home, when a restore failed during this
      // apply; otherwise they go to the apply-failure list.
      if (OPatchOMSEnv.getRestoreFailed()) {
        OPatchOMSEnv.addFailedRestorePatchIds(oracleHomePath, patchId);
      }
      else {
        OPatchOMSEnv.addFailedApplyPatchIds(patchId);
      }

      // Rewraps the failure as a RuntimeException that keeps the original message and stack trace,
      // and stores it on the handler before rethrowing.
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      setExceptionTrace(re);

      throw re;
    }
    finally {
      if (printStream != null) System.setOut(printStream);
      setDone(true);

      // The log is recorded on success and failure alike whenever a target was created outside
      // report mode.
      if (!OPatchOMSEnv.isReport() && ot != null) {
        String logFileLocation = ot.getLastSessionLogFile();
        OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, patchesStr);
        PatchingSummaryUtil.putActionLogMap(ohName + "_" + ohVersion, logFileLocation, "", "apply");
      }
    }
  }

  public String toString()
  {
    return super.toString();
  }

  /**
   * Copies OPatch's backup for one patch into the OMS backup directory, skipping the copy for
   * AgentPatcher, and throws if the destination directory cannot be created. The SQL step below
   * runs for every patcher.
   */
  public void savePatchToOMSPatchBackup(String oracleHomePath, OPatchPatch patch)
  {
    String srcPath = OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHomePath, 
      patch.getCookedPatchID());
    String dstPath = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, 
      patch.getCookedPatchID());

    if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
      File dstFile = new File(dstPath);
      dstFile.mkdirs();
      if (!dstFile.exists()) {
        throw new RuntimeException("OMSPatcher could to create temporary patch location for the patch at " + dstPath);
      }

      SystemCall.copyRecurse(new File(srcPath), dstFile);
    }

    // If the backup holds apply_files_processed.sql under the backup-name subdirectory, it is
    // copied to apply_files.sql directly under the patch's backup directory.
    String processedApplyFilesSQL = 
      new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(
      oracleHomePath, patch.getCookedPatchID())).
      append(File.separator).append(OPatchOMSEnv.getPatchBackupName()).append(
      File.separator).append("apply_files_processed.sql").toString();

    if (new File(processedApplyFilesSQL).exists()) {
      String dstApplyFilesSQL = 
        new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(
        oracleHomePath, patch.getCookedPatchID())).append(
        File.separator).append("apply_files.sql").toString();
      SystemCall.copyFile(new File(processedApplyFilesSQL), new File(
        dstApplyFilesSQL));
    }
  }
}
