/* Stand-in for the OPatch SDK's OPatchException (not the real library): the error of a patch,
   inventory or apply/rollback operation of the OPatch stand-in. */
package oracle.opatch.opatchsdk;

public class OPatchException extends RuntimeException {
    public OPatchException(String message) {
        super(message);
    }
}
