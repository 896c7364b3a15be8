package oracle.opatchauto.oms.sdk;

/**
 * Status of a recorded OMS activity.
 */
public enum ActivityStatus {
    IN_PROGRESS,
    COMPLETED_WITH_FAILURE,
    COMPLETED_WITH_SUCCESS
}
