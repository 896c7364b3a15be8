/* Stand-in for the Oracle JDBC thin driver (not the real library): jdbc:oracle:thin:@<path> opens
 * the H2 database at <path> (Oracle mode) as the repository, creating it on first use from
 * emrep_schema.sql and then <path>.sql when the home holds one (the rows of an additional OMS),
 * and checks the user and password like a database logon. */
package oracle.jdbc.driver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    public OracleDriver() {
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String path = new File(url.substring(PREFIX.length()).trim()).getAbsolutePath();
        // AUTO_SERVER lets a second process (the rcu/RepManager stand-ins) share the open database.
        String h2Url = "jdbc:h2:" + path + ";MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE";
        String user = info.getProperty("user", "").trim().toUpperCase(Locale.ROOT);
        if (user.equals("SYS") && !"sysdba".equalsIgnoreCase(info.getProperty("internal_logon"))) {
            throw new SQLException("ORA-28009: connection as SYS should be as SYSDBA or SYSOPER", "28000", 28009);
        }
        synchronized (OracleDriver.class) {
            if (!new File(path + ".mv.db").exists()) {
                create(h2Url, path);
            }
        }
        Properties h2Info = new Properties();
        h2Info.setProperty("user", user);
        h2Info.setProperty("password", info.getProperty("password", ""));
        Connection h2;
        try {
            h2 = new org.h2.Driver().connect(h2Url, h2Info);
        } catch (SQLException e) {
            if (e.getErrorCode() != org.h2.api.ErrorCode.WRONG_USER_OR_PASSWORD) {
                throw e;
            }
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
        }
        return RepositorySession.open(h2, user);
    }

    /** Creates the database as SYS and loads the schema; the script sets every user's password. */
    private static void create(String h2Url, String path) throws SQLException {
        Properties owner = new Properties();
        owner.setProperty("user", "SYS");
        owner.setProperty("password", UUID.randomUUID().toString());
        try (Connection c = new org.h2.Driver().connect(h2Url, owner);
             InputStream in = OracleDriver.class.getResourceAsStream("emrep_schema.sql")) {
            String dir = new File(path).getParentFile().getParent();
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            File rows = new File(path + ".sql");
            if (rows.isFile()) {
                script += "\n" + new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8);
            }
            script = script.replace("${HOST}", InetAddress.getLocalHost().getHostName()).replace("${DIR}", dir);
            RunScript.execute(c, new StringReader(script));
        } catch (SQLException | IOException | RuntimeException e) {
            new File(path + ".mv.db").delete();
            throw new SQLException("ORA-01034: could not create the repository at " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
