/* Stand-in for the patch automation model's CommandAction (not the real library):
   <commandAction runAs="..."><command>...</command>...</commandAction>. */
package oracle.opatch.system.automation.jaxb;

import java.util.List;

public class CommandAction extends ActionType {

    private final String runAs;
    private final List<Command> command;

    public CommandAction(String runAs, List<Command> command) {
        super(null);
        this.runAs = runAs;
        this.command = command;
    }

    public String getRunAs() {
        return runAs;
    }

    public List<Command> getCommand() {
        return command;
    }
}
