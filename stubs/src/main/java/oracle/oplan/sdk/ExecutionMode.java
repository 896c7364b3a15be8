/* Stand-in for the planning SDK's ExecutionMode (not the real library): the tool that will run
   a plan. */
package oracle.oplan.sdk;

public enum ExecutionMode {
    OPATCH
}
