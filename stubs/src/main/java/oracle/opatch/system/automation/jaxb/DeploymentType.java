/* Stand-in for the patch automation model's DeploymentType (not the real library): how a patch
   is deployed. */
package oracle.opatch.system.automation.jaxb;

public enum DeploymentType {
    IN_PLACE
}
