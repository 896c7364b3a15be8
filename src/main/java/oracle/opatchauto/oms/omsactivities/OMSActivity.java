package oracle.opatchauto.oms.omsactivities;

import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * One activity (a command run on an OMS home) whose progress is recorded in the home's activity
 * file. Its id comes from OPatchOMSEnv.generateOMSActivityID().
 */
public class OMSActivity {

    private final String activityID;
    private final String oracleHome;

    public OMSActivity(String oracleHome) {
        this.activityID = OPatchOMSEnv.generateOMSActivityID();
        this.oracleHome = oracleHome;
    }

    public String getActivityID() {
        return activityID;
    }

    public String getOracleHome() {
        return oracleHome;
    }
}
