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
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Builds the downtime part of the OMS execution graph. Each step becomes a vertex with a directed
 * edge from a single source vertex, and each edge carries a dependency link number taken from a
 * running counter.
 */
public class BuildExecutionGraph {

    /**
     * Starts true and is set to false at the end of insertDowntimeNodesAndEdge, whether or not the
     * OMS start steps were added. Being static, it is shared by every caller in the JVM.
     */
    private static boolean nzdtNode = true;
    /**
     * Static and overwritten on every call to insertDowntimeNodesAndEdge, so it only reflects the
     * most recent patch location checked.
     */
    private static boolean isPostMrsSqlExist = false;

    /**
     * Adds the downtime steps, each as a leaf vertex hung off src. order is the first link number
     * to use and is incremented after each step, so every block gets a higher number than the one
     * before it. Moving a block therefore changes its number relative to its neighbours.
     * allExtraNodes is keyed by patching phase, and Map.put replaces any earlier entry. After this
     * method it holds only the last vertex added for each phase, such as the last
     * "execute-sql-cmd" or "start-oms" vertex.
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
        // order is an int passed by value. Helpers that receive it with order++ advance only their
        // own copy, so only the increments in this method move the counter.
        order++;

        nev1 = new SimpleJDBCOperation();
        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
        attr1.setAttribute("patchingPhase","execute-sql-cmd");
        attr1.setAttribute("auto","true");
        attr1.setAttribute("leafNode","true");
        attr1.setAttribute("actOnHost",host);
        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
        // Unlike the other SQL steps, the recompile connects with the database credentials from
        // OPatchOMSEnv rather than the repository user from ProductDriverWrapper.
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


        releaseLCMLock(omsOracleHomePath, alg, src, order, host, allExtraNodes);

        // The post-increment hands the helper the current number and then advances the local
        // counter for the next step.
        setJQPToZeroNZDT(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        setEditioninDB(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        setDefaultEditionForOMS1(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        // The post-MRS SQL step is added only when the patch location reports such SQL, and the
        // result is also kept in the static flag.
        isPostMrsSqlExist = OMSSessionHelper.getPostMrsSqls(OPatchOMSEnv.getPatchloc());
        OPatchAutoLogger.println("************* isPostMrsSqlExist " + isPostMrsSqlExist);
        if (isPostMrsSqlExist) {
            postMRSSqlsExecute(omsOracleHomePath, alg, src, order, host, allExtraNodes);
        }


        // The blackout-stop step is added only outside NZDT mode.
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

        // Both steps are placed after the enable-jobs step, so they receive higher link numbers.
        resetFlagStep(omsOracleHomePath, alg, src, order++, host, allExtraNodes);

        insertResetJobQueueNodesAndEdge(omsOracleHomePath, alg, src, order++, host, allExtraNodes);


        // Register End OP
        if(OMSSessionHelper.isPDBASupported) {
            OPatchAutoLogger.println("********Register End op operation in DB*******");
            registerEndOP(omsOracleHomePath, alg, src, order++, host, allExtraNodes);
        }

        // When the OMS start is skipped, every step from here to the end of the block is left out.
        // That includes the post apply SQL, the ZDT mode change, the add-OMS patching and the
        // default edition step. nzdtNode is still cleared afterwards.
        if(!OPatchOMSEnv.isSkipStartOms()) {

            // With a home of /u01/oms on Unix this gives "/u01/oms/bin/emctl start oms". On
            // Windows the emctl.bat script is used instead.
            String command =
                    omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat start oms";

            // cmd is rebuilt from command in each step below, so changes to one step's options do
            // not carry into the next.
            String cmd = command;

            GraphVertex gv = null;

            String allAddOmsNames = OMSSessionHelper.getBatch1List();
            // If the batch 1 list is empty, no per-OMS ZDT start steps are added. StringTokenizer
            // skips empty fields, so "oms1,,oms2" still yields two names, and trim drops spaces
            // around each name.
            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();

                    OPatchAutoLogger.println("************Adding the node to" +
                            " start the zdt service on add oms  ********" + omsname);

                    // For the name oms2 this gives "/u01/oms/bin/emctl start oms -oms_name oms2
                    // -internal_details wls:zdt ", including the trailing space.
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
                    // Each iteration replaces the "start-oms" entry, so only the last name's
                    // vertex stays in the map.
                    allExtraNodes.put("start-oms", gv);
                    order++;

                }
            }

            // The ZDT service start without an OMS name is added only in a multi-OMS environment,
            // after the batch 1 steps.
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


            // The post apply SQL runs after the ZDT service starts and before the batch 2 stops,
            // because its link number falls between them.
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

            // command now holds the stop form. It is switched back to the start form below before
            // the primary OMS is started.
            command = omsOracleHomePath +  File.separator + "bin" +
                    File.separator + "emctl stop oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat stop oms";


            // This loop uses the batch 2 list, not the batch 1 list used for the ZDT starts.
            allAddOmsNames = OMSSessionHelper.getBatch2List();
            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");
                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println(
                            "************Adding the node to stop the zdt services on " +
                                    " add oms *********" + omsname);

                    // For oms3 this gives "/u01/oms/bin/emctl stop oms -oms_name oms3
                    // -internal_details wls:zdt ".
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
                    // Each iteration replaces the "stop-addoms" entry, so only the last name's
                    // vertex stays in the map.
                    allExtraNodes.put("stop-addoms",gv);
                    order++;
                }
            }


            // Restores the start form after the stop commands built above.
            command =  omsOracleHomePath +  File.separator + "bin" +
                    File.separator + "emctl start oms";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat start oms";

            cmd = command;
            // In a multi-OMS environment the primary OMS is started with "-connected", giving
            // "/u01/oms/bin/emctl start oms -connected". With a single OMS the plain start command
            // is used.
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
            // Batch 1 is read again here so its OMSes are started in connected mode after the
            // primary OMS.
            allAddOmsNames = OMSSessionHelper.getBatch1List();

            if(allAddOmsNames.length() > 0) {

                StringTokenizer strToken = new StringTokenizer(allAddOmsNames, ",");

                while (strToken.hasMoreTokens()) {
                    String omsname = strToken.nextToken().trim();
                    OPatchAutoLogger.println(
                            "************Adding the node to start the add oms in connected mode ********" +
                                    omsname);
                    // For oms2 this gives "/u01/oms/bin/emctl start oms -connected -oms_name
                    // oms2". Unlike the earlier ZDT start, it has no "-internal_details" option.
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

            // The ZDT NORMAL job for the add OMSes is submitted only when the batch 2 list is
            // non-empty. It is a single step, not one per name.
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
                GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.
                        getNode(attr1, nev1, null, "NZDT_SET_ZDT_NORMAL_NODE");
                alg.insertVertex(nZDTSubmitJobNode);
                edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode,  edgeAttr1,
                        "NZDT_SET_ZDT_NORMAL_NODE");
                alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
                allExtraNodes.put("execute-sql-cmd",nZDTSubmitJobNode);
                order++;

            }

            // The trailing space lets the subcommand be appended directly below.
            command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl ";

            if (OMSUtil.isWindows())
                command =
                        omsOracleHomePath + File.separator + "bin" +
                                File.separator + "emctl.bat ";

            // Gives "/u01/oms/bin/emctl setzdtmode -mode NORMAL  ". This command carries no OMS
            // name and is added whether or not batch 2 had names.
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

            // Add-OMS patching is added only in a multi-OMS environment when it has not been
            // skipped. The REST API route is used when OMSSessionHelper reports it is supported,
            // and the job submission route otherwise.
            if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()) {

                // Both branches build a vertex of the same phase, and only one of them runs. That
                // step becomes the "execute-sql-cmd" entry left in allExtraNodes.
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
                    GraphVertex nZDTSubmitJobNode = BuildExecutionGraphUtil.
                            getNode(attr1, nev1, null, "RUN_TMCLIENT_API_NODE");
                    alg.insertVertex(nZDTSubmitJobNode);
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode,  edgeAttr1,
                            "RUN_TMCLIENT_API_NODE");
                    alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
                    allExtraNodes.put("execute-sql-cmd",nZDTSubmitJobNode);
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

            // The default edition is set for the OMS after every other start-up step, with the
            // highest link number of the block.
            setDefaultEditionForOMS(omsOracleHomePath, alg, src, order++,
                    host, allExtraNodes);

        }
        // This runs whether or not the OMS start block was added.
        nzdtNode = false;

    }


}
