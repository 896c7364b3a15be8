package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.NodeRestoreVisitor;

/**
 * A vertex of an execution graph: its attributes, the handles that execute and restore it (either
 * may be null for a structural or listing-only node), its name and whether it was visited.
 */
public class GenericNode implements GraphVertex {

    private final Attributes attributes;
    private final NodeExecuteVisitor executeHandle;
    private final NodeRestoreVisitor restoreHandle;
    private final String name;
    private boolean visited = false;

    public GenericNode(Attributes attributes, NodeExecuteVisitor executeHandle, NodeRestoreVisitor restoreHandle, String name) {
        this.attributes = attributes;
        this.executeHandle = executeHandle;
        this.restoreHandle = restoreHandle;
        this.name = name;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public NodeExecuteVisitor getExecuteHandle() {
        return executeHandle;
    }

    public NodeRestoreVisitor getRestoreHandle() {
        return restoreHandle;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited() {
        visited = true;
    }

    public String toString() {
        return name;
    }
}
