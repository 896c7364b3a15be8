/* Stand-in for the planning SDK's ExecutionPlan (not the real library): the phases generated for
   one operation on one patch package. */
package oracle.oplan.sdk.exec.api;

import java.util.List;

import oracle.opatch.system.automation.jaxb.Operation;

public class ExecutionPlan {

    private final Operation operation;
    private final String patchLocation;
    private final String deployment;
    private final List<ExecutionPhase> executionPhase;

    public ExecutionPlan(Operation operation, String patchLocation, String deployment,
            List<ExecutionPhase> executionPhase) {
        this.operation = operation;
        this.patchLocation = patchLocation;
        this.deployment = deployment;
        this.executionPhase = executionPhase;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getPatchLocation() {
        return patchLocation;
    }

    /** How the plan deploys, e.g. "IN_PLACE ROLLING_UPGRADE MANUAL OPATCH". */
    public String getDeployment() {
        return deployment;
    }

    public List<ExecutionPhase> getExecutionPhase() {
        return executionPhase;
    }
}
