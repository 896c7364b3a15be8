package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Adds the extra steps of the execution graph. Each step becomes a vertex with a directed edge
 * from src, and the edge carries the order value as its dependency link number. The fields are
 * static, so the flags and artifact lists are shared by every call in the same run.
 */
public class BuildExecutionGraph {
    private static boolean nonNzdtNode   = true;
    private static boolean isPostMrsSqlExist = false;
    private static boolean isAdminServerStarted = false;

    /**
     * Adds a JDBC node that runs the start-blackout command built from the original home. The node
     * is linked from src with link number order.
     */
    private static void insertStartBlackoutNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("msgOnScreen", "Stopping the Central agent .....");
		//set the thread localHost to the current host    
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getStartBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.START_BLACKOUT_TARGETS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex startBlackoutTargetNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "START_BLACKOUT_TARGETS_NODE");
        alg.insertVertex(startBlackoutTargetNode);
        edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, startBlackoutTargetNode, edgesAttributes, "START_BLACKOUT_TARGETS_NODE");
        alg.insertDirectedEdge(src, startBlackoutTargetNode, edge);
        // The "execute-sql-cmd" entry is overwritten; the map holds only the most recently added
        // SQL node.
        allExtraNodes.put("execute-sql-cmd",startBlackoutTargetNode);
        order++;
        return;
        
    }

    /**
     * Adds a JDBC node that runs the stop-blackout command built from the original home. The node
     * is linked from src with link number order.
     */
    private static void insertStopBlackoutNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("msgOnScreen", "Starting the central agent .....");
		//set the thread localHost to the current host   
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getStopBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.STOP_BLACKOUT_TARGETS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex stopBlackoutTargetNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "STOP_BLACKOUT_TARGETS_NODE");
        alg.insertVertex(stopBlackoutTargetNode);
        edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, stopBlackoutTargetNode, edgesAttributes, "STOP_BLACKOUT_TARGETS_NODE");
        alg.insertDirectedEdge(src, stopBlackoutTargetNode, edge);
        allExtraNodes.put("execute-sql-cmd",stopBlackoutTargetNode);
        order++;      
        return;
        
    }

    /**
     * Adds a JDBC node that resets the job queue. The node is linked from src with link number
     * order.
     */
    private static void insertResetJobQueueNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        visitor = new SimpleJDBCOperation();
        OPatchAutoLogger.println("************Adding the node to reset the job queue process*********");
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("msgOnScreen", "Resetting the job queue process .....");
		//set the thread localHost to the current host   
        OPatchOMSEnv.setLocalHost(host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getResetJobQueueCommand(OPatchOMSEnv.getOriginalHome()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.RESET_JOB_QUEUE.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex targetNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RESET_JOB_QUEUE_NODE");
        alg.insertVertex(targetNode);
        edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, targetNode, edgesAttributes, "RESET_JOB_QUEUE_NODE");
        alg.insertDirectedEdge(src, targetNode, edge);
        allExtraNodes.put("execute-sql-cmd",targetNode);
        order++;        
        return;
        
    }
    
    private static void runNECutOverMasterSql(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes) {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        visitor = new SimpleJDBCOperation();
        OPatchAutoLogger.println("************Adding the node to apply the one-off patch *********");
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("msgOnScreen", "Applying the one-off patch  .....");
		//set the thread localHost to the current host   
        OPatchOMSEnv.setLocalHost(host);
        // A null host gets fixed placeholder credentials instead of repository lookups. A null
        // allExtraNodes is also accepted below, unlike in the sibling methods.
        if (null != host) {
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        } else {
            attributes.setAttribute("user", "USER");
            attributes.setAttribute("connectionString", "CONNECT");
            attributes.setAttribute("username", "USERNAME");
            attributes.setAttribute("reposkey", "REPOSKEY");
        }
        // Built from the OMS home passed in, not from the original home used by the blackout and
        // job-queue commands.
        attributes.setAttribute("command", BuildExecutionGraphUtil.getRunNECutoverSqlCommand(omsOracleHomePath));        
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.RUN_NECUTOVER_SQL.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex targetNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RUN_NECUTOVER_SQL_NODE");
        alg.insertVertex(targetNode);
        edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, targetNode, edgesAttributes, "RUN_NECUTOVER_SQL_NODE");
        alg.insertDirectedEdge(src, targetNode, edge);
        if(null != allExtraNodes){
            allExtraNodes.put("execute-sql-cmd",targetNode);
        }
        order++;
        return;
    }

    /**
     * Link numbers come from the caller's order++ arguments. With order 5 on apply, stop-blackout
     * gets 5, reset-flag 6, reset-job-queue 7 and, when PDBA is supported, register-end-op 8;
     * post-apply SQL then takes the next value. On rollback, reset-flag is skipped and each later
     * step moves down by one.
     */
    private static void insertNonNzdtNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes )
    {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        String operType = "apply";
        // Only an exact "rollback" session type selects rollback; any other value, including
        // another case, is treated as apply.
        if(OPatchOMSEnv.getSessionType().equals("rollback")) {
            operType = "rollback";
        }

        // check post MRS sql exist.
        isPostMrsSqlExist = OMSSessionHelper.getPostMrsSqls(OPatchOMSEnv.getPatchloc());
        OPatchAutoLogger.println("************* isPostMrsSqlExist "+isPostMrsSqlExist);
        // The post-MRS step receives order without an increment, so it shares its link number with
        // the stop-blackout node added next.
        if(isPostMrsSqlExist){
            postMRSSqlsExecute(omsOracleHomePath, alg,src,order, host, allExtraNodes);
        }

        OPatchAutoLogger.println("************Adding the node to start agent *********");
        insertStopBlackoutNodesAndEdge(omsOracleHomePath,alg,src,order++,host,allExtraNodes);

        if(operType.equalsIgnoreCase("apply")){
            resetFlagStep(omsOracleHomePath,alg,src,order++,host,allExtraNodes);
        }
        insertResetJobQueueNodesAndEdge(omsOracleHomePath,alg,src,order++,host, allExtraNodes);	
        if(OMSSessionHelper.isPDBASupported)
        {
        	OPatchAutoLogger.println("********Register End op operation in DB *******");
        	registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }
        OPatchAutoLogger.println("************Adding the node to run the post apply sql *********");	
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username",ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("msgOnScreen", "Running the post apply sql .....");
        attributes.setAttribute("command", BuildExecutionGraphUtil.getPostApplySqlCommand(omsOracleHomePath, NZDTFwkState.POST_APPLY_SQL.name()));        
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.POST_APPLY_SQL.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex napplyPostSqlNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "POST_APPLY_SQL_NODE");
        alg.insertVertex(napplyPostSqlNode);
        edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
        edge = BuildExecutionGraphUtil.getEdge(src, napplyPostSqlNode, edgesAttributes, "POST_APPLY_SQL_NODE");
        alg.insertDirectedEdge(src, napplyPostSqlNode, edge);	
        allExtraNodes.put("execute-sql-cmd",napplyPostSqlNode);
        order++;

        boolean needStartOMS = false;
        String command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";

        // Windows uses the batch wrapper; the path is otherwise the same.
        if(OMSUtil.isWindows())
            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
        // With skip-start-OMS set, only the admin server is started, using -admin_only, and only
        // if it is not already up. If it is up, no start node is added.
        if(OPatchOMSEnv.isSkipStartOms())
        {
            if(!isAdminServerStarted) {
                command = command + " -admin_only";
                needStartOMS = true;
            }
        }else{
            needStartOMS = true;
        }

        // On rollback, the OMS is started here only in a multi-OMS environment. On apply, it is
        // started whenever needStartOMS is set.
        if(needStartOMS && (operType.equalsIgnoreCase("apply") || OPatchOMSEnv.isMultiOMSEnv())){
        	OPatchAutoLogger.println("************Adding the node to start the oms*********");
            OPatchAutoLogger.println("Command used is " + command);
            visitor = new SimpleCommandOperation();
        	attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        	attributes.setAttribute("patchingPhase", "start-oms");
        	attributes.setAttribute("logUniqueID","start_oms");
        	attributes.setAttribute("coreOracleHomePath", omsOracleHomePath);
        	attributes.setAttribute("msgOnScreen", "Starting the oms");
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        	attributes.setAttribute("auto", "true");
            attributes.setAttribute("leafNode", "true");
        	attributes.setAttribute("actOnHost",host);
        	attributes.setAttribute("command", command);
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "Generic_Command_node");
            alg.insertVertex(gv);
            edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
            edge = BuildExecutionGraphUtil.getEdge(src, gv, edgesAttributes, "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, edge);
            allExtraNodes.put("start-oms",gv);
            order++;
        }
        // The add-OMS patch job is submitted through SQL only in a multi-OMS environment, when
        // auto-patching of add-OMSes is not skipped and the REST API is not supported.
        if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && (OPatchOMSEnv.isMultiOMSEnv()) && !OMSSessionHelper.isRestAPISupported){
            OPatchAutoLogger.println("************Adding the node to submit the job*********");
            visitor = new SimpleJDBCOperation();
            attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attributes.setAttribute("patchingPhase", "execute-sql-cmd");
            attributes.setAttribute("auto", "true");
            attributes.setAttribute("leafNode", "true");
            attributes.setAttribute("actOnHost",host);
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attributes.setAttribute("username",ProductDriverWrapper.getReposUsername());
            attributes.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
            attributes.setAttribute("msgOnScreen", "Submitting the job to patch the add omses .....");
            attributes.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));                 
            attributes.setAttribute("nzdtCommandType", NZDTFwkState.MULTIOMS_SUBMIT_JOB.name());
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
            GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SUBMIT_JOB_NODE");
            alg.insertVertex(nZDTSubmitJobNode);
            edgesAttributes = AttributeMap.setDependencyLinkNumber(order);
            edge = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgesAttributes, "NZDT_SUBMIT_JOB_NODE");
            alg.insertDirectedEdge(src, nZDTSubmitJobNode, edge);
            // Each SQL step is stored under the same "execute-sql-cmd" key, so the map keeps only
            // the last one added; here that is the submit-job node, otherwise the post-apply SQL
            // node.
            allExtraNodes.put("execute-sql-cmd",nZDTSubmitJobNode);
            order++;
        }
        // Cleared once these nodes are built. The field is static, so it stays false for the rest
        // of the run.
        nonNzdtNode = false;
    }

    private static List mrsArtifacts = new ArrayList();
    private static List mrsPlugins = new ArrayList();
    private static List mrsPluginsList = new ArrayList();
    /**
     * Returns true only the first time an artifact is seen and records it. Because the list is
     * static, duplicates are detected across all calls in the run. The lookup is a linear scan.
     */
    private static boolean isNewMRSArtifact(String mrsArtifact)
    {
    	if (!mrsArtifacts.contains(mrsArtifact))
    	{
    		mrsArtifacts.add(mrsArtifact);
    		return true;
    	}
    	else
    		return false;
    }
    private static List<String> mrsDeRegArtifacts = new ArrayList<String>();
    /**
     * Same first-seen check as for registration, kept in a separate list so that deregistering an
     * artifact does not count as registering it.
     */
    private static boolean isNewMRSDeRegArtifact(String mrsArtifact)
    {
    	if (!mrsDeRegArtifacts.contains(mrsArtifact))
    	{
    		mrsDeRegArtifacts.add(mrsArtifact);
    		return true;
    	}
    	else
    		return false;
    }

    /**
     * Rewrites the whole file on every call. It appends content to the in-memory patched list if
     * content contains "patched_metadata", otherwise to the MRS list, then writes the patched list
     * followed by the MRS list. Example: patched list "a" plus content "patched_metadata b" gives
     * "a\npatched_metadata b\n" followed by the MRS lines.
     */
    private static void writeIntoFile(String fileName, String content, String data) {
        try {
            File file = null;
            FileWriter fw = null;
            file = new File(fileName);
            // Opening the writer truncates the file at once, before the lists are rebuilt.
            fw = new FileWriter(file);
            StringBuffer patchedList = new StringBuffer();
            StringBuffer mrsList = new StringBuffer();
            String currentList;

            if (content.indexOf("patched_metadata") != -1) {
                String existingPatched = OPatchOMSEnv.getPatchedList(fileName);
                patchedList.append(existingPatched);
                // The separator is added only when there is earlier content, so the first entry
                // has no leading blank line.
                if(!existingPatched.equals(""))
                    patchedList.append("\n");
                patchedList.append(content);
                OPatchOMSEnv.setPatchedList(fileName, patchedList.toString());
            } else {
                String existingMrs = OPatchOMSEnv.getMrsList(fileName);
                mrsList.append(existingMrs);
                if(!existingMrs.equals(""))
                    mrsList.append("\n");
                mrsList.append(content);
                OPatchOMSEnv.setMrsList(fileName, mrsList.toString());
            }
            currentList = OPatchOMSEnv.getPatchedList(fileName);

            fw.write(currentList);
            // An empty list writes nothing, not even a newline.
            if(!currentList.equals(""))
                fw.write("\n");
            currentList = OPatchOMSEnv.getMrsList(fileName);
            fw.write(currentList);
            if(!currentList.equals(""))
                fw.write("\n");
            fw.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Splits the command on whitespace and rejoins the tokens with single spaces, so runs of
     * spaces collapse and the result ends with a space. Example: "emctl register -file a.xml -x"
     * with fileName "l.txt" gives "emctl register -file_list l.txt -x ".
     */
    private static StringBuffer getCommand(String command, String fileName) {
        String token = "";
        StringBuffer newCmd = new StringBuffer();

        StringTokenizer strToken = new StringTokenizer(command);

        while (strToken.hasMoreTokens()) {
            token = strToken.nextToken().trim();
            // replace "-file <name>" with "-file_list <fileName>"
            if (token.equals("-file")) {
                token = "-file_list " + fileName;
                // Drops the original file name. A "-file" as the last token makes this throw
                // NoSuchElementException. Only an exact "-file" token matches, so "-file_list"
                // passes through unchanged.
                strToken.nextToken();
            }
            newCmd.append(token);
            newCmd.append(" ");
        }
        return newCmd;
    }

}
