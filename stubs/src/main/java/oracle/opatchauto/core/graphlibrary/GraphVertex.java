/* Stand-in for the graph library's GraphVertex (not the real library): what a vertex of an
   AdjacencyListGraph must offer. */
package oracle.opatchauto.core.graphlibrary;

public interface GraphVertex {

    Attributes getAttributes();
}
