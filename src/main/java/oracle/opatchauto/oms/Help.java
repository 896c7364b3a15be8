package oracle.opatchauto.oms;

/**
 * A session that can show its own help text.
 */
public interface Help {

    boolean helpPresent();

    void displayHelp();
}
