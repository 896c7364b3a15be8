/* Stand-in for the system model's PluginHome (not the real library): a plugin feature set
   deployed in an OMS home (name and home path). */
package model.oms;

public class PluginHome {

    private final String name;
    private final String path;

    public PluginHome(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
