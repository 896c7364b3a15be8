/* Stand-in for the OPatch SDK's OPatchComponent (not the real library): a component name and
   version named by a patch descriptor's components= entry. */
package oracle.opatch.opatchsdk;

public class OPatchComponent {
    private final String name;
    private final String version;

    OPatchComponent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name + ":" + version;
    }
}
