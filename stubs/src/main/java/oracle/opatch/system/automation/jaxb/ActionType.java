/* Stand-in for the patch automation model's ActionType (not the real library): common base of
   the actions of a patching phase; getType() is the action's type attribute (stop or start for
   an OMS lifecycle action, null when the element has none). */
package oracle.opatch.system.automation.jaxb;

public abstract class ActionType {

    private final String type;

    protected ActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
