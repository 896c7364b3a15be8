/*
 * Holds one repository manager step, whose kind is the single action string given through
 * setAction.
 */
package oracle.opatchauto.oms.patchverbs;

/** A repository manager action. */
public class GCRepManagerActionEl extends ActionEl {

    private String action;

    public void setAction(String action) {
        this.action = action;
    }
}
