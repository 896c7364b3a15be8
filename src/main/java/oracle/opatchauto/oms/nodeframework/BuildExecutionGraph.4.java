package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.oms.OMSLifecycleOperation;
import oracle.opatchauto.oms.executionframework.oms.OMSRepManagerOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateRcuOperation;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * The <code>BuildExecutionGraph</code> supports building
 * execution graphs.
 *
 */
public class BuildExecutionGraph {

	/**
	 * These fields are static and are never reset in this method, so they carry state across every
	 * call in one session.
	 */
	private static List<ExecutionStep> stepToBeRemoved = new ArrayList<ExecutionStep>();
	private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();
	private static String pluginDepStr = "";
	private static String fileList = "";
	private static boolean notGranted = true;
	private static boolean isAutoNodeAdded = false;
	private static boolean setNZTJob = true;
	private static boolean isDLFNodeAdded = false;
	private static List<String> subPatchesList = new ArrayList<String>();
	private static List mrsPlugins = new ArrayList();
	private static List mrsPluginsList = new ArrayList();
	
	/**
	 * This method creates the node for command/scripts execution of an automation action
	 * (OMS lifecycle, RepManager, MRS register/deregister, RCU apply/rollback) and links it from src.
	 *        
	 */
	private static GraphVertex insertAutomationNodeAndEdge(String omsOracleHomePath, ExecutionStep step, ExecutionPlan checkPlan, SystemInstance instance, ActionType action, AdjacencyListGraph alg, GraphVertex src, int order,
			String host, boolean local, String patchingPhase, boolean apply, boolean allowStop, boolean allowStart, boolean isIgnoreAutomationMode, Map<String, GraphVertex> allExtraNodes) {

		// Returns null and adds nothing, so callers must accept a missing vertex.
		if(isIgnoreAutomationMode)
			return null;
		
		NodeExecuteVisitor ne = null;

		Attributes nodeAttr = AttributeMap.setEmpty();
		nodeAttr.setAttribute("actOnHost", host);
		nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
		nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
		nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		nodeAttr.setAttribute("leafNode", "true");
		nodeAttr.setAttribute("multi", "true");
		nodeAttr.setAttribute("auto", "true");
		nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
		nodeAttr.setAttribute("ExecutionStep", step);
		nodeAttr.setAttribute("patchingPhase", patchingPhase);
		nodeAttr.setAttribute("ActionType", (apply) ? "apply" : "rollback");

		Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);

		String nodeString = "";
		String edgeString = "";


		// A stop is handled only when allowStop is set, and a start only when allowStart is set.
		// Otherwise ne stays null and no node is returned.
		if (action instanceof OmsLifecycleAction
				&& (allowStop && action.getType().equals("stop") || allowStart && action.getType().equals("start"))) {
			OmsLifecycleAction la = (OmsLifecycleAction) action;
			nodeAttr.setAttribute("lifecycleType", la.getType());
			//set omsStatusChecked attribute for start node
			if (action.getType().equals("start") && BuildExecutionGraphUtil.isStandByOMSConfigured(instance)) {
				nodeAttr.setAttribute("omsStatusChecked", "true") ;
			}

			ne = new OMSLifecycleOperation();
			nodeString = "Oms_Lifecycle_Node";
			edgeString = "OMS_Lifecycle_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(la.getType().equals("stop") ? "Stop" : "Start");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" OMS instance on host \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}

