package oracle.opatchauto.oms.nodeframework;
import java.util.List;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionStep;

public class BuildExecutionGraph {

    /**
     * Adds one generic command leaf under root and records a state line for it in the shared
     * deployment detail. The order value both sets the edge's dependency link number and suffixes
     * the node and edge names, so order 3 yields "Generic_Command_node3" and
     * "Generic_Command_edge3".
     */
    private static GraphVertex insertSimpleCommandNode  (String omsOracleHomePath,
                                                 String patchLoc,
                                                 List<String> commands,
                                                 String commandStr,
                                                 AdjacencyListGraph alg,
                                                 final int order,
                                                 GraphVertex root,
                                                 String host,
                                                 boolean local,
                                                 String patchingPhase,
                                                 boolean apply,
                                                 String customStateMsg,
                                                 String password,
                                                 String logUniqueID,
                                                 OMSActivity oa){
        Attributes nodeAttr = AttributeMap.setEmpty();
        NodeExecuteVisitor ne = null;
        nodeAttr.setAttribute("logUniqueID", logUniqueID);
        nodeAttr.setAttribute("feederPwd", password);
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command", commands);
        nodeAttr.setAttribute("msgOnScreen", commandStr);
        nodeAttr.setAttribute("patchLoc", patchLoc);
        nodeAttr.setAttribute("omsActivityID", oa);
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        nodeAttr.setAttribute("multi", "true");
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("auto", "true");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        String nodeString = "";
        String edgeString = "";
        // Only this node type gets an execution visitor here; the apply, rollback, prereq and copy
        // nodes are built with a null visitor.
        ne = new SimpleCommandOperation();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, "Generic_Command_node" + order);
        alg.insertVertex(gv);
        GraphEdge ge = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr, "Generic_Command_edge" + order);
        OLogger.debug("Edge created: " + ge.toString());
        alg.insertDirectedEdge(root, gv, ge);
        //Use this string builder to write down the state of each deployment on each host
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append ("" + customStateMsg + "\"");
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append (host);
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append ("\";\n");
        return gv;
    }

    //function for building the graph for non-auto apply
    private static GraphVertex insertApplyOperationNode(OPatchPatch[] po,
                                                 String refOH,
                                                 GraphVertex root,
                                                 AdjacencyListGraph alg,
                                                 String actOnHost,
                                                 boolean local,
                                                 final int order) throws Exception{
        Attributes attr = AttributeMap.setRestoreIgnore();
        attr.setAttribute("auto", "false");
        GraphVertex applyVertex = null;
        if(local) {
            applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Local_Apply_Node");
        }else {
            applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Remote_Apply_Node");
        }
        alg.insertVertex(applyVertex);
        // The attribute variable is reused for the edge, so the node keeps the restore-ignore set
        // with auto=false and the edge carries only the link number.
        attr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, applyVertex, attr,"OMS_Edge" + order);
        OLogger.debug("Edge created: " + applyEdge.toString());
        alg.insertDirectedEdge(root, applyVertex, applyEdge);
        // Runs only after the root edge exists, so the children are placed under a vertex already
        // linked to root.
        processNonAutoApply(po, refOH, applyVertex, alg, actOnHost, local);
        return applyVertex;
    }

    //function for building the graph for non-auto rollback
    private static GraphVertex insertRollbackOperationNode(String[] patchIDs,
                                                    String refOH,
                                                 GraphVertex root,
                                                 AdjacencyListGraph alg,
                                                 String actOnHost,
                                                 boolean local,
                                                 final int order) throws Exception{
        // Keeps the older call shape; it always passes autoRb as false.
        return insertRollbackOperationNode(patchIDs, refOH, root, alg, actOnHost, local, order, false);
    }

    /**
     * Mirrors insertApplyOperationNode for rollback, passing autoRb through to
     * processNonAutoRollback. Its edge uses the same "OMS_Edge" + order name as the apply edge, so
     * the two differ only when their order values differ.
     */
    private static GraphVertex insertRollbackOperationNode(String[] patchIDs,
                                                           String refOH,
                                                           GraphVertex root,
                                                           AdjacencyListGraph alg,
                                                           String actOnHost,
                                                           boolean local,
                                                           final int order,
                                                           boolean autoRb) throws Exception{
        Attributes attr = AttributeMap.setRestoreIgnore();
        attr.setAttribute("auto", "false");
        GraphVertex rollbackVertex = null;
        if(local){
            rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Local_Rollback_Node");
        }else {
            rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Remote_Rollback_Node");
        }
        alg.insertVertex(rollbackVertex);
        attr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, rollbackVertex, attr,"OMS_Edge" + order);
        OLogger.debug("Edge created: " + applyEdge.toString());
        alg.insertDirectedEdge(root, rollbackVertex, applyEdge);
        processNonAutoRollback(patchIDs, refOH, rollbackVertex, alg, actOnHost, autoRb, local);
        return rollbackVertex;
    }


    //function for creating execution node for prereq execution step and creating
    //directed edge between previous node and prereq node
    private static GraphVertex insertAllPrereqNodeAndEdge(String omsOracleHomePath,
                                           ExecutionStep step,
                                           AdjacencyListGraph alg,
                                           GraphVertex src,
                                           final int order,
                                           String host,
                                           boolean local,
                                           String patchingPhase,
                                           boolean apply){
        Attributes nodeAttr = AttributeMap.setEmpty();
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command",
                BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(omsOracleHomePath, apply));
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("auto", "true");
        // Reads the report flag when the graph is built, not when the node runs, and stores it as
        // the string "true" or "false".
        nodeAttr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
        nodeAttr.setAttribute("msgOnScreen", "Running the prereqs .....");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("ExecutionStep", step);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphVertex prereqVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null,"OMS_Prereq_Node" + order);
        alg.insertVertex(prereqVertex);
        GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(src, prereqVertex, edgeAttr,"omS_Prereq_Edge" + order);
        alg.insertDirectedEdge(src, prereqVertex, prereqEdge);
        return prereqVertex;
    }

    /**
     * Chains a copy-patch step after src and returns it for further chaining. The command string
     * is the same for local and remote hosts; only the attributes differ.
     */
    private static GraphVertex insertCopyPatchNodeAndEdge(String omsOracleHomePath,
                                                 ExecutionStep step,
                                                 AdjacencyListGraph alg,
                                                 GraphVertex src,
                                                 final int order,
                                                 String host,
                                                 boolean local,
                                                 String patchingPhase,
                                                 boolean apply){
        Attributes nodeAttr = AttributeMap.setEmpty();
        String cmd = BuildExecutionGraphUtil.getCopyPatchExecutionStepCommandString();

        // The "local" attribute is set only for remote hosts, and then to "remote". Local nodes
        // leave it unset.
        if(!local){
            nodeAttr.setAttribute("local", "remote");
        }
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command", cmd);
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        // A local copy is not marked as a leaf, while a remote copy is.
        nodeAttr.setAttribute("leafNode", local ?  "false" : "true");
        nodeAttr.setAttribute("auto", "true");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("ExecutionStep", step);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphVertex copyPatchVertex = BuildExecutionGraphUtil.getNode(nodeAttr,null, null,"OMS_Copy_Patch_Node" + order);
        alg.insertVertex(copyPatchVertex);
        GraphEdge copyPatchEdge = BuildExecutionGraphUtil.getEdge(src, copyPatchVertex, edgeAttr,"OMS_Copy_Patch_Edge" + order);
        alg.insertDirectedEdge(src, copyPatchVertex, copyPatchEdge);
        return copyPatchVertex;
    }
}
