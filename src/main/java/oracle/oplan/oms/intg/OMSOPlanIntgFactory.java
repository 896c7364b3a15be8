package oracle.oplan.oms.intg;

import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.oplan.VariableResolver;

/**
 * The OMS side of the planner integration: hands the planner the resolver of %ORACLE_HOME% /
 * %PATCH_LOCATION% in step commands (OMSVariableResolver, which reads the OMSOPlanEnv properties
 * OracleHome and BundlePatchLocation).
 */
public class OMSOPlanIntgFactory implements OPlanIntgFactory {

    /** The planner takes the system model on its own; nothing of the product driver is kept. */
    public OMSOPlanIntgFactory(Object productDriver) {
    }

    public VariableResolver getVariableResolver() {
        return new OMSVariableResolver() {
            public String resolve(String text) {
                return replaceGlobalGCContextProperties(text);
            }
        };
    }
}
