package oracle.opatchauto.oms.nodeframework;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import model.SystemInstance;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.InterviewOperation;
import oracle.opatchauto.oms.executionframework.oms.AdminServerLockPrerequisite;
import oracle.opatchauto.oms.executionframework.oms.RepInterview;
import oracle.opatchauto.oms.executionframework.oms.StopAdminServerForWindowsOperation;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Static builders for the directed graphs the node framework runs. Each public builder returns a
 * two-element array: the graph at index 0 and its "Top_Level_GC_Node" root at index 1. All fields
 * are static, so every caller and thread shares them.
 */
public class BuildExecutionGraph
{

    protected static int processPatchCount = 0;

    private static List<ExecutionStep> stepToBeRemoved = new ArrayList<ExecutionStep>();
    private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();
    private static String pluginDepStr = "";
    private static String fileList = "";
    private static boolean nzdtNode = true;
    private static boolean nonNzdtNode = true;

    private static boolean isPostMrsSqlExist = false;
    private static boolean notGranted = true;
    private static boolean notPrompted = true;
    private static boolean jqpSetToZero = true;
    private static boolean runReset = true;
    private static boolean isAutoNodeAdded = false;
    private static boolean startDisconnect = true;
    private static boolean isAdminServerStarted = false;
    private static boolean setNZTJob = true;
    private static boolean isDLFNodeAdded = false;
    private static List<String> subPatchesList = new ArrayList<String>();

    private static boolean extOHRollback         = false;
    private static boolean extraNodeAdded         = false;
    private static boolean rollbackCoreHome        = false;

    /**
     * Builds one command node per applicable system patch, then one per applicable one-off, all
     * attached directly under the root. sysPatches, oneoffs and repPwd must be non-null: the
     * arrays are read for length, and repPwd is copied into a String.
     */
    public static Object[] buildWrapperExecutionGraph(String refOH,
            SystemPatch[] sysPatches, SubPatch[] oneoffs, char[] repPwd,
            boolean ignoreAutomation, OMSActivity oa)
    {
        OLogger.debug("BuildExecutionGraph::buildWrapperExecutionGraph()");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                null, "Top_Level_GC_Node");
        root = topLevelNode;
        alg.insertVertex(topLevelNode);
        int order = 0;

        List<SystemPatch> applicableSysPatchList = new ArrayList<SystemPatch>();
        List<SubPatch> applicableSubPatchList = new ArrayList<SubPatch>();

        // Filtering comes first, so patches that are not applicable take no order number. The
        // order numbers of the nodes that are added stay contiguous from 0.
        for(int i=0;i< sysPatches.length ;i++) {
            SystemPatch sp = sysPatches[i];
            if(sp.isApplicable()) {
                applicableSysPatchList.add(sp);
            }

        }

        for(int i=0;i< oneoffs.length ;i++) {
            SubPatch sp = oneoffs[i];
            if(sp.isApplicable()) {
                applicableSubPatchList.add(sp);
            }

        }

        // System patches are numbered before one-offs. With two applicable system patches and one
        // one-off, the orders are 0 and 1 for the system patches and 2 for the one-off.
        for (int i = 0; i < applicableSysPatchList.size(); i++) {

            List<String> commandArr = new ArrayList<String>();
            SystemPatch sp = applicableSysPatchList.get(i);
            String patchLoc = sp.getLocation();
            String sysPatchID = sp.getSysPatchID();
            boolean bitOnly = sp.isBitOnly();

            String sysPatchApplyCmd = OMSSessionHelper
                    .constructOPatchAutoApplyCommandForExecution(patchLoc, refOH,
                            ignoreAutomation,bitOnly,oa);

            commandArr.add(sysPatchApplyCmd);
            String commitCmd = "";
            String commandStr = OLogger.getString("OUI-68066",
                    new Object[] { patchLoc });

            // Only system patch nodes get the repository password; one-off nodes below get an
            // empty string in that position.
            insertSimpleCommandNode(refOH, patchLoc, commandArr, commandStr,
                    alg, order++, root, "", true, "", true, "", new String(
                            repPwd), sysPatchID, oa);
        }

