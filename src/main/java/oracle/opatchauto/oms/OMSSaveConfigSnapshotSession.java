package oracle.opatchauto.oms;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import model.SystemInstance;

import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * saveConfigurationSnapshot: collects the configuration of the OMS system (the system model of
 * the product driver) and saves it, as the configuration graph apply prints, in a snapshot file
 * under the home's log folder, then tells the user where the file is.
 */
public class OMSSaveConfigSnapshotSession extends OMSPatchingSession implements Help {

    /** Name prefix of the file OMSSessionHelper.printGCDomainConfigurationGraph writes. */
    private static final String SNAPSHOT_PREFIX = "gcdomain_configuration_";

    protected OMSSaveConfigSnapshotSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }

    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error {
        OLogger.debug("OMSSaveConfigSnapshotSession::process()");
        OLogger.logTime(new StringBuffer("Starting saveConfigurationSnapshotSession at "));
        String logFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null, true);
        OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + logFile + "\n");
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
        // Files written from here on are newer than this, with a margin for coarse file times.
        long startTime = System.currentTimeMillis() - 2000;

        OPatchAutoStateManagerFactory.getInstance().setCurrentState(
                "Generate configuration context of OMS instance domain");
        try {
            OPatchAutoLogger.println("\nCollect Target Data: In Progress...");
            ProductDriverWrapper.init(oracleHomePath);
            SystemInstance instance = ProductDriverWrapper.getSystemInstance();
            OPatchAutoLogger.println("Collect Target Data: Completed.");
            String cookedPatchDir = NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, patchLocation);
            OMSSessionHelper.printGCDomainConfigurationGraph(oracleHomePath, cookedPatchDir, instance, true);
            // Main does not leave the state on success, and the exit code follows the state.
            OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            OPatchAutoStateManagerFactory.getInstance().setErrorCode(232);
            String msg = OLogger.getString("OUI-67967");
            OPatchAutoLogger.println(msg);
            RuntimeException re = new RuntimeException(msg);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // The printer names its file itself, so the newest such file of this run is looked up.
        Path logDir = Paths.get(OPatchOMSEnv.getLogFileLocation(oracleHomePath));
        Optional<Path> snapshot;
        try (Stream<Path> files = Files.walk(logDir, 4)) {
            snapshot = files.filter(f -> f.getFileName().toString().startsWith(SNAPSHOT_PREFIX)
                    && f.toFile().isFile() && f.toFile().lastModified() >= startTime)
                    .max(Comparator.comparingLong(f -> f.toFile().lastModified()));
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            snapshot = Optional.empty();
        }
        if (!snapshot.isPresent()) {
            String msg = OPatchOMSEnv.getPatcher() + " was not able to save the configuration snapshot in "
                    + logDir + ".";
            OPatchAutoLogger.println(msg);
            throw new RuntimeException(msg);
        }
        String msg = "The configuration snapshot of the OMS system is saved in "
                + snapshot.get().toFile().getAbsolutePath();
        OLogger.println(msg);
        OPatchAutoLogger.println(msg);
    }

    @Override
    public void displayHelp() {
        displayHelp(StringConstants.HELP_OMS_CONFIG_SNAP_SHOT_FILE);
    }
}
