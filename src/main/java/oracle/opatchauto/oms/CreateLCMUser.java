package oracle.opatchauto.oms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Brings the LCM admin user (the non-SYS database user that patches the repository) up to the LCM
 * user version this home ships in OMSPatcher/adminConfig/lcmUserVersion.properties
 * (_lcmUserVersion): as SYS it grants the user the LCM admin role, creates the user's
 * LCM_ADMIN_PROPERTIES table when missing and records LCM_ADMIN_USER_VERSION there, the value
 * OMSSessionHelper.isUpgradedLCMUserVerExist compares with the home's version.
 */
public class CreateLCMUser {

    static final String LCM_ADMIN_ROLE = "EM_LCM_ADMIN_ROLE";

    /**
     * Keys: dbUser (the LCM admin user), sysPassword, omsHome. Returns what was done, for the log.
     * Throws when the user is SYS or unknown, the version is missing, or SYS cannot log on.
     */
    public static String updateLCMUser(HashMap params) throws Exception {
        String dbUser = String.valueOf(params.get("dbUser")).trim().toUpperCase(Locale.ROOT);
        String sysPassword = (String) params.get("sysPassword");
        String omsHome = (String) params.get("omsHome");
        if (dbUser.equals("SYS")) {
            throw new IllegalArgumentException("'" + dbUser + "' is not a non-SYS database user that can be an LCM admin user.");
        }
        String versionFile = OPatchOMSEnv.getLCMUserVersionFilePath();
        String version = OMSUtil.getProperty("_lcmUserVersion", versionFile);
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalStateException("No valid _lcmUserVersion in " + versionFile);
        }
        version = version.trim();
        String connStr = (String) OMSSessionHelper.getReposConnectionDetails(omsHome)[0];
        StringBuilder done = new StringBuilder(" LCM user " + dbUser + ":");
        try (Connection conn = OMSUtil.getConnection(connStr, "sys", sysPassword)) {
            if (count(conn, "SELECT COUNT(*) FROM DBA_USERS WHERE USERNAME = ?", dbUser) == 0) {
                throw new SQLException("The database user " + dbUser + " does not exist.");
            }
            if (count(conn, "SELECT COUNT(*) FROM DBA_ROLE_PRIVS WHERE GRANTEE = ? AND GRANTED_ROLE = ?", dbUser,
                    LCM_ADMIN_ROLE) == 0) {
                execute(conn, "GRANT " + LCM_ADMIN_ROLE + " TO " + dbUser);
                done.append(" granted ").append(LCM_ADMIN_ROLE).append(';');
            }
            if (count(conn, "SELECT COUNT(*) FROM DBA_TABLES WHERE OWNER = ? AND TABLE_NAME = 'LCM_ADMIN_PROPERTIES'",
                    dbUser) == 0) {
                execute(conn, "CREATE TABLE " + dbUser + ".LCM_ADMIN_PROPERTIES (NAME VARCHAR2(128) PRIMARY KEY, "
                        + "VALUE VARCHAR2(4000))");
                done.append(" created ").append(dbUser).append(".LCM_ADMIN_PROPERTIES;");
            }
            if (update(conn, "UPDATE " + dbUser + ".LCM_ADMIN_PROPERTIES SET VALUE = ? WHERE NAME = 'LCM_ADMIN_USER_VERSION'",
                    version) == 0) {
                update(conn, "INSERT INTO " + dbUser + ".LCM_ADMIN_PROPERTIES (NAME, VALUE) VALUES ('LCM_ADMIN_USER_VERSION', ?)",
                        version);
            }
            done.append(" LCM_ADMIN_USER_VERSION=").append(version);
        }
        OPatchAutoLogger.println("CreateLCMUser:" + done);
        return done.toString();
    }

    private static int count(Connection conn, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private static int update(Connection conn, String sql, String value) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            return ps.executeUpdate();
        }
    }

    private static void execute(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }
}
