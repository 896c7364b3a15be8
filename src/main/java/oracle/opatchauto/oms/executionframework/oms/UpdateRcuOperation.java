/*
 * Builds the RCU command line from the update type, the session's database user, the repository
 * connect string and the vertex's reference and plugin home, then prints or runs it. Only
 * "applypatch" selects the apply flag; every other type rolls back. When the vertex's "command"
 * attribute carries the DLF marker, the DLF content runs before RCU, and its failure stops the
 * step. Unlike the other operations shown, this one passes true as the last argument of
 * runNodeCommand.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;

/**
 * Applies or rolls back the repository part of a patch ("updateType" applypatch or rollbackpatch)
 * with the home's RCU, for the node's "rcuReference" and "pluginHome". RCU connects as the session's
 * database user, whose password ("reposkey") goes on stdin. A rollback command carrying the DLF
 * marker runs the DLF content first.
 */
public class UpdateRcuOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public UpdateRcuOperation() {
        super("RCU Update Operation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String updateType = (String) attr.getAttribute("updateType");
        String oracleHome = (String) attr.getAttribute("coreOracleHomePath");
        String reference = (String) attr.getAttribute("rcuReference");
        String dbUser = OPatchOMSEnv.getDbUser();

        StringBuffer cmd = new StringBuffer(StringConstants.getRcuExecPath(oracleHome));
        cmd.append(" -silent ").append("applypatch".equals(updateType) ? "-applyRepositoryPatch" : "-rollbackRepositoryPatch");
        cmd.append(" -connectString ").append(ProductDriverWrapper.getEMReposConnectionString());
        cmd.append(" -dbUser ").append(dbUser);
        // An empty user or "sys" in any case adds the SYSDBA role. For example, dbUser "SYS" gives
        // "-dbUser SYS -dbRole sysdba", while an empty user gives "-dbUser  -dbRole sysdba".
        if (dbUser.equals("") || dbUser.equalsIgnoreCase("sys")) {
            cmd.append(" -dbRole sysdba");
        }
        cmd.append(" -rcuReference ").append(reference);
        cmd.append(" -pluginHome ").append(attr.getAttribute("pluginHome"));

        // The check comes after the whole line is built, so report mode prints the exact line a
        // real run would use, and the DLF content never runs in report mode.
        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + cmd);
            return;
        }
        // The marker is looked for in the "command" attribute, not in the built RCU line, which
        // never contains it.
        String stepCommand = (String) attr.getAttribute("command");
        if (stepCommand != null && stepCommand.contains("-excute_dlf")) {
            try {
                OMSSessionHelper.executeDLFContent(oracleHome);
            } catch (Exception e) {
                throw fail(gv, "Failed to run the DLF content before the RCU " + updateType + ": " + e.getMessage(), e);
            }
        }
        // The reference appears in the progress message, while the password goes as stdin input,
        // apart from the command line.
        runNodeCommand(gv, "rcu_" + updateType, "Updating the repository with \"" + reference + "\" .....",
                cmd.toString(), oracleHome, (String) attr.getAttribute("reposkey"), v2, true);
    }
}
