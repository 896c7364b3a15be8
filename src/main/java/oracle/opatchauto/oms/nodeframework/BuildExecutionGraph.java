/*
 * Builds directed execution graphs for OMS patching sessions. Each public build method creates a
 * root vertex named Top_Level_GC_Node, hangs operation vertices from it through edges that carry a
 * dependency link number, and returns the graph and root as a two-slot Object array. The graphs
 * cover interview prompts, prerequisite checks, wrapper commands for system patches and
 * sub-patches, and the main patching flow, where processOneNode walks any auto-rollback plans and
 * then the apply plan, adding stop, patch, automation, commit and start vertices. Static fields
 * hold one-shot flags, MRS key lists and deferred steps across calls, so the order of calls within
 * a process decides which once-only vertices appear. insertAutomationNodeAndEdge also edits the
 * plans it reads: it rewrites step commands, writes register list files and removes steps from
 * phases.
 */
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
import model.BaseClass;
import model.common.Host;
import model.db_crs.DB;
import model.oms.OMSSystem;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.artifactprereq.ProceduresPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.oms.OMSLifecycleOperation;
import oracle.opatchauto.oms.executionframework.oms.OMSRepManagerOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateRcuOperation;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatchauto.oms.OMSRollbackSession;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackOperation;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import java.util.StringTokenizer;
import java.io.FileWriter;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Collections;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackPrerequisites;

/**
 * There is no instance state: every member is static, so the flags and lists below outlive a
 * single build call and are shared by every graph built while the class stays loaded. Nothing in
 * this class sets nzdtNode, nonNzdtNode, isAutoNodeAdded or extraNodeAdded back once they have
 * flipped, so a second build in the same process finds those once-only steps already consumed.
 */
public class BuildExecutionGraph
{

    /**
     * Running total of the sub-patches walked by processNonAutoApply and processNonAutoRollback.
     * Apply adds the size of a whole feature-set group at once; rollback adds one per patch before
     * deciding whether that group gets a vertex, so patches of skipped rollback groups are counted
     * as well.
     */
    protected static int processPatchCount = 0;

    /**
     * Steps that insertAutomationNodeAndEdge chose to drop from the phase being walked.
     * processOneNode clears it at the start of each phase and removes the listed steps from that
     * phase's step list once the step loop has ended.
     */
    private static List<ExecutionStep> stepToBeRemoved = new ArrayList<ExecutionStep>();
    /**
     * Deregister steps for parent MRS register files, held back instead of becoming vertices at
     * once. When a deregister step for a different service and plugin pair arrives,
     * insertParentMRSNodeAndEdge emits them in reverse order and empties the list.
     */
    private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();
    /**
     * The service:plugin text of the most recently deferred parent deregister step; a deregister
     * step whose pair differs from it triggers the flush of stepToChangeOrder.
     */
    private static String pluginDepStr = "";
    /**
     * Copied from OPatchOMSEnv.getFileList() at the start of buildGraph, then searched with
     * indexOf for service:plugin and service:plugin:file texts to tell parent register files from
     * child ones.
     */
    private static String fileList = "";
    /**
     * True until insertDowntimeNodesAndEdge has run; processOneNode tests it, so the downtime
     * sequence is added at most once while the class is loaded.
     */
    private static boolean nzdtNode = true;
    /**
     * Same once-only guard for insertNonNzdtNodesAndEdge, cleared at the end of that method.
     */
    private static boolean nonNzdtNode = true;

    /**
     * Refreshed from OMSSessionHelper.getPostMrsSqls right before each test, so any earlier value
     * is irrelevant.
     */
    private static boolean isPostMrsSqlExist = false;
    /**
     * Stays true until one register command has had -excute_postop_sql appended, so at most one
     * register vertex carries the post-op SQL option.
     */
    private static boolean notGranted = true;
    private static boolean notPrompted = true;
    private static boolean jqpSetToZero = true;
    private static boolean runReset = true;
    /**
     * Set once the pre-register sequence (disconnected start, job queue, start OP, lock, flag
     * update) or the deregister start-OP vertex has been added. Both paths test this one flag, so
     * whichever runs first keeps the other from adding its nodes.
     */
    private static boolean isAutoNodeAdded = false;
    private static boolean startDisconnect = true;
    /**
     * Set by the apply-side deploy-library path after it adds a start -admin_only vertex;
     * insertNonNzdtNodesAndEdge reads it so that, when OMS start is skipped, no second admin-only
     * start is added.
     */
    private static boolean isAdminServerStarted = false;
    /**
     * Limits the job-queue non-zero vertex to the first local register step met in multi-OMS
     * downtime mode.
     */
    private static boolean setNZTJob = true;
    /**
     * Shared by the register and RCU rollback paths: whichever first appends -excute_dlf to a
     * command sets it, and no later command in either path gets the option.
     */
    private static boolean isDLFNodeAdded = false;
    /**
     * Sub-patch ids read lazily from the sub-patches property files of the original and external
     * OMS homes. Each RCU apply step in the NZDT downtime part removes the id it matched, so later
     * steps search a shorter list.
     */
    private static List<String> subPatchesList = new ArrayList<String>();

    /**
     * While true, processNonAutoRollback skips groups of the main Oracle home and builds its next
     * vertex as an external-home rollback, then clears the flag. processOneNode and
     * processDeploymentPrereqs set it whenever auto-rollback plans are given, and the non-auto
     * rollback loop sets it on reaching the second home.
     */
    private static boolean extOHRollback         = false;
    /**
     * Set once the library, API gateway and sync-wars vertices have been added after a patch
     * vertex, so later patch vertices do not repeat them.
     */
    private static boolean extraNodeAdded         = false;
    /**
     * Set when processNonAutoRollback builds a rollback vertex outside its external-home branch;
     * processOneNode adds the undeploy-library vertices during rollback only after that.
     */
    private static boolean rollbackCoreHome        = false;

    /**
     * Wraps each applicable system patch and sub-patch in a generic command vertex directly under
     * the root, system patches first. System patches run the command from
     * constructOPatchAutoApplyCommandForExecution, sub-patches the one from
     * constructOPatchNApplyCommandForExecution for their own home. With three system patches of
     * which two are applicable plus one applicable sub-patch, the vertices are
     * Generic_Command_node0 to Generic_Command_node2 on edges numbered 0 to 2.
     */
    public static Object[] buildWrapperExecutionGraph(String refOH,
            SystemPatch[] sysPatches, SubPatch[] oneoffs, char[] repPwd,
            boolean ignoreAutomation, OMSActivity oa)
    {
        OLogger.debug("BuildExecutionGraph::buildWrapperExecutionGraph()");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        // The root has no visitor and takes its attributes from setRestoreIgnore, the same
        // starting set every root vertex in this class uses.
        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                null, "Top_Level_GC_Node");
        root = topLevelNode;
        alg.insertVertex(topLevelNode);
        // Dependency link number of each root edge; it keeps rising across both loops, so
        // sub-patch vertices are numbered after the system-patch ones.
        int order = 0;

        List<SystemPatch> applicableSysPatchList = new ArrayList<SystemPatch>();
        List<SubPatch> applicableSubPatchList = new ArrayList<SubPatch>();

        // Filtering happens before any vertex is built, so order numbers stay contiguous even when
        // some patches are not applicable.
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

        for (int i = 0; i < applicableSysPatchList.size(); i++) {

            List<String> commandArr = new ArrayList<String>();
            SystemPatch sp = applicableSysPatchList.get(i);
            String patchLoc = sp.getLocation();
            String sysPatchID = sp.getSysPatchID();
            // Passed to the command builder together with ignoreAutomation; this method only wraps
            // the resulting text in a vertex.
            boolean bitOnly = sp.isBitOnly();

            String sysPatchApplyCmd = OMSSessionHelper
                    .constructOPatchAutoApplyCommandForExecution(patchLoc, refOH,
                            ignoreAutomation,bitOnly,oa);

            commandArr.add(sysPatchApplyCmd);
            String commitCmd = "";
            String commandStr = OLogger.getString("OUI-68066",
                    new Object[] { patchLoc });

            // Host and phase are empty and the run counts as local apply. The repository password
            // goes in as feederPwd, so a null repPwd fails here as soon as one system patch is
            // applicable. The system patch id doubles as the log id.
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
            // Each sub-patch targets the Oracle home of its own OH relationship, while refOH still
            // supplies the vertex's user and core home attributes.
            String oh = sub.getOHRelationship().getOracleHome();
            String subPatchApplyCmd = OMSSessionHelper
                    .constructOPatchNApplyCommandForExecution(patchLoc, refOH,oh, oa);
            commandArr.add(subPatchApplyCmd);
            String commandStr = OLogger.getString("OUI-68069", new Object[] { patchLoc });
            // Sub-patch vertices get an empty feederPwd, unlike system patch vertices; the
            // sub-patch id is their log id.
            insertSimpleCommandNode(refOH, patchLoc, commandArr,
                    commandStr, alg, order++, root, "",true, "", true, "",
                    "", patchID, oa);
		}

        // Every build method in this class returns this same layout: slot 0 the graph, slot 1 its
        // root vertex.
        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
     * Builds the interview graph under a fresh root: in repository-driver mode a single prompt for
     * the repository password, otherwise one prompt per automation variable that asks the user for
     * a value.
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

