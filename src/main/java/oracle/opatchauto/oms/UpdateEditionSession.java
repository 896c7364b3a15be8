/*
 * Reads the patching edition from the home's edition file and stores it, with the repository
 * password, in OPatchOMSEnv. When no system patch ID was given, it derives one from a system patch
 * location. It then connects to the repository, switches the working edition of the OMS(s), and
 * records the edition when a system patch ID is known. Every failure leaves as a RuntimeException:
 * checked exceptions are wrapped with their stack trace kept, and the connection is closed on
 * every path.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.sql.Connection;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * updateedition: sets the working edition of the first OMS and of every additional OMS in the
 * repository to the patching edition recorded in the home (the "edition" file), and records that
 * edition in the LCM information of the system patch when one is known (-systemid or a system
 * patch location).
 */
public class UpdateEditionSession extends OMSPatchingSession {

    protected UpdateEditionSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String reposPassword) throws RuntimeException, Error {
        OLogger.debug("UpdateEditionSession::process()");
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        Connection conn = null;
        try {
            String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");

            // Starting from "" lets a missing edition file fall into the same failure as an empty
            // name read from the home.
            String editionName = "";
            if (new File(StringConstants.getEditionFilePath(oracleHomePath)).exists()) {
                editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
            }
            OPatchAutoLogger.println("Edition name retrieved from OH [" + editionName + "]");
            if (editionName.equals("")) {
                OLogger.println("Unable to retrieve valid Edition Name");
                throw new RuntimeException("Unable to retrieve valid Edition Name");
            }
            // The edition and password are stored only after the name is known to be non-empty.
            OPatchOMSEnv.setPatchingEditionName(editionName);
            OPatchOMSEnv.setSysmanPwd(reposPassword);

            String patchLoc = OPatchOMSEnv.getPatchloc();
            // The patch location is consulted only while the ID is still "", so a given -systemid
            // always wins over an ID derived from the location.
            if ("".equals(OPatchOMSEnv.getESysPatchID()) && patchLoc != null && !patchLoc.equals("")
                    && ESysPatchSDKHandler.isSystemPatchLoc(patchLoc)) {
                OPatchOMSEnv.setESysPatchID(ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLoc));
            }

            // The first two elements of the returned array are cast to strings for getConnection.
            // The password comes from the caller, not from the home.
            Object[] repoConnDetails = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            // Fills the additional OMS names that updateEditionOMS sets after the first OMS.
            OMSSessionHelper.checkIfMultiOMS();
            conn = OMSSessionHelper.getConnection((String) repoConnDetails[0], (String) repoConnDetails[1],
                    reposPassword);
            OMSSessionHelper.updateEditionOMS(conn);

            String systemPatchID = OPatchOMSEnv.getESysPatchID();
            if (systemPatchID != null && !systemPatchID.equals("")) {
                // The edition is recorded only after updateEditionOMS returned without throwing. A
                // null query result is the only failure sign checked here.
                if (OMSSessionHelper.executeQuery(conn, StringConstants.getUpdateEditionName(editionName)) == null) {
                    throw new RuntimeException("Unable to record the edition " + editionName
                            + " for the System patch " + systemPatchID);
                }
            } else {
                OPatchAutoLogger.println("No System patch is given, the LCM information is not updated.");
            }
            OLogger.println("The working edition of the OMS(s) is set to " + editionName + ".");
            OPatchAutoLogger.println("The working edition of the OMS(s) is set to " + editionName + ".");
        } catch (RuntimeException e) {
            // RuntimeExceptions, including the ones thrown above, pass through unchanged. Only
            // checked exceptions are wrapped below.
            throw e;
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            // The wrapper keeps the message and the original stack trace but does not set the
            // cause.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        } finally {
            // A failure while closing is only logged, so it never replaces the exception or the
            // normal completion of the try block.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                OPatchAutoLogger.println(e.getMessage());
            }
        }
    }
}
