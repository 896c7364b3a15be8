/* Stand-in for the graph library's GraphEdge (not the real library): what an edge of an
   AdjacencyListGraph must offer; getV1() is the vertex the edge points to. */
package oracle.opatchauto.core.graphlibrary;

public interface GraphEdge {

    GraphVertex getV1();
}
