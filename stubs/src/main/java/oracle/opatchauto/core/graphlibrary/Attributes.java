/* Stand-in for the graph library's Attributes (not the real library): named values carried by a
   vertex or an edge; setting a name again overwrites it, an absent name reads as null. */
package oracle.opatchauto.core.graphlibrary;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Attributes() {
    }

    public void setAttribute(String name, Object value) {
        values.put(name, value);
    }

    public Object getAttribute(String name) {
        return values.get(name);
    }

    public String toString() {
        return values.toString();
    }
}
