/* Stand-in for the planning SDK's ExecutionPhase (not the real library): the steps before
   (PRE_PATCH) or after (POST_PATCH) the binary patching; the step list may be changed. */
package oracle.oplan.sdk.exec.api;

import java.util.List;

public class ExecutionPhase {

    public enum PhaseType {
        PRE_PATCH, POST_PATCH
    }

    private final PhaseType phaseType;
    private final List<ExecutionStep> executionStep;

    public ExecutionPhase(PhaseType phaseType, List<ExecutionStep> executionStep) {
        this.phaseType = phaseType;
        this.executionStep = executionStep;
    }

    public PhaseType getPhaseType() {
        return phaseType;
    }

    public List<ExecutionStep> getExecutionStep() {
        return executionStep;
    }
}
