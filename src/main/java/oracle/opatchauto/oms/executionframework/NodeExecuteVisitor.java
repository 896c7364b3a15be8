package oracle.opatchauto.oms.executionframework;

/**
 * Execute handle of a graph node. GraphExecution calls visit on a worker thread with the node and
 * the calling thread, then setDone(true) when visit returned normally. A failure is reported by
 * throwing.
 */
public interface NodeExecuteVisitor {

    void visit(Object vertex, Object callerThread);

    void setDone(boolean done);
}
