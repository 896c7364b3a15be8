package oracle.opatchauto.oms;

/**
 * Tracker of the files a patching session leaves behind. The sessions only declare variables of
 * this type; no member is used.
 */
public interface SessionTracker {
}
