/* Stand-in for the patch automation model's AutomationVariables (not the real library): the
   <variable> elements of <automationVariables>. */
package oracle.opatch.system.automation.jaxb;

import java.util.List;

public class AutomationVariables {

    private final List<Variable> variable;

    public AutomationVariables(List<Variable> variable) {
        this.variable = variable;
    }

    public List<Variable> getVariable() {
        return variable;
    }
}
