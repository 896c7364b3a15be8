package oracle.opatchauto.oms.nodeframework;
import java.util.Map;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;

/**
 * Adds repository SQL command nodes to an execution graph. Every builder hangs exactly one new
 * leaf vertex off the given source vertex. Each also records that vertex in the caller's map, so
 * the caller can reach it afterwards.
 */
public class BuildExecutionGraph {

    /**
     * Adds the node that takes the LCM lock as a child of src. The edge carries order as its
     * dependency link number. For example, order 2 gives an edge numbered 2. The new vertex
     * replaces whatever the map held under "execute-sql-cmd".
     */
    private static void acquireLCMLock(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        // This string is both the map key and the patchingPhase value. Because the key is fixed,
        // the map only ever keeps the node from the most recent call of any builder here.
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************Proceeding to acquire the lock*********");
		
        visitor = new SimpleJDBCOperation();
        // Starts from the base attribute set for this home. The setAttribute calls below add keys
        // or overwrite keys that set already holds, so they must come after it.
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Acquiring the LCM Lock .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		// The repository password from getReposPassword travels in the node attributes under this
		// key, next to the username and connection string.
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		// The command is built from getOriginalHome(), not from omsOracleHomePath. The OS user
		// above is resolved from omsOracleHomePath, so the two values can refer to different
		// homes.
		attributes.setAttribute("command", BuildExecutionGraphUtil.getAcquireLockCommand(OPatchOMSEnv.getOriginalHome()));
		// The enum constant's name() is stored as text. Renaming the constant changes the value
		// this node carries.
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_ACQUIRE_LOCK.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		// Concatenating the boolean stores the string "true" or "false".
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        // The same name labels the vertex here and the edge below. Change both together.
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        // Map.put replaces any earlier node stored under the same key.
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Same shape as acquireLCMLock. Only the message, command, command type and node name differ.
	 */
	private static void releaseLCMLock(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************Proceeding to release the lock*********");
		
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Releasing the LCM Lock .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getReleaseLockCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_RELEASE_LOCK.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_RELEASE_LOCK_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "NZDT_RELEASE_LOCK_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the node that updates the upgrade flag. The wiring is the same as for the lock nodes:
	 * one vertex, one edge from src, and one map entry.
	 */
	private static void updateFlagStep(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************ Updating the Upgrade Flag *********");
		
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Update the patching flag .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getUpdateFlagCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.UPD_FLAG_VALUE.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPD_FLAG_VALUE_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "UPD_FLAG_VALUE_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the node that resets the upgrade flag value. It is wired like the other single-node
	 * builders.
	 */
	private static void resetFlagStep(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
        OPatchAutoLogger.println("************ Resetting the upgrade flag value *********");
		
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Resetting the patching flag .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getResetFlagCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.RESET_FLAG_VALUE.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RESET_FLAG_VALUE_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "RESET_FLAG_VALUE_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the backup prompt node. Unlike its siblings, it sets no msgOnScreen attribute, so only
	 * values from the base set can apply.
	 */
	private static void promptForBackup(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************Adding the node to prompt for backup*********");
        
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getPromptForBackup(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_PROMPT_FOR_BACKUP.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_PROMPT_BACKUP_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "NZDT_PROMPT_BACKUP_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the start-OP registration node through setCommonAttr. No banner is logged here; the
	 * on-screen message goes in through setCommonAttr instead.
	 */
	private static void registerStartOP(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
        
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        // setCommonAttr fills in the same object and returns it. It has to run after
        // setSubmitAutomationNodes because it overwrites keys in that set. It does not set command
        // or nzdtCommandType, so those follow here.
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Registering the start OP ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.registerStartOpCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_START_OP.name());
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_START_OP_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "REGISTER_START_OP_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the end-OP registration node. It has the same attributes as registerStartOP except for
	 * the message, command and command type.
	 */
	private static void registerEndOP(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
        
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Registering the end OP ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.registerEndOpCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_END_OP.name());
		
		 // The visitor is only needed by getNode, so creating it after the attributes does not
		 // change the result.
		 visitor = new SimpleJDBCOperation();
	        
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_END_OP_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "REGISTER_END_OP_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the LCM user update node. Here the vertex and edge name lack the "_NODE" suffix the
	 * other builders use, and match the command type name.
	 */
	private static void updateLCMUser(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
        
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Updating the LCM User ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.updateLCMUser(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.UPDATE_LCM_USER.name());
		
		 visitor = new SimpleJDBCOperation();
	        
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPDATE_LCM_USER");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "UPDATE_LCM_USER");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	// Fills in the attributes shared by all repository SQL command nodes.
	private static Attributes setCommonAttr(Attributes attributes, String omsOracleHomePath, String host, String msgOnScreen) {
		// Sets every shared attribute except command and nzdtCommandType, which callers must add.
		// msgOnScreen is taken from the caller on every call.
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		attributes.setAttribute("msgOnScreen", msgOnScreen);
		return attributes;
	}

	/**
	 * Adds the node that sets the job queue processes to zero. It is wired like the other
	 * single-node builders.
	 */
	private static void setJQPToZeroNZDT(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************Adding the node to set the Job Queue Process to zero*********");
        
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Setting the job queue to zero in ZDT .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getJobQueueToZeroCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_ZERO.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
	/**
	 * Adds the node that sets job_queue_processes back to a non-zero value. It is wired like
	 * setJQPToZeroNZDT, with only the message, command, command type and node name changed.
	 */
	private static void setJQPToNonZeronZDT(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex nzdtNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String leafNode = "execute-sql-cmd";
		OPatchAutoLogger.println("************Adding the node to set job_queue_processes to non-zero and start ZDT jobs only " +
				"( not the EM jobs)*********");
		
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
		attributes.setAttribute("patchingPhase", "execute-sql-cmd");
		attributes.setAttribute("auto", "true");
		attributes.setAttribute("leafNode", "true");
		attributes.setAttribute("actOnHost", host);
		attributes.setAttribute("msgOnScreen", "Setting the job queue to non-zero in ZDT .....");
		attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
		attributes.setAttribute("connectionString",
				ProductDriverWrapper.getEMReposConnectionString());
		attributes.setAttribute("username",
				ProductDriverWrapper.getReposUsername());
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getJobQueueToNonZeroCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_NONZERO.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        nzdtNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE");
        alg.insertVertex(nzdtNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, nzdtNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE");
        alg.insertDirectedEdge(src, nzdtNode, edge);
        allExtraNodes.put(leafNode, nzdtNode);
        order++;
	}
	
}
