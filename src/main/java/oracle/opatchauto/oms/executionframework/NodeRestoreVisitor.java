package oracle.opatchauto.oms.executionframework;

/**
 * Restore handle of a graph node, run by GraphExecution.restoreExecutedNode for nodes whose
 * execution failed.
 */
public interface NodeRestoreVisitor {

    void visit(Object vertex, Object callerThread);
}
