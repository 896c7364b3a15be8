package oracle.opatchauto.oms.patchverbs;

/** Repository (RCU) rollback of a reference, for a plugin home. */
public class GCRcuRollbackActionEl extends ActionEl {

    private String rcuReference;
    private String pluginHome;

    public void setRcuReference(String rcuReference) {
        this.rcuReference = rcuReference;
    }

    public void setPluginHome(String pluginHome) {
        this.pluginHome = pluginHome;
    }
}
