/*
 * Builds a RepManager command line from the vertex attributes and either prints it in report mode
 * or runs it through runNodeCommand under the key "repmanager_" plus the action. The line is built
 * before the report check, so both paths show the same text.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Runs the home's RepManager with the step's "action" against the repository given by the node
 * ("connectionString", "username"); the repository password ("reposkey") goes on stdin.
 */
public class OMSRepManagerOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public OMSRepManagerOperation() {
        super("OMS RepManager Operation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String oracleHome = (String) attr.getAttribute("coreOracleHomePath");
        String action = (String) attr.getAttribute("action");

        // Attribute values are appended as they stand, so a missing attribute shows up as the text
        // "null" in the line.
        StringBuffer cmd = new StringBuffer(StringConstants.getRepManagerUtl(oracleHome));
        cmd.append(" -connectString ").append(attr.getAttribute("connectionString"));
        cmd.append(" -dbUser ").append(attr.getAttribute("username"));
        cmd.append(" -action ").append(action);

        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + cmd);
            return;
        }
        // The password is passed only as the stdin argument, so it is not part of the command line
        // that report mode prints.
        runNodeCommand(gv, "repmanager_" + action, "Running RepManager with action \"" + action + "\" .....",
                cmd.toString(), oracleHome, (String) attr.getAttribute("reposkey"), v2, false);
    }
}
