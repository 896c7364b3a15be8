/*
 * Collects one secret from the user and checks it by opening a repository connection before
 * storing it. The interview call asks for a single key with its prompt. An absent answer or a
 * refused connection sets error code 231 and ends the visit with an exception, and nothing is
 * stored. Only after a connection succeeds is the value kept under the key.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.sql.Connection;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

/**
 * Asks for the repository password in repository driver mode (prompt and key from the node) and
 * keeps it as the interview variable of that key, once a connection to the repository named in the
 * home's emgc.properties accepts it. The answer is never shown.
 */
public class RepInterview extends OperationErrorHandler implements NodeExecuteVisitor {

    public RepInterview() {
        super("Repository Interview");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        String key = (String) attr.getAttribute("key");
        String prompt = (String) attr.getAttribute("prompt");

        // The four arrays run in parallel with length one: one key, one prompt, one flag and one
        // null entry for the single variable asked.
        String[] result = OPatchOMSSessionHelper.interviewUser(new String[] {key}, new String[] {prompt},
                new boolean[] {false}, new String[] {null});
        // Covers every way the answer can be absent: a null array, no entries, a null entry or an
        // empty string. A string of spaces passes this test.
        if (result == null || result.length == 0 || result[0] == null || result[0].equals("")) {
            OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
            throw new RuntimeException("Empty value of variable \"" + key + "\" entered.");
        }

        Connection conn = null;
        try {
            // Index 0 of the details is passed as the connect string and index 1 as the user, with
            // the entered answer as the password.
            Object[] repoDetails = OMSSessionHelper.getReposConnectionDetails(OPatchOMSEnv.getOracleHome());
            conn = OMSUtil.getConnection((String) repoDetails[0], (String) repoDetails[1], result[0]);
        } catch (Exception e) {
            OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);
            throw fail(gv, "The repository did not accept the given password: " + e.getMessage(), e);
        } finally {
            // The connection serves only as a test, so it is closed at once. A failure to close is
            // only logged and does not undo the accepted answer.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                OLogger.debug("Closing the repository connection failed: " + e.getMessage());
            }
        }
        // Reached only after a successful connection.
        OPatchOMSEnv.addInterviewVariable(key, result[0]);
    }
}
