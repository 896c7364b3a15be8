/* Stand-in for the patch automation model's Operation (not the real library): the patching
   operation a plan is made for. */
package oracle.opatch.system.automation.jaxb;

public enum Operation {
    APPLY, ROLLBACK
}