        // In repository-driver mode the automation argument is not read at all, so it may carry no
        // variables.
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
     * Adds exactly one RepInterview vertex under root; its answer is stored under the key
     * reposkey, it is required, and its secured attribute is the text false.
     */
    public static void processRepInterview(GraphVertex root, AdjacencyListGraph alg)
    {
        OLogger.debug("BuildExecutionGraph::processRepInterview() called");

        // With a single vertex, order is 0, so the names are Interview_Rep_Node0 and
        // Interview_Rep_Edge0; the increment at the end has no later reader.
        int order = 0;

            //insert interview node.
            Attributes interviewNodeAttr = AttributeMap.setEmpty();
            // The prompt text is message OUI-68065 from the OLogger resources.
            String promptMsg = OLogger.getString("OUI-68065");
            interviewNodeAttr.setAttribute("key", "reposkey");
            interviewNodeAttr.setAttribute("prompt", promptMsg);
            interviewNodeAttr.setAttribute("required", "true");
            interviewNodeAttr.setAttribute("secured", "false");
            NodeExecuteVisitor ne = new RepInterview();
            GraphVertex interviewNode = BuildExecutionGraphUtil.getNode(
                    interviewNodeAttr, ne, null, "Interview_Rep_Node" + order);

            // The vertex is inserted before the edge that refers to it, the same order every
            // builder here follows.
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
     * Adds one InterviewOperation vertex per automation variable that has a non-blank promptUser
     * value, all hung directly from root with increasing link numbers.
     */
    public static void processInterviewNodes(GraphVertex root, AdjacencyListGraph alg, String refOH, Automation automation)
    {

    	// Counts only the prompted variables, so names stay contiguous: with variables A (no
    	// prompt), B and C (both prompted) the vertices are Interview_Node0 for B and
    	// Interview_Node1 for C.
    	int order = 0;

        // The automation must carry its variables block; it is read without a null check.
        AutomationVariables autoVariable = automation.getAutomationVariables();
        List<Variable> variables = autoVariable.getVariable();

        for (Variable variable : variables)
        {

            // A missing promptUser, a null value or a value that is only whitespace means the
            // variable is filled without asking.
            if (variable.getPromptUser() != null
                    && variable.getPromptUser().getValue() != null
                    && !variable.getPromptUser().getValue().trim().equals(""))
            {

                // insert interview node.
                Attributes interviewNodeAttr = AttributeMap.setEmpty();
                // The variable name becomes the key under which the interview answer is stored.
                interviewNodeAttr.setAttribute("key", variable.getName());
                interviewNodeAttr.setAttribute("prompt",
                        variable.getPromptUser().getValue());
                // Booleans are stored as the strings true and false, the form every attribute in
                // this class uses for flags.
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
     * Builds a flat graph of deployment checks hung straight from the root, with no local OMS
     * vertex in between; processDeploymentPrereqs decides which plan steps yield a check.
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

    	// An empty result leaves the graph with the root alone.
    	processDeploymentPrereqs(po, patchIDs, refOH, applyPlan,autoRbPlanMap, instance, topLevelNode, alg, apply);


    	Object[] obj = new Object[2];
    	obj[0] = alg;
    	obj[1] = topLevelNode;

    	return obj;
    }

    /**
     * Builds the root, then OMS_Local_Node linked with dependency number 1, and hangs the
     * pre-deployment checks under the local vertex. Outside automation, or off Windows, the graph
     * ends with just those two vertices.
     */
    public static Object[] buildPreDeploymentPrereqGraph(OPatchPatch[] po, String[] patchIDs, String[] refOH, ExecutionPlan plan, SystemInstance instance,boolean auto, boolean local, boolean apply, boolean repoDriverMode) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildPreDeploymentPrereqGraph() called");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        GraphVertex root = null;

        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,null, "Top_Level_GC_Node");
        root = topLevelNode;

        // The same Attributes instance from setRestoreIgnore is passed to both getNode calls
        // before attr is reassigned to the edge attributes below.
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

        // The local vertex, not the root, becomes the parent of the checks; local is not passed
        // on.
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

        // Same two-level shape: root, OMS_Local_Node with link number 1, and the lock check
        // beneath it. The helper below adds the check without testing the platform itself.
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

        // refOH here is a single home, unlike the array taken by the other prerequisite builders.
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

        // Same two-level shape as the lock-check graph, with the stop operation as the only child
        // of the local vertex.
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

        // The stop operation needs only the core Oracle home, not the patch list.
        processLocalAdminServerOperationForWindows(refOH, localOMSNode, alg);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
     * Convenience overload for plain apply or rollback prerequisites: it forwards every argument
     * with autoRb false.
     */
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
        return buildPatchPrereqGraph(po,patchIDs,refOH,plan,instance,auto,local,apply,false,skipCreation);
    }

    /**
     * Builds root and OMS_Local_Node, then adds the binary prerequisite vertices under the local
     * vertex. With skipCreation the result holds only those two vertices.
     */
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

        // The local vertex becomes the parent; local is not passed on.
        processLocalPatchPrereqs(po,patchIDs,refOH,plan,instance,localOMSNode,alg,auto,apply,autoRb,skipCreation);


        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
     * Same two-level shape as buildPatchPrereqGraph, for a single patch that the apply rolls back
     * on its own. The apply and local arguments are not passed on, since that path always takes
     * the rollback branch.
     */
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
     * Builds the patching graph: a "Top_Level_GC_Node" root acting on this host, with the nodes
     * processOneNode adds for the plans. The plugin dependency list the session read
     * (pluginDep.txt) becomes the list the MRS nodes are ordered by.
     */
    public static Object[] buildGraph(OPatchPatch[] po, String[] patchIDs, String[] refOH, ExecutionPlan applyPlan, Map<ExecutionPlan,String[]> autoRbPlans, ExecutionPlan checkPlan, SystemInstance instance, boolean auto, boolean local, boolean apply, boolean isIgnoreAutomationMode) throws Exception
    {
        OLogger.debug("BuildExecutionGraph::buildGraph() called");
        // Stored in a static field so insertAutomationNodeAndEdge can classify MRS register files
        // as parent or child while this graph is built.
        fileList = OPatchOMSEnv.getFileList();

        AdjacencyListGraph alg = new AdjacencyListGraph(true);

        Attributes attr = AttributeMap.setRestoreIgnore();
        // processOneNode reads this actOnHost back from the root; it decides which steps belong to
        // this host and is the host of most vertices.
        attr.setAttribute("actOnHost", ProductDriverWrapper.getLocalHostAddress());
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
        alg.insertVertex(topLevelNode);

        // The vertices are added to alg and topLevelNode directly, so the graph is complete when
        // this call returns.
        processOneNode(po, patchIDs, refOH, applyPlan, autoRbPlans, checkPlan, instance, topLevelNode, alg, auto, local, apply, isIgnoreAutomationMode);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;

        return obj;
    }

    /**
     * Adds the configuration prerequisites checked before any deployment. On Windows, with
     * automation, the files about to be patched must not be held open by the running Admin Server.
     */
    private static void processLocalPreDeploymentPrereqs(OPatchPatch[] po, String[] patchIDs, String[] refOH, ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto, boolean apply, boolean repoDriverMode) throws Exception
    {
        // Only automation runs on Windows get a check; refOH[0] is passed as the core home.
        if (auto && OPatchOMSEnv.isWindows()) {
            processLocalAdminServerLockPrereqForWindows(po, patchIDs, refOH[0], root, alg, apply);
        }
    }

    /**
     * Adds the binary prerequisite nodes: for apply one node over the patch-to-home map of the
     * patches, for rollback one node per home over the patch ids to roll back from it. With
     * skipCreation (a multi-OMS automation run, whose steps are only listed) no node is added.
     */
    private static void processLocalPatchPrereqs(OPatchPatch[] po, String[] patchIDs, String[] refOH, ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto, boolean apply, boolean autoRb, boolean skipCreation) throws Exception
    {
        if (skipCreation) {
            return;
        }
        // Order numbers the rollback vertices per home: with two homes the vertices are
        // Rollback_Patch_Prerequisites_Node0 and Rollback_Patch_Prerequisites_Node1, on edges
        // numbered 0 and 1.
        int order = 0;
        if (apply) {
            // One apply vertex covers every home: the patch-to-home map is built over the whole
            // refOH array, while refOH[0] is recorded as the core home.
            Attributes attr = AttributeMap.setPatchPrereqAttr(OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH), refOH[0]);
            attr.setAttribute("ActionType", "apply");
            // LocalApplyPrerequisites runs the check; vertex and edge use index 0, e.g.
            // Apply_Patch_Prerequisites_Node0.
            GraphVertex prereqNode = BuildExecutionGraphUtil.getNode(attr, new LocalApplyPrerequisites(), null, "Apply_Patch_Prerequisites_Node" + order);
            alg.insertVertex(prereqNode);
            GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(root, prereqNode, AttributeMap.setDependencyLinkNumber(order), "Apply_Patch_Prerequisites_Edge" + order);
            alg.insertDirectedEdge(root, prereqNode, prereqEdge);
            // Apply ends here; the loop below only serves rollback.
            return;
        }
        // The name prefix is the only visible difference between the auto-rollback and plain
        // rollback vertices built below.
        String nodeString = autoRb ? "AUTO_Rollbackable_Prerequisites_" : "Rollback_Patch_Prerequisites_";
        for (int i = 0; i < refOH.length; i++) {
            // The third argument is !autoRb, so the map is requested differently for a patch the
            // apply rolls back itself; each home gets its own map of the requested patch ids.
            HashMap<String, LinkedList<String>> m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH[i], patchIDs, !autoRb);
            Attributes attr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH[i]);
            attr.setAttribute("ActionType", "rollback");
            // LocalRollbackPrerequisites runs each per-home check.
            GraphVertex prereqNode = BuildExecutionGraphUtil.getNode(attr, new LocalRollbackPrerequisites(), null, nodeString + "Node" + order);
            alg.insertVertex(prereqNode);
            GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(root, prereqNode, AttributeMap.setDependencyLinkNumber(order), nodeString + "Edge" + order);
            alg.insertDirectedEdge(root, prereqNode, prereqEdge);
            order++;
        }
    }

    /**
     * Adds the rollback prerequisite nodes of a patch the apply rolls back on its own.
     */
    private static void processLocalPatchAutoRollbackablePrereqs(OPatchPatch[] po, String patchID, String[] refOH, ExecutionPlan plan, SystemInstance instance, GraphVertex root, AdjacencyListGraph alg, boolean auto, boolean apply, boolean skipCreation) throws Exception
    {
        // Forcing apply false and autoRb true sends the single patch id through the rollback loop,
        // so vertex names start with AUTO_Rollbackable_Prerequisites_.
        processLocalPatchPrereqs(po, new String[] {patchID}, refOH, plan, instance, root, alg, auto, false, true, skipCreation);
    }


    /**
     * Adds one AdminServerLockPrerequisite vertex under root carrying, for apply, the
     * patch-to-home map of the patches and, for rollback, the rollback patch map of refOH, plus
     * ActionType apply or rollback.
     */
    private static void processLocalAdminServerLockPrereqForWindows(OPatchPatch[] po, String[] patchIDs, String refOH, GraphVertex root, AdjacencyListGraph alg, boolean apply) throws Exception
    {
        int order = 0;

        NodeExecuteVisitor ne = null;
        // The same visitor type is used for apply and rollback; only the attributes differ.
        ne = new AdminServerLockPrerequisite();

        Attributes stopAdminServerAttr = null;
        if (apply) {
        	//getting the relationships of applicable patches to be applied
            OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
            stopAdminServerAttr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
            stopAdminServerAttr.setAttribute("ActionType", "apply");
        }
        else {
        	//getting the relationships of applicable patches to be rolled back
        	HashMap<String, LinkedList<String> > m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
        	// Rollback here uses the two-argument map lookup, unlike the per-home prerequisite
        	// loop.
        	stopAdminServerAttr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
        	stopAdminServerAttr.setAttribute("ActionType", "rollback");
        }

        // Always index 0: the vertex is stop_admin_server_for_windows_Node0 on edge
        // stop_admin_server_for_windows_Edge0.
        GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr,ne,null,"stop_admin_server_for_windows_Node"+order);
        alg.insertVertex(stopAdminServerNode);

        //create edge
        Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge"+ order++);
        alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);

        return;

    }


    /**
     * Adds one StopAdminServerForWindowsOperation vertex whose only attribute is the core Oracle
     * home path.
     */
    private static void processLocalAdminServerOperationForWindows(String refOH, GraphVertex root, AdjacencyListGraph alg) throws Exception
    {
        int order = 0;


        NodeExecuteVisitor ne = null;
        ne = new StopAdminServerForWindowsOperation();



        Attributes stopAdminServerAttr = AttributeMap.setEmpty();

        // No patch data is attached; the operation is driven by the home alone.
        stopAdminServerAttr.setAttribute("coreOracleHomePath", refOH);

        GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr,ne,null,"stop_admin_server_for_windows_Node"+order);
        alg.insertVertex(stopAdminServerNode);

        //create edge
        Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        // Index 0 again, so the name matches the lock-check vertex of the other Windows graph; the
        // two vertices live in separate graphs.
        GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge"+ order++);
        alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);

        return;

    }






    /**
     * Inserting patch deployment dependency checks execution nodes
     */
    private static void processDeploymentPrereqs(
            OPatchPatch[] po,
            String[] patchIDs,
            String[] refOH,
            ExecutionPlan applyPlan,
            Map<ExecutionPlan, String[]> autoRbPlanMap,
            SystemInstance instance,
            GraphVertex root,
            AdjacencyListGraph alg,
            boolean apply) throws Exception {
        // Empty unless a map is given, so by default the loop below visits only the apply plan.
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];

        // A non-null map also sets the shared extOHRollback flag, which later changes how
        // processNonAutoRollback treats homes.
        if(autoRbPlanMap!=null) {
            OPatchAutoLogger.println("autoRbPlanMap size "+ autoRbPlanMap.size());
            extOHRollback = true;
            autoRbPlans =   new ExecutionPlan[autoRbPlanMap.keySet().size()];	
            autoRbPlanMap.keySet().toArray(autoRbPlans);	
        }

        // db comes from the first primary OMS of the first OMSSystem entity. When the plan holds a
        // procedures deregister step, the instance must contain an OMSSystem with at least one
        // primary OMS, or db is null when its connection string is read below.
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for(BaseClass entity: entities ) {
            if(entity instanceof OMSSystem) {
                OMSSystem omsSystem = (OMSSystem)entity;
                db = omsSystem.getPrimaryOMSs().get(0).getDB();
                break;
            }
        }

        NodeExecuteVisitor ne;
        Attributes attr;
        Attributes edgeAttr;
        int order = 0;

        // Runs autoRbPlans.length + 1 times: indexes below the length take auto-rollback plans,
        // the last index takes applyPlan. With two auto-rollback plans, i = 0 and 1 read those
        // plans and i = 2 reads applyPlan.
        for(int i=0;i<=autoRbPlans.length;i++) {
            ExecutionPlan plan = null;
            if(i<autoRbPlans.length) {
                plan = autoRbPlans[i];
            } else {
                plan = applyPlan;
            }

            // Every phase of each plan is scanned, pre and post alike, without the deploy-only
            // filters processOneNode applies.
            List<ExecutionPhase> phases = plan.getExecutionPhase(); 

            for(ExecutionPhase phase: phases) {

                List<ExecutionStep> steps = phase.getExecutionStep();

                for(ExecutionStep step: steps) {

                    ActionType action = step.getAutomationAction();
                    ne = null;
                    attr= AttributeMap.setEmpty();
                    attr.setAttribute("leafNode", "true");
                    // coreOracleHomePath receives the whole refOH array here, unlike the single
                    // String the other vertices carry.
                    attr.setAttribute("coreOracleHomePath", refOH);
                    // ActionType follows the apply argument for every plan, auto-rollback plans
                    // included.
                    attr.setAttribute("ActionType", ((apply)? "apply": "rollback"));
                    // The edge number is taken before knowing whether a vertex will be made; order
                    // advances only when one is added, so check vertices are numbered 0, 1, 2
                    // without gaps.
                    edgeAttr = AttributeMap.setDependencyLinkNumber(order);

                    String nodeString = "";
                    String edgeString = "";

                    // Only deregister steps for the procedures service produce a check; every
                    // other step leaves ne null and is skipped.
                    if(action instanceof OmsDeregister) {
                        OmsDeregister ra = (OmsDeregister) action;
                        // The deregister action must carry a service name; it is compared without
                        // a null check.
                        if(ra.getService().equals("procedures")) {
                            attr.setAttribute("connectionString", db.getConnectionString());
                            attr.setAttribute("username", ProductDriverWrapper.getReposUsername());
                            // The repository password is read for each matching step and carried
                            // as reposkey for the JDBC check.
                            String reposKey = ProductDriverWrapper.getReposPassword();


                            attr.setAttribute("reposkey", reposKey);
                            ne = new ProceduresPrerequisite();
                            nodeString="Check_Active_Procedures_Node";
                            edgeString="Check_Active_Procedures_Edge";
                        }
                    }

                    if(ne==null) {
                        continue;
                    }

                    // Name and edge share the order value, e.g. Check_Active_Procedures_Node0 on
                    // Check_Active_Procedures_Edge0, then Node1 on Edge1.
                    GraphVertex deploymentVertex = BuildExecutionGraphUtil.getNode(attr, ne,null, nodeString+(order));
                    alg.insertVertex(deploymentVertex);
                    GraphEdge deploymentEdge = BuildExecutionGraphUtil.getEdge(root, deploymentVertex, edgeAttr, edgeString+(order++));
                    alg.insertDirectedEdge(root, deploymentVertex, deploymentEdge);

                }
            }
        }

    }
    /**
     * Processes execution vertices of 1 node.
     */
    private static Map<String, GraphVertex> processOneNode(
            OPatchPatch[] po,
            String[] patchIDs,
            String[] refOH,
            ExecutionPlan applyPlan,
            Map<ExecutionPlan, String[]> autoRbPlanMap,
            ExecutionPlan checkPlan,
            SystemInstance instance,
            GraphVertex root,
            AdjacencyListGraph alg,
            boolean auto,
            boolean local,
            boolean apply,
			boolean isIgnoreAutomationMode) throws Exception {

        // Dependency link number of the next vertex hung from root. Helpers receive the current
        // value and the caller advances it, because int parameters are copied and a helper's own
        // increments never reach this variable.
        int order = 0;
        // The host set on the root by buildGraph. Steps naming another host are skipped, and
        // vertices use this host unless the step names its own.
        String host = (String) root.getAttributes().getAttribute("actOnHost");
        // Collects notable vertices by phase key and is returned to the caller; a later put under
        // the same key replaces the earlier vertex, so only the last vertex of each kind is kept.
        Map<String, GraphVertex> allExtraNodes = new HashMap<String, GraphVertex>();


        NodeExecuteVisitor ne;
        Attributes attr;
        Attributes edgeAttr;
        GraphEdge omsEdge;

        // The most recent patch or automation vertex, used to chain consecutive automation
        // vertices with an extra edge.
        GraphVertex lastVertex = null;
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];

        // As in processDeploymentPrereqs, passing auto-rollback plans turns on extOHRollback.
        if(autoRbPlanMap!=null) {
            extOHRollback = true;
            autoRbPlans =   new ExecutionPlan[autoRbPlanMap.keySet().size()];	
            autoRbPlanMap.keySet().toArray(autoRbPlans);	
        }

        // Automation runs build the full sequence in this branch; without auto only patch vertices
        // are built, in the else branch further down.
        if(auto) {
            String operType = OPatchOMSEnv.getSessionType();
            OPatchAutoLogger.println("local "+local + " operType " + operType);
            // Only the local run stops services. With create-edition on and downtime mode off, an
            // edition-creation SQL vertex is added instead of stopping the OMS.
            if(local){
                if(OPatchOMSEnv.isCreateEdition() && !OPatchOMSEnv.isDowntimeMode()) {
                         OPatchAutoLogger.println("************Adding the node to create edition *********");
                        ne = new SimpleJDBCOperation();
                        // setSubmitAutomationNodes seeds the attribute set for the home and the
                        // lines after it add the SQL details; every SQL vertex in this class is
                        // built this way.
                        attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                        attr.setAttribute("patchingPhase", "execute-sql-cmd");
                        attr.setAttribute("auto", "true");
                        attr.setAttribute("leafNode", "true");
                        attr.setAttribute("actOnHost", host);
                        attr.setAttribute("msgOnScreen", "Creating the edition in the repository .....");
                        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH[0]));
                        attr.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                        attr.setAttribute("username", ProductDriverWrapper.getReposUsername());
                        String reposKey = ProductDriverWrapper.getReposPassword();
                        attr.setAttribute("reposkey",reposKey);
                        // The edition command is built from the original OMS home rather than
                        // refOH[0].
                        attr.setAttribute("command", BuildExecutionGraphUtil.getNZDTCreateEditionCommand(OPatchOMSEnv.getOriginalHome()));
                        // nzdtCommandType carries the NZDTFwkState name, as text, that the SQL
                        // vertex belongs to.
                        attr.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_PREDOWNTIME_CREATE_EDITION.name());
                        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                        attr.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                        GraphVertex nZDTCreateEditionNode =  BuildExecutionGraphUtil.getNode(attr, ne, null, "NZDT_CREATE_EDITION_NODE");
                        alg.insertVertex(nZDTCreateEditionNode);
                        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                        omsEdge = BuildExecutionGraphUtil.getEdge(root, nZDTCreateEditionNode, edgeAttr, "NZDT_CREATE_EDITION_NODE");
                        alg.insertDirectedEdge(root, nZDTCreateEditionNode, omsEdge);
                        allExtraNodes.put("execute-sql-cmd", nZDTCreateEditionNode);
                        order++;
                } else {
                    OPatchAutoLogger.println("************Adding the node to stop the oms*********");
                    // Stop vertices come first; outside NZDT mode a start-blackout vertex follows.
                    insertStopOMSNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                    if(!OPatchOMSEnv.isNZDTMode()) {
                        OPatchAutoLogger.println("************Adding the node to stop agent *********");
                        insertStartBlackoutNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                    }
                }
               
            }
            // The NE cutover SQL vertex is added at most once: the flag is cleared right after, so
            // a later build in the same session skips it.
            if(OPatchOMSEnv.isNECutOver()){
                runNECutOverMasterSql(refOH[0], alg, root, order++, host, allExtraNodes);
                OPatchOMSEnv.setNECutOver(false);
            }

            // The copy-patch step is looked up in applyPlan only; when found, every home gets a
            // copy vertex, and the map keeps just the last under CopyGCPatch.
            ExecutionStep copyPatchStep = BuildExecutionGraphUtil.computeCopyPatchNode(applyPlan);
            if(null != copyPatchStep){
                for(int i=0; i<refOH.length; i++){
                    // order is passed without advancing and is advanced only when a vertex comes
                    // back.
                    GraphVertex copyPatchVertex = insertCopyPatchNodeAndEdge(refOH[i], copyPatchStep, alg, root, order,
                            host, local, "pre", apply);
                    if(null != copyPatchVertex){
                        allExtraNodes.put("CopyGCPatch", copyPatchVertex);
                        order++;
                    }
                }
            }

            // For a rollback session, homes without patches to roll back get no prerequisite
            // vertex; for apply every home gets one.
            ExecutionStep prereqStep = BuildExecutionGraphUtil.computePrereqNode(applyPlan);
            if(null != prereqStep) {
                for(int i=0; i<refOH.length; i++){
                    String[] ohPatchIds;
                    //Normalizing the patch ids with the refOH
                    if(operType.equalsIgnoreCase("rollback")){
                        ohPatchIds = OPatchOMSEnv.getPatchesForOH(refOH[i]);
                        if(ohPatchIds == null)
                            continue;
                    }
                    GraphVertex prereqVertex = insertAllPrereqNodeAndEdge(refOH[i], prereqStep, alg,
                                                                          root, order, host, local, "pre", apply);
                    if(null != prereqVertex){
                        // Only the last home's prerequisite vertex stays in the map under
                        // all-prereqs.
                        allExtraNodes.put("all-prereqs", prereqVertex);
                        order++;
                    }
                }
            }

            // Stop and start steps are picked across all plans before the phase walk, so lifecycle
            // steps become vertices only through these two calls; inside the walk allowStop and
            // allowStart are false and such steps yield nothing.
            ExecutionStep stopStep = BuildExecutionGraphUtil.computeStopNode(autoRbPlans, applyPlan);
            ExecutionStep startStep = BuildExecutionGraphUtil.computeStartNode(autoRbPlans, applyPlan);

            if(null != stopStep){
                // The stop runs with the core home refOH[0], phase pre and allowStop true. A null
                // result (ignore-automation mode or no lifecycle action) leaves order unchanged.
                GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH[0], stopStep, checkPlan,
                                                                     instance, stopStep.getAutomationAction(), alg,
                                                                     root, order, host, local, "pre", apply, true,
                                                                     false, isIgnoreAutomationMode, allExtraNodes);
                if(null != autoVertex) {
                    allExtraNodes.put("stop-oms", autoVertex);
                    order++;
                }
            }
            
            // Auto-rollback plans come first and the apply plan last, so the test i ==
            // autoRbPlans.length marks apply-plan work below.
            for(int i=0;i<=autoRbPlans.length;i++) {
                ExecutionPlan plan = null;
                if(i<autoRbPlans.length) {
                    plan = autoRbPlans[i];
                } else {
                    plan = applyPlan;
                }


                List<ExecutionPhase> phases = plan.getExecutionPhase(); 
                // preEnd flips at the first phase that is not PRE_PATCH; shouldAddPatchNode then
                // asks for the patch vertices at the first step handled from there on.
                boolean preEnd = false;
                boolean shouldAddPatchNode = false;

                for(ExecutionPhase phase: phases) {
                    // In post-deploy-only mode just POST_PATCH phases are walked, in
                    // pre-deploy-only mode just PRE_PATCH phases.
                    if((OPatchOMSEnv.isPostDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH)) ||
                    (OPatchOMSEnv.isPreDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH))) {
                    	continue;
                    }

                    // The flag persists across phases, so an empty first non-pre phase delays the
                    // patch vertices to the next phase that has a step for this host.
                    if (!phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH) && preEnd == false)
                    {
                        preEnd = true;
                        shouldAddPatchNode = true;
                    }

                    List<ExecutionStep> steps = phase.getExecutionStep();
                    // Cleared per phase, since the removal after the step loop applies only to
                    // this phase's step list.
                    stepToBeRemoved.clear();
                    for(ExecutionStep step: steps) {
                        Host actOnHost = step.getHost();
                        // A step with no host is built for the root host.
                        String stepHost = actOnHost != null ? actOnHost.getHostName() : host;
                        ActionType action = step.getAutomationAction();
                        
                        // Steps bound to another host are skipped before any patch vertex is
                        // considered; a null root host or a step without a host passes.
                        if(host!=null && actOnHost!=null && !host.equals(actOnHost.getHostName())){
                            continue;
                        }

                        GraphVertex patchVertex = null;

                        // Skipped in deploy-only mode. Otherwise every home gets its vertex in
                        // this same step iteration, because the flag is tested only on entry to
                        // the loop.
                        if(shouldAddPatchNode && !OPatchOMSEnv.isDeployOnly()) {
                            for(int j=0; j<refOH.length;j++) {
                                if(apply) {

                                    // For the apply plan a home gets an apply vertex only when it
                                    // appears as a value in the patch details map; for an
                                    // auto-rollback plan every home gets a rollback vertex for
                                    // that plan's patch ids.
                                    if(i==autoRbPlans.length) {
                                        if(OPatchOMSEnv.getPatchDetails().containsValue(refOH[j])) {
                                            GraphVertex applyVertex = insertApplyOperationNode(po, refOH[j], root, alg, stepHost, local,
                                                                                               order);
                                            patchVertex = applyVertex;
                                        }
                                    } else {
                                        // autoRbPlanMap maps each auto-rollback plan to the patch
                                        // ids it rolls back; autoRbPlans was filled from its key
                                        // set, so the lookup cannot miss.
                                        String[] autoRbPatchIDs = autoRbPlanMap.get(plan);
                                        GraphVertex rollbackVertex = insertRollbackOperationNode(autoRbPatchIDs, refOH[j], root, alg,
                                                                                                 stepHost, local, order, true);
                                        patchVertex = rollbackVertex;

                                    }
                                } else {
                                    // Homes with no patches to roll back are left out; the
                                    // continue also skips the map entry and the order increment.
                                    String[] ohPatchIds = OPatchOMSEnv.getPatchesForOH(refOH[j]);
                                    if(ohPatchIds == null)
                                        continue;

                                    GraphVertex rollbackVertex = insertRollbackOperationNode(ohPatchIds, refOH[j], root, alg, stepHost,
                                                                                             local, order);
                                    patchVertex = rollbackVertex;

                                }
                                // Key patch<i> keeps the last home's vertex for plan i. When
                                // patchVertex is null (an apply home missing from the patch
                                // details) the null is stored and lastVertex becomes null.
                                allExtraNodes.put("patch" + i, patchVertex);
                                lastVertex = patchVertex;
                                order++;
                                shouldAddPatchNode = false; // add patch
                                // node once 
                            }
                            
                        }

                        // Runs in the iteration that created a patch vertex, once per class
                        // lifetime, only for a configured home and only when the patch is not a
                        // one-off.
                        if( null!= patchVertex && !extraNodeAdded && !OPatchOMSEnv.isOneOffPatch() && OMSSessionHelper.isConfiguredHome(refOH[0]) ) {
                            if(!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                                if(apply) {
                                    // First deploy all libraries then add all API_Gateway config, then sync wars
                                    addDeployLibraryForOMSNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                    addApiGatewayConfigNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                    if(OMSSessionHelper.isSyncConfigSupported)
                                        addSyncWarsConfigNode(refOH[0], alg, root, order++, host , allExtraNodes);
                                    extraNodeAdded = true;

                                } else {
                                    // Rollback adds these only after processNonAutoRollback has
                                    // built a non-external rollback vertex, in this or an earlier
                                    // iteration; until then extraNodeAdded stays false and the
                                    // check repeats at the next patch vertex.
                                    if(rollbackCoreHome){
                                        addUndeployLibraryForOMSNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                        addApiGatewayConfigNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                        extraNodeAdded = true;
                                    }
                                }
                            }
                        }

                        // Steps from auto-rollback plans are tagged rollback even in an apply
                        // session, since apply is true only for the apply plan. Phase is post for
                        // POST_PATCH and pre otherwise; the step's own host is used.
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH[0], step, checkPlan, instance, action, alg, root, order, 
                                                 stepHost, local,
                                                 phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH) ? "post" : "pre",
                                                 apply && i == autoRbPlans.length, false, false, isIgnoreAutomationMode, allExtraNodes);
                        if(null != autoVertex){    
                            // Vertices whose multi attribute is true are only recorded under
                            // deploy <i>; the others are chained after the previous automation
                            // vertex with an edge numbered 1 named Extra_Edge1.
                            if(autoVertex.getAttributes().getAttribute("multi").equals("true")) {
                                allExtraNodes.put("deploy " + i, autoVertex);	            	
                            } else {
                                // Patch vertices carry auto=false, so no extra edge starts at
                                // them; the chain links one automation vertex to the next.
                                if( null != lastVertex &&
                                        !lastVertex.getAttributes().getAttribute("auto").equals("false")){
                                    int dependencyNumber = 1;
                                    Attributes extraAttr = AttributeMap.setDependencyLinkNumber(dependencyNumber);
                                    GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastVertex, autoVertex,
                                                                                          extraAttr, "Extra_Edge" + dependencyNumber);
                                    alg.insertDirectedEdge(lastVertex, autoVertex, extraEdge);
                                }
                            }
                        	
                            // Every returned automation vertex becomes the new chain tail,
                            // whichever branch it took.
                            lastVertex = autoVertex;
                            order++;
                        }
                    }

                    // Removal waits until the for-each over the steps has ended, so the list is
                    // not changed while being walked. It edits the plan itself, so the removed
                    // steps are gone for any later reader of that plan.
                    if(stepToBeRemoved.size()>0) {
                        for(ExecutionStep step: stepToBeRemoved) {
                            phase.getExecutionStep().remove(step);
                        }
                    }
                }
                // In an apply session the downtime sequence follows the first plan of this loop,
                // because insertDowntimeNodesAndEdge clears nzdtNode; with auto-rollback plans
                // that is after the first of them.
                if(operType.equalsIgnoreCase("apply") && OPatchOMSEnv.isDowntimeMode() && nzdtNode ) {

                    insertDowntimeNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                }

                // Work from here on is done once, for the apply plan only.
                if(i==autoRbPlans.length) { // apply plan specific nodes

                    if(startStep != null){
                        // The start step uses the root host, phase post and allowStart true; apply
                        // here is the session flag.
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH[0], startStep, checkPlan,
                                                                             instance, startStep.getAutomationAction(), alg,
                                                                             root, order++, host, local, "post", apply, false,
                                                                             true, isIgnoreAutomationMode, allExtraNodes);
                        if(null != autoVertex){

                            if(!local && autoVertex.getAttributes().getAttribute("multi").equals("true")) {
                                allExtraNodes.put("start-oms" , autoVertex);
                            } else {
                                allExtraNodes.put("start-oms", autoVertex);
                            }
                            lastVertex = autoVertex;

                            order++;

                        }	
                    }

                    // Identical-patch and commit vertices belong to apply sessions only.
                    if(apply) {

                        ne = null;
                        omsEdge = null;
                        attr = null;
                        edgeAttr = null;
                        String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                        boolean isCompositePresent = false;
                        // Sets the flag if any patch in po is composite; the loop reads every
                        // patch.
                        for(OPatchPatch patch : po){
                            if(patch.isComposite()){
                            	isCompositePresent = true;
                            }
                        }
                        // The identical-patches vertex is added when some patch ids are to be
                        // skipped or any patch is composite.
                        if((skipPatchIDs!=null && skipPatchIDs.length!=0) | isCompositePresent){
                            ne = new IdenticalPatchesUpdateApplyAutomation();
                            attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                            attr.setAttribute("patchingPhase", "identical-patches-skip");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            // The patch objects themselves travel in the attribute map alongside
                            // the command text.
                            attr.setAttribute("patch_objects", po);
                            attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH[0], po));
                            attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH[0]));
                            GraphVertex identicalPatchesNode =  BuildExecutionGraphUtil.getNode(attr, ne, null, "Apply_Identical_Patches_Update_Node");
                            alg.insertVertex(identicalPatchesNode);
                            edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                            omsEdge = BuildExecutionGraphUtil.getEdge(root, identicalPatchesNode, edgeAttr, "Apply_Identical_Patches_Update_Node");
                            alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                            allExtraNodes.put("identical-patches-skip", identicalPatchesNode);
                        }     

                        // Console output is switched on here, whichever branch follows.
                        OLogger.enableConsoleOutput(true);
                        // The commit vertex is added for non-NZDT runs and for the downtime part
                        // of NZDT; the NZDT online part gets none.
                        if(!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                            ne = new CommitApplyAutomation();
                            attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                            attr.setAttribute("patchingPhase", "commit");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            // The commit command uses the original OMS home and all patch objects.
                            attr.setAttribute("command", BuildExecutionGraphUtil.getCommitStepCommandString(OPatchOMSEnv.getOriginalHome(), po));
                            attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH[0]));
                                                                                        
                            GraphVertex commitNode =  BuildExecutionGraphUtil.getNode(attr, ne, null, "Apply_Patch_OH_Map_Commit_Node");
                            alg.insertVertex(commitNode);
                            edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                            omsEdge = BuildExecutionGraphUtil.getEdge(root, commitNode, edgeAttr, "Apply_Patch_OH_Map_Commit_Node");
                            alg.insertDirectedEdge(root, commitNode, omsEdge);
                            allExtraNodes.put("commit", commitNode);
                        }
                    }
                }
            }
        } else {
            // Without auto, the first OH and every other OH that holds sub-patches get an apply
            // node, as in the automation branch.
            if(apply) {
                // Only the last home's apply vertex goes into the map under patch.
                GraphVertex applyVertex = null;
                for (int j = 0; j < refOH.length; j++) {
                    if (j == 0 || OPatchOMSEnv.getPatchDetails().containsValue(refOH[j]))
                        applyVertex = insertApplyOperationNode(po, refOH[j], root, alg, host, local, order++);
                }
                allExtraNodes.put("patch", applyVertex);
                String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                // Unlike the automation branch, a composite patch alone does not add this vertex
                // here; only a non-empty skip list does.
                if(skipPatchIDs!=null && skipPatchIDs.length!=0){
                    ne = new IdenticalPatchesUpdateApplyAutomation();
                    attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                    attr.setAttribute("patchingPhase", "identical-patches-skip");
                    attr.setAttribute("auto", "true");
                    attr.setAttribute("leafNode", "true");
                    attr.setAttribute("actOnHost", host);
                    attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH[0], po));
                    attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH[0]));
                    GraphVertex identicalPatchesNode =  BuildExecutionGraphUtil.getNode(attr, ne, null, "Apply_Identical_Patches_Update_Node");
                    alg.insertVertex(identicalPatchesNode);
                    edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                    omsEdge = BuildExecutionGraphUtil.getEdge(root, identicalPatchesNode, edgeAttr, "Apply_Identical_Patches_Update_Node");
                    alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                    allExtraNodes.put("identical-patches-skip", identicalPatchesNode);
                 }              

            } else {

                // Each home gets one rollback container; homes with no requested patches are
                // skipped.
                for(int i=0; i<refOH.length; i++) {

                    // Reaching the second home sets extOHRollback, so processNonAutoRollback
                    // builds that home's first group as an external-home rollback.
                    if(i==1) {
                        extOHRollback = true;
                    }
                    String[] ohPatchIds = OPatchOMSEnv.getPatchesForOH(refOH[i]);
                    if(ohPatchIds==null){    //In case of OH specific rollback, if OH not provided, it'll be null
                        continue;
                    }
                    GraphVertex rollbackVertex = insertRollbackOperationNode(ohPatchIds, refOH[i], root, alg, host, local, order++);
                    // The map keeps the last home's rollback vertex under patch.
                    allExtraNodes.put("patch", rollbackVertex);
                }

            }

        }

        // For any automation run outside NZDT mode the closing sequence is added once, after the
        // plan walk: post-MRS SQL, agent start, flag and queue reset, end-OP registration,
        // post-apply SQL, OMS start and add-OMS job.
        if(auto && !OPatchOMSEnv.isNZDTMode()) {
            if(nonNzdtNode)
                insertNonNzdtNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
        }
        return allExtraNodes;
    }




    /**
     * Builds one SimpleCommandOperation vertex under root whose command attribute holds the whole
     * command list, and appends a line to the shared patchAndDeploymentDetail text. The vertex is
     * always multi, leaf and auto, and carries the activity object and password for the operation.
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
        // The activity object itself is stored, not an id string.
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
        ne = new SimpleCommandOperation();
        // Name and edge number come from order, e.g. Generic_Command_node2 on
        // Generic_Command_edge2.
        GraphVertex gv = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, "Generic_Command_node" + order);
        alg.insertVertex(gv);
        GraphEdge ge = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr, "Generic_Command_edge" + order);
        OLogger.debug("Edge created: " + ge.toString());
        alg.insertDirectedEdge(root, gv, ge);
        //Use this string builder to write down the state of each deployment on each host
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append ("" + customStateMsg + "\"");
        // The resulting line is the message, a quote, the host, a quote and a semicolon: with
        // message X and host h1 it reads X"h1"; and a newline. With both empty it is just "";.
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
        // The container has no visitor and auto=false; processNonAutoApply hangs one apply vertex
        // per feature-set group under it, and auto=false keeps processOneNode from chaining
        // automation vertices after it.
        Attributes attr = AttributeMap.setRestoreIgnore();
        attr.setAttribute("auto", "false");
        GraphVertex applyVertex = null;
        // Only the vertex name shows whether the run is local or remote.
        if(local) {
            applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Local_Apply_Node");
        }else {
            applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null,"OMS_Remote_Apply_Node");
        }
        alg.insertVertex(applyVertex);
        // The container's edge from root uses the caller's order.
        attr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge applyEdge = BuildExecutionGraphUtil.getEdge(root, applyVertex, attr,"OMS_Edge" + order);
        OLogger.debug("Edge created: " + applyEdge.toString());
        alg.insertDirectedEdge(root, applyVertex, applyEdge);
        // Called after the container is wired to root, so the group vertices sit one level below
        // it.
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
        // Plain rollback: autoRb is false.
        return insertRollbackOperationNode(patchIDs, refOH, root, alg, actOnHost, local, order, false);
    }

    /**
     * Same container pattern as apply: an auto=false vertex under root, with one rollback vertex
     * per feature-set group added beneath it by processNonAutoRollback.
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
        // autoRb changes how the patch-to-home map is fetched and where the step commands are
        // recorded.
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
        // Visitor-less leaf vertex named OMS_Prereq_Node<order> carrying the prereq command for
        // the home, the plan step, and the report flag.
        Attributes nodeAttr = AttributeMap.setEmpty();
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command",
                BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(omsOracleHomePath, apply));
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("auto", "true");
        // omsAnalyze is the text true or false of OPatchOMSEnv.isReport().
        nodeAttr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
        nodeAttr.setAttribute("msgOnScreen", "Running the prereqs .....");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("ExecutionStep", step);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphVertex prereqVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null,"OMS_Prereq_Node" + order);
        alg.insertVertex(prereqVertex);
        // The edge name starts with omS_Prereq_Edge; only the vertex and edge numbers tie it to
        // its node.
        GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(src, prereqVertex, edgeAttr,"omS_Prereq_Edge" + order);
        alg.insertDirectedEdge(src, prereqVertex, prereqEdge);
        return prereqVertex;
    }

    /**
     * Builds a visitor-less copy-patch vertex. A remote run marks it leaf and sets local to
     * remote; a local run leaves the local attribute unset and leafNode false.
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
        // The command text does not depend on the home; only the user and core home attributes do.
        String cmd = BuildExecutionGraphUtil.getCopyPatchExecutionStepCommandString();

        if(!local){
            nodeAttr.setAttribute("local", "remote");
        }
        nodeAttr.setAttribute("actOnHost", host);
        nodeAttr.setAttribute("command", cmd);
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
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


	/**
	 * Register keys (service_plugin, possibly with a _parent or _child suffix) that already own an
	 * MRS vertex; later register steps with the same key only add their file to that key's list
	 * file.
	 */
	private static List mrsPlugins = new ArrayList();
	/**
	 * Base keys (service_plugin without suffix) whose vertex received the file_list attribute;
	 * only the first vertex per base key gets it.
	 */
	private static List mrsPluginsList = new ArrayList();
	
	/**
	 * This method creates the node for command/scripts execution of an automation action
	 * (OMS lifecycle, RepManager, MRS register/deregister, RCU apply/rollback) and links it from src.
	 *        
	 */
	private static GraphVertex insertAutomationNodeAndEdge(String omsOracleHomePath, ExecutionStep step, ExecutionPlan checkPlan, SystemInstance instance, ActionType action, AdjacencyListGraph alg, GraphVertex src, int order,
			String host, boolean local, String patchingPhase, boolean apply, boolean allowStop, boolean allowStart, boolean isIgnoreAutomationMode, Map<String, GraphVertex> allExtraNodes) {

		// Ignore-automation mode builds no automation vertices at all, so stop, start and phase
		// steps all come back null.
		if(isIgnoreAutomationMode)
			return null;
		
		NodeExecuteVisitor ne = null;

		// Defaults shared by every action kind: multi true, leaf, auto, and the step's command and
		// exec command. Each branch below overrides or adds what it needs.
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
		// The caller decides apply; steps from auto-rollback plans arrive with apply false.
		nodeAttr.setAttribute("ActionType", (apply) ? "apply" : "rollback");

		// The edge number is fixed from the incoming order, before the pre-register helpers below
		// advance the local copy.
		Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);

		String nodeString = "";
		String edgeString = "";


		// Lifecycle steps make a vertex only when the caller allows that type: the stop call sets
		// allowStop and the start call allowStart, so the phase walk, which passes both false,
		// gets nothing for them.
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
			// The detail line reads Stop or Start, then OMS instance on host and the quoted host.
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(la.getType().equals("stop") ? "Stop" : "Start");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" OMS instance on host \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}

		// RepManager runs against the repository of the first primary OMS of the first OMSSystem
		// entity; an instance without an OMSSystem leaves db null when its connection string is
		// read. Standby runs skip it.
		if (action instanceof OmsRepManager && !OPatchOMSEnv.isStandBy()) {
			// add the database information and credentials so that we can run RepManager .
			List<BaseClass> entities = instance.getEntities();
			DB db = null;
			for (BaseClass entity : entities) {
				if (entity instanceof OMSSystem) {
					OMSSystem omsSystem = (OMSSystem) entity;
					db = omsSystem.getPrimaryOMSs().get(0).getDB();
					break;
				}
			}
			AttributeMap.setEmpty();
			// multi false makes this a single-host vertex, which is only built for local runs.
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("connectionString", db.getConnectionString());
			nodeAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
			nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
			OmsRepManager ra = (OmsRepManager) action;
			// The action text of the RepManager step is passed to the operation and shown in the
			// detail line.
			nodeAttr.setAttribute("action", ra.getAction());

			ne = new OMSRepManagerOperation();
			nodeString = "OMS_Rep_Manager_Node";
			edgeString = "OMS_Rep_Manager_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Run \"RepManager\" command with action \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getAction());
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}
		// The sequence below runs once per class lifetime, before the first register or RCU apply
		// step; each helper gets the next order value.
		if ((action instanceof OmsRegister || action instanceof RcuApply) && !isAutoNodeAdded) {
			// steps added once before the first register / RCU apply step

			if (OPatchOMSEnv.isStopOMSSet()) {	
				// Only when stop OMS is set: starts the OMS disconnected, submits batch jobs and
				// sets ZDT downtime mode (see startOmsDisconnect).
				startOmsDisconnect(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			if (OPatchOMSEnv.isDowntimeMode()) {
				//Set JQP_MAINTENANCE_MODE=0
				setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);			
			}

			// Start-OP registration is skipped only in the NZDT downtime part, and needs PDBA
			// support.
			if(!(OPatchOMSEnv.isNZDTMode() && OPatchOMSEnv.isDowntimeMode()) && OMSSessionHelper.isPDBASupported){
				// JAVA call for startop use case
				OPatchAutoLogger.println("********Register start op operation in DB*******");
				registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			if(!(OPatchOMSEnv.isDowntimeMode()) && (OPatchOMSEnv.isNZDTMode())) {
				//Start java call for acquire LCM Lock
				acquireLCMLock(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}

			// Outside downtime mode the flag update follows; the closing sequences reset it.
			if (!(OPatchOMSEnv.isDowntimeMode())) {
				//update flag step
				updateFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			}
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
			// setNZTJob limits this to the first local register step met in multi-OMS downtime
			// mode.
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

			// The register action must carry a stripe; its home type is copied without a null
			// check.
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
			// <OracleHome>/.omspatcher_storage/registerFile/<ESysPatchID>[_analyze]/<service>_<plugin>.txt;
			// report runs use the _analyze directory, kept apart from the real lists.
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
			// Creates the directory chain if missing; the result is not checked.
			dir.mkdirs();
			tempBuf.append(File.separator);
			// registerListDir keeps the directory with its trailing separator, so the file name can
			// be rebuilt once the key gets a parent or child suffix.
			String registerListDir = tempBuf.toString();
			tempBuf.append(mrsPlugin);
			tempBuf.append(".txt");

			//Get all metadata related to emctl utility.
			StringBuffer command = new StringBuffer();
			// Builds an emctl register command ending in -core, -pluginId <id>, or no plugin
			// option for zdt.oms. The zdt.oms case also moves omsOracleHomePath to the external
			// OMS home for the rest of this method.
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
				omsOracleHomePath = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
			} 
			else {
				command.append(" -pluginId ");
				command.append(pluginID);
			}

			List<ExecutionStep.Command> commandList = step.getCommand();
			StringBuffer buff = new StringBuffer("");
			Iterator iterator = commandList.iterator();
			// When the step has a command, the emctl text above is replaced by the step's own
			// first command with -file <x> rewritten to -file_list <list file>; later options are
			// appended to that.
			if (iterator.hasNext()) {
				ExecutionStep.Command commandObj = (ExecutionStep.Command) iterator.next();
				command = getCommand(commandObj.getValue(), tempBuf.toString());

				// The post-op SQL option goes on the first register command whose patch has a
				// postop apply SQL file, outside the NZDT online part.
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


					// The DLF option goes on the first register command of an apply session with
					// DLF content; in downtime mode this path does not add it.
					if (OPatchOMSEnv.getSessionType().equalsIgnoreCase("apply") && OPatchOMSEnv.isDLFContentFound()) {
						if (OPatchOMSEnv.isDowntimeMode()) {
							//Do nothing
						} else if (!(isDLFNodeAdded)) {
							OPatchAutoLogger.println("*********DLF CONTENT NODE************");
							command.append(" -excute_dlf");
							isDLFNodeAdded = true;
						}
					}


				// Writes the rewritten text back into the plan step, so the step itself now
				// carries the file_list form.
				commandObj.setValue(command.toString());
			}



			// Resolves global variables in the register file path against the current home, the
			// external one for zdt.oms.
			registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);

			String mrsFileName =  mrsPlugin;
			// With a fileList entry for this service and plugin, the key gets _parent when this
			// file is listed by name, else _child. If fileList contains CMX_EBS:core:file2,
			// register file .../file2 maps to CMX_EBS_core_parent and .../file1 to
			// CMX_EBS_core_child.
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

			// The file name is rebuilt from the possibly suffixed key, so parent and child files
			// keep separate lists.
			tempBuf = new StringBuffer(registerListDir);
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

			// First use of a key: the old file is deleted and both stored lists reset before
			// writing, so entries from an earlier run are not mixed in.
			File file = new File(fileName);
			file.delete();
			OPatchOMSEnv.setPatchedList(fileName, "");
			OPatchOMSEnv.setMrsList(fileName, "");

			writeIntoFile(fileName, registerFile, "");

			// file_list and the refreshed command go only on the first vertex of a base key;
			// parent and child vertices share the base key, so whichever comes first gets them.
			if(!mrsPluginsList.contains(mrsFileName)){
				mrsPluginsList.add(mrsFileName);
				nodeAttr.setAttribute("file_list", fileName); // set the file list as attribute to be given to MRS utility
				// Read after the rewrite above, so the vertex holds the file_list form of the step
				// command.
				nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
				nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
			}

			OracleHomePatchMapUtil.resolveGlobalVariables(OPatchOMSEnv.getPatchTopLocation() + File.separator + "files", registerFile);

			registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
			registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);

			if (null != registerFile && !registerFile.equals("")) {
				nodeAttr.setAttribute("registerFile", registerFile);
				// During rollback a register file that the OMS does not hold registered is dropped
				// together with its step.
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

			// The detail log names each registered service once.
			if (isNewMRSArtifact(ra.getService())) {
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Register MRS artifact \"");
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
			}


		} //end of if block for register == true

		// Deregister and RCU rollback get only the start-OP registration, guarded by the same flag
		// as the register sequence, so at most one of the two paths adds it.
		if ((action instanceof OmsDeregister || action instanceof RcuRollback) && OMSSessionHelper.isPDBASupported && !isAutoNodeAdded) {
			// JAVA call for startop use case for deregister case
			OPatchAutoLogger.println("************Register start op operation in DB for rollback *******");
			registerStartOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
			isAutoNodeAdded = true;
		}	
		// Local deregister steps only, and never on a standby.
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
			// A deregister for a different service and plugin first flushes the deferred parent
			// steps, so each parent is deregistered after the steps of its own pair and before the
			// next pair.
			if(!pluginDepStr.equals(serviceName+":"+pluginID)){				
				if(stepToChangeOrder.size()>0)
				{
					insertParentMRSNodeAndEdge(omsOracleHomePath, alg, src, order, host, local, patchingPhase, allExtraNodes);
				}
			}
			// A parent file (named in fileList) is deferred and yields no vertex now; its step
			// stays in the plan.
			if(fileList.indexOf(serviceName+":"+pluginID) != -1){
				String fileName = new File(registerFile).getName();
				String checkStr = serviceName+":"+pluginID+":"+fileName;
				if(fileList.indexOf(checkStr) != -1){
					// add this node in stepToChange so that it can be added after child node details are added in OMS.
					pluginDepStr = serviceName+":"+pluginID;
					stepToChangeOrder.add(step);
					return null;
				}				
			}


			// Non-parent deregister steps resolve their paths against the current home, like
			// register steps.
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

			// The detail log names each de-registered service once.
			if(isNewMRSDeRegArtifact(ra.getService())) {
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("De-register MRS artifact \"");
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
				OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
			}
		}

		// Local RCU apply steps only, and never on a standby.
		if ((action instanceof RcuApply) && local && !OPatchOMSEnv.isStandBy()) {
			// An LCM user update goes in before the RCU vertex only in the NZDT online part with a
			// non-sys database user, when PDBA is supported and the update is required; it gets
			// the current order without advancing it.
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
			// RCU uses the database password from OPatchOMSEnv, not the repository password.
			nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
			nodeAttr.setAttribute("updateType", "applypatch");
			String reference = ra.getRcuReference();
			// Switches to the home of the first patch-details entry whose key occurs in the RCU
			// reference and whose home differs, so the reference and plugin home resolve against
			// the home holding that patch.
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
					// Filled by the first RCU step in the downtime part: the sub-patch lists of
					// both homes, comma-split; on Windows the home paths use forward slashes
					// before the lookup.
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
					// Takes the first listed sub-patch id contained in the reference; with list
					// [111, 222] and a reference holding 222, curRcuPatchId is 222. If none
					// matches it stays empty.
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

					// Removing the matched id keeps a later RCU step from matching it again.
					subPatchesList.remove(curRcuPatchId);

					String downTimeSqlLoc = StringConstants.getDowntimeSqlFilePath(OPatchOMSEnv.getPatchloc(), curRcuPatchId);
					File downTimeSqlFile = new File(downTimeSqlLoc);
					boolean addRcuStep = true;
					// Steps whose sub-patch has no downtime SQL file are dropped from the phase.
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
						// Every downtime SQL is appended to one cumulative file; only the step
						// that creates that file keeps its vertex. With three such steps the first
						// yields an RCU vertex and all three contribute SQL.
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
					// Any failure here stops graph building with a RuntimeException carrying only
					// the message; the stack trace is printed first.
					throw new RuntimeException(e.getMessage());
				}
			}

			ne = new UpdateRcuOperation();
			nodeString = "Rcu_Update_Node";
			edgeString = "OMS_Rcu_Update_Edge";
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply RCU artifact with patch \"");
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append(reference);
			OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
		}

		// Local RCU rollback steps only, and never on a standby.
		if ((action instanceof RcuRollback) && local && !OPatchOMSEnv.isStandBy()) {
			RcuRollback ra = (RcuRollback) action;
			nodeAttr.setAttribute("multi", "false");
			nodeAttr.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
			nodeAttr.setAttribute("updateType", "rollbackpatch");
			String reference = ra.getRcuReference();
			Iterator<Map.Entry<String, String>> it = OPatchOMSEnv.getPatchDetails().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				// Same home switch as for RCU apply: the first patch-details entry whose key
				// occurs in the reference and whose home differs.
				if ((reference.contains(entry.getKey())) && !(omsOracleHomePath.equals(entry.getValue()))) {
					omsOracleHomePath = entry.getValue();
					break;
				}	
			}

			//reference[OMS_BASE]/.patch_storage - earlier
			//reference[OMS_BASE]/.omspatcher_storage/opatchauto_oms  latest
			
			String tempOmsPath = ".omspatcher_storage/opatchauto_oms";
			// replaceFirst reads its first argument as a regular expression and changes only the
			// first match.
			reference = reference.replaceFirst(".patch_storage", tempOmsPath);
			reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
			nodeAttr.setAttribute("rcuReference", reference);	    	    		 
			String pluginHome = ra.getPluginHome();
			pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, pluginHome);
			nodeAttr.setAttribute("pluginHome", pluginHome);

			// The DLF option goes on the first RCU rollback whose reference is outside the
			// external OMS home, unless a register command took it first.
			if (OPatchOMSEnv.isDLFContentFound() && !(isDLFNodeAdded) && !reference.toLowerCase().contains("ext_oms_home")) {
				OPatchAutoLogger.println("*********DLF CONTENT NODE************");
				List<ExecutionStep.Command> commandList = step.getCommand();
				ExecutionStep.Command commandObj = commandList.get(0);
				String command = commandObj.getValue();
				command = command+" "+"-excute_dlf";
				// Edits the plan step and the vertex command together, so both carry the option.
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
  
		// Steps of any other kind, and lifecycle steps not allowed here, end without a vertex.
		if (null == ne)
			return null;
	
		// Single-host vertices (multi false) are built only on the local run; a remote run gets
		// only multi vertices.
		if(nodeAttr.getAttribute("multi").equals("false") && !local)
				return null; 

		// Named with the possibly advanced order: with incoming order 5 and two pre-register
		// helpers, the helpers take 5 and 6, this vertex is named with 7, and its edge keeps
		// number 5.
		GraphVertex automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
		alg.insertVertex(automationVertex);
		GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
		alg.insertDirectedEdge(src, automationVertex, automationEdge);

		return automationVertex;
	}

    





  // builds the execution graph for rollback patches, one rollback node per feature set group
  private static void processNonAutoRollback(String[] patchIds, String refOH, GraphVertex root, AdjacencyListGraph alg, String actOnHost, boolean autoRb, boolean local) throws Exception
  {
    // Replaced by the map from getRollbackPatchOHMap in both branches.
    HashMap<String, LinkedList<String>> m = new HashMap();
    ArrayList<GraphVertex> rollbackNodes = new ArrayList();

    // Auto rollback asks the util with false as third argument; plain rollback uses the
    // two-argument form.
    if (autoRb)
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds, false);
    else {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds);
    }

    String curOH = refOH;

    // A missing or empty map stops the build with a RuntimeException.
    if ((m == null) || (m.size() == 0)) {
      throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OMSPatcher was not able to get the map.");
    }

    List<OPatchPatch> patchList = new ArrayList();
    OPatchContext oc = OPatchOMSEnv.getOPatchContext(refOH);

    // Every map entry's patch ids are looked up as installed active patches of refOH's OPatch
    // context and merged into one list.
    for (String key : m.keySet())
    {
      LinkedList<String> patchIDList = m.get(key);

      for (String patchID : patchIDList) {
        patchList.add(oc.getInstalledActivePatch(patchID));
      }

    }

    OPatchPatch[] patchArr = new OPatchPatch[patchList.size()];
    patchList.toArray(patchArr);

    // Sorted for rollback (false), then grouped by feature set; each group can become one rollback
    // vertex.
    patchArr = OMSSessionHelper.sortOnRelationships(patchArr, false);

    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, patchArr);

    // count is raised before any vertex, so the first group is Rollback_Patch_Node1 on edge number
    // 1.
    int count = 0;

    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      String fComponent = fe.getFeatureSetName();
      String fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      String[] patchIDs = new String[pArr.size()];
      int patchCount = 0;

      if (local) {
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback sub-patch(es) [ ");
      }

      for (OPatchPatch p : pArr) {
        String selectedPatch = p.getPatchId();
        patchIDs[(patchCount++)] = selectedPatch;
        // Counted before the skip checks below, so patches of skipped groups are counted too.
        processPatchCount += 1;

        if (local) {
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPatch);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
        }

      }

      if (local) {
        if (autoRb)
        {
          // Auto rollback files the group's commands under the first requested patch id; plain
          // rollback appends them to one shared list.
          OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.put(patchIds[0], BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
        }
        else
        {
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
        }

        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
      }

      count++;

      // Patch ids to leave out of the patching command, passed on to the command builder.
      List filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(patchIDs);

      try
      {
        // With extOHRollback set, groups of the main home are skipped and the first group of
        // another home gets a vertex, after which the flag is cleared. Later groups of a non-main
        // home are built only when OMSRollbackSession.onlyExtOHRollback is set.
        if (extOHRollback) {
          if (curOH.equalsIgnoreCase(OPatchOMSEnv.getOracleHome()))
            continue;
          Attributes attr = AttributeMap.setPatchRollbackAttr(patchIDs, curOH, refOH);
          attr.setAttribute("patchingPhase", "patch");
          attr.setAttribute("ohComp", fComponent);
          attr.setAttribute("ohVersion", fVersion);
          attr.setAttribute("actOnHost", actOnHost);
          attr.setAttribute("leafNode", "true");

          // curOH always equals refOH, so both home arguments of the command builder name the same
          // home.
          attr.setAttribute("command", BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, patchIDs, false, local, filteroutList));

          attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

          NodeExecuteVisitor nev = new LocalRollbackOperation();
          GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Node" + count);
          attr = AttributeMap.setDependencyLinkNumber(count);
          alg.insertVertex(gv);
          rollbackNodes.add(gv);

          GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
          alg.insertDirectedEdge(root, gv, omsEdge);
          OLogger.debug("Edge created: " + omsEdge.toString());

          extOHRollback = false;
          continue;
        } else if ((!curOH.equalsIgnoreCase(OPatchOMSEnv.getOracleHome())) && (!OMSRollbackSession.onlyExtOHRollback)) {
          continue;
        }

        Attributes attr = AttributeMap.setPatchRollbackAttr(patchIDs, curOH, refOH);
        attr.setAttribute("patchingPhase", "patch");
        attr.setAttribute("ohComp", fComponent);
        attr.setAttribute("ohVersion", fVersion);
        attr.setAttribute("actOnHost", actOnHost);
        attr.setAttribute("leafNode", "true");

        attr.setAttribute("command", BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, patchIDs, false, local, filteroutList));

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

        NodeExecuteVisitor nev = new LocalRollbackOperation();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Node" + count);
        attr = AttributeMap.setDependencyLinkNumber(count);
        alg.insertVertex(gv);
        rollbackNodes.add(gv);

        GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
        alg.insertDirectedEdge(root, gv, omsEdge);
        OLogger.debug("Edge created: " + omsEdge.toString());
        // Marks that a rollback vertex was built outside the external-home branch, which lets
        // processOneNode add the undeploy-library vertices.
        rollbackCoreHome = true;
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
        // Logged, then rethrown unchanged.
        throw e;
      }

    }

  }


  // builds execution graph for apply patches action, one apply node per feature set group
  private static void processNonAutoApply(OPatchPatch[] po, String refOH, GraphVertex root, AdjacencyListGraph alg, String actOnHost, boolean local)
    throws Exception
  {
    List applyNodes = new ArrayList();

    // Sorted for apply (true), then grouped by feature set; each group is one LocalApplyOperation
    // vertex, named Apply_Patch_Node1, 2 and so on under the container vertex.
    po = OMSSessionHelper.sortOnRelationships(po, true);

    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, po);

    int count = 0;

    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      // curOH is always refOH; both home arguments of the command builder get the same home.
      String curOH = refOH;
      String fComponent = fe.getFeatureSetName();
      String fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      OPatchPatch[] selectedPo = new OPatchPatch[pArr.size()];
      pArr.toArray(selectedPo);

      List filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(pArr);
      // The apply command takes patch locations, not ids.
      String[] selectedPoLoc = new String[selectedPo.length];
      for (int index = 0; index < selectedPoLoc.length; index++) {
        selectedPoLoc[index] = selectedPo[index].getPatchLocation();
      }
      // Adds the whole group size: groups of 3 and 2 patches raise the count by 5.
      processPatchCount += selectedPo.length;
      count++;
      try
      {
        Attributes attr = AttributeMap.setPatchApplyAttr(selectedPo, curOH, refOH);
        attr.setAttribute("ohComp", fComponent);
        attr.setAttribute("ohVersion", fVersion);
        attr.setAttribute("actOnHost", actOnHost);
        // Unlike rollback vertices, apply vertices record whether the run is local.
        attr.setAttribute("local", local ? "true" : "false");

        attr.setAttribute("leafNode", "true");

        attr.setAttribute("command", BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, selectedPoLoc, true, local, filteroutList));

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

        attr.setAttribute("patchingPhase", "patch");

        NodeExecuteVisitor nev = new LocalApplyOperation();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_Node" + count);
        attr = AttributeMap.setDependencyLinkNumber(count);
        alg.insertVertex(gv);
        applyNodes.add(gv);

        GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
        alg.insertDirectedEdge(root, gv, omsEdge);

        // Local runs also record the commands and a detail line listing the group's patches that
        // are not filtered out.
        if (local) {
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, selectedPoLoc, true));
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply sub-patch(es) [ ");
          String subPatches = "";

          for (int index = 0; index < selectedPo.length; index++) {
            if (!filteroutList.contains(selectedPo[index].getPatchId())) {
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPo[index].getPatchId());
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
              // Builds a comma-terminated id list, e.g. 111,222, for OPatchOMSEnv.setSubPatchIDs;
              // each group makes its own call.
              subPatches = subPatches + selectedPo[index].getPatchId() + ",";
            }
          }
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
          OPatchOMSEnv.setSubPatchIDs(subPatches);
        }
        OLogger.debug("Edge created: " + omsEdge.toString());
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
        throw e;
      }

    }

  }



    /**
     * Adds the NZDT downtime sequence under src: job disable, recompile, lock release, job queue
     * zero, edition switch, batch1 default edition, optional post-MRS SQL, agent start outside
     * NZDT mode, job enable, flag and queue reset and end-OP registration. Unless OMS start is
     * skipped it then starts and stops services on the primary and the batch1 and batch2 add OMSs,
     * runs the post-apply SQL, returns ZDT mode to NORMAL and triggers add-OMS patching. It clears
     * nzdtNode at the end.
     */
    private static void insertDowntimeNodesAndEdge (final String omsOracleHomePath, final AdjacencyListGraph alg,
                                                    final GraphVertex src, int order, final String host,
                                                    final Map<String,GraphVertex> allExtraNodes) {

        NodeExecuteVisitor nev1 = null;
        Attributes attr1 = null;
        Attributes edgeAttr1 = null;
        GraphEdge omsEdge1 = null;

        OPatchAutoLogger.println("************Adding the node to run disable the jobs *********");
        nev1 = new SimpleJDBCOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        // Job-disable vertex; its command comes from getPatchPostNzdtAction for the given home.
        attr1.setAttribute("patchingPhase","execute-sql-cmd");
        attr1.setAttribute("auto","true");
        attr1.setAttribute("leafNode","true");
        attr1.setAttribute("actOnHost",host);
        attr1.setAttribute("msgOnScreen","Disabling the dbms jobs .....");
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attr1.setAttribute("msgOnScreen","Adding disable the jobs");
        attr1.setAttribute("command",
                BuildExecutionGraphUtil.getPatchPostNzdtAction(omsOracleHomePath));
        attr1.setAttribute("nzdtCommandType",NZDTFwkState.MGMT_PATCH_POST_NZDT_ACTION.name());
        attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
        attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex postNzdtActionNode = BuildExecutionGraphUtil.
                getNode(attr1, nev1, null, "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertVertex(postNzdtActionNode);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, postNzdtActionNode,  edgeAttr1,
                "PATCH_POST_NZDT_ACTION_NODE");
        alg.insertDirectedEdge(src, postNzdtActionNode, omsEdge1);
        allExtraNodes.put("execute-sql-cmd",postNzdtActionNode);
        order++;

        nev1 = new SimpleJDBCOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attr1.setAttribute("patchingPhase","execute-sql-cmd");
        attr1.setAttribute("auto","true");
        attr1.setAttribute("leafNode","true");
        attr1.setAttribute("actOnHost",host);
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        // The recompile runs as the database user from OPatchOMSEnv, not the repository user.
        attr1.setAttribute("username", OPatchOMSEnv.getDbUser());
        attr1.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
        attr1.setAttribute("msgOnScreen","Running recompile");
        attr1.setAttribute("command",
                BuildExecutionGraphUtil.getNZDTRecompileCommand(omsOracleHomePath));
        attr1.setAttribute("nzdtCommandType",NZDTFwkState.NZDT_DOWNTIME_RECOMPILE.name());
        attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
        attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex nZDTRecompileNode = BuildExecutionGraphUtil.
                getNode(attr1, nev1, null, "NZDT_RECOMPILE_NODE");
        alg.insertVertex(nZDTRecompileNode);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTRecompileNode, edgeAttr1,
                "NZDT_RECOMPILE_NODE");
        alg.insertDirectedEdge(src, nZDTRecompileNode, omsEdge1);
        allExtraNodes.put("execute-sql-cmd",nZDTRecompileNode);
        order++;


        // Passed without advancing, so the lock-release vertex and the job-queue vertex after it
        // share this number.
        releaseLCMLock(omsOracleHomePath, alg, src, order, host, allExtraNodes);

        setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        setEditioninDB(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        setDefaultEditionForOMS1(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        // Re-checks the patch location for post-MRS SQL; the vertex shares its number with the
        // next one, since order is not advanced.
        isPostMrsSqlExist = OMSSessionHelper.getPostMrsSqls(OPatchOMSEnv.getPatchloc());
        OPatchAutoLogger.println("************* isPostMrsSqlExist " + isPostMrsSqlExist);
        if (isPostMrsSqlExist) {
            postMRSSqlsExecute(omsOracleHomePath, alg, src, order, host, allExtraNodes);
        }


        if(!OPatchOMSEnv.isNZDTMode()) {
            OPatchAutoLogger.println("************Adding the node to Start agent *********");
            insertStopBlackoutNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }

        OPatchAutoLogger.println("************Adding the node to run enable the jobs *********");
        nev1 = new SimpleJDBCOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attr1.setAttribute("patchingPhase","execute-sql-cmd");
        attr1.setAttribute("auto","true");
        attr1.setAttribute("leafNode","true");
        attr1.setAttribute("actOnHost",host);
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attr1.setAttribute("msgOnScreen","Running enable the jobs");
        attr1.setAttribute("command",
                BuildExecutionGraphUtil.getPatchPostDowntimeAction(omsOracleHomePath));
        attr1.setAttribute("nzdtCommandType",NZDTFwkState.MGMT_PATCH_POST_DOWNTIME_ACTION.name());
        attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
        attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex postDowntimeActionNode = BuildExecutionGraphUtil.
                getNode(attr1, nev1, null, "PATCH_POST_DOWNTIME_ACTION_NODE");
        alg.insertVertex(postDowntimeActionNode);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, postDowntimeActionNode,  edgeAttr1,
                "PATCH_POST_DOWNTIME_ACTION_NODE");
        alg.insertDirectedEdge(src, postDowntimeActionNode, omsEdge1);
        allExtraNodes.put("execute-sql-cmd",postDowntimeActionNode);
        order++;

        // Flag reset and job queue reset close the SQL part of the sequence, before the end-OP
        // registration.
        resetFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        insertResetJobQueueNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);


        // Register End OP
        if(OMSSessionHelper.isPDBASupported) {
            OPatchAutoLogger.println("********Register End op operation in DB*******");
            registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }

        // Everything from here is skipped when OMS start is skipped; nzdtNode is still cleared.
        if(!OPatchOMSEnv.isSkipStartOms()) {

            String command =
                    omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat start oms";

            String cmd = command;

            GraphVertex gv = null;

            // Batch1 add OMSs each get a zdt start: for names a,b the commands are
            // <home>/bin/emctl start oms -oms_name a -internal_details wls:zdt and the same for b.
            String allAddOmsNames = OMSSessionHelper.getBatch1List();
            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();

                    OPatchAutoLogger.println("************Adding the node to" +
                            " start the zdt service on add oms  ********" + omsname);

                    cmd = command + " -oms_name " + omsname + " -internal_details wls:zdt ";

                    nev1 = new SimpleCommandOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase","start-oms");
                    attr1.setAttribute("logUniqueID","start_oms");
                    attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
                    attr1.setAttribute("msgOnScreen","Starting the zdt services oms " + omsname);
                    attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("auto","true");
                    attr1.setAttribute("leafNode","true");
                    attr1.setAttribute("actOnHost",host);
                    attr1.setAttribute("command",cmd);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    gv = BuildExecutionGraphUtil.
                            getNode(attr1, nev1, null, "Generic_Command_node");
                    alg.insertVertex(gv);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,  edgeAttr1,
                            "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge1);
                    allExtraNodes.put("start-oms", gv);
                    order++;

                }
            }

            // In a multi-OMS setup the primary's zdt services start before the post-apply SQL.
            if(OPatchOMSEnv.isMultiOMSEnv()) {

                OPatchAutoLogger.println("************Adding the node to" +
                        " start the zdt service********");

                cmd = command + " -internal_details wls:zdt ";

                nev1 = new SimpleCommandOperation();
                attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attr1.setAttribute("patchingPhase","start-oms");
                attr1.setAttribute("logUniqueID","start_oms");
                attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
                attr1.setAttribute("msgOnScreen","Starting the zdt services oms ");
                attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                attr1.setAttribute("auto","true");
                attr1.setAttribute("leafNode","true");
                attr1.setAttribute("actOnHost",host);
                attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                attr1.setAttribute("command",cmd);
                attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                gv = BuildExecutionGraphUtil.
                        getNode(attr1, nev1, null, "Generic_Command_node");
                alg.insertVertex(gv);
                edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,  edgeAttr1,
                        "Generic_Command_edge");
                alg.insertDirectedEdge(src, gv, omsEdge1);
                allExtraNodes.put("start-oms", gv);
                order++;

            }


            OPatchAutoLogger.println("************Adding the node to run the post apply sql *********");

            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase","execute-sql-cmd");
            attr1.setAttribute("auto","true");
            attr1.setAttribute("leafNode","true");
            attr1.setAttribute("actOnHost",host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("msgOnScreen","Running the post apply sql .....");
            attr1.setAttribute("command",
                    BuildExecutionGraphUtil.getPostApplySqlCommand(omsOracleHomePath,
                            NZDTFwkState.POST_APPLY_SQL.name()));
            attr1.setAttribute("nzdtCommandType",NZDTFwkState.POST_APPLY_SQL.name());
            attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
            GraphVertex napplyPostSqlNode = BuildExecutionGraphUtil.
                    getNode(attr1, nev1, null, "POST_APPLY_SQL_NODE");
            alg.insertVertex(napplyPostSqlNode);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, napplyPostSqlNode,  edgeAttr1,
                    "POST_APPLY_SQL_NODE");
            alg.insertDirectedEdge(src, napplyPostSqlNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd",napplyPostSqlNode);
            order++;

            command = omsOracleHomePath +  File.separator + "bin" +
                    File.separator + "emctl stop oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat stop oms";


            // Batch2 add OMSs get their zdt stopped after the post-apply SQL.
            allAddOmsNames = OMSSessionHelper.getBatch2List();
            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println(
                            "************Adding the node to stop the zdt services on " +
                                    " add oms *********" + omsname);

                    cmd = command + " -oms_name " + omsname + " -internal_details wls:zdt ";

                    nev1 = new SimpleCommandOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase","stop-addoms");
                    attr1.setAttribute("logUniqueID","stop_addoms");
                    attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
                    attr1.setAttribute("msgOnScreen","Stopping zdt on add oms : " + omsname);
                    attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("auto","true");
                    attr1.setAttribute("leafNode","true");
                    attr1.setAttribute("actOnHost",host);
                    attr1.setAttribute("command",cmd);
                    attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                    alg.insertVertex(gv);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,edgeAttr1,
                            "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge1);
                    allExtraNodes.put("stop-addoms",gv);
                    order++;
                }
            }


            command =  omsOracleHomePath +  File.separator + "bin" +
                    File.separator + "emctl start oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat start oms";

            cmd = command;
            // The primary starts connected in multi-OMS setups and plainly otherwise.
            if(OPatchOMSEnv.isMultiOMSEnv()) {
                OPatchAutoLogger.println("************Adding the node to " +
                        "start the primary oms in connected mode ********");
                cmd = cmd + " -connected";
            } else {
                OPatchAutoLogger.println("************Adding the node to start the oms*********");
            }

            nev1 = new SimpleCommandOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase","start-oms");
            attr1.setAttribute("logUniqueID","start_oms");
            attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
            attr1.setAttribute("msgOnScreen","Starting the oms ");
            attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("auto","true");
            attr1.setAttribute("leafNode","true");
            attr1.setAttribute("actOnHost",host);
            attr1.setAttribute("command",cmd);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            gv = BuildExecutionGraphUtil.
                    getNode(attr1, nev1, null, "Generic_Command_node");
            alg.insertVertex(gv);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,  edgeAttr1,
                    "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge1);
            allExtraNodes.put("start-oms",gv);
            order++;
            // Batch1 add OMSs are then started connected, one vertex per name.
            allAddOmsNames = OMSSessionHelper.getBatch1List();

            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");

                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println(
                            "************Adding the node to start the add oms in connected mode ********" +
                                    omsname);
                    cmd = command + " -connected -oms_name " + omsname;
                    nev1 = new SimpleCommandOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase","start-oms");
                    attr1.setAttribute("logUniqueID","start_oms");
                    attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
                    attr1.setAttribute("msgOnScreen","Starting the oms " + omsname);
                    attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("auto","true");
                    attr1.setAttribute("leafNode","true");
                    attr1.setAttribute("actOnHost",host);
                    attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    attr1.setAttribute("command",cmd);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    gv = BuildExecutionGraphUtil.
                            getNode(attr1, nev1, null, "Generic_Command_node");
                    alg.insertVertex(gv);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,  edgeAttr1,
                            "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge1);
                    allExtraNodes.put("start-oms",gv);
                    order++;
                }
            }

            allAddOmsNames = OMSSessionHelper.getBatch2List();

            // Batch2's ZDT mode is set to NORMAL through SQL, then the primary through emctl
            // setzdtmode.
            if(allAddOmsNames.length() > 0) {

                //Set ZDT to NORMAL mode on addoms

                OPatchAutoLogger.println("************Adding the node to " +
                        "submit the job on add omses setzdtmode NORMAL *********");

                nev1 = new SimpleJDBCOperation();
                attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attr1.setAttribute("patchingPhase","execute-sql-cmd");
                attr1.setAttribute("auto","true");
                attr1.setAttribute("leafNode","true");
                attr1.setAttribute("actOnHost",host);
                attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                attr1.setAttribute("msgOnScreen","Setting the setzdtmode NORMAL on add oms");
                attr1.setAttribute("command",
                        BuildExecutionGraphUtil.getZdtModeNormalCommand(omsOracleHomePath));
                attr1.setAttribute("nzdtCommandType",NZDTFwkState.NZDT_SET_ZDT_NORMAL.name());
                attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                GraphVertex setZdtNormalNode = BuildExecutionGraphUtil.
                        getNode(attr1, nev1, null, "NZDT_SET_ZDT_NORMAL_NODE");
                alg.insertVertex(setZdtNormalNode);
                edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                omsEdge1 = BuildExecutionGraphUtil.getEdge(src, setZdtNormalNode,  edgeAttr1,
                        "NZDT_SET_ZDT_NORMAL_NODE");
                alg.insertDirectedEdge(src, setZdtNormalNode, omsEdge1);
                allExtraNodes.put("execute-sql-cmd",setZdtNormalNode);
                order++;

            }

            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl ";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat ";

            cmd = command.toString() + "setzdtmode -mode NORMAL  ";

            OPatchAutoLogger.println("************Adding the node to set the zdt mode *********");

            nev1 = new SimpleCommandOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase","set-zdtmode");
            attr1.setAttribute("logUniqueID","set-zdtmode");
            attr1.setAttribute("coreOracleHomePath",omsOracleHomePath);
            attr1.setAttribute("msgOnScreen","Setting the zdt mode NORMAL");
            attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("auto","true");
            attr1.setAttribute("leafNode","true");
            attr1.setAttribute("actOnHost",host);
            attr1.setAttribute("command",cmd);
            attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            gv = BuildExecutionGraphUtil.
                    getNode(attr1, nev1, null, "Generic_Command_node");
            alg.insertVertex(gv);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv,  edgeAttr1,
                    "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge1);
            allExtraNodes.put("set-zdtmode",gv);
            order++;

            OPatchAutoLogger.println("OPatchOMSEnv.isSkipAutoPatchAddOMS() " +
                    OPatchOMSEnv.isSkipAutoPatchAddOMS() +
                    "-------------------- OMSSessionHelper.isRestAPISupported "
                    + OMSSessionHelper.isRestAPISupported );

            // Add-OMS patching is triggered only in multi-OMS setups that do not skip it: through
            // the TMClient REST API when supported, otherwise by submitting a job.
            if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()) {

                if(OMSSessionHelper.isRestAPISupported) {
                    OPatchAutoLogger.println("************Adding the node to " +
                            "run the TMClient Rest API for add oms patching*********");
                    nev1 = new SimpleJDBCOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase","execute-sql-cmd");
                    attr1.setAttribute("auto","true");
                    attr1.setAttribute("leafNode","true");
                    attr1.setAttribute("actOnHost",host);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                    attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                    attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                    attr1.setAttribute("msgOnScreen","Running the Rest APIs .....");
                    attr1.setAttribute("command",
                            BuildExecutionGraphUtil.getTMClientCommand(omsOracleHomePath));
                    attr1.setAttribute("nzdtCommandType",NZDTFwkState.RUN_TMCLIENT_API.name());
                    attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                    GraphVertex tmClientApiNode = BuildExecutionGraphUtil.
                            getNode(attr1, nev1, null, "RUN_TMCLIENT_API_NODE");
                    alg.insertVertex(tmClientApiNode);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, tmClientApiNode,  edgeAttr1,
                            "RUN_TMCLIENT_API_NODE");
                    alg.insertDirectedEdge(src, tmClientApiNode, omsEdge1);
                    allExtraNodes.put("execute-sql-cmd",tmClientApiNode);
                    order++;

                } else {

                    OPatchAutoLogger.println("************Adding the node to submit the job*********");
                    nev1 = new SimpleJDBCOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase","execute-sql-cmd");
                    attr1.setAttribute("auto","true");
                    attr1.setAttribute("leafNode","true");
                    attr1.setAttribute("actOnHost",host);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                    attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                    attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                    attr1.setAttribute("msgOnScreen","Submitting the job to patch the add omses .....");
                    attr1.setAttribute("command",
                            BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));
                    attr1.setAttribute("nzdtCommandType",NZDTFwkState.MULTIOMS_SUBMIT_JOB.name());
                    attr1.setAttribute("patchLoc",OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
                    GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.
                            getNode(attr1, nev1, null, "NZDT_SUBMIT_JOB_NODE");
                    alg.insertVertex(nZDTSubmitJobNode);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode,  edgeAttr1,
                            "NZDT_SUBMIT_JOB_NODE");
                    alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
                    allExtraNodes.put("execute-sql-cmd",nZDTSubmitJobNode);

                }

            }

            // The batch2 default edition is set last.
            setDefaultEditionForOMS(omsOracleHomePath, alg, src, order++,
                    host, allExtraNodes);

        }
        // Cleared even when OMS start was skipped, so the sequence is added only once.
        nzdtNode = false;

    }




    /**
     * One SQL vertex running the start-blackout command against the repository; its on-screen
     * message speaks of stopping the central agent.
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
        allExtraNodes.put("execute-sql-cmd",startBlackoutTargetNode);
        // order is a copy, so this increment has no effect for the caller; the same holds for
        // every helper below that ends with order++.
        order++;
        return;
        
    }

    /**
     * Counterpart of the start-blackout vertex: runs getStopBlackoutTargetCommand, and its message
     * speaks of starting the central agent.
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
     * SQL vertex that resets the job queue process; its command uses the original OMS home.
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
    
    /**
     * Adds the NE cutover SQL vertex; allExtraNodes may be null here and is then left alone.
     */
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
        // With a null host the repository lookups are not made and the four credential attributes
        // get fixed literal texts.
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
     * Adds the closing sequence for automation runs outside NZDT mode, guarded by nonNzdtNode:
     * optional post-MRS SQL, agent start, flag reset on apply, job queue reset, end-OP
     * registration, post-apply SQL, OMS start and add-OMS job submission.
     */
    private static void insertNonNzdtNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src, int order, String host, Map<String,GraphVertex> allExtraNodes )
    {
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgesAttributes = null;
        GraphEdge edge = null;
        String operType = "apply";
        // Compared case-sensitively; any session type other than rollback is treated as apply.
        if(OPatchOMSEnv.getSessionType().equals("rollback")) {
            operType = "rollback";
        }

        // check post MRS sql exist.
        isPostMrsSqlExist = OMSSessionHelper.getPostMrsSqls(OPatchOMSEnv.getPatchloc());
        OPatchAutoLogger.println("************* isPostMrsSqlExist "+isPostMrsSqlExist);
        if(isPostMrsSqlExist){
            // Shares its order number with the agent-start vertex that follows, since order is not
            // advanced here.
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

        if(OMSUtil.isWindows())
            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
        // When OMS start is skipped, only the admin server starts, and only if the deploy-library
        // path has not started it already; otherwise the full OMS starts. Skip true with no
        // earlier admin start gives <home>/bin/emctl start oms -admin_only.
        if(OPatchOMSEnv.isSkipStartOms())
        {
            if(!isAdminServerStarted) {
                command = command + " -admin_only";
                needStartOMS = true;
            }
        }else{
            needStartOMS = true;
        }

        // A single-OMS rollback gets no start vertex; apply or a multi-OMS setup does.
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
        // The add-OMS job is submitted only in multi-OMS setups without REST API support, when
        // add-OMS patching is not skipped.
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
            allExtraNodes.put("execute-sql-cmd",nZDTSubmitJobNode);
            order++;
        }
        nonNzdtNode = false;
    }

    private static List mrsArtifacts = new ArrayList();
    /**
     * Returns true the first time a service name is seen and records it, false afterwards; CMX_EBS
     * then CMX_EBS gives true, then false.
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
     * Same first-seen check for de-registered services, with its own list, so a service can be
     * reported once as registered and once as de-registered.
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
     * Keeps two lists per file in OPatchOMSEnv, patched-metadata paths and other MRS paths,
     * appends content to the matching one and rewrites the whole file from both.
     */
    private static void writeIntoFile(String fileName, String content, String data) {
        try {
            File file = null;
            FileWriter fw = null;
            file = new File(fileName);
            // FileWriter truncates the file, so each call writes both complete lists again.
            fw = new FileWriter(file);
            StringBuffer patchedList = new StringBuffer();
            StringBuffer mrsList = new StringBuffer();
            String currentList;

            if (content.indexOf("patched_metadata") != -1) {
                String existingPatched = OPatchOMSEnv.getPatchedList(fileName);
                patchedList.append(existingPatched);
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
            if(!currentList.equals(""))
                fw.write("\n");
            currentList = OPatchOMSEnv.getMrsList(fileName);
            fw.write(currentList);
            if(!currentList.equals(""))
                fw.write("\n");
            fw.close();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so graph building carries on even if the file
            // was not written.
            System.out.println(e);
        }
    }

    /**
     * Rebuilds a command token by token, replacing -file and the token after it with -file_list
     * <fileName>; every token gets a trailing space. emctl register oms metadata -file a.xml -core
     * becomes emctl register oms metadata -file_list F -core with a space at the end.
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
                // Drops the original file argument; a -file as the last token makes nextToken
                // throw NoSuchElementException.
                strToken.nextToken();
            }
            newCmd.append(token);
            newCmd.append(" ");
        }
        return newCmd;
    }



    /**
     * SQL vertex that acquires the LCM lock; added in the NZDT online part before the first
     * register or RCU apply step.
     */
    private static void acquireLCMLock(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
		OPatchAutoLogger.println("************Proceeding to acquire the lock*********");
		
        visitor = new SimpleJDBCOperation();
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
		attributes.setAttribute("reposkey",
				ProductDriverWrapper.getReposPassword());
		attributes.setAttribute("command", BuildExecutionGraphUtil.getAcquireLockCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_ACQUIRE_LOCK.name());
		attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
		attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "NZDT_ACQUIRE_LOCK_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex that releases the LCM lock, within the downtime sequence.
	 */
	private static void releaseLCMLock(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_RELEASE_LOCK_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "NZDT_RELEASE_LOCK_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex that updates the upgrade flag, added with the pre-register sequence outside
	 * downtime mode.
	 */
	private static void updateFlagStep(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPD_FLAG_VALUE_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "UPD_FLAG_VALUE_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex that resets the upgrade flag; both closing sequences use it.
	 */
	private static void resetFlagStep(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "RESET_FLAG_VALUE_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "RESET_FLAG_VALUE_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex whose command comes from getPromptForBackup for the original OMS home.
	 */
	private static void promptForBackup(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_PROMPT_BACKUP_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "NZDT_PROMPT_BACKUP_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex registering the start of the operation, using the shared repository attributes
	 * from setCommonAttr.
	 */
	private static void registerStartOP(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
        
        visitor = new SimpleJDBCOperation();
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        // setCommonAttr writes phase, host, user, repository credentials, patch location and
        // message onto the same object.
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Registering the start OP ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.registerStartOpCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_START_OP.name());
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_START_OP_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "REGISTER_START_OP_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex registering the end of the operation; creating the visitor after the attributes
	 * makes no difference to the vertex.
	 */
	private static void registerEndOP(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
        
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Registering the end OP ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.registerEndOpCommand(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.REGISTER_END_OP.name());
		
		 visitor = new SimpleJDBCOperation();
	        
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "REGISTER_END_OP_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "REGISTER_END_OP_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex that updates the LCM user; called before an RCU apply in the NZDT online part.
	 */
	private static void updateLCMUser(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
        
        attributes = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attributes = setCommonAttr(attributes, omsOracleHomePath, host, "Updating the LCM User ......");
		attributes.setAttribute("command", BuildExecutionGraphUtil.updateLCMUser(OPatchOMSEnv.getOriginalHome()));
		attributes.setAttribute("nzdtCommandType", NZDTFwkState.UPDATE_LCM_USER.name());
		
		 visitor = new SimpleJDBCOperation();
	        
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "UPDATE_LCM_USER");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "UPDATE_LCM_USER");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	// Fills in the attributes shared by all repository SQL command nodes.
	private static Attributes setCommonAttr(Attributes attributes, String omsOracleHomePath, String host, String msgOnScreen) {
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
		// Returns the object it received, so callers may use either the result or their own
		// reference.
		return attributes;
	}

	/**
	 * SQL vertex setting the job queue to zero; used before the first register step in downtime
	 * mode and in the downtime sequence.
	 */
	private static void setJQPToZeroNZDT(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	
	/**
	 * SQL vertex setting the job queue to non-zero, added once in multi-OMS downtime mode before
	 * the first local register step.
	 */
	private static void setJQPToNonZeronZDT(
			String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
			int order, String host,
			Map<String, GraphVertex> allExtraNodes) {
		GraphVertex stepNode = null;
        NodeExecuteVisitor visitor = null;
        Attributes attributes = null;
        Attributes edgeAttributes = null;
        GraphEdge edge = null;
        String phaseKey = "execute-sql-cmd";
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
		
        stepNode = BuildExecutionGraphUtil.getNode(attributes, visitor, null, "NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE");
        alg.insertVertex(stepNode);        

        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);

        edge = BuildExecutionGraphUtil.getEdge(src, stepNode, edgeAttributes, "NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE");
        alg.insertDirectedEdge(src, stepNode, edge);
        allExtraNodes.put(phaseKey, stepNode);
        order++;
	}
	

    /**
     * SQL vertex switching the edition; like the recompile it runs as the database user, not the
     * repository user.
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
        attributes.setAttribute("username", OPatchOMSEnv.getDbUser());
        attributes.setAttribute("reposkey", OPatchOMSEnv.getDbPassword());
        attributes.setAttribute("command", BuildExecutionGraphUtil.getNZDTSwitchEditionCommand(omsOracleHomePath));
        attributes.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION.name());
        attributes.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attributes.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");

        GraphVertex nZDTSwitchEditionNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "NZDT_SWITCH_EDITION_NODE");

        alg.insertVertex(nZDTSwitchEditionNode);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, nZDTSwitchEditionNode, edgeAttributes, "NZDT_SWITCH_EDITION_NODE");
        alg.insertDirectedEdge(src, nZDTSwitchEditionNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", nZDTSwitchEditionNode);
        order++;

    }

    /**
     * SQL vertex setting the default edition for batch1 OMSs, within the downtime sequence.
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
     * SQL vertex setting the default edition for batch2 OMSs, added last in the downtime sequence
     * when OMS start is not skipped.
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
     * SQL vertex running the post-MRS SQL; its command comes from getPostApplySqlCommand with the
     * RUN_POST_MRS_SQL state name.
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
        GraphVertex postMrsSqlNode = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "RUN_POST_MRS_SQL_NODE");

        alg.insertVertex(postMrsSqlNode);
        edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, postMrsSqlNode, edgeAttributes, "RUN_POST_MRS_SQL_NODE");
        alg.insertDirectedEdge(src, postMrsSqlNode, omsEdge);
        allExtraNodes.put("execute-sql-cmd", postMrsSqlNode);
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

        // Base command <refOH>/bin/emctl stop oms (emctl.bat on Windows); the separate appends
        // leave two spaces before stop, and each variant below adds its options to this base.
        StringBuffer commandBuf = new StringBuffer(refOH);
        commandBuf.append(File.separator);
        commandBuf.append("bin");
        commandBuf.append(File.separator);
        if (OMSUtil.isWindows() == true) {
            commandBuf.append("emctl.bat ");
        } else {
            commandBuf.append("emctl ");
        }
        
        commandBuf.append(" stop oms ");
       
        // Multi-OMS NZDT runs stop the primary's zdt and monolith parts separately, then the same
        // two for each batch1 add OMS, before the final stop of everything.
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

            GraphVertex gv = BuildExecutionGraphUtil.getNode(attributes,nodeVisitor, null, "Generic_Command_node");

            alg.insertVertex(gv);
            edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
            omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge);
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
            
            
            String allAddOmsNames = OMSSessionHelper.getBatch1List();
            command = commandBuf.toString();
            String cmd = "";
            if (allAddOmsNames.length() > 0) {
                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println("************Adding the node to stop the add oms *********" + omsname);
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
                    attributes.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                    attributes.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                    gv = BuildExecutionGraphUtil.getNode(attributes, nodeVisitor, null, "Generic_Command_node");

                    alg.insertVertex(gv);
                    edgeAttributes = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttributes, "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge);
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
        
        // Every call ends with emctl stop oms -all -force on the primary, whatever the mode.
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
        allExtraNodes.put("stop-oms", gv);
        order++;

    }
    
    /**
     * Rollback-side library handling: starts the admin server with -admin_only, then undeploys and
     * redeploys the libraries listed in the rollback property files of the core home and the
     * external OMS home.
     */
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

        if (null != allExtraNodes) {
            allExtraNodes.put("start_admin", gv);
        }
        order++;
        
        //Add undeploy and deploy nodes for the monolith and zdt containers
        try {
            String undeployLibFile = StringConstants.getUndeployLibraryFileForRollback(refOH);
            String undeployExtLibFile = StringConstants.getUndeployLibraryFileForRollback(StringConstants.getExtOMSHome(refOH));
            String deployLibFile = StringConstants.getDeployLibraryFileForRollback(refOH);
            String extDeployLibFile = StringConstants.getDeployLibraryFileForRollback(StringConstants.getExtOMSHome(refOH));
            
            // An empty file name means nothing of that kind; undeploy runs before deploy for each
            // container.
            if(!undeployLibFile.equals("")) {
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
            throw new RuntimeException(e.getMessage());
        }
        
    }
    



  /**
   * Reads a properties file whose keys are library names and adds one undeploy vertex per key.
   * Properties.keys() has no defined order, so the vertices need not follow the file order.
   */
  private static void addUndeployLibraryForOMSNode(String undeployLibFile,String container,StringBuffer commandBuf,String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    GraphVertex node = null;
    String command = "";
    
    try
    {
      Properties properties = new Properties();
      FileInputStream in = new FileInputStream(undeployLibFile);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      // the zdt container lives in the external OMS home
      if(container.equals("zdt"))
        refOH = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
      Enumeration keys = properties.keys();
      while (keys.hasMoreElements())
      {
        String library_name = (String)keys.nextElement();
        properties.getProperty(library_name);
        OPatchAutoLogger.println("************Adding the node to undeploy library "+container+"*********"+library_name);
        // The emctl path comes from the commandBuf of the caller's home, while the zdt container's
        // vertex attributes use the external home.
        command =commandBuf.toString()+" config oms undeploy_library -library_name  "+library_name+" -container "+container;

        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);

        attr.setAttribute("patchingPhase", "undeploy_library");
        attr.setAttribute("logUniqueID", "undeploy_library");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Undeploying Library  ....."+library_name);
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);

        attr.setAttribute("command", command);

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
        alg.insertVertex(node);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, node, omsEdge);
        if (null!=allExtraNodes)
          allExtraNodes.put("undeploy_library", node);
        order++;
      }


    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * Apply-side library handling: starts the admin server with -admin_only, records
   * isAdminServerStarted, then undeploys and deploys libraries listed in the apply property files
   * under the patch location.
   */
  private static void addDeployLibraryForOMSNode(String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";

    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator);
    commandBuf.append("bin");
    commandBuf.append(File.separator);
    if(OMSUtil.isWindows())
      commandBuf.append("emctl.bat ");
    else
      commandBuf.append("emctl ");
    OPatchAutoLogger.println("************Adding the node to start the admin*********");
    command =commandBuf.toString()+" start oms -admin_only";
    {
      nev = new SimpleCommandOperation();
      attr = AttributeMap.setSubmitAutomationNodes(refOH);

      attr.setAttribute("patchingPhase", "start_admin");
      attr.setAttribute("logUniqueID", "start_admin");
      attr.setAttribute("coreOracleHomePath", refOH);
      attr.setAttribute("msgOnScreen", "Starting the ADMIN .....");
      attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
      attr.setAttribute("auto", "true");
      attr.setAttribute("leafNode", "true");
      attr.setAttribute("actOnHost", host);

      attr.setAttribute("command", command);

      attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
      GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
      alg.insertVertex(node);
      edgeAttr = AttributeMap.setDependencyLinkNumber(order);
      omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
      alg.insertDirectedEdge(src, node, omsEdge);
      if (null != allExtraNodes)
      {
        allExtraNodes.put("start_admin", node);
      }
      order++;
    }
    // Set while the graph is built, before the vertex has run.
    isAdminServerStarted = true;

    try
    {
      String undeployLibFile = StringConstants.getUnDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      String extUndeployLibFile = StringConstants.getExtUnDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      String deployLibFile = StringConstants.getDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc()); 
      String extDeployLibFile = StringConstants.getExtDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      if(!undeployLibFile.equals(""))
        addUndeployLibraryForOMSNode(undeployLibFile,"monolith",commandBuf,refOH,alg,src,order,host, allExtraNodes);
      if(!extUndeployLibFile.equals(""))
        addUndeployLibraryForOMSNode(extUndeployLibFile,"zdt",commandBuf,refOH,alg,src,order,host, allExtraNodes);
      if(!deployLibFile.equals(""))
        addDeployLibraryForOMSNode(deployLibFile,"monolith",commandBuf,refOH,alg,src,order++,host,allExtraNodes); 
      if(!extDeployLibFile.equals(""))
        addDeployLibraryForOMSNode(extDeployLibFile,"zdt",commandBuf,refOH,alg,src,order++,host,allExtraNodes);
      
    }catch(Exception e){
      throw new RuntimeException(e.getMessage());
    }
  }
  


  /**
   * One deploy vertex per property key; the value is the jar path relative to the container's
   * home. Key mylib with value lib/x.jar for zdt gives -library_name mylib -jar_name <ext
   * home>/lib/x.jar -container zdt.
   */
  private static void addDeployLibraryForOMSNode(String deployLibFile,String container,StringBuffer commandBuf,String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    GraphVertex node = null;
    String command = "";

    try
    {
      Properties properties = new Properties();
      FileInputStream in = new FileInputStream(deployLibFile);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      // the zdt container lives in the external OMS home
      if(container.equals("zdt"))
        refOH = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
      Enumeration keys = properties.keys();
      while (keys.hasMoreElements())
      {
        String library_name = (String)keys.nextElement();
        String jar_name = properties.getProperty(library_name);
        OPatchAutoLogger.println("************Adding the node to deploy library "+container+"*********"+library_name);
        command =commandBuf.toString()+" config oms deploy_library -library_name "+library_name+" -jar_name "+refOH+File.separator+jar_name+" -container "+container;
        OPatchAutoLogger.println("**The command is "+ command);

        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);
        attr.setAttribute("patchingPhase", "deploy_library");
        attr.setAttribute("logUniqueID", "deploy_library");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Deploying Library  ....."+library_name);
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);

        attr.setAttribute("command", command);

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
        alg.insertVertex(node);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, node, omsEdge);
        if (null!=allExtraNodes)
          allExtraNodes.put("deploy_library", node);
        order++;
      }


    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Adds one vertex running the API gateway configuration command from OMSSessionHelper; any error
   * becomes a RuntimeException with the message only.
   */
  private static void addApiGatewayConfigNode(String refOH, AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";


    try
      {
        command = OMSSessionHelper.getApiGatewayConfigCmd(refOH);
        OPatchAutoLogger.println("************Adding the node to configure the API gateway *********" + command);
   
        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);
   
        attr.setAttribute("patchingPhase", "config_apigateway");
        attr.setAttribute("logUniqueID", "config_apigateway");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Configure API Gateway  .....");
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);
   
        attr.setAttribute("command", command);
   
        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
    	alg.insertVertex(node);
     	edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    	omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
    	alg.insertDirectedEdge(src, node, omsEdge);
     	if (null!=allExtraNodes)
     	 allExtraNodes.put("config_apigateway", node);
     }catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
    
    order++;
  }
  
  /**
   * Adds one vertex running emctl config oms sync_config_in_wars for the home; processOneNode adds
   * it on apply only when OMSSessionHelper.isSyncConfigSupported.
   */
  private static void addSyncWarsConfigNode(String refOH, AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator);
    commandBuf.append("bin");
    commandBuf.append(File.separator);
    if(OMSUtil.isWindows())
      commandBuf.append("emctl.bat ");
    else
      commandBuf.append("emctl ");
    commandBuf.append("config oms sync_config_in_wars");

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";
 
    try
    {
      command = commandBuf.toString();
      OPatchAutoLogger.println("************Adding the node to sync the wars to configure *********" + command);   
      nev = new SimpleCommandOperation();
      attr = AttributeMap.setSubmitAutomationNodes(refOH);
      attr.setAttribute("patchingPhase", "config_syncwars");
      attr.setAttribute("logUniqueID", "config_syncwars");
      attr.setAttribute("coreOracleHomePath", refOH);
      attr.setAttribute("msgOnScreen", "Sync the Config in Wars  .....");
      attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
      attr.setAttribute("auto", "true");
      attr.setAttribute("leafNode", "true");
      attr.setAttribute("actOnHost", host);
      attr.setAttribute("command", command);
      attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
      GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
   	  alg.insertVertex(node);
      edgeAttr = AttributeMap.setDependencyLinkNumber(order);
      omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
      alg.insertDirectedEdge(src, node, omsEdge);
      if (null != allExtraNodes)
    	allExtraNodes.put("config_syncwars", node);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }

    order++;
  }



    /**
     * NZDT entry sequence added before the first register step when stop OMS is set: a
     * disconnected monolith start on the patching edition unless OMS start is skipped, batch1 job
     * submission and status check, ZDT DOWNTIME mode for add OMSs and primary, then a monolith
     * stop for each batch2 add OMS.
     */
    private static void startOmsDisconnect(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
                                           int order, String host,
                                           Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nev1 = null;
        Attributes attr1 = null;
        Attributes edgeAttr1 = null;
        GraphEdge omsEdge1 = null;
        OPatchAutoLogger.println("************Adding the node to start the oms in disconnect*********");
        // The emctl path is built from the original OMS home, while the attributes use
        // omsOracleHomePath.
        StringBuffer command = new StringBuffer(OPatchOMSEnv.getOriginalHome());
        command.append(File.separator);
        command.append("bin");
        command.append(File.separator);
        if (OMSUtil.isWindows()) {
            command.append("emctl.bat ");
        } else {
            command.append("emctl ");
        }
        String cmd = "";
        if (!OPatchOMSEnv.isSkipStartOms()) {
            cmd = command.toString() + " start oms -internal_details wls:monolith  -disconnected -edition " + OPatchOMSEnv.getPatchingEditionName();

            nev1 = new SimpleCommandOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "start-disconnect");
            attr1.setAttribute("logUniqueID", "start_disconnect");
            attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
            attr1.setAttribute("msgOnScreen", "Starting the OMS in disconnected mode ...");
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("command", cmd);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
            alg.insertVertex(gv);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
            alg.insertDirectedEdge(src, gv, omsEdge1);
            allExtraNodes.put("start-disconnect", gv);
            order++;
        }
        // Batch1 jobs are submitted, then checked, only when batch1 lists names.
        if (OMSSessionHelper.getBatch1List().length() > 0) {
            OPatchAutoLogger.println("************Adding the node to submit the job on batch 1 add omses *********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("msgOnScreen", "Submitting the job to patch Batch1 .....");
            attr1.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand1(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.MULTIOMS_SUBMIT_JOB1.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
            GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                    "NZDT_SUBMIT_JOB1_NODE");
            alg.insertVertex(nZDTSubmitJobNode);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttr1, "NZDT_SUBMIT_JOB1_NODE");
            alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
            order++;

            OPatchAutoLogger.println("************Adding the node to check the status of the jobs submitted*********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("msgOnScreen", "Checking the status of the submitted jobs");
            attr1.setAttribute("command", BuildExecutionGraphUtil.getJobStatusCommand(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.CHECK_JOB_STATUS.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
            GraphVertex jobStatusNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "CHECK_JOB_STATUS_NODE");
            alg.insertVertex(jobStatusNode);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, jobStatusNode, edgeAttr1, "CHECK_JOB_STATUS_NODE");
            alg.insertDirectedEdge(src, jobStatusNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", jobStatusNode);
            order++;
        }

        OPatchAutoLogger.println("************Adding the node to submit the job on add omses setzdtmode DOWNTIME*********");
        nev1 = new SimpleJDBCOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attr1.setAttribute("patchingPhase", "execute-sql-cmd");
        attr1.setAttribute("auto", "true");
        attr1.setAttribute("leafNode", "true");
        attr1.setAttribute("actOnHost", host);
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
        attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
        attr1.setAttribute("msgOnScreen", "Setting the setzdtmode DOWNTIME on add oms");
        attr1.setAttribute("command", BuildExecutionGraphUtil.getZdtModeDowntimeCommand(omsOracleHomePath));
        attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SET_ZDT_DOWNTIME.name());
        attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms() + "");
        GraphVertex setZdtDowntimeNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "NZDT_SET_ZDT_DOWNTIME_NODE");
        alg.insertVertex(setZdtDowntimeNode);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, setZdtDowntimeNode, edgeAttr1, "NZDT_SET_ZDT_DOWNTIME_NODE");
        alg.insertDirectedEdge(src, setZdtDowntimeNode, omsEdge1);
        allExtraNodes.put("execute-sql-cmd", setZdtDowntimeNode);
        order++;


        // The buffer still holds <home>/bin/emctl at this point; the appends below turn it into
        // the batch2 stop prefix.
        cmd = command.toString() + " setzdtmode -mode DOWNTIME ";
        OPatchAutoLogger.println("************Adding the node to set the zdt mode *********");

        nev1 = new SimpleCommandOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attr1.setAttribute("patchingPhase", "set-zdtmode");
        attr1.setAttribute("logUniqueID", "set-zdtmode");
        attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
        attr1.setAttribute("msgOnScreen", "Setting the zdt mode to downtime");
        attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr1.setAttribute("auto", "true");
        attr1.setAttribute("leafNode", "true");
        attr1.setAttribute("actOnHost", host);
        attr1.setAttribute("command", cmd);
        attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
        alg.insertVertex(gv);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
        alg.insertDirectedEdge(src, gv, omsEdge1);
        allExtraNodes.put("set-zdtmode", gv);

        //Now stop the OMS of the batch 2

        command.append("stop");
        // The buffer now reads "<home>/bin/emctl stop oms -oms_name ", and each OMS name plus
        // monolithForceOptions is added after it.
        command.append(" oms -oms_name ");
        String monolithForceOptions = " -internal_details wls:monolith -force";

        String allAddOmsNames = OMSSessionHelper.getBatch2List();
        if (allAddOmsNames.length() > 0) {
            StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
            while (strToken.hasMoreTokens()) {
                String omsname = strToken.nextToken().trim();
                OPatchAutoLogger.println("************Adding the node to stop the add oms *********" + omsname);
                // For add OMS oms2 the command is <home>/bin/emctl stop oms -oms_name  oms2
                // -internal_details wls:monolith -force.
                cmd = command.toString() + " " + omsname + monolithForceOptions;
                nev1 = new SimpleCommandOperation();
                attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attr1.setAttribute("patchingPhase", "stop-addoms");
                attr1.setAttribute("logUniqueID", "stop_addoms");
                attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
                attr1.setAttribute("msgOnScreen", "Stopping the add oms : " + omsname);
                attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                attr1.setAttribute("auto", "true");
                attr1.setAttribute("leafNode", "true");
                attr1.setAttribute("actOnHost", host);
                attr1.setAttribute("command", cmd);
                attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                alg.insertVertex(gv);
                edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
                alg.insertDirectedEdge(src, gv, omsEdge1);
                allExtraNodes.put("stop-addoms", gv);
                order++;
            }
        }
    }


    /**
     * Emits the deferred parent deregister steps as MRS update vertices under src, in the reverse
     * of their deferral order, then empties the list. Only the deregister branch fills the list,
     * so each action casts to OmsDeregister. Deferred p1 then p2 yields vertices for p2 then p1,
     * numbered order and order+1.
     */
    private static void insertParentMRSNodeAndEdge(final String omsOracleHomePath, final AdjacencyListGraph alg, final GraphVertex src,
                                                   int order, String host, final boolean local, String patchingPhase, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor ne = null;
        String nodeString = "";
        String edgeString = "";
        // Reverses the shared list in place; it is cleared at the end, so the reversal is not seen
        // later.
        Collections.reverse(stepToChangeOrder);
        for (ExecutionStep step : stepToChangeOrder) {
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
            // Tagged rollback whatever the session, as only deregister steps arrive here.
            nodeAttr.setAttribute("ActionType", "rollback");

            Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            ActionType action = step.getAutomationAction();

            OmsDeregister ra = (OmsDeregister) action;
            // multi false: a single-host MRS vertex, as in the deregister branch.
            nodeAttr.setAttribute("multi", "false");

            nodeAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            nodeAttr.setAttribute("updateType", "deregister");
            nodeAttr.setAttribute("service", ra.getService());
            nodeAttr.setAttribute("homeType", ra.getStripe().getHomeType());
            String registerFile = ra.getRegister();
            String registerFileList = ra.getRegisterList();
            String pluginID = ra.getPluginId();
            ra.getService();
            //Resolve global variables in the register file paths against the oracle home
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
            GraphVertex automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
            alg.insertVertex(automationVertex);
            final GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
            alg.insertDirectedEdge(src, automationVertex, automationEdge);
            // Recorded under deploy <order>, so each vertex keeps its own key.
            allExtraNodes.put("deploy " + order, automationVertex);
            order++;
        }
        stepToChangeOrder.clear();
    }


}
