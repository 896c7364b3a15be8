/*
 * Runs one MRS register or deregister step. The command comes from "exec_command", or from
 * "command" when that is null or blank. Report mode prints it unchanged, markers included.
 * Otherwise each marker present triggers its helper, post-op SQL before DLF, and is cut from the
 * line; a helper failure stops the step before emctl runs. The cleaned, trimmed line then runs
 * under the key "mrs_" plus the update type and service.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * Registers or deregisters MRS metadata ("updateType") by running the step's emctl command, which
 * the graph builder rewrote to name the register list file. The repository password goes on stdin.
 * The post-op SQL and DLF markers of the command are carried out first and removed from it.
 */
public class UpdateMRSOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public UpdateMRSOperation() {
        super("MRS Update Operation");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String command = (String) attr.getAttribute("exec_command");
        if (command == null || command.trim().equals("")) {
            command = (String) attr.getAttribute("command");
        }
        String oracleHome = (String) attr.getAttribute("coreOracleHomePath");
        String service = (String) attr.getAttribute("service");
        String updateType = (String) attr.getAttribute("updateType");

        if (OPatchOMSEnv.isReport()) {
            OPatchAutoLogger.println("[REPORT] " + command);
            return;
        }
        try {
            // The marker spelling must match the plan text exactly, and replace removes every
            // occurrence. For example, "emctl register x -excute_dlf" becomes "emctl register x ",
            // which the trim below turns into "emctl register x".
            if (command.contains("-excute_postop_sql")) {
                command = command.replace("-excute_postop_sql", "");
                OMSSessionHelper.executePostopSql(OPatchOMSEnv.getPatchloc(), oracleHome);
            }
            if (command.contains("-excute_dlf")) {
                command = command.replace("-excute_dlf", "");
                OMSSessionHelper.executeDLFContent(oracleHome);
            }
        } catch (Exception e) {
            throw fail(gv, "Failed to run the repository steps of the MRS " + updateType + " of service \""
                    + service + "\": " + e.getMessage(), e);
        }
        // Any update type other than "register" is described as de-registering.
        String msg = ("register".equals(updateType) ? "Registering" : "De-registering") + " the MRS artifact \"" + service + "\" .....";
        // For example, updateType "register" and service "s1" give the step key "mrs_register_s1".
        runNodeCommand(gv, "mrs_" + updateType + "_" + service, msg, command.trim(), oracleHome,
                (String) attr.getAttribute("reposkey"), v2, false);
    }
}
