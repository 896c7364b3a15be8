/* Stand-in for the repository programs a home runs (not the real RCU or RepManager): the home's
 * oracle_common/bin/rcu and sysman/admin/emdrep/bin/RepManager scripts run this class, which logs
 * on to the repository with the password read from stdin (else the wallet's) and runs the
 * action's SQL*Plus-style scripts on it, recording each run in SYSMAN.MGMT_EMDEP_LOGS.
 * Usage: RepositoryTool rcu|repmanager <oracle home> <the program's own options...> */
package oracle.sysman.emdrep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.driver.RepositoryPackages;
import oracle.sysman.core.sec.config.omr.SSOWalletCredentialStore;

public final class RepositoryTool {

    private static final Pattern VARIABLE = Pattern.compile("&&?(\\w+)\\.?");
    private static final Pattern DEFINE = Pattern.compile("(?i)define\\s+(\\w+)\\s*=\\s*(.*?)\\s*;?\\s*");
    private static final Pattern PLSQL = Pattern.compile(
            "(?is)(begin|declare|create\\s+or\\s+replace\\s+(package|procedure|function|trigger|type))\\b.*");

    private RepositoryTool() {
    }

    public static void main(String[] args) {
        String tool = args.length > 0 ? args[0] : "";
        try {
            Map<String, String> opts = new HashMap<>();
            for (int i = 2; i < args.length; i++) {
                if (args[i].startsWith("-")) {
                    boolean flag = i + 1 >= args.length || args[i + 1].startsWith("-");
                    opts.put(args[i].substring(1), flag ? "" : args[++i]);
                }
            }
            String home = args[1];
            String password = lastLine();
            if (tool.equals("rcu")) {
                rcu(home, opts, password);
            } else if (tool.equals("repmanager")) {
                repManager(home, opts, password);
            } else {
                throw new IllegalArgumentException("unknown tool '" + tool + "'");
            }
        } catch (Exception e) {
            System.out.println(tool + ": repository operation FAILED: " + e.getMessage());
            System.exit(1);
        }
    }

    /** RCU -applyRepositoryPatch|-rollbackRepositoryPatch: one action's SQL, or a patch's SQL list. */
    private static void rcu(String home, Map<String, String> opts, String password) throws Exception {
        Map<String, String> vars = new HashMap<>();
        vars.put("ORACLE_HOME", home);
        vars.put("EM_SQL_ROOT", home + "/sysman/admin/emdrep/sql");
        vars.put("EM_REPOS_USER", "SYSMAN");
        vars.put("PLUGIN_HOME", opts.getOrDefault("pluginHome", ""));
        vars.put("PATCH_HOME", opts.getOrDefault("rcuReference", ""));
        for (String kv : opts.getOrDefault("variables", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                vars.put(kv.substring(0, eq).trim().toUpperCase(Locale.ROOT), kv.substring(eq + 1).trim());
            }
        }
        String action = vars.get("PATCH_MODE_SELECT");
        boolean optional = false;
        File script;
        if (action == null) {
            action = opts.containsKey("rollbackRepositoryPatch") ? "rollbackRepositoryPatch" : "applyRepositoryPatch";
            File ref = new File(vars.get("PATCH_HOME"));
            script = ref.isDirectory()
                    ? new File(ref, action.startsWith("rollback") ? "rollback_files.sql" : "apply_files.sql") : ref;
        } else {
            switch (action) {
                case "loademlcm":
                case "zdtloademlcm":
                    script = new File(vars.get("EM_SQL_ROOT"), "core/latest/admin/admin_lcm_load.sql");
                    break;
                case "lcmLock":
                    script = new File(vars.get("EM_SQL_ROOT"), "core/latest/admin/admin_lcmlock_load.sql");
                    break;
                case "neCutover":
                    script = new File(vars.get("EM_SQL_ROOT"), "core/latest/admin/admin_ne_cutover.sql");
                    break;
                case "postApply":
                case "patchAction":
                    script = new File(vars.get("PATCH_HOME"), "postop_apply.sql");
                    optional = true;
                    break;
                case "postMRSsqls":
                    script = new File(vars.get("ORACLE_HOME"), ".omspatcher_storage/apply_files_post_mrs.sql");
                    break;
                default:
                    throw new IllegalArgumentException("unknown PATCH_MODE_SELECT " + action);
            }
        }
        String user = opts.getOrDefault("dbUser", "SYSMAN");
        try (Connection c = connect(home, opts.get("connectString"), user, password,
                "sysdba".equalsIgnoreCase(opts.get("dbRole")) || user.equalsIgnoreCase("sys"))) {
            if (optional && !script.isFile()) {
                System.out.println("RCU " + action + ": no SQL to run (" + script + " is absent)");
                RepositoryPackages.log(c, "RCU", action + ": nothing to run");
                return;
            }
            System.out.println("RCU " + action + ": running " + script);
            runScript(c, script, vars);
            RepositoryPackages.log(c, "RCU", action + ": ran " + script);
            System.out.println("RCU " + action + ": completed successfully");
        }
    }

