package oracle.opatchauto.oms.nzdtfwk;

import java.util.LinkedList;

/**
 * One action (apply, rollback, deploy, update, resume ...) in
 * .omspatcher_storage/omspatcher_status.json (Gson model): the patch, whether it ran in NZDT
 * mode, its total execution time ("NA" when not known) and its attempts.
 */
public class OMSPatcherActionPOJO {

    private String patchNumber;
    private String action;
    private boolean nzdt;
    private String totalPatchExecutionTime;
    private LinkedList<ActionAttemptPOJO> attempts;

    public OMSPatcherActionPOJO(String patchNumber, String action, boolean nzdt,
            String totalPatchExecutionTime, LinkedList<ActionAttemptPOJO> attempts) {
        this.patchNumber = patchNumber;
        this.action = action;
        this.nzdt = nzdt;
        this.totalPatchExecutionTime = totalPatchExecutionTime;
        this.attempts = attempts;
    }

    public String getPatchNumber() {
        return patchNumber;
    }

    public void setPatchNumber(String patchNumber) {
        this.patchNumber = patchNumber;
    }

    public String getAction() {
        return action;
    }

    public boolean isNZDT() {
        return nzdt;
    }

    public void setNZDT(boolean nzdt) {
        this.nzdt = nzdt;
    }

    public String getTotalPatchExecutionTime() {
        return totalPatchExecutionTime;
    }

    public LinkedList<ActionAttemptPOJO> getAttempts() {
        return attempts;
    }

    public void setAttempts(LinkedList<ActionAttemptPOJO> attempts) {
        this.attempts = attempts;
    }
}
