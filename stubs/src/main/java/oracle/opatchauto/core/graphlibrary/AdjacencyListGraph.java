/* Stand-in for the graph library's AdjacencyListGraph (not the real library): vertices with
   their outgoing edges, kept in insertion order. */
package oracle.opatchauto.core.graphlibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdjacencyListGraph {

    private final boolean directed;
    private final Map<GraphVertex, List<GraphEdge>> outgoing =
        new LinkedHashMap<GraphVertex, List<GraphEdge>>();

    public AdjacencyListGraph(boolean directed) {
        this.directed = directed;
    }

    /** Adds the vertex; a vertex already in the graph keeps its edges. */
    public void insertVertex(GraphVertex v) {
        if (!outgoing.containsKey(v)) {
            outgoing.put(v, new ArrayList<GraphEdge>());
        }
    }

    /** Adds edge e from v0 to v1 after v0's earlier edges (both vertices are added if new). */
    public void insertDirectedEdge(GraphVertex v0, GraphVertex v1, GraphEdge e) {
        insertVertex(v0);
        insertVertex(v1);
        outgoing.get(v0).add(e);
    }

    /** The edges leaving v in insertion order (empty for an unknown vertex). */
    @SuppressWarnings("unchecked")
    public <E> Iterator<E> getOutgoingEdges(GraphVertex v) {
        List<GraphEdge> edges = outgoing.get(v);
        if (edges == null) {
            edges = new ArrayList<GraphEdge>();
        }
        return (Iterator<E>) new ArrayList<GraphEdge>(edges).iterator();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(directed ? "directed graph" : "graph");
        sb.append(" (").append(outgoing.size()).append(" vertices)\n");
        for (Map.Entry<GraphVertex, List<GraphEdge>> en : outgoing.entrySet()) {
            sb.append(en.getKey()).append('\n');
            for (GraphEdge e : en.getValue()) {
                sb.append("    --").append(e).append("--> ").append(e.getV1()).append('\n');
            }
        }
        return sb.toString();
    }
}
