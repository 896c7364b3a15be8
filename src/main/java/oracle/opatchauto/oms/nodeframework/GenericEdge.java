/*
 * Holds a directed edge between two vertices with its attributes and a display name. The link
 * number is not stored: getLinkNumber reads it from the attributes on every call, so sorting and
 * toString see whatever those attributes hold at that moment.
 */
package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;

/**
 * A directed edge of an execution graph from v0 to getV1(). Edges compare by the dependency
 * link number their attributes carry (AttributeMap.setDependencyLinkNumber).
 */
public class GenericEdge implements GraphEdge, Comparable<GenericEdge> {

    private final GraphVertex v0;
    private final GraphVertex v1;
    private final Attributes attributes;
    private final String name;

    public GenericEdge(GraphVertex v0, GraphVertex v1, Attributes attributes, String name) {
        this.v0 = v0;
        this.v1 = v1;
        this.attributes = attributes;
        this.name = name;
    }

    public GraphVertex getV1() {
        return v1;
    }

    public int getLinkNumber() {
        return AttributeMap.getDependencyLinkNumber(attributes);
    }

    /**
     * Sorts ascending, so an edge with link 2 comes before one with link 5, and equal link numbers
     * compare as equal.
     */
    public int compareTo(GenericEdge other) {
        return Integer.compare(getLinkNumber(), other.getLinkNumber());
    }

    public String toString() {
        return name + " [" + v0 + " -> " + v1 + ", link " + getLinkNumber() + "]";
    }
}
