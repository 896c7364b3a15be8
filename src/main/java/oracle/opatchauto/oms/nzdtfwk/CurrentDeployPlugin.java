/*
 * Filled field by field through setters, with every string left null until set. Only the plugin
 * home is read back, and toString joins all fields into one descriptive line.
 */
package oracle.opatchauto.oms.nzdtfwk;

/**
 * A plugin deployed on the OMS, as the repository lists it (gc_current_deployed_plugin).
 */
public class CurrentDeployPlugin {

    private String pluginID;
    private String version;
    private String plugin_Name;
    private String destination_type;
    private String content_Type;
    private String plugin_Home;

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlugin_Name(String plugin_Name) {
        this.plugin_Name = plugin_Name;
    }

    public void setDestination_type(String destination_type) {
        this.destination_type = destination_type;
    }

    public void setContent_Type(String content_Type) {
        this.content_Type = content_Type;
    }

    public void setPlugin_Home(String plugin_Home) {
        this.plugin_Home = plugin_Home;
    }

    /**
     * This is the one getter, so the home is the only field other code can read directly.
     */
    public String getPlugin_Home() {
        return plugin_Home;
    }

    /**
     * A field left unset appears as the word null, since string concatenation turns a null
     * reference into that text.
     */
    @Override
    public String toString() {
        return "Plugin " + pluginID + " " + version + " (" + plugin_Name + "), destination "
                + destination_type + ", content " + content_Type + ", home " + plugin_Home;
    }
}
