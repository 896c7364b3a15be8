/* Stand-in for the patch automation model's DeploymentSubType (not the real library): whether
   OMS instances are patched one at a time. */
package oracle.opatch.system.automation.jaxb;

public enum DeploymentSubType {
    ROLLING_UPGRADE, NON_ROLLING_UPGRADE
}
