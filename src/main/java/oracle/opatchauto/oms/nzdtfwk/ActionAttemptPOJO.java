/*
 * Holds one attempt's start time, end time and status as plain strings, all fixed at construction
 * except the status.
 */
package oracle.opatchauto.oms.nzdtfwk;

/**
 * One attempt of an action in .omspatcher_storage/omspatcher_status.json (Gson model).
 */
public class ActionAttemptPOJO {

    private String startTime;
    private String endTime;
    private String status;

    public ActionAttemptPOJO(String startTime, String endTime, String status) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is the only mutator, so an attempt's outcome is updated in place while its times stay
     * as recorded.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
