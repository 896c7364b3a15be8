/* Stand-in for an Oracle database session of the thin driver (not the real library): a proxy over
 * an H2 connection that carries out the Oracle statements H2 lacks (editions, ALTER SESSION/
 * SYSTEM/DATABASE, anonymous blocks, CALL of package members, package references in queries) on
 * the stand-in tables, and hands every other statement to H2 unchanged. */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RepositorySession implements InvocationHandler {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern CREATE_EDITION = Pattern.compile("create\\s+edition\\s+(\\S+)", FLAGS);
    private static final Pattern DROP_EDITION = Pattern.compile("drop\\s+edition\\s+(\\S+)(\\s+cascade)?", FLAGS);
    private static final Pattern GRANT_EDITION = Pattern.compile(
            "grant\\s+use\\s+on\\s+edition\\s+(\\S+)\\s+to\\s+(\\S+)(\\s+with\\s+grant\\s+option)?", FLAGS);
    private static final Pattern SESSION_EDITION = Pattern.compile("alter\\s+session\\s+set\\s+edition\\s*=\\s*(\\S+)", FLAGS);
    private static final Pattern SESSION_SCHEMA = Pattern.compile(
            "alter\\s+session\\s+set\\s+current_schema\\s*=\\s*(\\S+)", FLAGS);
    private static final Pattern DEFAULT_EDITION = Pattern.compile(
            "alter\\s+database\\s+default\\s+edition\\s*=\\s*(\\S+)", FLAGS);
    private static final Pattern ALTER_SYSTEM = Pattern.compile(
            "alter\\s+system\\s+set\\s+(\\w+)\\s*=\\s*('[^']*'|[^\\s']+)(\\s+sid\\s*=\\s*'[^']*')?", FLAGS);
    private static final Pattern PACKAGE_DDL = Pattern.compile(
            "create\\s+or\\s+replace\\s+package\\s+(body\\s+)?([\\w$#.\"]+).*", FLAGS);
    private static final Pattern SYNONYM_DDL = Pattern.compile(
            "create\\s+or\\s+replace\\s+(editionable\\s+|noneditionable\\s+)?synonym\\s+([\\w$#.\"]+)\\s+for\\s+([\\w$#.\"]+)", FLAGS);
    private static final Pattern BLOCK = Pattern.compile("begin\\s(.*?)\\bend(\\s+[\\w$#\"]+)?\\s*;?", FLAGS);
    private static final Pattern EXECUTE_IMMEDIATE = Pattern.compile("execute\\s+immediate\\s+'(.*)'", FLAGS);
    private static final Pattern CALL = Pattern.compile(
            "\\{?\\s*(\\?\\s*=\\s*)?(call\\s+)?([\\w$#.\"]+)\\s*(\\((.*)\\))?\\s*\\}?", FLAGS);
    private static final Pattern MEMBER = Pattern.compile(
            "\\b(?:SYSMAN\\s*\\.\\s*)?(" + RepositoryPackages.PACKAGES + ")\\s*\\.\\s*(\\w+)", Pattern.CASE_INSENSITIVE);

    private final Connection h2;

    private RepositorySession(Connection h2) {
        this.h2 = h2;
    }

    /** Starts the session in the user's schema and the database's default edition. */
    static Connection open(Connection h2, String user) throws SQLException {
        try (Statement st = h2.createStatement()) {
            if (RepositoryPackages.first(h2, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?",
                    user) != null) {
                st.execute("SET SCHEMA " + user);
            }
            st.execute("SET SCHEMA_SEARCH_PATH SYSMAN, SYS");
        }
        setEdition(h2, RepositoryPackages.first(h2,
                "SELECT PROPERTY_VALUE FROM SYS.DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'"));
        RepositorySession s = new RepositorySession(h2);
        return (Connection) Proxy.newProxyInstance(RepositorySession.class.getClassLoader(),
                new Class<?>[] {Connection.class}, s);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        switch (m.getName()) {
            case "createStatement":
                return statement(Statement.class, h2.createStatement(), null);
            case "prepareStatement": {
                String sql = ((String) args[0]).trim();
                if (isOracleOnly(sql)) {
                    return statement(PreparedStatement.class, h2.createStatement(), sql);
                }
                return h2.prepareStatement(translate(sql));
            }
            case "prepareCall":
                return Proxy.newProxyInstance(RepositorySession.class.getClassLoader(),
                        new Class<?>[] {CallableStatement.class}, new CallHandler((String) args[0]));
            default:
                return delegate(h2, m, args);
        }
    }

    /**
     * A Statement (sql == null) or a PreparedStatement of an Oracle-only statement: execute runs
     * the text through run(); everything else goes to the H2 statement.
     */
    private Object statement(Class<?> type, Statement st, String sql) {
        return Proxy.newProxyInstance(RepositorySession.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            String text = sql != null && (a == null || a.length == 0) ? sql : null;
            if (text == null && a != null && a.length >= 1 && a[0] instanceof String) {
                text = (String) a[0];
            }
            switch (m.getName()) {
                case "execute":
                    return run(st, text);
                case "executeUpdate":
                    run(st, text);
                    return Math.max(st.getUpdateCount(), 0);
                case "executeQuery":
                    return st.executeQuery(translate(text.trim()));
                default:
                    return delegate(st, m, a);
            }
        });
    }

    /** Executes one statement as Oracle would; true when it produced a result set. */
    boolean run(Statement st, String sql) throws SQLException {
        String s = sql.trim();
        Matcher m;
        // Oracle compiles an anonymous block as PL/SQL, but this stub splits the body between
        // BEGIN and END on semicolons and runs each part in turn. Only plain sequences of
        // statements are carried out: EXECUTE IMMEDIATE of a quoted literal, NULL, and package
        // member calls. A block that starts with a DECLARE section does not match here and goes to
        // H2.
        if ((m = BLOCK.matcher(s)).matches()) {
            for (String part : split(m.group(1), ';')) {
                Matcher e = EXECUTE_IMMEDIATE.matcher(part);
                if (e.matches()) {
                    run(st, e.group(1).replace("''", "'"));
                } else if (part.equalsIgnoreCase("null")) {
                    continue;
                } else if (part.matches("(?s)[\\w$#\"]+(\\.[\\w$#\"]+)+\\s*(\\(.*\\))?")) {
                    new CallHandler(part).execute();
                } else {
                    run(st, part);
                }
            }
        } else if ((m = CREATE_EDITION.matcher(s)).matches()) {
            String ed = RepositoryPackages.upper(m.group(1));
            if (RepositoryPackages.first(h2, "SELECT EDITION_NAME FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = ?", ed) != null) {
                throw new SQLException("ORA-00955: name is already used by an existing object", "42000", 955);
            }
            // A new edition is the child of the newest one (the edition nothing derives from).
            String parent = RepositoryPackages.first(h2, "SELECT EDITION_NAME FROM SYS.ALL_EDITIONS e WHERE NOT EXISTS "
                    + "(SELECT 1 FROM SYS.ALL_EDITIONS c WHERE c.PARENT_EDITION_NAME = e.EDITION_NAME)");
            RepositoryPackages.update(h2, "INSERT INTO SYS.ALL_EDITIONS VALUES (?, ?, 'YES')", ed, parent);
        } else if ((m = GRANT_EDITION.matcher(s)).matches()) {
            String ed = existingEdition(m.group(1));
            String grantee = RepositoryPackages.upper(m.group(2));
            RepositoryPackages.update(h2, "DELETE FROM SYS.DBA_TAB_PRIVS WHERE GRANTEE = ? AND TABLE_NAME = ? AND TYPE = 'EDITION'",
                    grantee, ed);
            RepositoryPackages.update(h2, "INSERT INTO SYS.DBA_TAB_PRIVS VALUES (?, 'SYS', ?, 'USE', ?, 'EDITION')",
                    grantee, ed, m.group(3) == null ? "NO" : "YES");
        } else if ((m = SESSION_EDITION.matcher(s)).matches()) {
            setEdition(h2, existingEdition(m.group(1)));
        } else if ((m = SESSION_SCHEMA.matcher(s)).matches()) {
            String schema = RepositoryPackages.upper(m.group(1));
            if (RepositoryPackages.first(h2, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?",
                    schema) == null) {
                throw new SQLException("ORA-01435: user does not exist", "42000", 1435);
            }
            st.execute("SET SCHEMA " + schema);
        } else if ((m = DEFAULT_EDITION.matcher(s)).matches()) {
            RepositoryPackages.update(h2, "UPDATE SYS.DATABASE_PROPERTIES SET PROPERTY_VALUE = ? "
                    + "WHERE PROPERTY_NAME = 'DEFAULT_EDITION'", existingEdition(m.group(1)));
        } else if ((m = DROP_EDITION.matcher(s)).matches()) {
            // Oracle refuses to drop an edition that is neither the root nor a leaf, and, without
            // CASCADE, one that still holds editioned objects. This stub checks only for the
            // default edition and ignores the CASCADE group. It always deletes the edition's
            // objects and grants and relinks the edition's children to its parent.
            String ed = existingEdition(m.group(1));
            if (ed.equals(RepositoryPackages.first(h2, "SELECT PROPERTY_VALUE FROM SYS.DATABASE_PROPERTIES "
                    + "WHERE PROPERTY_NAME = 'DEFAULT_EDITION'"))) {
                throw new SQLException("ORA-38810: Implementation restriction: cannot drop edition that has a parent "
                        + "and a child or is the default edition", "42000", 38810);
            }
            RepositoryPackages.update(h2, "DELETE FROM SYS.DBA_OBJECTS WHERE EDITION_NAME = ?", ed);
            RepositoryPackages.update(h2, "DELETE FROM SYS.DBA_TAB_PRIVS WHERE TABLE_NAME = ? AND TYPE = 'EDITION'", ed);
            RepositoryPackages.update(h2, "UPDATE SYS.ALL_EDITIONS SET PARENT_EDITION_NAME = "
                    + "(SELECT PARENT_EDITION_NAME FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = ?) WHERE PARENT_EDITION_NAME = ?", ed, ed);
            RepositoryPackages.update(h2, "DELETE FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = ?", ed);
        } else if ((m = ALTER_SYSTEM.matcher(s)).matches()) {
            // The SID clause is matched but ignored, so one value is stored for every instance.
            // The parameter name is not checked: an unknown name updates no row, where Oracle
            // raises an error.
            RepositoryPackages.update(h2, "UPDATE SYS.GV$PARAMETER SET VALUE = ? WHERE NAME = ?",
                    m.group(2).replace("'", ""), m.group(1).toLowerCase(Locale.ROOT));
        } else if ((m = PACKAGE_DDL.matcher(s)).matches()) {
            // Only the object row is recorded, always as VALID. The package source is neither
            // compiled nor kept, unlike Oracle, which compiles it and can mark it INVALID.
            String[] name = qualified(m.group(2));
            createObject(name[0], name[1], m.group(1) == null ? "PACKAGE" : "PACKAGE BODY", edition());
        } else if ((m = SYNONYM_DDL.matcher(s)).matches()) {
            String[] name = qualified(m.group(2));
            String[] target = qualified(m.group(3));
            RepositoryPackages.update(h2, "DELETE FROM SYS.DBA_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?", name[0], name[1]);
            RepositoryPackages.update(h2, "INSERT INTO SYS.DBA_SYNONYMS VALUES (?, ?, ?, ?)", name[0], name[1], target[0], target[1]);
            boolean editioned = m.group(1) == null || !m.group(1).trim().equalsIgnoreCase("noneditionable");
            createObject(name[0], name[1], "SYNONYM", editioned ? edition() : null);
        } else if (s.regionMatches(true, 0, "call ", 0, 5) || s.startsWith("{")) {
            new CallHandler(s).execute();
        } else {
            return st.execute(translate(s));
        }
        return false;
    }

    private static boolean isOracleOnly(String s) {
        for (Pattern p : new Pattern[] {BLOCK, CREATE_EDITION, DROP_EDITION, GRANT_EDITION, SESSION_EDITION, SESSION_SCHEMA,
                DEFAULT_EDITION, ALTER_SYSTEM, PACKAGE_DDL, SYNONYM_DDL}) {
            if (p.matcher(s).matches()) {
                return true;
            }
        }
        return s.regionMatches(true, 0, "call ", 0, 5);
    }

    /**
     * H2 text of a query or DML statement: package constants become literals and package
     * functions become SYS.EM_PACKAGE_CALL('PKG.MEMBER', ...).
     */
    static String translate(String sql) {
        Matcher m = MEMBER.matcher(sql);
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (m.find(pos)) {
            out.append(sql, pos, m.start());
            String name = (m.group(1) + "." + m.group(2)).toUpperCase(Locale.ROOT);
            pos = m.end();
            String constant = RepositoryPackages.CONSTANTS.get(name);
            if (constant != null) {
                out.append('\'').append(constant).append('\'');
                continue;
            }
            out.append("SYS.EM_PACKAGE_CALL('").append(name).append('\'');
            int p = skipSpaces(sql, pos);
            if (p < sql.length() && sql.charAt(p) == '(') {
                int q = skipSpaces(sql, p + 1);
                if (q < sql.length() && sql.charAt(q) == ')') {
                    out.append(')');
                    pos = q + 1;
                } else {
                    out.append(", ");
                    pos = p + 1;
                }
            } else {
                out.append(')');
            }
        }
        return out.append(sql.substring(pos)).toString();
    }

    private static int skipSpaces(String s, int p) {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
            p++;
        }
        return p;
    }

    /** Splits on sep outside quotes and parentheses; parts are trimmed, empty ones dropped. */
    static List<String> split(String s, char sep) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (char ch : s.toCharArray()) {
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && ch == '(') {
                depth++;
            } else if (!quoted && ch == ')') {
                depth--;
            } else if (!quoted && depth == 0 && ch == sep) {
                parts.add(cur.toString().trim());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        parts.add(cur.toString().trim());
        parts.removeIf(String::isEmpty);
        return parts;
    }

    private String existingEdition(String name) throws SQLException {
        String ed = RepositoryPackages.upper(name);
        if (RepositoryPackages.first(h2, "SELECT EDITION_NAME FROM SYS.ALL_EDITIONS WHERE EDITION_NAME = ?", ed) == null) {
            throw new SQLException("ORA-38802: edition does not exist", "42000", 38802);
        }
        return ed;
    }

    private static void setEdition(Connection h2, String edition) throws SQLException {
        RepositoryPackages.update(h2, "SET @SESSION_EDITION = ?", edition);
    }

    private String edition() throws SQLException {
        return RepositoryPackages.sessionEdition(h2);
    }

    /** owner.name, or the current schema's name. */
    private String[] qualified(String name) throws SQLException {
        String n = RepositoryPackages.upper(name);
        int dot = n.indexOf('.');
        return dot < 0 ? new String[] {h2.getSchema(), n} : new String[] {n.substring(0, dot), n.substring(dot + 1)};
    }

    private void createObject(String owner, String name, String type, String edition) throws SQLException {
        RepositoryPackages.update(h2, "DELETE FROM SYS.DBA_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?",
                owner, name, type);
        RepositoryPackages.update(h2, "INSERT INTO SYS.DBA_OBJECTS VALUES (?, ?, ?, 'VALID', ?)", owner, name, type, edition);
    }

    private static Object delegate(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A call of a package member: {? = call PKG.F(?, 'lit', PKG.CONST)}, {call PKG.P(?)}, call PKG.P(). */
    private final class CallHandler implements InvocationHandler {
        private final String name;
        private final boolean function;
        private final List<Object> args = new ArrayList<>();   // literal value, or the parameter index
        private final Map<Integer, Object> values = new HashMap<>();

        CallHandler(String text) throws SQLException {
            Matcher m = CALL.matcher(text.trim());
            if (!m.matches()) {
                throw new SQLException("ORA-06550: cannot parse call " + text, "42000", 6550);
            }
            function = m.group(1) != null;
            String n = RepositoryPackages.upper(m.group(3));
            name = n.startsWith("SYSMAN.") ? n.substring(7) : n;
            if (name.indexOf('.') < 0) {
                throw new SQLException("ORA-06550: PLS-00201: identifier '" + name + "' must be declared", "65000", 6550);
            }
            int index = function ? 2 : 1;
            for (String a : m.group(5) == null ? List.<String>of() : split(m.group(5), ',')) {
                if (a.equals("?")) {
                    args.add(index++);
                } else if (a.startsWith("'")) {
                    args.add(a.substring(1, a.length() - 1).replace("''", "'"));
                } else {
                    String c = RepositoryPackages.CONSTANTS.get(RepositoryPackages.upper(a).replaceFirst("^SYSMAN\\.", ""));
                    if (c == null) {
                        throw new SQLException("ORA-06550: PLS-00201: identifier '" + a + "' must be declared", "65000", 6550);
                    }
                    args.add(c);
                }
            }
        }

        void execute() throws SQLException {
            Object[] a = new Object[args.size()];
            for (int i = 0; i < a.length; i++) {
                Object v = args.get(i);
                a[i] = v instanceof Integer ? values.get(v) : v;
            }
            Object result = RepositoryPackages.call(h2, name, a);
            if (function) {
                values.put(1, result);
            }
            for (int i = 0; i < a.length; i++) {
                if (args.get(i) instanceof Integer) {
                    values.put((Integer) args.get(i), a[i]);
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            switch (n) {
                case "execute":
                case "executeUpdate":
                    execute();
                    return n.equals("execute") ? Boolean.FALSE : (Object) 0;
                // registerOutParameter ignores the SQL type, unlike a real CallableStatement.
                // Getters return whatever the package call or a setter stored for that index,
                // converted only for getInt and getString.
                case "registerOutParameter":
                case "close":
                    return null;
                default:
                    break;
            }
            if (n.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
                values.put((Integer) a[0], a[1]);
                return null;
            }
            if (n.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer) {
                Object v = values.get(a[0]);
                switch (n) {
                    case "getInt":
                        return v == null ? 0 : Integer.parseInt(v.toString());
                    case "getString":
                        return v == null ? null : v.toString();
                    default:
                        return v;
                }
            }
            throw new SQLFeatureNotSupportedException(n + " is not supported on a package call");
        }
    }
}
