/*
 * Rolls back a vertex's patch IDs from one Oracle home through the OPatch SDK. It keeps only the
 * IDs installed as active patches and announces them, stopping there in report mode. Otherwise it
 * builds a rollback report, runs the rollback from that report, and copies each patch's processed
 * rollback SQL into its backup directory. Results go to the patching summary. On failure the IDs
 * are added to the environment's restore or rollback lists and a RuntimeException is rethrown.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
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

public class LocalRollbackOperation extends OperationErrorHandler implements NodeExecuteVisitor {

	public LocalRollbackOperation() {
		super("Rollback Patch from local Oracle Home");
	}

	/*
	 * <v1> -- is the graph node containing the Oracle Home Absolute Path and Patch Information
	 * <v2> -- is the visitor.
	 * <v1> type : GraphVertex
	 */
	@Override
	public void visit(Object v1, Object v2) {
		if (v1 instanceof GraphVertex) {
			GraphVertex gv = (GraphVertex) v1;
			String oracleHomePath = (String) gv.getAttributes().getAttribute(
					"OMS_PATCH_OH");

			List patchIdList = (List) gv.getAttributes().getAttribute(
					"PATCH_IDS");

			// Each element of PATCH_IDS must be a String, or toArray throws ArrayStoreException.
			String[] patchIDs = new String[patchIdList.size()];
			patchIdList.toArray(patchIDs);

			String coreOH = (String) gv.getAttributes().getAttribute(
					"SET_CORE_HOME");

			// This applies only to singleton patches on a home other than the core home, which
			// becomes the plugin home.
			if (NodeUtils.getOmsPatchType() == PatchType.SINGLETON && !coreOH.equals(oracleHomePath)) {
				//Need to set pluginHome incase we are encountering an OH which is NOT The Core OH
				//Concerns just Singleton Case.
				NodeUtils.setPluginHome(oracleHomePath);
			}

			StringBuffer buff = new StringBuffer();
			String patchesStr = "";
			String ohName = (String) gv.getAttributes().getAttribute("ohComp");
			String ohVersion = (String) gv.getAttributes().getAttribute("ohVersion");
			OPatchTarget target = null;
			OPatchContext context = null;
			PrintStream printStream = null;
			try {
				// A new context and target are built for this home on each visit and shared
				// through OPatchOMSEnv for later steps.
				context = OPatchOMSEnv.getOPatchContext(oracleHomePath);
				target = new OPatchTarget(context);
				OPatchOMSEnv.setOPatchTarget(target);

				List<OPatchPatch> patchList = new ArrayList<OPatchPatch>();
				for (int i = 0; i < patchIDs.length; i++) {
					OPatchPatch activePatch = context
							.getInstalledActivePatch(patchIDs[i]);
					if (activePatch != null) {
						patchList.add(activePatch);
					}
				}

				OPatchPatch[] patchArray = new OPatchPatch[patchList.size()];
				patchList.toArray(patchArray);

				List<String> filterOutList = OMSSessionHelper.getCompositeSubPatchIds(patchArray);

				// Composite sub-patches are kept out of the label but still recorded as processed
				// by cooked ID. The label uses language IDs separated by spaces.
				for (int i = 0; i < patchArray.length; i++) {

					if (!filterOutList.contains(patchArray[i].getPatchId())) {
						buff.append(patchArray[i].getPatchLanguageId() + " ");
					}
					OPatchOMSEnv.addProcessedCookedPatchID(oracleHomePath, patchArray[i].getCookedPatchID());
				}
				patchesStr = buff.toString().trim();
				if (patchesStr.endsWith(",")) {
					patchesStr = patchesStr.substring(0, patchesStr.lastIndexOf(","));
				}

				String localRollbackString = OLogger.getString("OUI-67936", new Object[]{patchesStr,oracleHomePath});

				// In report mode the message gets a [REPORT] prefix, goes only to the OPatchAuto
				// log, and the method returns before any rollback. The finally block then records
				// no log file.
				if (OPatchOMSEnv.isReport()) {
					localRollbackString = "" + "[REPORT]" + " " + localRollbackString;
				}
				if(!OPatchOMSEnv.isReport()){
					OLogger.println("\n"+localRollbackString);
				}
				OPatchAutoLogger.println("\n"+localRollbackString);

				/* Returning not to fire Report under Rollback Operation. */
				if (OPatchOMSEnv.isReport()) {
					return;
				}

				// The state manager is disabled while OPatch runs and re-enabled only after
				// NRollback returns normally.
				printStream = System.out;
				OPatchAutoStateManagerFactory.getInstance().disable();

				IAnalysisReport rollbackReport = target.NRollbackReport(patchArray);
				String logFileLocation = target.getLastSessionLogFile();

				System.setOut(printStream);
				OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
				OLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
				// The rollback runs from the report built above, so both calls act on the same
				// patch set.
				target.NRollback(rollbackReport);

				OPatchAutoStateManagerFactory.getInstance().enable();

				for (OPatchPatch p : patchArray) {
					executePostRollbackBitsSteps(oracleHomePath, p);
				}

				for(String id:patchIDs){
					PatchingSummaryUtil.putSuccessfullyActionPatch("rollback",ohName+"_"+ohVersion,id);
				}
			} catch (Throwable e) {
				OPatchAutoLogger.println("Exception Occurred while executing rollback operation: "+e.getMessage());
				// Error 242 names the patcher and product on the state manager, while the handler
				// gets OPatch's exit code.
				OPatchAutoStateManagerFactory.getInstance().
						setErrorCode(242, new Object[]{OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()});
				setVertex((GraphVertex) v1);
				setSuccess(false);
				setErrorCode(OPatchOMSEnv.getOpatchExitCode());
				for(String id:patchIDs){
					PatchingSummaryUtil.putFailureActionPatch("rollback",ohName+"_"+ohVersion,id);
				}
				// If the restore step failed, the IDs go to the per-home restore list. Otherwise
				// they go to the rollback list.
				if(OPatchOMSEnv.getRestoreFailed()){//rollback failed during the restore step, add them to restore list to add restore command
					OPatchOMSEnv.addFailedRestorePatchIds(oracleHomePath,patchIDs);
				}else{ //rollback failed in first step, add all the patchIds to the failed rollback list
					OPatchOMSEnv.addFailedRollbackPatchIds(patchIDs);
				}
				RuntimeException re = new RuntimeException(e.getMessage());
				re.setStackTrace(e.getStackTrace());
				setExceptionTrace(re);
				throw re;
			}
			finally {
				// Stdout is restored and the session log recorded on every path except report mode
				// or when no target was built.
				if (printStream != null) {
					System.setOut(printStream);
				}
				setDone(true);
				if(!OPatchOMSEnv.isReport() && target != null){
					String logFileLocation = target.getLastSessionLogFile();
					OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath,logFileLocation, patchesStr);
					PatchingSummaryUtil.putActionLogMap(ohName+"_"+ohVersion,logFileLocation,"","rollback");
				}
			}
		} else {
			throw new RuntimeException("Parameter <v1> for <"
					+ LocalRollbackOperation.class.getSimpleName()
					+ "> is not a GraphVertex.");
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * For each patch, <backup dir>/<backup name>/rollback_files_processed.sql is copied to <backup
	 * dir>/apply_files.sql. Nothing happens when the source file is missing.
	 */
	private void executePostRollbackBitsSteps(String oracleHomePath, OPatchPatch patch) {
		// Copy the processed rollback SQL from the patch backup to apply_files.sql, if present.
		String processedRollbackFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).
				append(File.separator).
				append(OPatchOMSEnv.getPatchBackupName()).
				append(File.separator).
				append("rollback_files_processed.sql").toString();

		if (new File(processedRollbackFilesSQL).exists()) {
			String dstRollbackFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).
					append(File.separator).
					append("apply_files.sql").toString();
			SystemCall.copyFile(new File(processedRollbackFilesSQL),new File(dstRollbackFilesSQL));
		}
	}
}
