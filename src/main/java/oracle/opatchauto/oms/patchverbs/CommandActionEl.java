package oracle.opatchauto.oms.patchverbs;

import java.util.List;

/** A command run as a user: script and its parameters. */
public class CommandActionEl extends ActionEl {

    private final String runAs;
    private final String script;
    private final List parameters;

    public CommandActionEl(String runAs, String script, List parameters) {
        this.runAs = runAs;
        this.script = script;
        this.parameters = parameters;
    }
}
