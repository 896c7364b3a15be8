/* Stand-in for the patch automation model's Strategy (not the real library): the execution
   strategy of a plan. */
package oracle.opatch.system.automation.jaxb;

public enum Strategy {
    MANUAL
}
