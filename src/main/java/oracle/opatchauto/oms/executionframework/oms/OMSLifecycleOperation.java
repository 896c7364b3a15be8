/*
 * Turns one lifecycle vertex of the execution graph into a single emctl run, or into a printed
 * line when the session only reports. The visit reads the step type, command and home from the
 * vertex attributes and then takes one of three paths: report, skipping a start whose OMS the
 * repository already shows as up, or passing the command to runNodeCommand under the step key
 * "oms_" plus the type.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;

/**
 * Stops or starts the OMS by running the emctl command of the plan's lifecycle step
 * ("lifecycleType" stop or start, command in "exec_command"). A start node marked
 * "omsStatusChecked" is skipped while the OMS is already up.
 */
public class OMSLifecycleOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public OMSLifecycleOperation() {
        super("OMS Lifecycle Operation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String type = (String) attr.getAttribute("lifecycleType");
        String command = (String) attr.getAttribute("exec_command");
        String oracleHome = (String) attr.getAttribute("coreOracleHomePath");

        // In report mode nothing runs and the up check below is never reached, so no repository
        // connection is opened.
        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + command);
            return;
        }
        // The repository query runs only when both cheaper tests pass, because && stops at the
        // first false. If the repository cannot be reached, isOMSUp returns false and the start
        // still runs.
        if ("start".equals(type) && "true".equals(attr.getAttribute("omsStatusChecked"))
                && BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(),
                        ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword(),
                        OPatchOMSEnv.isStandBy())) {
            OPatchAutoLogger.println("The OMS is already up, the start step is skipped: " + command);
            return;
        }
        // Any type other than "stop" gets the starting message. For example, type "stop" gives key
        // "oms_stop", and an empty string is passed as the stdin input.
        runNodeCommand(gv, "oms_" + type, "stop".equals(type) ? "Stopping the OMS ....." : "Starting the OMS .....",
                command, oracleHome, "", v2, false);
    }
}
