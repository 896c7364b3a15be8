package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test support: an OMS home made by stubs/new-oms-home in a temporary folder, and runs of the
 * program on it through the root start script, as a user runs it.
 */
public class OmsHome {
    static final Path REPO = Paths.get("").toAbsolutePath();
    static final String CP = System.getProperty("java.class.path");

    /** DIR given to new-oms-home; the OMS home is DIR/oms. */
    public final Path dir;

    public OmsHome(String... options) throws Exception {
        dir = Files.createTempDirectory("omshome");
        List<String> cmd = new ArrayList<>(Arrays.asList(REPO.resolve("stubs/new-oms-home").toString(), dir.toString()));
        cmd.addAll(Arrays.asList(options));
        Result r = exec(cmd, null, null);
        if (r.code != 0)
            throw new IllegalStateException("new-oms-home failed: " + r.out);
    }

    public Path oms() {
        return dir.resolve("oms");
    }

    public Path patch(String id) {
        return REPO.resolve("stubs/patches/" + id);
    }

    /** Runs `omspatcher args` with ORACLE_HOME set to the OMS home; stdin answers the prompts. */
    public Result run(String stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(REPO.resolve("omspatcher").toString());
        cmd.addAll(Arrays.asList(args));
        return exec(cmd, stdin, oms().toString());
    }

    /** The -property_file of a silent run: the database user SYS, its password and SYSMAN's. */
    public String answers() throws IOException {
        return write("answers.properties", "dbUser=sys\ndbPassword=Sys_pwd1\nSys_pwd=Sys_pwd1\nSysman_pwd=Sysman_pwd1\n").toString();
    }

    /** The first column of every row a query gives in the repository database, as SYSMAN. */
    public List<String> query(String sql) throws Exception {
        Properties p = new Properties();
        p.setProperty("user", "SYSMAN");
        p.setProperty("password", "Sysman_pwd1");
        List<String> rows = new ArrayList<>();
        try (Connection c = new oracle.jdbc.driver.OracleDriver().connect("jdbc:oracle:thin:@" + dir.resolve("db/emrep"), p);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next())
                rows.add(rs.getString(1));
        }
        return rows;
    }

    public String read(String relative) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(relative)), StandardCharsets.UTF_8);
    }

    public Path write(String relative, String text) throws IOException {
        Path f = dir.resolve(relative);
        Files.createDirectories(f.getParent());
        return Files.write(f, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The texts of the files under the tool's log folder whose path ends with suffix. */
    public List<String> logs(String suffix) throws IOException {
        List<String> texts = new ArrayList<>();
        try (Stream<Path> s = Files.walk(oms().resolve("cfgtoollogs/omspatcher"))) {
            for (Path f : (Iterable<Path>) s.filter(f -> f.toString().endsWith(suffix))::iterator)
                texts.add(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        }
        return texts;
    }

    static Result exec(List<String> cmd, String stdin, String oracleHome) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("OMSPATCHER_CP", CP);
        if (oracleHome != null)
            pb.environment().put("ORACLE_HOME", oracleHome);
        File out = File.createTempFile("omsrun", ".out");
        pb.redirectOutput(out);
        Process p = pb.start();
        if (stdin != null)
            p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        if (!p.waitFor(10, TimeUnit.MINUTES)) {
            p.destroyForcibly();
            throw new IllegalStateException("timed out: " + cmd);
        }
        return new Result(p.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    public static class Result {
        public final int code;
        public final String out;

        Result(int code, String out) {
            this.code = code;
            this.out = out;
        }

        @Override
        public String toString() {
            return "exit " + code + "\n" + out;
        }
    }
}