        for (int i = 0; i < applicableSubPatchList.size(); i++) {

            List<String> commandArr = new ArrayList<String>();
            SubPatch sub = applicableSubPatchList.get(i);

            String patchLoc = sub.getSubPatchLocation();
            String commitCmd = "";
            String patchID = sub.getSubPatchID();
            String oh = sub.getOHRelationship().getOracleHome();
            String subPatchApplyCmd = OMSSessionHelper
                    .constructOPatchNApplyCommandForExecution(patchLoc, refOH,oh, oa);
            commandArr.add(subPatchApplyCmd);
            String commandStr = OLogger.getString("OUI-68069", new Object[] { patchLoc });
            insertSimpleCommandNode(refOH, patchLoc, commandArr,
                    commandStr, alg, order++, root, "",true, "", true, "",
                    "", patchID, oa);
		}

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
     * repoDriverMode picks the source of the prompts. When it is true, a single repository prompt
     * is used and automation is never read, so it may be null on that path.
     */
    public static Object[] buildInterviewGraph(String refOH, Automation automation, boolean repoDriverMode)
    {
        OLogger.debug("BuildExecutionGraph::buildInterviewGraph() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                null, "Top_Level_GC_Node");
        root = topLevelNode;
        alg.insertVertex(topLevelNode);

        if(!repoDriverMode)
        {
            processInterviewNodes(root, alg, refOH, automation);
        }
        else
        {
            processRepInterview(root, alg);
        }

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }


    /**
     * Adds exactly one prompt node, keyed "reposkey", under root. It is required and not secured.
     * order is always 0 here, so the names are always "Interview_Rep_Node0" and
     * "Interview_Rep_Edge0", with link number 0.
     */
    public static void processRepInterview(GraphVertex root, AdjacencyListGraph alg)
    {
        OLogger.debug("BuildExecutionGraph::processRepInterview() called");

        int order = 0;

            //insert interview node.
            Attributes interviewNodeAttr = AttributeMap.setEmpty();
            String promptMsg = OLogger.getString("OUI-68065");
            interviewNodeAttr.setAttribute("key", "reposkey");
            interviewNodeAttr.setAttribute("prompt", promptMsg);
            interviewNodeAttr.setAttribute("required", "true");
            interviewNodeAttr.setAttribute("secured", "false");
            NodeExecuteVisitor ne = new RepInterview();
            GraphVertex interviewNode = BuildExecutionGraphUtil.getNode(
                    interviewNodeAttr, ne, null, "Interview_Rep_Node" + order);

            alg.insertVertex(interviewNode);

            // create edge
            Attributes interviewEdgeAttr = AttributeMap
                    .setDependencyLinkNumber(order);
            GraphEdge interviewEdge = BuildExecutionGraphUtil.getEdge(root,
                    interviewNode, interviewEdgeAttr, "Interview_Rep_Edge"
                            + order);
            alg.insertDirectedEdge(root, interviewNode, interviewEdge);

            order++;


    }

    /**
     * Adds one prompt node per automation variable that has a non-blank prompt. automation and its
     * variable list must be non-null.
     */
    public static void processInterviewNodes(GraphVertex root, AdjacencyListGraph alg, String refOH, Automation automation)
    {

    	int order = 0;

        AutomationVariables autoVariable = automation.getAutomationVariables();
        List<Variable> variables = autoVariable.getVariable();

        for (Variable variable : variables)
        {

            // A variable with no prompt element, a null value, or a whitespace-only value is
            // skipped without consuming an order number. For variables A (no prompt), B and C, B
            // becomes "Interview_Node0" and C becomes "Interview_Node1".
            if (variable.getPromptUser() != null
                    && variable.getPromptUser().getValue() != null
                    && !variable.getPromptUser().getValue().trim().equals(""))
            {

                // insert interview node.
                Attributes interviewNodeAttr = AttributeMap.setEmpty();
                interviewNodeAttr.setAttribute("key", variable.getName());
                interviewNodeAttr.setAttribute("prompt",
                        variable.getPromptUser().getValue());
                // The flags are stored as the strings "true" and "false", not as booleans.
                interviewNodeAttr.setAttribute("secured", variable.isSecured()?"true":"false");
                interviewNodeAttr.setAttribute("required", variable.isRequired()?"true":"false");
                NodeExecuteVisitor ne = new InterviewOperation();
                GraphVertex interviewNode = BuildExecutionGraphUtil.getNode(
                        interviewNodeAttr, ne, null, "Interview_Node" + order);

                alg.insertVertex(interviewNode);

                // create edge
                Attributes interviewEdgeAttr = AttributeMap
                        .setDependencyLinkNumber(order);
                GraphEdge interviewEdge = BuildExecutionGraphUtil.getEdge(root,
                        interviewNode, interviewEdgeAttr, "Interview_Edge"
                                + order);
                alg.insertDirectedEdge(root, interviewNode, interviewEdge);

                order++;
            }
        }
    }

    /**
     * Unlike the other prerequisite builders, this one adds no "OMS_Local_Node". The deployment
     * prerequisites hang directly under the top-level node.
     */
    public static Object[] buildDeploymentPrereqGraph(OPatchPatch[] po, String[] patchIDs, String[] refOH,ExecutionPlan applyPlan, Map<ExecutionPlan,String[]> autoRbPlanMap, SystemInstance instance, boolean apply) throws Exception
    {
    	OLogger.debug("BuildExecutionGraph::buildDeploymentPrereqGraph() called");

    	AdjacencyListGraph alg = new AdjacencyListGraph(true);
    	GraphVertex root = null;

    	Attributes attr = AttributeMap.setRestoreIgnore();
    	GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");

    	root = topLevelNode;

    	alg.insertVertex(topLevelNode);

    	processDeploymentPrereqs(po, patchIDs, refOH, applyPlan,autoRbPlanMap, instance, topLevelNode, alg, apply);


    	Object[] obj = new Object[2];
    	obj[0] = alg;
    	obj[1] = topLevelNode;

    	return obj;
    }

    public static Object[] buildPreDeploymentPrereqGraph(OPatchPatch[] po, String[] patchIDs, String[] refOH, ExecutionPlan plan, SystemInstance instance,boolean auto, boolean local, boolean apply, boolean repoDriverMode) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildPreDeploymentPrereqGraph() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");
        root = topLevelNode;

        // The same Attributes object is passed for both the top-level and the local node.
        // Reassigning attr below only rebinds the variable, so the nodes already built keep their
        // original attributes.
        GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null,null, "OMS_Local_Node");

        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        //creating edge between top-level node and local OMS node
        attr = AttributeMap.setDependencyLinkNumber(1);

        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode,
                    attr, "OMS_Edge"+1);

        OLogger.debug("Edge created: " + omsEdge.toString());

        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        // All pre-deployment prerequisites are attached under the local OMS node, not under the
        // top-level node.
        processLocalPreDeploymentPrereqs(po, patchIDs, refOH, plan, instance, localOMSNode, alg, auto, apply, repoDriverMode);


        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
    * Builds the execution graph holding the admin server lock
    * prerequisite for Windows.
    */

    public static Object[] buildAdminServerLockPrereqGraphForWindows(OPatchPatch[] po, String[] patchIDs, String refOH, boolean apply) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();

        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");
        root = topLevelNode;

        GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null,null, "OMS_Local_Node");

        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        //creating edge between top-level node and local OMS node
        attr = AttributeMap.setDependencyLinkNumber(1);

        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode,
                    attr, "OMS_Edge"+1);

        OLogger.debug("Edge created: " + omsEdge.toString());

        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        processLocalAdminServerLockPrereqForWindows(po,patchIDs, refOH, localOMSNode, alg, apply);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
    * Builds the execution graph for the Stop Admin Server
    * operation on Windows.
    */

    public static Object[] buildAdminServerOperationGraphForWindows(String refOH) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();

        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");
        root = topLevelNode;

        GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null,null, "OMS_Local_Node");

        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        //creating edge between top-level node and local OMS node
        attr = AttributeMap.setDependencyLinkNumber(1);

        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode,
                    attr, "OMS_Edge"+1);

        OLogger.debug("Edge created: " + omsEdge.toString());

        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        processLocalAdminServerOperationForWindows(refOH, localOMSNode, alg);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    public static Object[] buildPatchPrereqGraph(
        OPatchPatch[] po,
        String[] patchIDs,
        String[] refOH,
        ExecutionPlan plan,
        SystemInstance instance,
        boolean auto,
        boolean local,
        boolean apply,
        boolean skipCreation
    )
    throws Exception
    {
        // This overload always passes autoRb as false.
        return buildPatchPrereqGraph(po,patchIDs,refOH,plan,instance,auto,local,apply,false,skipCreation);
    }

    public static Object[] buildPatchPrereqGraph(
        OPatchPatch[] po,
        String[] patchIDs,
        String[] refOH,
        ExecutionPlan plan,
        SystemInstance instance,
        boolean auto,
        boolean local,
        boolean apply,
        boolean autoRb,
        boolean skipCreation
    )
    throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildPrerequisiteGraph() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");

        root = topLevelNode;

        GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null,null, "OMS_Local_Node");

        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        //creating edge between top-level node and local OMS node
        attr = AttributeMap.setDependencyLinkNumber(1);

        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode,
                    attr, "OMS_Edge"+1);

        OLogger.debug("Edge created: " + omsEdge.toString());

        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        // The prerequisite nodes go under localOMSNode, one level below the returned root.
        processLocalPatchPrereqs(po,patchIDs,refOH,plan,instance,localOMSNode,alg,auto,apply,autoRb,skipCreation);


        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    public static Object[] buildPatchAutoRollbackablePrereqGraph(OPatchPatch[] po, String patchID, String[] refOH, ExecutionPlan plan, SystemInstance instance,boolean auto, boolean local, boolean apply, boolean skipCreation) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildPatchAutoRollbackablePrerqGraph() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");

        root = topLevelNode;

        GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null,null, "OMS_Local_Node");

        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        //creating edge between top-level node and local OMS node
        attr = AttributeMap.setDependencyLinkNumber(1);

        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode,
                    attr, "OMS_Edge"+1);

        OLogger.debug("Edge created: " + omsEdge.toString());

        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        processLocalPatchAutoRollbackablePrereqs(po,patchID,refOH,plan,instance,localOMSNode,alg,auto,apply,skipCreation);


        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }


    /**
     * Adds a single lock-prerequisite node under root. The patch-to-home relationships come from
     * the patch objects when applying, and from the patch IDs when rolling back.
     */
    private static void processLocalAdminServerLockPrereqForWindows(OPatchPatch[] po, String[] patchIDs, String refOH, GraphVertex root, AdjacencyListGraph alg, boolean apply) throws Exception
    {
        int order = 0;

        NodeExecuteVisitor ne = null;
        ne = new AdminServerLockPrerequisite();

        Attributes stopAdminServerAttr = null;
        if (apply) {
        	//getting the relationships of applicable patches to be applied
            OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
            stopAdminServerAttr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
            // ActionType is set after the prerequisite attributes are built, so it is always
            // present whichever branch runs.
            stopAdminServerAttr.setAttribute("ActionType", "apply");
        }
        else {
        	//getting the relationships of applicable patches to be rolled back
        	HashMap<String, LinkedList<String> > m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
        	stopAdminServerAttr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
        	stopAdminServerAttr.setAttribute("ActionType", "rollback");
        }

        GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr,ne,null,"stop_admin_server_for_windows_Node"+order);
        alg.insertVertex(stopAdminServerNode);

        //create edge
        Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        // order++ is a post-increment, so the edge is named "stop_admin_server_for_windows_Edge0".
        // It shares its suffix with the node, which also uses 0.
        GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge"+ order++);
        alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);

        return;

    }


    /**
     * Adds a single stop operation node under root. Its only attribute is coreOracleHomePath, set
     * to refOH.
     */
    private static void processLocalAdminServerOperationForWindows(String refOH, GraphVertex root, AdjacencyListGraph alg) throws Exception
    {
        int order = 0;


        NodeExecuteVisitor ne = null;
        ne = new StopAdminServerForWindowsOperation();



        Attributes stopAdminServerAttr = AttributeMap.setEmpty();

        stopAdminServerAttr.setAttribute("coreOracleHomePath", refOH);

        GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr,ne,null,"stop_admin_server_for_windows_Node"+order);
        alg.insertVertex(stopAdminServerNode);

        //create edge
        Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        // The post-increment yields suffix 0 here too, matching
        // "stop_admin_server_for_windows_Node0".
        GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge"+ order++);
        alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);

        return;

    }



}
