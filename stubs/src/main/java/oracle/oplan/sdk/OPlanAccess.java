/* Stand-in for the planning SDK's OPlanAccess (not the real library): the request for one plan
   (product factory, system, deployment kind, operation, strategy, execution mode, patches). */
package oracle.oplan.sdk;

import model.SystemInstance;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.patch.PatchPackagesBag;

public class OPlanAccess {

    final OPlanIntgFactory intgFactory;
    final SystemInstance systemInstance;
    final DeploymentType deploymentType;
    final DeploymentSubType deploymentSubType;
    final Operation operation;
    final Strategy strategy;
    final ExecutionMode executionMode;
    PatchPackagesBag patches;

    public OPlanAccess(OPlanIntgFactory intgFactory, SystemInstance systemInstance,
            DeploymentType deploymentType, DeploymentSubType deploymentSubType,
            Operation operation, Strategy strategy, ExecutionMode executionMode) {
        this.intgFactory = intgFactory;
        this.systemInstance = systemInstance;
        this.deploymentType = deploymentType;
        this.deploymentSubType = deploymentSubType;
        this.operation = operation;
        this.strategy = strategy;
        this.executionMode = executionMode;
    }

    public void setPatches(PatchPackagesBag patches) {
        this.patches = patches;
    }

    public OPlanFacade getOplanFacade() {
        return new OPlanFacade(this);
    }
}
