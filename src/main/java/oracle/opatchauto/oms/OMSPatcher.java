package oracle.opatchauto.oms;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Start class: runs one command through OMSPatchingSession.main and exits with the exit code the
 * run leaves in OPatchOMSEnv. When an exception escapes, it is printed and the exit code is that
 * code, or 1 when it is 0.
 */
public class OMSPatcher {

    public static void main(String[] args) {
        int exitCode;
        try {
            new OMSPatchingSession().main(args);
            exitCode = OPatchOMSEnv.getOpatchExitCode();
        } catch (Throwable t) {
            System.err.println("omspatcher failed: " + t);
            OLogger.printStackTrace(t);
            exitCode = OPatchOMSEnv.getOpatchExitCode() != 0 ? OPatchOMSEnv.getOpatchExitCode() : 1;
        }
        System.exit(exitCode);
    }
}
