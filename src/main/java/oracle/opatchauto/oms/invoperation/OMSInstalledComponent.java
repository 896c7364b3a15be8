package oracle.opatchauto.oms.invoperation;

/** A component installed in a home: name and version. */
public class OMSInstalledComponent {

    private final String name;
    private final String version;

    public OMSInstalledComponent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getCompName() {
        return name;
    }

    public String getCompInternalVersion() {
        return version;
    }
}
