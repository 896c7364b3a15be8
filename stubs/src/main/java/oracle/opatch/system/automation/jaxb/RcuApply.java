/* Stand-in for the patch automation model's RcuApply (not the real library):
   <rcuApply rcuReference="..." pluginHome="..."/>. */
package oracle.opatch.system.automation.jaxb;

public class RcuApply extends ActionType {

    private final String rcuReference;
    private final String pluginHome;

    public RcuApply(String rcuReference, String pluginHome) {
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
