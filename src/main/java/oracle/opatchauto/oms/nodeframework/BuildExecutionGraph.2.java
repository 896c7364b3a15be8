package oracle.opatchauto.oms.nodeframework;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.artifactprereq.ProceduresPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Builds the patching execution graph. Each node is attached under a root vertex, and a single
 * order counter sets the sequence in which the nodes are linked.
 */
public class BuildExecutionGraph {

    /**
     * Shared static list of steps to drop from the phase being processed. It is cleared per phase
     * in processOneNode and drained after that phase's step loop.
     */
    private static List<ExecutionStep> stepToBeRemoved = new ArrayList<ExecutionStep>();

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
        // With no rollback map this stays empty, so the plan loop below runs exactly once, on
        // applyPlan.
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];

        if(autoRbPlanMap!=null) {
            OPatchAutoLogger.println("autoRbPlanMap size "+ autoRbPlanMap.size());
            // Any rollback map sets the static extOHRollback flag, and nothing in this method sets
            // it back.
            extOHRollback = true;
            autoRbPlans =   new ExecutionPlan[autoRbPlanMap.keySet().size()];	
            autoRbPlanMap.keySet().toArray(autoRbPlans);	
        }

        // db comes from the first primary OMS of the first OMSSystem entity. When the plan holds a
        // procedures deregister step, the instance must contain an OMSSystem with at least one
        // primary OMS, or db is null at 105.
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for(BaseClass entity: entities ) {
            if(entity instanceof OMSSystem) {
                OMSSystem omsSystem = (OMSSystem)entity;
                db = ((OMS) omsSystem.getPrimaryOMSs().get(0)).getDB();
                break;
            }
        }

        NodeExecuteVisitor ne;
        Attributes attr;
        Attributes edgeAttr;
        int order = 0;

        // The bound is inclusive: indexes below the length are auto-rollback plans, and the final
        // index is the apply plan, so rollbacks are always visited first.
        for(int i=0;i<=autoRbPlans.length;i++) {
            ExecutionPlan plan = null;
            if(i<autoRbPlans.length) {
                plan = autoRbPlans[i];
            } else {
                plan = applyPlan;
            }

            List<ExecutionPhase> phases = plan.getExecutionPhase(); 

            for(ExecutionPhase phase: phases) {

                List<ExecutionStep> steps = phase.getExecutionStep();

                for(ExecutionStep step: steps) {

                    ActionType action = step.getAutomationAction();
                    ne = null;
                    attr= AttributeMap.setEmpty();
                    attr.setAttribute("leafNode", "true");
                    attr.setAttribute("coreOracleHomePath", refOH);
                    attr.setAttribute("ActionType", ((apply)? "apply": "rollback"));
                    // The edge takes the order value before it is incremented. For example, the
                    // first procedures check gets link number 0 and is named
                    // Check_Active_Procedures_Node0 and Check_Active_Procedures_Edge0, and order
                    // then becomes 1.
                    edgeAttr = AttributeMap.setDependencyLinkNumber(order);

                    String nodeString = "";
                    String edgeString = "";

                    if(action instanceof OmsDeregister) {
                        OmsDeregister ra = (OmsDeregister) action;
                        if(ra.getService().equals("procedures")) {
                            attr.setAttribute("connectionString", db.getConnectionString());
                            attr.setAttribute("username", ProductDriverWrapper.getReposUsername());
                            String reposKey = ProductDriverWrapper.getReposPassword();


                            attr.setAttribute("reposkey", reposKey);
                            ne = new ProceduresPrerequisite();
                            nodeString="Check_Active_Procedures_Node";
                            edgeString="Check_Active_Procedures_Edge";
                        }
                    }

                    // Only procedures deregister steps produce a prereq node; every other step is
                    // skipped.
                    if(ne==null) {
                        continue;
                    }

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

        // A running order supplies the dependency link number of each node hung off root, so nodes
        // inserted later get higher numbers.
        int order = 0;
        String host = (String) root.getAttributes().getAttribute("actOnHost");
        // Collects the extra vertices keyed by role. A later insert under the same key replaces
        // the earlier vertex.
        Map<String, GraphVertex> allExtraNodes = new HashMap<String, GraphVertex>();


        NodeExecuteVisitor ne;
        Attributes attr;
        Attributes edgeAttr;
        GraphEdge omsEdge;

        GraphVertex lastVertex = null;
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];

        if(autoRbPlanMap!=null) {
            extOHRollback = true;
            autoRbPlans =   new ExecutionPlan[autoRbPlanMap.keySet().size()];	
            autoRbPlanMap.keySet().toArray(autoRbPlans);	
        }

        if(auto) {
            String operType = OPatchOMSEnv.getSessionType();
            OPatchAutoLogger.println("local "+local + " operType " + operType);
            if(local){
                // Creating an edition outside downtime replaces stopping the OMS. Otherwise the
                // OMS is stopped, and a blackout is also started unless in NZDT mode.
                if(OPatchOMSEnv.isCreateEdition() && !OPatchOMSEnv.isDowntimeMode()) {
                         OPatchAutoLogger.println("************Adding the node to create edition *********");
                        ne = new SimpleJDBCOperation();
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
                        attr.setAttribute("command", BuildExecutionGraphUtil.getNZDTCreateEditionCommand(OPatchOMSEnv.getOriginalHome()));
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
                    insertStopOMSNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                    if(!OPatchOMSEnv.isNZDTMode()) {
                        OPatchAutoLogger.println("************Adding the node to stop agent *********");
                        insertStartBlackoutNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                    }
                }
               
            }
            // The global flag is reset after insertion, so only the first call that sees it set
            // adds the cutover SQL node.
            if(OPatchOMSEnv.isNECutOver()){
                runNECutOverMasterSql(refOH[0], alg, root, order++, host, allExtraNodes);
                OPatchOMSEnv.setNECutOver(false);
            }

            ExecutionStep copyPatchStep = BuildExecutionGraphUtil.computeCopyPatchNode(applyPlan);
            if(null != copyPatchStep){
                for(int i=0; i<refOH.length; i++){
                    // Every OH's copy node is built with the current order. Order only advances
                    // when a vertex comes back, and the "CopyGCPatch" key keeps only the last OH's
                    // vertex. The same applies to "all-prereqs" below.
                    GraphVertex copyPatchVertex = insertCopyPatchNodeAndEdge(refOH[i], copyPatchStep, alg, root, order,
                            host, local, "pre", apply);
                    if(null != copyPatchVertex){
                        allExtraNodes.put("CopyGCPatch", copyPatchVertex);
                        order++;
                    }
                }
            }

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
                        allExtraNodes.put("all-prereqs", prereqVertex);
                        order++;
                    }
                }
            }

            // Stop and start steps are computed from all plans together. The stop node is placed
            // before any plan's phases, and the start node only after the apply plan.
            ExecutionStep stopStep = BuildExecutionGraphUtil.computeStopNode(autoRbPlans, applyPlan);
            ExecutionStep startStep = BuildExecutionGraphUtil.computeStartNode(autoRbPlans, applyPlan);

            if(null != stopStep){
                GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH[0], stopStep, checkPlan,
                                                                     instance, stopStep.getAutomationAction(), alg,
                                                                     root, order, host, local, "pre", apply, true,
                                                                     false, isIgnoreAutomationMode, allExtraNodes);
                if(null != autoVertex) {
                    allExtraNodes.put("stop-oms", autoVertex);
                    order++;
                }
            }
            
            for(int i=0;i<=autoRbPlans.length;i++) {
                ExecutionPlan plan = null;
                if(i<autoRbPlans.length) {
                    plan = autoRbPlans[i];
                } else {
                    plan = applyPlan;
                }


                List<ExecutionPhase> phases = plan.getExecutionPhase(); 
                boolean preEnd = false;
                boolean shouldAddPatchNode = false;

                for(ExecutionPhase phase: phases) {
                    if((OPatchOMSEnv.isPostDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH)) ||
                    (OPatchOMSEnv.isPreDeployOnly() && !phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH))) {
                    	continue;
                    }

                    // The first phase that is not PRE_PATCH arms the patch node, so the apply or
                    // rollback node lands between the pre and post steps. preEnd is reset for each
                    // plan, so every plan gets its own patch node.
                    if (!phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH) && preEnd == false)
                    {
                        preEnd = true;
                        shouldAddPatchNode = true;
                    }

                    List<ExecutionStep> steps = phase.getExecutionStep();
                    stepToBeRemoved.clear();
                    for(ExecutionStep step: steps) {
                        Host actOnHost = step.getHost();
                        ActionType action = step.getAutomationAction();
                        
                        // Steps bound to a different host are skipped. A step is kept when either
                        // the root host or the step host is null.
                        if(host!=null && actOnHost!=null && !host.equals(actOnHost.getHostName())){
                            continue;
                        }

                        GraphVertex patchVertex = null;

                        // The flag stays armed until a step on this host reaches here. If every
                        // step of the first non-pre phase is skipped for another host, the patch
                        // node moves to the next phase; if no step remains, no patch node is
                        // added.
                        if(shouldAddPatchNode && !OPatchOMSEnv.isDeployOnly()) {
                            for(int j=0; j<refOH.length;j++) {
                                if(apply) {

                                    // In apply mode the last iteration is the apply plan; only OHs
                                    // present as values in the patch details get an apply node.
                                    // Earlier iterations are auto-rollback plans and roll back the
                                    // patch IDs mapped to that plan.
                                    if(i==autoRbPlans.length) {
                                        if(OPatchOMSEnv.getPatchDetails().containsValue(refOH[j])) {
                                            // Steps that reach the patch node must carry a Host.
                                            // The check at 288 lets steps with a null host
                                            // through, but getHostName() is called on it here.
                                            GraphVertex applyVertex = insertApplyOperationNode(po, refOH[j], root, alg, actOnHost.getHostName(), local,
                                                                                               order);
                                            patchVertex = applyVertex;
                                        }
                                    } else {
                                        String[] autoRbPatchIDs = autoRbPlanMap.get(plan);
                                        GraphVertex rollbackVertex = insertRollbackOperationNode(autoRbPatchIDs, refOH[j], root, alg,
                                                                                                 actOnHost.getHostName(), local, order, true);
                                        patchVertex = rollbackVertex;

                                    }
                                } else {
                                    String[] ohPatchIds = OPatchOMSEnv.getPatchesForOH(refOH[j]);
                                    if(ohPatchIds == null)
                                        continue;

                                    GraphVertex rollbackVertex = insertRollbackOperationNode(ohPatchIds, refOH[j], root, alg, actOnHost.getHostName(),
                                                                                             local, order);
                                    patchVertex = rollbackVertex;

                                }
                                allExtraNodes.put("patch" + i, patchVertex);
                                lastVertex = patchVertex;
                                order++;
                                // This is cleared inside the OH loop, so every OH still gets a
                                // node for this step, but no later step adds another. The key
                                // "patch"+i and lastVertex end up holding the last OH's vertex.
                                shouldAddPatchNode = false; // add patch
                                // node once 
                            }
                            
                        }

                        // extraNodeAdded is static, so the library, API gateway and sync-wars
                        // nodes are added at most once across all plans and all calls while it
                        // stays true. They are only added right after a patch node was created in
                        // this step, for a configured home, and not for a one-off patch.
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
                                    if(rollbackCoreHome){
                                        addUndeployLibraryForOMSNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                        addApiGatewayConfigNode(refOH[0], alg, root, order++, host, allExtraNodes);
                                        extraNodeAdded = true;
                                    }
                                }
                            }
                        }

                        // Only the apply plan's steps are built with the apply flag set. Steps of
                        // auto-rollback plans are always built as non-apply, even in an apply
                        // session.
                        GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH[0], step, checkPlan, instance, action, alg, root, order, 
                                                 actOnHost.getHostName(), local,
                                                 phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH) ? "post" : "pre",
                                                 apply && i == autoRbPlans.length, false, false, isIgnoreAutomationMode, allExtraNodes);
                        if(null != autoVertex){    
                            // The vertex must have a "multi" attribute. Multi vertices are stored
                            // under "deploy "+i and are not chained. Other vertices get an extra
                            // edge from the previous vertex, numbered 1, unless the previous
                            // vertex is marked auto=false. In both cases the new vertex becomes
                            // lastVertex.
                            if(autoVertex.getAttributes().getAttribute("multi").equals("true")) {
                                allExtraNodes.put("deploy " + i, autoVertex);	            	
                            } else {
                                if( null != lastVertex &&
                                        !lastVertex.getAttributes().getAttribute("auto").equals("false")){
                                    int dependencyNumber = 1;
                                    Attributes extraAttr = AttributeMap.setDependencyLinkNumber(dependencyNumber);
                                    GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastVertex, autoVertex,
                                                                                          extraAttr, "Extra_Edge" + dependencyNumber);
                                    alg.insertDirectedEdge(lastVertex, autoVertex, extraEdge);
                                }
                            }
                        	
                            lastVertex = autoVertex;
                            order++;
                        }
                    }

                    // Removal is deferred until the loop over this phase's steps has finished,
                    // because removing from the list during the for-each would throw
                    // ConcurrentModificationException. The list is cleared at the start of every
                    // phase, so it only ever holds steps of the current phase.
                    if(stepToBeRemoved.size()>0) {
                        for(ExecutionStep step: stepToBeRemoved) {
                            phase.getExecutionStep().remove(step);
                        }
                    }
                }
                // This is checked after every plan, including auto-rollback plans, so each plan
                // can add its own downtime nodes when the session is an apply in downtime mode.
                if(operType.equalsIgnoreCase("apply") && OPatchOMSEnv.isDowntimeMode() && nzdtNode ) {

                    insertDowntimeNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
                }

                if(i==autoRbPlans.length) { // apply plan specific nodes

                    if(startStep != null){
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

                    if(apply) {

                        ne = null;
                        omsEdge = null;
                        attr = null;
                        edgeAttr = null;
                        String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                        boolean isCompositePresent = false;
                        for(OPatchPatch patch : po){
                            if(patch.isComposite()){
                            	isCompositePresent = true;
                            }
                        }
                        // The non-short-circuit | evaluates both sides. Either skipped identical
                        // patches or any composite patch adds the skip-update node. po must not be
                        // null.
                        if((skipPatchIDs!=null && skipPatchIDs.length!=0) | isCompositePresent){
                            ne = new IdenticalPatchesUpdateApplyAutomation();
                            attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                            attr.setAttribute("patchingPhase", "identical-patches-skip");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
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

                        OLogger.enableConsoleOutput(true);
                        // Commit uses the same condition as the library nodes: outside NZDT mode,
                        // or in NZDT downtime mode.
                        if(!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode()) {
                            ne = new CommitApplyAutomation();
                            attr =AttributeMap.setSubmitAutomationNodes(refOH[0]);
                            attr.setAttribute("patchingPhase", "commit");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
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
            // Without auto, only a single apply node for the first OH is built.
            if(apply) {
                GraphVertex applyVertex = insertApplyOperationNode(po, refOH[0], root, alg, host, local, order++);
                allExtraNodes.put("patch", applyVertex);
                String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                if(skipPatchIDs!=null && skipPatchIDs.length!=0){
                    // Unlike the auto path, only skip patch IDs add this node here; composite
                    // patches alone do not.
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

                for(int i=0; i<refOH.length; i++) {

                    // Reaching a second OH marks the rollback as spanning an extra home.
                    if(i==1) {
                        extOHRollback = true;
                    }
                    String[] ohPatchIds = OPatchOMSEnv.getPatchesForOH(refOH[i]);
                    if(ohPatchIds==null){    //In case of OH specific rollback, if OH not provided, it'll be null
                        continue;
                    }
                    GraphVertex rollbackVertex = insertRollbackOperationNode(ohPatchIds, refOH[i], root, alg, host, local, order++);
                    // The key "patch" keeps only the last OH's rollback vertex.
                    allExtraNodes.put("patch", rollbackVertex);
                }

            }

        }

        if(auto && !OPatchOMSEnv.isNZDTMode()) {
            // Non-NZDT nodes are added last, after every plan and the commit node.
            if(nonNzdtNode)
                insertNonNzdtNodesAndEdge(refOH[0], alg, root, order++, host, allExtraNodes);
        }
        return allExtraNodes;
    }

    /**
     * These flags are static, so their values carry over between calls within one process.
     */
    private static boolean nzdtNode = true;
    private static boolean nonNzdtNode = true;
    private static boolean extOHRollback = false;
    private static boolean extraNodeAdded = false;
    private static boolean rollbackCoreHome = false;

}
