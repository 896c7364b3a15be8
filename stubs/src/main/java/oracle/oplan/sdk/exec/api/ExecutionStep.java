/* Stand-in for the planning SDK's ExecutionStep (not the real library): one automation action of
   a patch on one host with its resolved command lines. */
package oracle.oplan.sdk.exec.api;

import java.util.List;

import model.common.Host;
import oracle.opatch.system.automation.jaxb.ActionType;

public class ExecutionStep {

    /** One command line of a step. */
    public static class Command {
        private String value;

        public Command(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private final Host host;
    private final ActionType automationAction;
    private final List<Command> command;

    public ExecutionStep(Host host, ActionType automationAction, List<Command> command) {
        this.host = host;
        this.automationAction = automationAction;
        this.command = command;
    }

    public Host getHost() {
        return host;
    }

    public ActionType getAutomationAction() {
        return automationAction;
    }

    public List<Command> getCommand() {
        return command;
    }
}
