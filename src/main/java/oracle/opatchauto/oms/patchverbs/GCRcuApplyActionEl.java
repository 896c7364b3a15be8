package oracle.opatchauto.oms.patchverbs;

/** Repository (RCU) apply of a reference, for a plugin home. */
public class GCRcuApplyActionEl extends ActionEl {

    private String rcuReference;
    private String pluginHome;

    public void setRcuReference(String rcuReference) {
        this.rcuReference = rcuReference;
    }

    public void setPluginHome(String pluginHome) {
        this.pluginHome = pluginHome;
    }
}
