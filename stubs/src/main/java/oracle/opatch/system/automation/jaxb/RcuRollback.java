/* Stand-in for the patch automation model's RcuRollback (not the real library):
   <rcuRollback rcuReference="..." pluginHome="..."/>. */
package oracle.opatch.system.automation.jaxb;

public class RcuRollback extends ActionType {

    private final String rcuReference;
    private final String pluginHome;

    public RcuRollback(String rcuReference, String pluginHome) {
        super(null);
        this.rcuReference = rcuReference;
        this.pluginHome = pluginHome;
    }

    public String getRcuReference() {
        return rcuReference;
    }

    public String getPluginHome() {
        return pluginHome;
    }
}
