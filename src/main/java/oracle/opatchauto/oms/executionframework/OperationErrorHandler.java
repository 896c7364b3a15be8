package oracle.opatchauto.oms.executionframework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Base of every node operation. GraphExecution and the error printing read back the operation
 * name and the error message after a visit; the operations also record the trace, the failed
 * vertex, the error code and the success and done flags. An operation counts as successful until
 * it says otherwise.
 */
public abstract class OperationErrorHandler {

    private final String operationName;
    private String errorMessage = "";
    private Exception exceptionTrace = null;
    private GraphVertex vertex = null;
    private boolean success = true;
    private int errorCode = 0;
    private boolean done = false;

    public OperationErrorHandler(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExceptionTrace(Exception exceptionTrace) {
        this.exceptionTrace = exceptionTrace;
    }

    public void setVertex(GraphVertex vertex) {
        this.vertex = vertex;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Returns the vertex a visit was called with, or throws when the argument is not a vertex.
     */
    protected GraphVertex toVertex(Object v1) {
        if (!(v1 instanceof GraphVertex)) {
            throw new RuntimeException("Parameter <v1> for <" + getClass().getSimpleName() + "> is not a GraphVertex.");
        }
        return (GraphVertex) v1;
    }

    /**
     * Runs one command line of a node in cwd, with stdin fed to it (passwords never go on the
     * command line). The command, its output and its exit code go to a node log file of its own,
     * whose location is shown on screen. A non-zero exit code, or a "FAILED" line in the output
     * when checkFailedText is set, marks this operation failed and throws with the output.
     */
    protected String runNodeCommand(GraphVertex gv, String logId, String msgOnScreen, String command, String cwd,
                                    String stdin, Object callerThread, boolean checkFailedText) {
        Thread t = (callerThread instanceof Thread) ? (Thread) callerThread : null;
        String logFile = NodeUtils.initLogFile(logId, OLogger.getFormatTimeStamp(), t, false, true);
        try {
            System.out.println(msgOnScreen);
            System.out.println(OLogger.getString("OUI-68067", new Object[] {logFile}));
            SystemCall.ExecReturn ret = SystemCall.runtimeExec(new String[] {command}, null, cwd,
                    stdin == null ? "" : stdin, false, t);
            String output = ret.getNormalMessage() + "\n" + ret.getErrorMessage();
            appendToLog(logFile, "Command: " + command + "\nReturn code: " + ret.getReturnCode() + "\n" + output + "\n");
            if (ret.getReturnCode() != 0 || (checkFailedText && output.toUpperCase().contains("FAILED"))) {
                OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
                setErrorCode(232);
                throw fail(gv, "The command \"" + command + "\" failed with return code " + ret.getReturnCode()
                        + ". Please refer the log file " + logFile + " for details.\n" + output, null);
            }
            return ret.getNormalMessage();
        } finally {
            NodeUtils.closeLogFile(t);
        }
    }

    /**
     * Marks this operation failed on the vertex, shows the message on the console and in the
     * session log, and returns the exception to throw.
     */
    protected RuntimeException fail(GraphVertex gv, String msg, Throwable cause) {
        setVertex(gv);
        setSuccess(false);
        setErrorMessage(msg);
        OLogger.println(msg);
        OPatchAutoLogger.println(msg);
        return new RuntimeException(msg, cause);
    }

    private static void appendToLog(String logFile, String text) {
        if (logFile == null) {
            return;
        }
        try (FileWriter fw = new FileWriter(new File(logFile), true)) {
            fw.write(text);
        } catch (IOException e) {
            OLogger.debug("Could not write to the log file " + logFile + ": " + e.getMessage());
        }
    }

    public String toString() {
        return operationName + (vertex != null ? " (" + vertex + ")" : "");
    }
}
