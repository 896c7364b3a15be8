package oracle.oplan.oms.driver.jmx.oms;

/**
 * A feature set installed in an OMS home (the platform one or a plugin), by name and version.
 */
public class FeatureSetEntity {

    private final String featureSetName;
    private final String featureSetVersion;

    public FeatureSetEntity(String featureSetName, String featureSetVersion) {
        this.featureSetName = featureSetName;
        this.featureSetVersion = featureSetVersion;
    }

    public String getFeatureSetName() {
        return featureSetName;
    }

    public String getFeatureSetVersion() {
        return featureSetVersion;
    }

    public String toString() {
        return featureSetName + ":" + featureSetVersion;
    }
}
