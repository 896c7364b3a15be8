package oracle.opatchauto.oms.syspatchrep;

/** Whether a sub-patch can be applied to the home it was checked against. */
public enum Applicability {
    APPLICABLE, NOT_APPLICABLE
}