		if (action instanceof OmsRepManager && !OPatchOMSEnv.isStandBy()) {
			// add the database information and credentials so that we can run RepManager .
			List<BaseClass> entities = instance.getEntities();
			DB db = null;
			for (BaseClass entity : entities) {
				if (entity instanceof OMSSystem) {
					OMSSystem omsSystem = (OMSSystem) entity;
					// The database is taken from the first primary OMS of the first OMSSystem
					// entity.
					db = ((OMS) omsSystem.getPrimaryOMSs().get(0)).getDB();
					break;
				}
			}
			AttributeMap.setEmpty();
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("connectionString", db.getConnectionString());
			nodeAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
			nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
			OmsRepManager ra = (OmsRepManager) action;
			nodeAttr.setAttribute("action", ra.getAction());

			ne = new OMSRepManagerOperation();
			nodeString = "OMS_Rep_Manager_Node";
			edgeString = "OMS_Rep_Manager_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Run \"RepManager\" command with action \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getAction());
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}
		if ((action instanceof OmsRegister || action instanceof RcuApply) && !isAutoNodeAdded) {
			// steps added once before the first register / RCU apply step

			if (OPatchOMSEnv.isStopOMSSet()) {	
				// Each extra node takes the current order and advances it. edgeAttr keeps the
				// value read earlier, but the final vertex name uses the advanced one.
				startOmsDisconnect(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			if (OPatchOMSEnv.isDowntimeMode()) {
				//Set JQP_MAINTENANCE_MODE=0
				setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);			
			}

			// The start-op is registered unless the session is both NZDT and in downtime.
			if(!(OPatchOMSEnv.isNZDTMode() && OPatchOMSEnv.isDowntimeMode()) && OMSSessionHelper.isPDBASupported){
				// JAVA call for startop use case
				OPatchAutoLogger.println("********Register start op operation in DB*******");
				registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			if(!(OPatchOMSEnv.isDowntimeMode()) && (OPatchOMSEnv.isNZDTMode())) {
				//Start java call for acquire LCM Lock
				acquireLCMLock(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			if (!(OPatchOMSEnv.isDowntimeMode())) {
				//update flag step
				updateFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}
			// This flag is also checked by the deregister and rollback path, so these pre-steps
			// are added once per session.
			isAutoNodeAdded=true; //set the auto node added flag true so that flow does not add this node again.
		}

		/**
		 * Part of register and deregister are at remote host.
		 * There is one parent MRS node and each remote part is child MRS node
		 * Example : CMX_EBS Metadata
		 * 
		 * <updateMRS>
		 *  <register>file1</register>
		 *  <oms_local_host_name>
		 *  </oms_local_host_name>
		 *  <pluginId>core</pluginId>
		 *  <service>CMX_EBS</service>
     	 *  <homeType>MT</homeType>
		 * </updateMRS>
		 * <updateMRS>
		 *  <register>file2</register>
		 *  <oms_local_host_name>
		 *  </oms_local_host_name>
		 *  <pluginId>core</pluginId>
		 *  <service>CMX_EBS</service>
     	 *  <homeType>MT</homeType>
		 * </updateMRS>
		 * Here file2 is on remote node and will be part of parent for file1
		 * 
		 * List of all such remote MRS register files are captured and will be marked as child of parent MRS.
		 * This will be added into DB as part of parent.
		 * 
		 */

		if ((action instanceof OmsRegister) && local && !OPatchOMSEnv.isStandBy()) {
			// The maintenance-mode node is added only once per session, on the first local
			// register.
			if(OPatchOMSEnv.isDowntimeMode() && OPatchOMSEnv.isMultiOMSEnv() && setNZTJob) {				
				//Set JQP_MAINTENANCE_MODE=1
				setJQPToNonZeronZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
				setNZTJob=false; // only added once per session
			}

			OmsRegister ra = (OmsRegister) action;
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
			nodeAttr.setAttribute("updateType", "register");
			nodeAttr.setAttribute("service", ra.getService());

			nodeAttr.setAttribute("homeType", ra.getStripe().getHomeType());

			String registerFile = ra.getRegister();
			String registerFileList = ra.getRegisterList();
			String pluginID = ra.getPluginId();
			String serviceName = ra.getService();

			//if plugin id is null or empty then it is running for core plugin
			if (null == pluginID || pluginID.equals("")) 
			{
				pluginID = "core";
			}

			//string concatenation of service and pluginID is used to identify unique 
			// MRS operation metadata. That is passed to MRS utility.
			// serviceName : CMX_EBS
			// pluginId : core
			// string : CMX_EBS_core
			String mrsPlugin = serviceName + "_" + pluginID;


			// The list file path is
			// <home>/.omspatcher_storage/registerFile/<ESysPatchID>[_analyze]/<key>.txt, for
			// example .../registerFile/<id>/CMX_EBS_core.txt.
			StringBuffer tempBuf = new StringBuffer();

			// create patch list and pass that list to utility for register process
			tempBuf.append(OPatchOMSEnv.getOracleHome());
			tempBuf.append(File.separator);
			tempBuf.append(".omspatcher_storage");
			tempBuf.append(File.separator);
			tempBuf.append("registerFile");
			tempBuf.append(File.separator);
			tempBuf.append(OPatchOMSEnv.getESysPatchID());
			if(OPatchOMSEnv.isReport())
			{
				tempBuf.append("_analyze");
			}
			File dir = new File(tempBuf.toString());
			// The directory must exist before writeIntoFile adds entries to a file under it.
			dir.mkdirs();
			tempBuf.append(File.separator);
			// pluginTxtPatch keeps the directory with its trailing separator, so the file name can
			// be rebuilt once the key gets a parent or child suffix.
			String pluginTxtPatch = tempBuf.toString();
			tempBuf.append(mrsPlugin);
			tempBuf.append(".txt");

			//Get all metadata related to emctl utility.
			StringBuffer command = new StringBuffer();
			command.append(OPatchOMSEnv.getOracleHome());
			command.append(File.separator);
			command.append("bin");
			command.append(File.separator);
			if (!OPatchOMSEnv.isWindows())
				command.append("emctl ");
			else // setup for windows
				command.append("emctl.bat ");
			command.append("register");
			command.append(" oms metadata -service ");
			command.append(ra.getService());
			command.append(" -file_list ");
			command.append(tempBuf);
			if (pluginID.equals("core")) 
			{
				command.append(" -core ");
			} 
			else if (pluginID.equals("zdt.oms")) 
			{
				// From here on, register file paths resolve against the external OMS home instead
				// of the given one.
				omsOracleHomePath = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
			} 
			else {
				command.append(" -pluginId ");
				command.append(pluginID);
			}

			List<ExecutionStep.Command> commandList = step.getCommand();
			StringBuffer buff = new StringBuffer("");
			Iterator iterator = commandList.iterator();
			if (iterator.hasNext()) {
				ExecutionStep.Command commandObj = (ExecutionStep.Command) iterator.next();
				// The first command of the step is rebuilt around the list file path and written
				// back into the step at the end of this block.
				command = getCommand(commandObj.getValue(), tempBuf.toString());

				// The post-op SQL flag is added at most once per session, and only when the SQL
				// file exists. If the file is absent, the next register checks again.
				if ((notGranted) && (!(OPatchOMSEnv.isNZDTMode()) || OPatchOMSEnv.isDowntimeMode())) {
					String sqlFile = StringConstants.getPostOpApplySql(OPatchOMSEnv.getPatchloc());
					File f = new File(sqlFile);

					if (f.exists()) {
						OPatchAutoLogger.println("*********POSTOP_APPLY SQL EXISTS************");
						notGranted = false;
						OPatchAutoLogger.println("MRS register command is appended with execute_postop_sql string");
						command.append(" -excute_postop_sql");
					}
				}


					// The DLF flag is added to one command per session. The same flag also guards
					// RCU rollback, so only one of the two carries it.
					if (OPatchOMSEnv.getSessionType().equalsIgnoreCase("apply") && OPatchOMSEnv.isDLFContentFound()) {
						if (OPatchOMSEnv.isDowntimeMode()) {
							//Do nothing
						} else if (!(isDLFNodeAdded)) {
							OPatchAutoLogger.println("*********DLF CONTENT NODE************");
							command.append(" -excute_dlf");
							isDLFNodeAdded = true;
						}
					}


				commandObj.setValue(command.toString());
			}



			registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);

			String mrsFileName =  mrsPlugin;
			// fileList is matched as a plain substring. If it holds "CMX_EBS:core:file2" and this
			// file is file2, the key becomes CMX_EBS_core_parent. Another file of the same pair
			// becomes CMX_EBS_core_child. A pair absent from fileList keeps CMX_EBS_core.
			if(fileList.indexOf(serviceName+":"+pluginID) != -1){
				//This is parent node if it has child. Add child node in the same node.
				//Parent register is the last file in the list for each service and plugin ID
				String fileName = new File(registerFile).getName();
				String checkStr = serviceName+":"+pluginID+":"+fileName;
				if(fileList.indexOf(checkStr) != -1){
					mrsPlugin = serviceName + "_" + pluginID + "_parent";
				}else{
					mrsPlugin = serviceName + "_" + pluginID + "_child";
				}
			}

			tempBuf = new StringBuffer(pluginTxtPatch);
			tempBuf.append(mrsPlugin);
			tempBuf.append(".txt");
			String fileName = tempBuf.toString();

			//If file is already added in given plugin and service then remove register node for local host from step.
			if(mrsPlugins.contains(mrsPlugin)){
				writeIntoFile(fileName, registerFile, "");
				stepToBeRemoved.add(step);
				return null;
			}
			mrsPlugins.add(mrsPlugin);

			File file = new File(fileName);
			// The list file is deleted before the first entry is written, so it starts fresh.
			// Later entries for the same key are appended at the duplicate branch above.
			file.delete();
			OPatchOMSEnv.setPatchedList(fileName, "");
			OPatchOMSEnv.setMrsList(fileName, "");

			writeIntoFile(fileName, registerFile, "");

			// mrsFileName carries no parent or child suffix, so file_list and the refreshed
			// command are set only on the first of a parent and child pair. The refresh picks up
			// the command rewritten into the step above.
			if(!mrsPluginsList.contains(mrsFileName)){
				mrsPluginsList.add(mrsFileName);
				nodeAttr.setAttribute("file_list", fileName); // set the file list as attribute to be given to MRS utility
				nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
				nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
			}

			OracleHomePatchMapUtil.resolveGlobalVariables(OPatchOMSEnv.getPatchTopLocation() + File.separator + "files", registerFile);

			registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
			registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);

			if (null != registerFile && !registerFile.equals("")) {
				nodeAttr.setAttribute("registerFile", registerFile);
				// On rollback, a register file that is not present in the home drops the step.
				if(!apply && !BuildExecutionGraphUtil.isOmsRegisterPresented(omsOracleHomePath,registerFile)){
					stepToBeRemoved.add(step);
					return null;
				}
			}
			if (null != registerFileList && !registerFileList.equals("")) {
				nodeAttr.setAttribute("registerFileList", registerFileList);
			}
			if (null != pluginID && !pluginID.equals("")) {
				nodeAttr.setAttribute("pluginID", pluginID);
			}


			ne = new UpdateMRSOperation();
			nodeString = "MRS_Update_Node";
			edgeString = "OMS_MRS_Update_Edge";

			if (isNewMRSArtifact(ra.getService())) {
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Register MRS artifact \"");
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
			}


		} //end of if block for register == true

		// The start-op registration for rollback shares isAutoNodeAdded with the register
		// pre-steps, so only one group is added per session.
		if ((action instanceof OmsDeregister || action instanceof RcuRollback) && OMSSessionHelper.isPDBASupported && !isAutoNodeAdded) {
			// JAVA call for startop use case for deregister case
			OPatchAutoLogger.println("************Register start op operation in DB for rollback *******");
			registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			isAutoNodeAdded = true;
		}	
		if ((action instanceof OmsDeregister) && local && !OPatchOMSEnv.isStandBy()) {

			OmsDeregister ra = (OmsDeregister) action;
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
			nodeAttr.setAttribute("updateType", "deregister");
			nodeAttr.setAttribute("service", ra.getService());
			nodeAttr.setAttribute("homeType", ra.getStripe().getHomeType());

			String registerFile = ra.getRegister();
			String registerFileList = ra.getRegisterList();
			String pluginID = ra.getPluginId();
			String serviceName = ra.getService();
			if (null == pluginID || pluginID.equals("")) {
				pluginID = "core";
			}
			String mrsPlugin = serviceName + "_" + pluginID;
			StringBuffer buff = null;
			List<ExecutionStep.Command> commandList = step.getCommand();
			buff = new StringBuffer("");
			Iterator iterator = commandList.iterator();
			if (iterator.hasNext()) {
				ExecutionStep.Command commandObj = (ExecutionStep.Command) iterator.next();
				buff.append(commandObj.getValue());
			}
			// When the service and plugin pair differs from the one last deferred, the deferred
			// parent steps are inserted before this node. The current order is passed unchanged.
			if(!pluginDepStr.equals(serviceName+":"+pluginID)){				
				if(stepToChangeOrder.size()>0)
				{
					insertParentMRSNodeAndEdge(omsOracleHomePath, alg, src, order, host, local, patchingPhase, allExtraNodes);
				}
			}
			if(fileList.indexOf(serviceName+":"+pluginID) != -1){
				String fileName = new File(registerFile).getName();
				String checkStr = serviceName+":"+pluginID+":"+fileName;
				// A parent deregister is held back in stepToChangeOrder and gets no node here, so
				// its children are handled first.
				if(fileList.indexOf(checkStr) != -1){
					// add this node in stepToChange so that it can be added after child node details are added in OMS.
					pluginDepStr = serviceName+":"+pluginID;
					stepToChangeOrder.add(step);
					return null;
				}				
			}


			registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
			registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);

			if (null != registerFile && !registerFile.equals("")) {
				nodeAttr.setAttribute("registerFile", registerFile);
			}
			if (null != registerFileList && !registerFileList.equals("")) {
				nodeAttr.setAttribute("registerFileList", registerFileList);
			}
			if (null != pluginID && !pluginID.equals("")) {
				nodeAttr.setAttribute("pluginID", pluginID);
			}
			ne = new UpdateMRSOperation();
			nodeString = "MRS_Update_Node";
			edgeString = "OMS_MRS_Update_Edge";

			if(isNewMRSDeRegArtifact(ra.getService())) {
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("De-register MRS artifact \"");
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
			}
		}

