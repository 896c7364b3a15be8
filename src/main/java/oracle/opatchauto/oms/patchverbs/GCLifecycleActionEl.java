package oracle.opatchauto.oms.patchverbs;

/** Stop or start of the OMS. */
public class GCLifecycleActionEl extends ActionEl {

    private String type;

    public void setLifeCycleActionType(String type) {
        this.type = type;
    }
}
