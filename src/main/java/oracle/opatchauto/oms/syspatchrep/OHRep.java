/*
 * Pairs a home path with its home name, both fixed at construction; only the path has a getter.
 */
package oracle.opatchauto.oms.syspatchrep;

/** The home a sub-patch applies to. */
public class OHRep {

    private final String oracleHome;
    private final String homeName;

    public OHRep(String oracleHome, String homeName) {
        this.oracleHome = oracleHome;
        this.homeName = homeName;
    }

    public String getOracleHome() {
        return oracleHome;
    }
}
