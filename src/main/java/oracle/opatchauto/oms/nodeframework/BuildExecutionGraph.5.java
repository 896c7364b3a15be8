package oracle.opatchauto.oms.nodeframework;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSRollbackSession;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackOperation;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

public class BuildExecutionGraph
{
  // Total number of patches processed.
  protected static int processPatchCount = 0;

  private static boolean extOHRollback = false;
  private static boolean rollbackCoreHome = false;


  // builds the execution graph for rollback patches, one rollback node per feature set group
  private static void processNonAutoRollback(String[] patchIds, String refOH, GraphVertex root, AdjacencyListGraph alg, String actOnHost, boolean autoRb, boolean local) throws Exception
  {
    HashMap<String, LinkedList<String>> m = new HashMap();
    ArrayList<GraphVertex> rollbackNodes = new ArrayList();

    if (autoRb)
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds, false);
    else {
      m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds);
    }

    String curOH = refOH;

    // A null or empty map stops the rollback here, before any vertex is added.
    if ((m == null) || (m.size() == 0)) {
      throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OMSPatcher was not able to get the map.");
    }

    List<OPatchPatch> patchList = new ArrayList();
    OPatchContext oc = OPatchOMSEnv.getOPatchContext(refOH);

    // Patches from every home in the map are merged into one list, then reordered by their
    // relationships before grouping.
    for (String key : m.keySet())
    {
      LinkedList<String> patchIDList = m.get(key);

      for (String patchID : patchIDList) {
        patchList.add(oc.getInstalledActivePatch(patchID));
      }

    }

    OPatchPatch[] patchArr = new OPatchPatch[patchList.size()];
    patchList.toArray(patchArr);

    patchArr = OMSSessionHelper.sortOnRelationships(patchArr, false);

    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, patchArr);

    int count = 0;

    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      String fComponent = fe.getFeatureSetName();
      String fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      String[] patchIDs = new String[pArr.size()];
      int patchCount = 0;

      if (local) {
        // In local mode this builds one line per group, e.g. "Rollback sub-patch(es) [ 111 222 ]".
        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback sub-patch(es) [ ");
      }

      for (OPatchPatch p : pArr) {
        String selectedPatch = p.getPatchId();
        patchIDs[(patchCount++)] = selectedPatch;
        // Counted as soon as the patch joins its group, even if the group gets no node below.
        processPatchCount += 1;

        if (local) {
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPatch);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
        }

      }

      if (local) {
        if (autoRb)
        {
          // Reads patchIds[0], so the requested array must hold at least one ID.
          OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.put(patchIds[0], BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
        }
        else
        {
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
        }

        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
      }

      // The count grows even for groups skipped below, so node and edge names start at 1 and can
      // have gaps, e.g. Rollback_Patch_Node1 then Rollback_Patch_Node3.
      count++;

      List filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(patchIDs);

      try
      {
        // Only the first group handled while extOHRollback is set takes this branch, and only when
        // its home differs from the OMS home; the flag is cleared below, so every later group
        // takes the core-home path.
        if (extOHRollback) {
          if (curOH.equalsIgnoreCase(OPatchOMSEnv.getOracleHome()))
            continue;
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
          // attr now holds only the dependency link number and is used for the edge; the vertex
          // keeps the rollback attributes it was built with.
          attr = AttributeMap.setDependencyLinkNumber(count);
          alg.insertVertex(gv);
          rollbackNodes.add(gv);

          GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
          // Every rollback node hangs directly off the root; no edges link one group to another.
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
        rollbackCoreHome = true;
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
        throw e;
      }

    }

  }


  // builds execution graph for apply patches action, one apply node per feature set group
  private static void processNonAutoApply(OPatchPatch[] po, String refOH, GraphVertex root, AdjacencyListGraph alg, String actOnHost, boolean local)
    throws Exception
  {
    List applyNodes = new ArrayList();

    // Apply sorts with true and rollback with false, so apply can order related patches
    // differently from rollback.
    po = OMSSessionHelper.sortOnRelationships(po, true);

    List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, po);

    int count = 0;

    for (FeatureSetPatchMap fpm : fMap) {
      FeatureSetEntity fe = fpm.getFeatureSetEntity();
      String curOH = refOH;
      String fComponent = fe.getFeatureSetName();
      String fVersion = fe.getFeatureSetVersion();

      List<OPatchPatch> pArr = fpm.getOPatchPatchList();
      OPatchPatch[] selectedPo = new OPatchPatch[pArr.size()];
      pArr.toArray(selectedPo);

      List filteroutList = OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(pArr);
      // The apply command is built from patch locations, not patch IDs.
      String[] selectedPoLoc = new String[selectedPo.length];
      for (int index = 0; index < selectedPoLoc.length; index++) {
        selectedPoLoc[index] = selectedPo[index].getPatchLocation();
      }
      // Counts the whole group at once, before its node is created.
      processPatchCount += selectedPo.length;
      count++;
      try
      {
        Attributes attr = AttributeMap.setPatchApplyAttr(selectedPo, curOH, refOH);
        attr.setAttribute("ohComp", fComponent);
        attr.setAttribute("ohVersion", fVersion);
        attr.setAttribute("actOnHost", actOnHost);
        // Only apply nodes carry a "local" attribute.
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

        if (local) {
          OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, selectedPoLoc, true));
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply sub-patch(es) [ ");
          String subPatches = "";

          for (int index = 0; index < selectedPo.length; index++) {
            // Filtered-out patches stay in the command list above but are left out of the detail
            // text and sub-patch IDs.
            if (!filteroutList.contains(selectedPo[index].getPatchId())) {
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPo[index].getPatchId());
              OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
              // Each kept ID is followed by a comma, e.g. "111,222,".
              subPatches = subPatches + selectedPo[index].getPatchId() + ",";
            }
          }
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
          // Set once per group with only that group's IDs.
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
}
