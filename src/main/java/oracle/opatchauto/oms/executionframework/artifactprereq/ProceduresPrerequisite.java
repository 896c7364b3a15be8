/*
 * Connects with the node's repository attributes and lists the job names that the history query
 * reports as running and not retried. It fails the node when any are found. A connection or query
 * error and an active procedure both go through fail, which marks the operation failed on the
 * vertex and returns the exception that visit throws.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Prerequisite of a "procedures" service deregistration: no deployment procedure may be running
 * in the repository ("connectionString", "username", "reposkey" of the node) while its metadata
 * is taken away.
 */
public class ProceduresPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor {

    /**
     * Only rows with status 'Running' and retried = 0 count. The first column, the job name, is
     * what the failure message lists.
     */
    private static final String ACTIVE_PROCEDURES_QUERY =
            "select job_name from mgmt$job_execution_history where status = 'Running' and retried = 0";

    public ProceduresPrerequisite() {
        super("Active Deployment Procedures Check");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        List<String> active = new ArrayList<String>();
        Connection conn = null;
        try {
            conn = OMSUtil.getConnection((String) attr.getAttribute("connectionString"),
                    (String) attr.getAttribute("username"), (String) attr.getAttribute("reposkey"));
            PreparedStatement ps = conn.prepareStatement(ACTIVE_PROCEDURES_QUERY);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                active.add(rs.getString(1));
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            // Any exception from connecting, preparing or querying fails the node with the
            // original exception kept as the cause.
            throw fail(gv, "OMSPatcher could not check the active deployment procedures in the repository: "
                    + e.getMessage(), e);
        } finally {
            // The connection is closed whether or not the query succeeded. A close error is only
            // logged and does not replace an exception thrown above.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                OPatchAutoLogger.println("Closing the repository connection failed: " + e.getMessage());
            }
        }
        // The check runs after the connection is closed. The names print through List.toString,
        // for example "[JOB_A, JOB_B]".
        if (active.size() > 0) {
            throw fail(gv, "The following deployment procedure(s) are running in the repository: " + active
                    + ". Wait for them to complete or stop them, and then retry patching.", null);
        }
        OPatchAutoLogger.println("No deployment procedure is running in the repository.");
    }
}
