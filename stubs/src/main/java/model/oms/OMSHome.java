/* Stand-in for the system model's OMSHome (not the real library): an OMS home with its platform
   feature set name, its path and its plugin homes. */
package model.oms;

import java.util.ArrayList;
import java.util.List;

public class OMSHome {

    private final String homeName;
    private final String path;
    private final List<PluginHome> homePlugins = new ArrayList<PluginHome>();

    public OMSHome(String homeName, String path) {
        this.homeName = homeName;
        this.path = path;
    }

    public void addHomePlugin(PluginHome plugin) {
        homePlugins.add(plugin);
    }

    public String getHomeName() {
        return homeName;
    }

    public String getPath() {
        return path;
    }

    public List<PluginHome> getHomePlugins() {
        return homePlugins;
    }
}