    /** RepManager -action <a>: transx loads the DLF sources listed in -dlfSources; other actions are recorded. */
    private static void repManager(String home, Map<String, String> opts, String password) throws Exception {
        String action = opts.getOrDefault("action", "");
        if (action.isEmpty()) {
            throw new IllegalArgumentException("-action is required");
        }
        String user = opts.getOrDefault("reposName", opts.getOrDefault("dbUser", "SYSMAN"));
        try (Connection c = connect(home, opts.get("connectString"), user, password, user.equalsIgnoreCase("sys"))) {
            if (action.equals("transx")) {
                String list = new String(Files.readAllBytes(new File(opts.get("dlfSources")).toPath())).trim();
                String edition = opts.getOrDefault("patchEdition", "");
                for (String source : list.split("[,\\n]")) {
                    if (!source.trim().isEmpty()) {
                        RepositoryPackages.log(c, "TRANSX", "loaded " + source.trim() + (edition.isEmpty() ? "" : " in edition " + edition));
                    }
                }
            } else {
                RepositoryPackages.log(c, "REPMANAGER", "action " + action + " run by " + user.toUpperCase(Locale.ROOT));
            }
            System.out.println("RepManager " + action + ": completed successfully");
        }
    }

    /** Logs on to the repository of the home (its emgc.properties names it unless connectString is given). */
    public static Connection connect(String home, String connectString, String user, String password, boolean sysdba)
            throws SQLException, IOException {
        if (connectString == null || connectString.isEmpty() || password == null) {
            Properties mapping = load(new File(home, "sysman/config/emInstanceMapping.properties"));
            File emgc = new File(mapping.getProperty("EMGC_OMS1"));
            if (connectString == null || connectString.isEmpty()) {
                connectString = load(emgc).getProperty("EM_REPOS_CONNECTDESCRIPTOR");
            }
            // Run with no password on stdin (a plan step replayed as it is listed): the user's
            // password kept in the instance's repository wallet.
            if (password == null) {
                password = new SSOWalletCredentialStore(emgc.getParentFile().getParentFile().toPath()
                        .resolve("omrWallets")).getPassword(user);
            }
            if (password == null) {
                throw new IOException("no password given on standard input");
            }
        }
        Properties info = new Properties();
        info.setProperty("user", user);
        info.setProperty("password", password);
        if (sysdba) {
            info.setProperty("internal_logon", "sysdba");
        }
        DriverManager.registerDriver(new OracleDriver());
        return DriverManager.getConnection("jdbc:oracle:thin:@" + connectString, info);
    }

    /**
     * Runs a SQL*Plus-style script: REM/--/PROMPT/SET lines are skipped, DEFINE sets a
     * substitution variable, @file [args] runs another script (&1.. = args), a statement ends
     * with ';' (a PL/SQL unit with a line holding '/').
     */
    public static void runScript(Connection c, File file, Map<String, String> vars) throws IOException, SQLException {
        StringBuilder stmt = new StringBuilder();
        boolean plsql = false;
        for (String raw : Files.readAllLines(file.toPath())) {
            String line = raw.trim();
            if (stmt.length() == 0) {
                // WHENEVER and the other SQL*Plus commands matched here are skipped rather than
                // obeyed, so a failing statement always throws out of runScript and ends the whole
                // run, where SQL*Plus by default reports the error and goes on with the next
                // statement.
                if (line.isEmpty() || line.startsWith("--") || line.matches("(?i)(rem|prompt|set|whenever|spool|exit)\\b.*")) {
                    continue;
                }
                Matcher d = DEFINE.matcher(line);
                if (d.matches()) {
                    vars.put(d.group(1).toUpperCase(Locale.ROOT), d.group(2).replace("'", ""));
                    continue;
                }
                // Unlike SQL*Plus, where @ resolves a relative path against the current directory
                // and only @@ against the calling script's folder, both forms here resolve against
                // the folder of the script being run; the words after the path become &1, &2, ...
                // in the shared map and stay set after the nested script returns.
                if (line.startsWith("@")) {
                    String[] ref = substitute(line.replaceFirst("^@@?", ""), vars).trim().split("\\s+");
                    File sub = new File(ref[0]);
                    if (!sub.isAbsolute()) {
                        sub = new File(file.getParentFile(), ref[0]);
                    }
                    for (int i = 1; i < ref.length; i++) {
                        vars.put(String.valueOf(i), ref[i]);
                    }
                    runScript(c, sub, vars);
                    continue;
                }
                plsql = PLSQL.matcher(line).matches();
            }
            if (line.equals("/")) {
                execute(c, stmt);
                continue;
            }
            stmt.append(substitute(raw, vars)).append('\n');
            if (!plsql && line.endsWith(";")) {
                stmt.setLength(stmt.lastIndexOf(";"));
                execute(c, stmt);
            }
        }
        execute(c, stmt);
    }

    private static void execute(Connection c, StringBuilder stmt) throws SQLException {
        if (stmt.toString().trim().isEmpty()) {
            return;
        }
        try (Statement st = c.createStatement()) {
            st.execute(stmt.toString());
        } finally {
            stmt.setLength(0);
        }
    }

    private static String substitute(String text, Map<String, String> vars) {
        Matcher m = VARIABLE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // A variable with no value in the map is left in the text as written, where SQL*Plus
            // would prompt for it; & and && both only look the name up, so && does not define
            // anything here.
            String v = vars.get(m.group(1).toUpperCase(Locale.ROOT));
            m.appendReplacement(out, Matcher.quoteReplacement(v != null ? v : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    /** The password is the last non-empty line on stdin (store passwords may come first), null when none. */
    private static String lastLine() throws IOException {
        String last = null;
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = r.readLine()) != null; ) {
            if (!l.trim().isEmpty()) {
                last = l.trim();
            }
        }
        return last;
    }
}
