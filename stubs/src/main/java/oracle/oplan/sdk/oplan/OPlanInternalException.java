/* Stand-in for the planning SDK's OPlanInternalException (not the real library): unchecked
   planning failure. */
package oracle.oplan.sdk.oplan;

public class OPlanInternalException extends RuntimeException {

    public OPlanInternalException(String message) {
        super(message);
    }
}
