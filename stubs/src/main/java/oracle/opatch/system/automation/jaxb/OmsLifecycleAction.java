/* Stand-in for the patch automation model's OmsLifecycleAction (not the real library):
   <omsLifecycleAction type="stop|start"/>. */
package oracle.opatch.system.automation.jaxb;

public class OmsLifecycleAction extends ActionType {

    public OmsLifecycleAction(String type) {
        super(type);
    }
}
