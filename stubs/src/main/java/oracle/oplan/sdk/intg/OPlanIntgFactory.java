/* Stand-in for the planning SDK's OPlanIntgFactory (not the real library): what a product hands
   the planner: its variable resolver for step commands. */
package oracle.oplan.sdk.intg;

import oracle.oplan.sdk.oplan.VariableResolver;

public interface OPlanIntgFactory {

    VariableResolver getVariableResolver();
}
