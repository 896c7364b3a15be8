/* Stand-in for the repository's PL/SQL packages and SQL functions (not the real database code):
 * each package member the patching tool calls is a Java method doing its work on the stand-in
 * tables of emrep_schema.sql. Reached from CALL statements (RepositorySession) and, for functions
 * used inside queries, through the H2 aliases SYS.EM_PACKAGE_CALL, SYS.SYS_CONTEXT and SYS.TO_NUMBER. */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RepositoryPackages {

    /** Package constants the tool names in its statements. */
    static final Map<String, String> CONSTANTS = Map.of(
            "EM_LCM_ADMIN.PHASE_RUAPPLY", "RUAPPLY", "EM_LCM_ADMIN.PHASE_RUROLLBACK", "RUROLLBACK",
            "EM_LCM_ADMIN.G_PHASE_RUAPPLY", "RUAPPLY", "EM_LCM_ADMIN.G_PHASE_RUROLLBACK", "RUROLLBACK");

    /** The packages carried out here (member references to them are recognised in SQL text). */
    static final String PACKAGES = "EM_LCM_ADMIN|EM_LCM_EDITION_MGMT|EM_LCMLOCK_UTIL|EM_NZDTLCM_UTIL|ZDT_UTILS"
            + "|EM_ZDT_CONTEXT|EM_ZDT_ONLINE_MRS_FRAMEWORK|MGMT_PATCH_UTIL|MGMT_TARGET|NZDT_ADD_OMS_JOB|EM_MS_APP_LCM_ZDT";

    private RepositoryPackages() {
    }

    /** H2 alias SYS_CONTEXT('USERENV', key). */
    public static String sysContext(Connection c, String namespace, String key) throws SQLException {
        // The namespace is ignored in this stub, and any key other than these two gives null. In
        // Oracle, SYS_CONTEXT with USERENV raises ORA-02003 for an unknown parameter.
        switch (key.toUpperCase(Locale.ROOT)) {
            case "SESSION_USER":
                return c.getMetaData().getUserName();
            case "SESSION_EDITION_NAME":
                return sessionEdition(c);
            default:
                return null; // e.g. CLOUD_SERVICE: not a cloud database
        }
    }

    /** H2 alias TO_NUMBER(text). */
    public static BigDecimal toNumber(String s) {
        return s == null ? null : new BigDecimal(s.trim());
    }

    /** H2 alias EM_PACKAGE_CALL('PKG.MEMBER', args...): a package function used inside a query. */
    public static String packageCall(Connection c, String name, String... args) throws SQLException {
        Object r = call(c, name, args.clone());
        return r == null ? null : r.toString();
    }

    static String sessionEdition(Connection c) throws SQLException {
        return first(c, "SELECT @SESSION_EDITION");
    }

    /**
     * Runs package member PKG.MEMBER. args holds the IN values (String or Number) by position; an
     * OUT argument's slot is overwritten with its value. Returns the function result (null for a
     * procedure).
     */
    static Object call(Connection c, String name, Object[] a) throws SQLException {
        String pkg = name.substring(0, name.indexOf('.'));
        String status = first(c, "SELECT STATUS FROM SYS.DBA_OBJECTS WHERE OWNER = 'SYSMAN' AND OBJECT_NAME = ? "
                + "AND OBJECT_TYPE = 'PACKAGE'", pkg);
        if (status == null) {
            throw new SQLException("ORA-06550: PLS-00201: identifier '" + name + "' must be declared", "65000", 6550);
        }
        if (!status.equals("VALID")) {
            throw new SQLException("ORA-04063: package \"SYSMAN." + pkg + "\" has errors", "65000", 4063);
        }
        String user = c.getMetaData().getUserName();
        switch (name) {
            case "EM_LCMLOCK_UTIL.GET_LCM_LOCK": // (client_id, OUT lock_num, mode) -> 0 taken, 1 busy
                if (first(c, "SELECT COUNT(*) FROM SYSMAN.EM_LCM_LOCKS").equals("0")) {
                    int id = Integer.parseInt(first(c, "SELECT NEXT VALUE FOR SYSMAN.EM_LCM_SEQ"));
                    update(c, "INSERT INTO SYSMAN.EM_LCM_LOCKS VALUES (?, ?, ?, ?)", id, num(a[0]), a[2], now());
                    a[1] = id;
                    return 0;
                }
                a[1] = 0;
                return 1;
            case "EM_LCMLOCK_UTIL.RELEASE_LCM_LOCK": // (lock_num, client_id) -> 0 released
                return update(c, "DELETE FROM SYSMAN.EM_LCM_LOCKS WHERE LOCK_ID = ? AND CLIENT_ID = ?",
                        num(a[0]), num(a[1])) > 0 ? 0 : 1;
            case "ZDT_UTILS.SET_WORKING_EDITION": // (host, edition)
                requireEdition(c, a[1]);
                if (update(c, "UPDATE SYSMAN.GC_OMS_INFO SET WORKING_EDITION = ? WHERE HOST_URL = ?", upper(a[1]), a[0]) == 0) {
                    throw new SQLException("ORA-20001: no OMS is registered for host " + a[0], "72000", 20001);
                }
                return null;
            case "EM_ZDT_CONTEXT.SET_DEFAULT_EDITION_NAME": // (edition)
                requireEdition(c, a[0]);
                update(c, "UPDATE SYSMAN.EM_LCM_CONTEXT SET DEFAULT_EDITION = ?", upper(a[0]));
                return null;
            case "EM_ZDT_ONLINE_MRS_FRAMEWORK.INITIALIZE": // () for the session's edition
                setActualization(c, sessionEdition(c), "INITIALIZED");
                return null;
            case "EM_ZDT_ONLINE_MRS_FRAMEWORK.FINALIZE": // (previous edition)
                setActualization(c, sessionEdition(c), "FINALIZED");
                setActualization(c, upper(a[0]), "RETIRED");
                return null;
            case "EM_ZDT_ONLINE_MRS_FRAMEWORK.TRASH": // (edition)
                setActualization(c, upper(a[0]), "TRASHED");
                return null;
            case "MGMT_TARGET.UNHIDE_TGT_TYPE_UPDATES":
            case "MGMT_PATCH_UTIL.MGMT_PATCH_POST_NZDT_ACTION":
            case "MGMT_PATCH_UTIL.MGMT_PATCH_POST_DOWNTIME_ACTION":
                log(c, pkg, name + " run by " + user + " in edition " + sessionEdition(c));
                return null;
            case "NZDT_ADD_OMS_JOB.SUBMIT_JOB_ADD_OMS": // (location, host, oper, skip, batch, batch list) -> job
            case "NZDT_ADD_OMS_JOB.SET_ZDT_MODE":
                return submitJob(c, name.endsWith("SET_ZDT_MODE") ? "SET_ZDT_MODE" : "ADD_OMS_PATCHING", user, a);
            case "EM_MS_APP_LCM_ZDT.GET_OPERATIONAL_STATUS": { // (mode, count, b1, b2, OUT status, OUT message)
                int up = Integer.parseInt(first(c, "SELECT COUNT(*) FROM SYSMAN.GC_OMS_INFO g JOIN SYSMAN.MGMT_TARGETS t "
                        + "ON t.HOST_NAME = g.HOST_NAME AND t.TARGET_TYPE = 'oracle_oms' JOIN SYSMAN.EM_CURRENT_AVAILABILITY a "
                        + "ON a.TARGET_GUID = t.TARGET_GUID AND a.CURRENT_STATUS = 1"));
                a[4] = up >= num(a[1]) ? 1 : 0;
                a[5] = up + " of " + num(a[1]) + " monitoring services are up in " + a[0] + " mode";
                return null;
            }
            case "EM_LCM_ADMIN.IS_LCM_ADMINUSER": // (user) -> 1 admin, 10 other user's operation open, 0 not admin
                return isLcmAdmin(c, upper(a[0]));
            case "EM_LCM_ADMIN.GET_SESSION_LCM_ADMINUSER":
                return first(c, "SELECT DB_USER FROM SYSMAN.EM_LCM_OPERATIONS WHERE STATUS = 'STARTED'");
            case "EM_LCM_ADMIN.LCM_OP_STARTED_BY": { // (user, phase) -> operation id, 0 refused
                String u = upper(a[0]);
                if (isLcmAdmin(c, u) != 1) {
                    return 0;
                }
                String open = first(c, "SELECT OP_ID FROM SYSMAN.EM_LCM_OPERATIONS WHERE STATUS = 'STARTED' AND DB_USER = ?", u);
                if (open != null) {
                    return Integer.parseInt(open);
                }
                int id = Integer.parseInt(first(c, "SELECT NEXT VALUE FOR SYSMAN.EM_LCM_SEQ"));
                update(c, "INSERT INTO SYSMAN.EM_LCM_OPERATIONS VALUES (?, ?, ?, 'STARTED', ?, NULL)", id, u, a[1], now());
                return id;
            }
            case "EM_LCM_ADMIN.LCM_OP_COMPLETED_BY": { // (user, phase) -> operation id, 0 none open
                String open = first(c, "SELECT OP_ID FROM SYSMAN.EM_LCM_OPERATIONS WHERE STATUS = 'STARTED' AND DB_USER = ?",
                        upper(a[0]));
                if (open == null) {
                    return 0;
                }
                update(c, "UPDATE SYSMAN.EM_LCM_OPERATIONS SET STATUS = 'COMPLETED', COMPLETED_ON = ? WHERE OP_ID = ?",
                        now(), Integer.parseInt(open));
                return Integer.parseInt(open);
            }
            case "EM_LCM_EDITION_MGMT.LCM_STARTED_WITH": // (edition, phase, version) -> 1
                update(c, "INSERT INTO SYSMAN.EM_LCM_SESSIONS VALUES (?, ?, ?, 'STARTED', ?, NULL)", upper(a[0]), a[1], a[2], now());
                return 1;
            case "EM_LCM_EDITION_MGMT.LCM_COMPLETED_WITH": // (edition, phase, version) -> sessions completed
                return update(c, "UPDATE SYSMAN.EM_LCM_SESSIONS SET STATUS = 'COMPLETED', COMPLETED_ON = ? "
                        + "WHERE EDITION_NAME = ? AND STATUS = 'STARTED'", now(), upper(a[0]));
            case "EM_NZDTLCM_UTIL.UPDATE_LCM_INFO": // (edition, 'TRUE'/'FALSE', operation, system patch id) -> 1
                update(c, "UPDATE SYSMAN.EM_LCM_CONTEXT SET EDITION_NAME = ?, LCM_ON = ?, UPGRADE_ACTION = ?, SYSTEM_PATCH_ID = ?",
                        upper(a[0]), "TRUE".equalsIgnoreCase(String.valueOf(a[1])) ? 1 : 0, a[2], a[3]);
                return 1;
            default:
                throw new SQLException("ORA-06550: PLS-00302: component '" + name.substring(pkg.length() + 1)
                        + "' must be declared", "65000", 6550);
        }
    }

    private static int isLcmAdmin(Connection c, String u) throws SQLException {
        String other = first(c, "SELECT COUNT(*) FROM SYSMAN.EM_LCM_OPERATIONS WHERE STATUS = 'STARTED' AND DB_USER <> ?", u);
        if (!other.equals("0")) {
            return 10;
        }
        if (u.equals("SYS")) {
            return 1;
        }
        return first(c, "SELECT COUNT(*) FROM SYS.DBA_ROLE_PRIVS WHERE GRANTEE = ? AND GRANTED_ROLE = 'EM_LCM_ADMIN_ROLE'", u)
                .equals("0") ? 0 : 1;
    }

    /** Records a job for each host of the batch list; a host's run succeeds when its agent is up. */
    private static String submitJob(Connection c, String kind, String owner, Object[] a) throws SQLException {
        String job = kind + "_" + first(c, "SELECT NEXT VALUE FOR SYSMAN.EM_JOB_SEQ");
        List<String> hosts = new ArrayList<>();
        for (String h : String.valueOf(a[5]).split(",")) {
            if (!h.trim().isEmpty()) {
                hosts.add(h.trim());
            }
        }
        for (String h : hosts) {
            boolean up = !first(c, "SELECT COUNT(*) FROM SYSMAN.MGMT_TARGETS t JOIN SYSMAN.EM_CURRENT_AVAILABILITY a "
                    + "ON a.TARGET_GUID = t.TARGET_GUID WHERE t.TARGET_TYPE = 'oracle_emd' AND t.HOST_NAME = ? "
                    + "AND a.CURRENT_STATUS = 1", h).equals("0");
            String status = up ? "Succeeded" : "Failed";
            update(c, "INSERT INTO SYSMAN.MGMT$JOB_EXECUTION_HISTORY VALUES (?, ?, ?, ?, 0, ?)", job, owner, h, status, now());
            update(c, "INSERT INTO SYSMAN.MGMT$JOB_STEP_HISTORY VALUES (?, ?, ?, ?, ?)", job, h, kind, status,
                    (up ? "Ran on " : "Agent is down on ") + h + ": " + a[0] + " " + a[2] + " " + a[3] + " " + a[4]);
        }
        return job;
    }

    private static void requireEdition(Connection c, Object edition) throws SQLException {
        if (first(c, "SELECT EDITION_NAME FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = ?", upper(edition)) == null) {
            throw new SQLException("ORA-38802: edition does not exist", "42000", 38802);
        }
    }

    private static void setActualization(Connection c, String edition, String status) throws SQLException {
        if (update(c, "UPDATE SYSMAN.EM_ACTUALIZATION_STATE SET STATUS = ?, LAST_MODIFIED = ? WHERE EDITION_NAME = ?",
                status, now(), edition) == 0) {
            update(c, "INSERT INTO SYSMAN.EM_ACTUALIZATION_STATE VALUES (?, ?, ?)", edition, status, now());
        }
    }

    /** Records a message in SYSMAN.MGMT_EMDEP_LOGS (also used by the rcu/RepManager stand-in). */
    public static void log(Connection c, String component, String message) throws SQLException {
        update(c, "INSERT INTO SYSMAN.MGMT_EMDEP_LOGS VALUES (0, ?, ?, ?, ?)", component, component + "_ID", message, now());
    }

    static String first(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    static String upper(Object o) {
        return o == null ? null : o.toString().trim().replace("\"", "").toUpperCase(Locale.ROOT);
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
    }
}
