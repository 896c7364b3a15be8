package oracle.opatchauto.oms.patchverbs;

/** An automation action; a pre action runs before the binaries are laid, a post action after. */
public abstract class ActionEl {

    private boolean preAction;

    public void setPreAction(boolean preAction) {
        this.preAction = preAction;
    }
}
