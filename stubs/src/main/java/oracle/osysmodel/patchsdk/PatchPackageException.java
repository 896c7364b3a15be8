/* Stand-in for the system-model patch SDK's PatchPackageException (not the real library): a folder
   is not a readable patch. */
package oracle.osysmodel.patchsdk;

public class PatchPackageException extends RuntimeException {
    public PatchPackageException(String message) {
        super(message);
    }
}
