/* Stand-in for the patch automation model's PatchingPhase (not the real library): the ordered
   actions of <prePatchApplication> or <postPatchApplication>. */
package oracle.opatch.system.automation.jaxb;

import java.util.List;

public class PatchingPhase {

    private final List<ActionType> actionOrContext;

    public PatchingPhase(List<ActionType> actionOrContext) {
        this.actionOrContext = actionOrContext;
    }

    public List<ActionType> getActionOrContext() {
        return actionOrContext;
    }
}
