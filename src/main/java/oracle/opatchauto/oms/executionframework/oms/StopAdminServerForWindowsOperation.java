package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * On Windows the running Admin Server keeps files of the home open, so it is stopped (with the rest
 * of the OMS) before those files are patched.
 */
public class StopAdminServerForWindowsOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public StopAdminServerForWindowsOperation() {
        super("Stop Admin Server");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        String oracleHome = (String) gv.getAttributes().getAttribute("coreOracleHomePath");
        String command = StringConstants.getStopOMSAllCommand(oracleHome);
        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + command);
            return;
        }
        runNodeCommand(gv, "stop_admin_server", "Stopping the Admin Server .....", command, oracleHome, "", v2, false);
    }
}
