package oracle.opatchauto.oms;

/**
 * Ends a session on purpose (for example when the user answers "n"); the caller resets the state
 * manager before passing it on.
 */
public class ExitOPatchautoException extends RuntimeException {

    public ExitOPatchautoException(String message) {
        super(message);
    }
}
