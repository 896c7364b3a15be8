package oracle.oplan.oms.intg;

import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.oplan.VariableResolver;

/**
 * The OMS side of the planner integration: hands the planner the OMS product driver and the
 * resolver of %ORACLE_HOME% / %PATCH_LOCATION% in step commands (OMSVariableResolver, which reads
 * the OMSOPlanEnv properties OracleHome and BundlePatchLocation).
 */
public class OMSOPlanIntgFactory implements OPlanIntgFactory {

    private final Object productDriver;

    public OMSOPlanIntgFactory(Object productDriver) {
        this.productDriver = productDriver;
    }

    public Object getProductDriver() {
        return productDriver;
    }

    public VariableResolver getVariableResolver() {
        return new OMSVariableResolver() {
            public String resolve(String text) {
                return replaceGlobalGCContextProperties(text);
            }
        };
    }
}
