package oracle.opatchauto.oms.nzdtfwk;

import oracle.opatchauto.oms.OMSSPBPrerequisiteUtil;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;

class HolisticPatchRunnable implements Runnable {
	
	Thread t;
	String oracleHomePath;
	String operation;
	boolean isAnalyze;
	// What made the patching fail, for the caller that joins t; null when it worked.
	Exception failure;
	
	// Starts the patching thread right away
	HolisticPatchRunnable(String oracleHomePath, String operation, boolean isAnalyze) {
		this.oracleHomePath = oracleHomePath;
		this.operation = operation;
		this.isAnalyze = isAnalyze;
		t = new Thread(this);
		// Fields are set before start, so run sees them. Callers can join t to wait for the patch
		// to finish.
		t.start();
	}	
	public void run() {
		
		String extOmsHome = StringConstants.getExtOMSHome(oracleHomePath);
		
		try{
			// Only the exact text "apply" applies; every other value takes the rollback path.
			if(operation.equals("apply"))
			{
				String opatchUtl = StringConstants.getOPatchUtlWithVerb(oracleHomePath, true);
				String phbaseFileLoc = StringConstants.getAbsPathPlatformPatchListFile
						(oracleHomePath, OMSSPBPrerequisiteUtil.inputPlatform);
				String command = opatchUtl +
						StringConstants.getOpatchNApplyCmd
						(oracleHomePath, phbaseFileLoc, extOmsHome,false);
				
				OMSUtil.executeCmdUsingSystemCall(command);
			}
			else 
			{
				String opatchUtl = StringConstants.getOPatchUtlWithVerb(oracleHomePath, false);
				// All user-supplied patch IDs go in one comma-joined list, for example "111,222".
				// An empty list gives "".
				String patchIds = String.join(",", OPatchOMSEnv.getUserSuppliedPatchIDs());
				String nrollbackCmd =  opatchUtl + StringConstants.getOpatchNRollbackStrForAPI
						(oracleHomePath, patchIds, extOmsHome, isAnalyze); 
				OMSUtil.executeCmdUsingSystemCall(nrollbackCmd);
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
			failure = e;
			// This ends only this thread; the starting thread is not interrupted and learns of the
			// failure from the failure field once t has ended.
			throw(new RuntimeException("Error occured during patching.", e));
		}
		}

}