		if ((action instanceof RcuApply) && local && !OPatchOMSEnv.isStandBy()) {
			// The LCM user update gets the same link number, because order is not incremented
			// here.
			if(!(OPatchOMSEnv.isDowntimeMode()) && (OPatchOMSEnv.isNZDTMode())
					&& !(OPatchOMSEnv.getDbUser().equalsIgnoreCase("sys"))
					&& OMSSessionHelper.isPDBASupported 
					&& OMSSessionHelper.isLCMUserUpdateRequire){
				OPatchAutoLogger.println("**********Update LCM User*********");
				//java call to update lcm user.
				updateLCMUser(omsOracleHomePath, alg, src, order, host, allExtraNodes);
			}
			RcuApply ra = (RcuApply) action;
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
			nodeAttr.setAttribute("updateType", "applypatch");
			String reference = ra.getRcuReference();
			// The first patch whose key appears in the reference switches the home used to resolve
			// the reference and plugin home.
			Iterator<Map.Entry<String, String>> it = OPatchOMSEnv.getPatchDetails().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				if ((reference.contains(entry.getKey())) && !(omsOracleHomePath.equals(entry.getValue()))) {
					omsOracleHomePath = entry.getValue();
					break;
				}
			}
			reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
			nodeAttr.setAttribute("rcuReference", reference);
			String pluginHome = ra.getPluginHome();
			pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, pluginHome);
			nodeAttr.setAttribute("pluginHome", pluginHome);


			//Append content of the downtime sql file to the cumulative one
			if(OPatchOMSEnv.isDowntimeMode() && OPatchOMSEnv.isNZDTMode())
			{
				try{
					// The sub-patch list is loaded only once, from both the OMS home and the
					// external OMS home, as comma-separated ids.
					if(subPatchesList.isEmpty())
					{
						String omsHome = OPatchOMSEnv.getOriginalHome();
						String extOMSHome = StringConstants.getExtOMSHome(omsHome);
						if (OPatchOMSEnv.isWindows())
						{
							omsHome = omsHome.replace(File.separator, "/");
							extOMSHome = extOMSHome.replace(File.separator, "/");
						}
						String subPatchesFile = StringConstants.getSubpatchesFile(omsHome, OPatchOMSEnv.getESysPatchID());
						String subPatchesStr1 = OMSUtil.getProperty(omsHome, subPatchesFile);
						if(subPatchesStr1!=null && !subPatchesStr1.isEmpty())
						{
							subPatchesList.addAll(Arrays.asList(subPatchesStr1.split(",")));
						}

						String subPatchesStr2 = OMSUtil.getProperty(extOMSHome, subPatchesFile);
						if(subPatchesStr2!=null && !subPatchesStr2.isEmpty())
						{
							subPatchesList.addAll(Arrays.asList(subPatchesStr2.split(",")));
						}
						OPatchAutoLogger.println("Populated the subpatches list "+subPatchesList.size());
					}
					String curRcuPatchId = "";
					// The first id found inside the reference is taken and then removed from the
					// list, so a later RCU step does not match it again.
					for(String patchId : subPatchesList)
					{
						patchId = patchId.trim();
						if(reference.contains(patchId))
						{
							curRcuPatchId = patchId;
							OPatchAutoLogger.println("Found the patch "+patchId+" in reference "+reference);
							break;
						}
					}

					subPatchesList.remove(curRcuPatchId);

					String downTimeSqlLoc = StringConstants.getDowntimeSqlFilePath(OPatchOMSEnv.getPatchloc(), curRcuPatchId);
					File downTimeSqlFile = new File(downTimeSqlLoc);
					boolean addRcuStep = true;
					// Without a downtime SQL file for this patch, the RCU step is dropped.
					if(!downTimeSqlFile.exists())
					{
						OPatchAutoLogger.println("Downtime RCU does not exists for "+curRcuPatchId);
						stepToBeRemoved.add(step);
						return null;
					}
					else
					{
						OPatchAutoLogger.println("Downtime RCU exists for "+curRcuPatchId);
						String cumulativeDowntimeSqlLoc = StringConstants.getCumulativeDowntimeSqlFilePath(OPatchOMSEnv.getOriginalHome());
						File cumulativeDowntimeSqlFile = new File(cumulativeDowntimeSqlLoc);
						// Only the first RCU apply whose cumulative file does not exist yet keeps
						// its step. Every later one appends its SQL to that file and drops its
						// step. With three downtime RCU patches, one step runs the combined SQL.
						if(cumulativeDowntimeSqlFile.exists())
							addRcuStep = false;

						String sqlHeader = StringConstants.getSQLHeader(OPatchOMSEnv.getOriginalHome(), reference, pluginHome, addRcuStep);
						OMSUtil.cumulateApplyFiles(downTimeSqlLoc, cumulativeDowntimeSqlLoc, sqlHeader);

						if(!addRcuStep)
						{
							stepToBeRemoved.add(step);
							return null;
						}
					}
				}catch (Exception e) {
					OPatchAutoLogger.println("There was an exception while trying to cumulate downtime sqls");
					e.printStackTrace();
				}
			}

			ne = new UpdateRcuOperation();
			nodeString = "Rcu_Update_Node";
			edgeString = "OMS_Rcu_Update_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply RCU artifact with patch \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(reference);
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}

		if ((action instanceof RcuRollback) && local && !OPatchOMSEnv.isStandBy()) {
			RcuRollback ra = (RcuRollback) action;
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
			nodeAttr.setAttribute("updateType", "rollbackpatch");
			String reference = ra.getRcuReference();
			Iterator<Map.Entry<String, String>> it = OPatchOMSEnv.getPatchDetails().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				if ((reference.contains(entry.getKey())) && !(omsOracleHomePath.equals(entry.getValue()))) {
					omsOracleHomePath = entry.getValue();
					break;
				}	
			}

			//reference[OMS_BASE]/.patch_storage - earlier
			//reference[OMS_BASE]/.omspatcher_storage/opatchauto_oms  latest
			
			String tempOmsPath = ".omspatcher_storage/opatchauto_oms";
			// replaceFirst treats its first argument as a regular expression, so the leading dot
			// matches any character. Only the first match is rewritten, e.g.
			// "[OMS_BASE]/.patch_storage/p1" becomes
			// "[OMS_BASE]/.omspatcher_storage/opatchauto_oms/p1".
			reference = reference.replaceFirst(".patch_storage", tempOmsPath);
			reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
			nodeAttr.setAttribute("rcuReference", reference);	    	    		 
			String pluginHome = ra.getPluginHome();
			pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, pluginHome);
			nodeAttr.setAttribute("pluginHome", pluginHome);

			// The DLF flag is not added when the reference points into the external OMS home. The
			// match ignores case.
			if (OPatchOMSEnv.isDLFContentFound() && !(isDLFNodeAdded) && !reference.toLowerCase().contains("ext_oms_home")) {
				OPatchAutoLogger.println("*********DLF CONTENT NODE************");
				List<ExecutionStep.Command> commandList = step.getCommand();
				// This requires the step to have at least one command.
				ExecutionStep.Command commandObj = commandList.get(0);
				String command = commandObj.getValue();
				command = command+" "+"-excute_dlf";
				commandObj.setValue(command);
				nodeAttr.setAttribute("command", command);
				OPatchAutoLogger.println("RCU command is appended with execute_dlf string");
				isDLFNodeAdded = true;
			}
			ne = new UpdateRcuOperation();
			nodeString = "Rcu_Update_Node";
			edgeString = "OMS_Rcu_Update_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback RCU artifact with patch \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(reference);
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}
  
		// An action that matched no branch, or that was skipped, produces no vertex.
		if (null == ne)
			return null;
	
		// Single-instance nodes are only created for the local host.
		if(nodeAttr.getAttribute("multi").equals("false") && !local)
				return null; 

		// The vertex and edge names end with the order number, e.g. MRS_Update_Node3.
		GraphVertex automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
		alg.insertVertex(automationVertex);
		GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
		alg.insertDirectedEdge(src, automationVertex, automationEdge);

		return automationVertex;
	}

    

}
