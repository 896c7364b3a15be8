package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.oplan.sdk.exec.api.ExecutionStep;

public class BuildExecutionGraph {
    /**
     * Shared by every call. insertParentMRSNodeAndEdge reverses it and then clears it.
     */
    private static List<ExecutionStep> stepToChangeOrder = new ArrayList<ExecutionStep>();

    /**
     * Adds one node per step under src and numbers each edge with a rising dependency link number.
     * order is a copy, so the caller does not see the increments. For example, with order 5, the
     * start node not skipped and a non-empty batch 1 list, the start, submit, status and DOWNTIME
     * nodes get links 5, 6, 7 and 8, and set-zdtmode gets 9.
     */
    private static void startOmsDisconnect(String omsOracleHomePath, AdjacencyListGraph alg, GraphVertex src,
                                           int order, String host,
                                           Map<String, GraphVertex> allExtraNodes) {
        NodeExecuteVisitor nev1 = null;
        Attributes attr1 = null;
        Attributes edgeAttr1 = null;
        GraphEdge omsEdge1 = null;
        OPatchAutoLogger.println("************Adding the node to start the oms in disconnect*********");
        // The emctl path comes from OPatchOMSEnv.getOriginalHome, not from omsOracleHomePath. This
        // buffer is reused later: the stop commands are built by appending to it.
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
        // With skip-start set, no start node is added and the next node takes the incoming order
        // value.
        if (!OPatchOMSEnv.isSkipStartOms()) {
            // This yields "<home>/bin/emctl  start oms ... -disconnected -edition <edition>",
            // where the edition comes from OPatchOMSEnv.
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
        // The submit-job and job-status nodes exist only when batch 1 lists at least one OMS. The
        // status node is linked after the submit node.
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
            // Every SQL node is stored under the same key, so the map keeps only the last one put.
            // After this method that is the DOWNTIME node.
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
            nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "CHECK_JOB_STATUS_NODE");
            alg.insertVertex(nZDTSubmitJobNode);
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
            omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttr1, "CHECK_JOB_STATUS_NODE");
            alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
            order++;
        }

        // This node is added whether or not batch 1 is empty.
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
        GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "NZDT_SET_ZDT_DOWNTIME_NODE");
        alg.insertVertex(nZDTSubmitJobNode);
        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttr1, "NZDT_SET_ZDT_DOWNTIME_NODE");
        alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
        allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
        order++;


        // This must be read from the buffer before "stop" is appended below. Otherwise the
        // setzdtmode command would carry the stop text.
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
        // wlsMH is added after it.
        command.append(" oms -oms_name ");
        String wlsMH = " -internal_details wls:monolith -force";

        String allAddOmsNames = OMSSessionHelper.getBatch2List();
        // An empty batch 2 list adds no stop nodes.
        if (allAddOmsNames.length() > 0) {
            // Names are split on commas and trimmed. Each one gets its own stop node with the next
            // link number.
            StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
            while (strToken.hasMoreTokens()) {
                String omsname = strToken.nextToken().trim();
                OPatchAutoLogger.println("************Adding the node to stop the add oms *********" + omsname);
                cmd = command.toString() + " " + omsname + wlsMH;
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
                // Each stop node replaces the previous one under this key, so only the last OMS
                // stopped stays in the map.
                allExtraNodes.put("stop-addoms", gv);
                order++;
            }
        }
    }


    /**
     * Turns every queued ExecutionStep into an MRS deregister node under src, in reverse of the
     * order the steps were queued. The list is emptied at the end, so each queued step is used by
     * one call only. An empty list adds nothing.
     */
    private static void insertParentMRSNodeAndEdge(final String omsOracleHomePath, final AdjacencyListGraph alg, final GraphVertex src,
                                                   int order, String host, final boolean local, String patchingPhase, Map<String, GraphVertex> allExtraNodes) {

        NodeExecuteVisitor ne = null;
        String nodeString = "";
        String edgeString = "";
        // This reverses the shared list in place, so the last step queued gets the lowest link
        // number.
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
            // Each node is marked as a rollback deregister, whatever patchingPhase the caller
            // passes.
            nodeAttr.setAttribute("ActionType", "rollback");

            Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            ActionType action = step.getAutomationAction();

            // Every queued step must carry an OmsDeregister action. Any other action type throws
            // ClassCastException here.
            OmsDeregister ra = (OmsDeregister) (Object) action;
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

            // Null or empty values are left out of the attributes rather than stored as empty
            // strings.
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
            // Adding order to the name keeps each step's node and edge names distinct within one
            // call.
            GraphVertex automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
            alg.insertVertex(automationVertex);
            final GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
            alg.insertDirectedEdge(src, automationVertex, automationEdge);
            // The key includes order, so each step keeps its own entry. Keys from an earlier call
            // with the same starting order are overwritten.
            allExtraNodes.put("deploy " + order, automationVertex);
            order++;
        }
        // Clearing here means the next call starts with an empty list unless steps are queued
        // again.
        stepToChangeOrder.clear();
    }

}
