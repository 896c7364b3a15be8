/* Stand-in for the repository schema manager's utilities (not the real library): writes the script
 * that turns a schema's editioned synonyms into non-editioned ones and runs it on the repository. */
package oracle.sysman.emdrep.schemamanager.action;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import oracle.sysman.emdrep.RepositoryTool;

public class EMSchemaUtils {

    private final String oracleHome;

    public EMSchemaUtils(String oracleHome, Object logger) {
        this.oracleHome = oracleHome;
    }

    /**
     * Writes <workerSqlPath>/per_edition_ne_synonym_cutover.sql with one CREATE OR REPLACE
     * NONEDITIONABLE SYNONYM per editioned synonym of reposUser and runs it. Returns 0 on success,
     * 1 on any failure.
     */
    public int generatePerEditionNESynonymCutOverScript(Connection con, String masterSqlPath, String workerSqlPath,
            String dbUser, String reposUser) {
        File script = new File(workerSqlPath, "per_edition_ne_synonym_cutover.sql");
        try (PreparedStatement ps = con.prepareStatement("SELECT s.SYNONYM_NAME, s.TABLE_OWNER, s.TABLE_NAME FROM DBA_SYNONYMS s "
                + "JOIN DBA_OBJECTS o ON o.OWNER = s.OWNER AND o.OBJECT_NAME = s.SYNONYM_NAME AND o.OBJECT_TYPE = 'SYNONYM' "
                + "WHERE s.OWNER = ? AND o.EDITION_NAME IS NOT NULL")) {
            ps.setString(1, reposUser.toUpperCase());
            try (ResultSet rs = ps.executeQuery(); PrintWriter w = new PrintWriter(script, "UTF-8")) {
                w.println("Rem Non-editioned synonym cutover of " + reposUser + " (generated for " + dbUser + " from "
                        + oracleHome + ")");
                while (rs.next()) {
                    w.println("CREATE OR REPLACE NONEDITIONABLE SYNONYM " + reposUser + "." + rs.getString(1) + " FOR "
                            + rs.getString(2) + "." + rs.getString(3) + ";");
                }
            }
            RepositoryTool.runScript(con, script, new HashMap<>());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
