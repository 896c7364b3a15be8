package oracle.opatchauto.oms.nodeframework.oms;

import model.SystemInstance;
import oracle.opatchauto.oms.OMSSessionHelper;

/**
 * Prints the configuration of the OMS domain (primary and standby OMS instances, repository,
 * platform and plugin feature sets) found for the patching session, to its own
 * gcdomain_configuration_* log under the patch's log directory when logOnly is set, else on the
 * console. Throws when the model holds no OMS running on this host.
 */
public class OMSConfigurationPrinter {

    public static void printGCDomainConfigurationGraph(String oracleHomePath, String cookedPatchDir,
                                                       SystemInstance instance, boolean logOnly) {
        OMSSessionHelper.printGCDomainConfigurationGraph(oracleHomePath, cookedPatchDir, instance, logOnly);
    }
}
