/* Stand-in for the planning SDK's VariableResolver (not the real library): resolves %NAME%
   variables in a step command. The base resolver replaces the names set in the planner
   environment of the current thread (OPlan.getInstance().getOPlanEnv()); a product overrides
   resolve() with its own rules. */
package oracle.oplan.sdk.oplan;

import java.util.Properties;

public class VariableResolver {

    public VariableResolver() {
    }

    public String resolve(String text) {
        if (text == null) {
            return null;
        }
        Properties env = OPlan.getInstance().getOPlanEnv().getProperties();
        for (String name : env.stringPropertyNames()) {
            text = text.replace("%" + name + "%", env.getProperty(name));
        }
        return text;
    }
}
