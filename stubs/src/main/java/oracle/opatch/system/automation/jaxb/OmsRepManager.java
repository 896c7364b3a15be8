/* Stand-in for the patch automation model's OmsRepManager (not the real library):
   <omsRepManager action="..."/>. */
package oracle.opatch.system.automation.jaxb;

public class OmsRepManager extends ActionType {

    private final String action;

    public OmsRepManager(String action) {
        super(null);
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
