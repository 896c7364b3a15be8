package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

// This file shows part of the class BuildExecutionGraph, which builds the execution graph
// for OMS patching. This part adds the graph nodes and edges for the ZDT and monolith
// steps: switching and setting editions, running post-MRS SQL, stopping OMS services,
// and starting the admin and deploying or undeploying libraries.
// Members used here but declared in other parts of the class:
//   private static void addUndeployLibraryForOMSNode(String undeployLibFile, String container, StringBuffer commandBuf, String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
//   private static void addDeployLibraryForOMSNode(String deployLibFile, String container, StringBuffer commandBuf, String refOH, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String, GraphVertex> allExtraNodes)
public class BuildExecutionGraph {
    /**
     * Adds one leaf SQL node, run on host, that switches the edition in the repository. It is
     * linked from src with link number order.
     */
    private static void setEditioninDB(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
                                       int order, String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        OPatchAutoLogger.println("************Adding the node to run the switch the edition*********");
        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);

        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("msgOnScreen", "Switching the edition in the repository .....");

        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        // Unlike the other SQL nodes in this part, the repository user and password come from
        // OPatchOMSEnv rather than from the ProductDriverWrapper repository getters.
        attributes.setAttribute("username", OPatchOMSEnv.getDbUser());
        attributes.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
        // The switch command is built from the OMS home passed in, while the default edition
        // commands are built from OPatchOMSEnv.getOriginalHome().
        attributes.setAttribute("command", BuildExecutionGraphUtil.getNZDTSwitchEditionCommand(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        // Stored as the string "true" or "false".
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex nZDTSwitchEditionNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "NZDT_SWITCH_EDITION_NODE");

        alg.insertVertex(nZDTSwitchEditionNode);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTSwitchEditionNode, edgeAttributes, "NZDT_SWITCH_EDITION_NODE");
        alg.insertDirectedEdge(src, nZDTSwitchEditionNode, omsEdge);
        // Map.put replaces any node already stored under "execute-sql-cmd", so the map holds only
        // the most recently put node for that phase.
        allExtraNodes.put("execute-sql-cmd", nZDTSwitchEditionNode);
        order++;

    }

    /**
     * Adds the leaf SQL node that sets the default edition for OMS batch1, linked from src with
     * link number order.
     */
    private static void setDefaultEditionForOMS1(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
                                                 int order, String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        OPatchAutoLogger.println("************Adding the node to set default edition for oms batch1 *********");
        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);

        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("msgOnScreen", "Setting the default edition for the batch1 .....");

        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_DEFAULT_ED_OMS1.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        GraphVertex nZDTNode = null;

        // The command is built from OPatchOMSEnv.getOriginalHome(), not from omsOracleHomePath,
        // which here only supplies the base attributes and the OMS user.
        attributes.setAttribute("command", BuildExecutionGraphUtil.getDefaultEditionForOMS1Command(OPatchOMSEnv.getOriginalHome()));
        nZDTNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "NZDT_SET_DEFAULT_ED_OMS1_NODE");

        alg.insertVertex(nZDTNode);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTNode, edgeAttributes, "NZDT_SET_DEFAULT_ED_OMS1_NODE");
        alg.insertVertex(nZDTNode);
        alg.insertDirectedEdge(src, nZDTNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", nZDTNode);
        order++;
    }

    /**
     * The batch2 counterpart of setDefaultEditionForOMS1. It differs in the command, the
     * NZDT_SET_DEFAULT_ED_OMS state and the screen text.
     */
    private static void setDefaultEditionForOMS(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
                                                int order, String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        OPatchAutoLogger.println("************Adding the node to set default edition for oms batch2 *********");
        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);

        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("msgOnScreen", "Setting the default edition for the batch2 .....");

        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_DEFAULT_ED_OMS.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        GraphVertex nZDTNode = null;

        // As in the batch1 case, the command comes from OPatchOMSEnv.getOriginalHome() rather than
        // from omsOracleHomePath.
        attributes.setAttribute("command", BuildExecutionGraphUtil.getDefaultEditionForOMSCommand(OPatchOMSEnv.getOriginalHome()));
        nZDTNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "NZDT_SET_DEFAULT_ED_OMS_NODE");

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTNode, edgeAttributes, "NZDT_SET_DEFAULT_ED_OMS_NODE");
        alg.insertVertex(nZDTNode);
        alg.insertDirectedEdge(src, nZDTNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", nZDTNode);
        order++;
    }

    /**
     * The same state name, RUN_POST_MRS_SQL, selects both the SQL command and the nzdtCommandType
     * of the node.
     */
    private static void postMRSSqlsExecute(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
        int order, String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        nodeVisitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);

        attributes.setAttribute("patchingPhase", "execute-sql-cmd");
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost", host);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attributes.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attributes.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attributes.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());

        attributes.setAttribute("msgOnScreen", "Running the post MRS sql .....");
        attributes.setAttribute("command", BuildExecutionGraphUtil.getPostApplySqlCommand(omsOracleHomePath, NZDTFwkState.RUN_POST_MRS_SQL.name()));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.RUN_POST_MRS_SQL.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        GraphVertex napplyPostSqlNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "RUN_POST_MRS_SQL_NODE");

        alg.insertVertex(napplyPostSqlNode);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, napplyPostSqlNode, edgeAttributes, "RUN_POST_MRS_SQL_NODE");
        alg.insertDirectedEdge(src, napplyPostSqlNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", napplyPostSqlNode);
        order++;
    }

    /**
     * This method inserts the nodes for stopping the oms instances.
     */
    private static void insertStopOMSNodesAndEdge(String refOH, AdjacencyListGraph alg, GraphVertex src,
            int order,String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        // The path is built with File.separator, so it matches the host platform; emctl.bat is
        // chosen on Windows.
        StringBuffer commandBuf = new StringBuffer(refOH);
        commandBuf.append(File.separator);
        commandBuf.append("bin");
        commandBuf.append(File.separator);
        if (OMSUtil.isWindows() == true) {
            commandBuf.append("emctl.bat ");
        } else {
            commandBuf.append("emctl ");
        }
        
        // The leading and trailing spaces leave double spaces in the final command. For example,
        // refOH "/oms" on Unix gives "/oms/bin/emctl  stop oms  -all -force". The buffer is not
        // changed after this, so every variant below is toString() plus its own options.
        commandBuf.append(" stop oms ");
       
        // Only a multi-OMS setup in NZDT mode gets separate zdt and monolith stops for the primary
        // and for each batch1 OMS. The -all -force stop below is added in every mode. Link numbers
        // rise by one per node. With order 3 and a batch1 list of "a,b", the nodes get 3 (primary
        // zdt), 4 (primary monolith), 5 and 6 (a), 7 and 8 (b), and 9 for the -all stop.
        if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isNZDTMode()) {
            
            String command = commandBuf.toString() + " -internal_details wls:zdt";
            nodeVisitor = new SimpleCommandOperation();
            attributes = AttributeMap.setSubmitAutomationNodes(refOH);

            attributes.setAttribute("patchingPhase", "stop-oms");
            attributes.setAttribute("logUniqueID", "stop_oms_zdt");
            attributes.setAttribute("coreOracleHomePath", refOH);
            attributes.setAttribute("msgOnScreen", "Stopping the ZDT on primary OMS.....");
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attributes.setAttribute("auto", "true");
            attributes.setAttribute("leafNode", "true");
            attributes.setAttribute("actOnHost",host);
            attributes.setAttribute("command", command);
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

            // All command nodes share the type name Generic_Command_node; only their attributes
            // tell them apart.
            GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "Generic_Command_node");

            alg.insertVertex(gv);
            edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
            omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge);
            // This entry, and the monolith one after it, is replaced under "stop-oms" by the -all
            // node added at the end of the method.
            allExtraNodes.put("stop-oms", gv);
            order++;
            
            
            command = commandBuf.toString() + " -internal_details wls:monolith -force";
            nodeVisitor = new SimpleCommandOperation();
            attributes = AttributeMap.setSubmitAutomationNodes(refOH);

            attributes.setAttribute("patchingPhase", "stop-oms");
            attributes.setAttribute("logUniqueID", "stop_oms_zdt");
            attributes.setAttribute("coreOracleHomePath", refOH);
            attributes.setAttribute("msgOnScreen", "Stopping the Monolith on primary OMS.....");
            attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attributes.setAttribute("auto", "true");
            attributes.setAttribute("leafNode", "true");
            attributes.setAttribute("actOnHost",host);
            attributes.setAttribute("command", command);
            attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

            gv = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "Generic_Command_node");

            alg.insertVertex(gv);
            edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
            omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge);
            allExtraNodes.put("stop-oms", gv);
            order++;
            
            
            // The batch1 list is comma separated. Names are trimmed, and StringTokenizer skips
            // empty tokens, so ", a,,b" yields "a" and "b". An empty list adds no add-OMS nodes.
            String allAddOmsNames = OMSSessionHelper.getBatch1List();
            command = commandBuf.toString();
            String cmd = "";
            if (allAddOmsNames.length() > 0) {
                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println("************Adding the node to stop the add oms *********" + omsname);
                    // Each add OMS gets a zdt stop and then a monolith stop with -force, both
                    // selected by -oms_name.
                    cmd = command + " -oms_name " + omsname + " -internal_details wls:zdt";
                    nodeVisitor = new SimpleCommandOperation();
                    attributes = AttributeMap.setSubmitAutomationNodes(refOH);

                    attributes.setAttribute("patchingPhase", "stop-addoms");
                    attributes.setAttribute("logUniqueID", "stop_addoms_zdt");
                    attributes.setAttribute("coreOracleHomePath", refOH);
                    attributes.setAttribute("msgOnScreen", "Stopping the add oms : " + omsname);
                    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    attributes.setAttribute("auto", "true");
                    attributes.setAttribute("leafNode", "true");
                    attributes.setAttribute("actOnHost",host);
                    attributes.setAttribute("command", cmd);
                    // Only the add-OMS stop nodes carry feederPwd; the primary stop nodes do not.
                    attributes.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    gv = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "Generic_Command_node");

                    alg.insertVertex(gv);
                    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge);
                    // The map keeps one node per key, so after the loop "stop-addoms" refers to
                    // the monolith stop of the last name in the list.
                    allExtraNodes.put("stop-addoms", gv);
                    order++;
                    
                    
                    cmd = command + " -oms_name " + omsname + " -internal_details wls:monolith -force";
                    nodeVisitor = new SimpleCommandOperation();
                    attributes = AttributeMap.setSubmitAutomationNodes(refOH);

                    attributes.setAttribute("patchingPhase", "stop-addoms");
                    attributes.setAttribute("logUniqueID", "stop_addoms_monolith");
                    attributes.setAttribute("coreOracleHomePath", refOH);
                    attributes.setAttribute("msgOnScreen", "Stopping the monolith add oms : " + omsname);
                    attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    attributes.setAttribute("auto", "true");
                    attributes.setAttribute("leafNode", "true");
                    attributes.setAttribute("actOnHost",host);
                    attributes.setAttribute("command", cmd);
                    attributes.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    gv = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "Generic_Command_node");

                    alg.insertVertex(gv);
                    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge);
                    allExtraNodes.put("stop-addoms", gv);
                    order++;
                }
            }

        }
        
        String command =  commandBuf.toString() + " -all -force";
        nodeVisitor = new SimpleCommandOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(refOH);

        attributes.setAttribute("patchingPhase", "stop-oms");
        attributes.setAttribute("logUniqueID", "stop_oms_all");
        attributes.setAttribute("coreOracleHomePath", refOH);
        attributes.setAttribute("msgOnScreen", "Stopping all the services on primary OMS.....");
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("command", command);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

        GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "Generic_Command_node");

        alg.insertVertex(gv);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
        alg.insertDirectedEdge(src, gv, omsEdge);
        // Always the last node this method adds, so it gets the highest link number here and ends
        // up as the "stop-oms" entry in the map.
        allExtraNodes.put("stop-oms", gv);
        order++;

    }
    
    private static void addUndeployLibraryForOMSNode(String refOH, AdjacencyListGraph alg, GraphVertex src,
            int order, String host, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nodeVisitor = null;
        Attributes attributes = null,
                edgeAttributes = null;
        GraphEdge omsEdge = null;

        StringBuffer commandBuf = new StringBuffer(refOH);
        commandBuf.append(File.separator);
        commandBuf.append("bin");
        commandBuf.append(File.separator);
        if (OMSUtil.isWindows() == true) {
            commandBuf.append("emctl.bat ");
        } else {
            commandBuf.append("emctl ");
        }

        GraphVertex gv = null;

        String command = "";
        OPatchAutoLogger.println("************Adding the node to start the admin*********");
        // For example, refOH "/oms" on Unix gives "/oms/bin/emctl  start oms -admin_only".
        command =  commandBuf.toString() + " start oms -admin_only";
        nodeVisitor = new SimpleCommandOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(refOH);
        attributes.setAttribute("patchingPhase", "start_admin");
        attributes.setAttribute("logUniqueID", "start_admin");
        attributes.setAttribute("coreOracleHomePath", refOH);
        attributes.setAttribute("msgOnScreen", "Starting the ADMIN .....");
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("auto", "true");
        attributes.setAttribute("leafNode", "true");
        attributes.setAttribute("actOnHost",host);
        attributes.setAttribute("command", command);
        attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        gv = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "Generic_Command_node");
        alg.insertVertex(gv);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
        alg.insertDirectedEdge(src, gv, omsEdge);

        // In this method allExtraNodes may be null; the admin node is then only added to the graph
        // and not recorded.
        if (null != allExtraNodes) {
            allExtraNodes.put("start_admin", gv);
        }
        order++;
        
        //Add undeploy and deploy nodes for the monolith and zdt containers
        try {
            // Rollback library files for the monolith container come from refOH, and those for the
            // zdt container come from the home returned by StringConstants.getExtOMSHome(refOH).
            String undeployLibFile = StringConstants.getUndeployLibraryFileForRollback(refOH);
            String undeployExtLibFile = StringConstants.getUndeployLibraryFileForRollback(StringConstants.getExtOMSHome(refOH));
            String deployLibFile = StringConstants.getDeployLibraryFileForRollback(refOH);
            String extDeployLibFile = StringConstants.getDeployLibraryFileForRollback(StringConstants.getExtOMSHome(refOH));
            
            // An empty file name means nothing to undeploy or deploy for that container, so no
            // node is added. The two undeploy calls pass order unchanged, and the monolith deploy
            // receives it before the post-increment. With order 4 on entry, start admin gets 4,
            // both undeploys and the monolith deploy get 5, and the zdt deploy gets 6.
            if(!undeployLibFile.equals("")) {
                // commandBuf holds only the emctl path, with no verb appended.
                addUndeployLibraryForOMSNode(undeployLibFile, "monolith", commandBuf, refOH, alg, src, order, host, allExtraNodes);
            }
            if(!undeployExtLibFile.equals("")) {
                addUndeployLibraryForOMSNode(undeployExtLibFile, "zdt", commandBuf, refOH, alg, src, order, host, allExtraNodes);
            }
            if(!deployLibFile.equals("")) {
                addDeployLibraryForOMSNode(deployLibFile, "monolith", commandBuf, refOH, alg, src, order++, host, allExtraNodes);
            }
            if(!extDeployLibFile.equals("")) {
                addDeployLibraryForOMSNode(extDeployLibFile, "zdt", commandBuf, refOH, alg, src, order++, host, allExtraNodes);
            }
        } catch(Exception e) {
            // Only the message of the caught exception is carried into the RuntimeException; its
            // type and stack trace are not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
        
    }
    
}
