package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Host facts the tool needs: the environment as an env script reports it, file permissions and
 * the platform code.
 */
public class OUIReplacer {

    /** Environment read by runEnvScript; null until it has run successfully. */
    private static Map<String, String> scriptEnv = null;

    /**
     * Writes the env script (StringConstants.getEnvScriptString) to the given path, runs it and
     * keeps the KEY=VALUE lines it prints as the environment getEnv answers from. On failure the
     * process environment stays in use.
     */
    public static void runEnvScript(String scriptPath) {
        try {
            Files.write(Paths.get(scriptPath),
                    StringConstants.getEnvScriptString().getBytes(Charset.defaultCharset()));
            changePermission(scriptPath, 0700);
            String[] cmd = OPatchOMSEnv.isWindows() ? new String[] {"cmd.exe", "/c", scriptPath}
                    : new String[] {"/bin/sh", scriptPath};
            SystemCall.ExecReturn r = SystemCall.runtimeExec(cmd, null, null);
            if (!r.isOK()) {
                OLogger.debug("Env script " + scriptPath + " failed: " + r.getErrorMessage());
                return;
            }
            Map<String, String> env = new HashMap<String, String>();
            String key = null;
            for (String line : r.getNormalMessage().split("\r?\n")) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    key = line.substring(0, eq);
                    env.put(key, line.substring(eq + 1));
                } else if (key != null) {
                    // continuation of a value that holds line breaks
                    env.put(key, env.get(key) + "\n" + line);
                }
            }
            scriptEnv = env;
        } catch (IOException e) {
            OLogger.debug("Cannot run env script " + scriptPath + ": " + e.getMessage());
        }
    }

    /** The variable's value, "" when it is not set. */
    public static String getEnv(String name) {
        String v = scriptEnv != null ? scriptEnv.get(name) : System.getenv(name);
        return v == null ? "" : v;
    }

    /** Sets owner/group/others permissions from an octal mode such as 0660. */
    public static void changePermission(String path, int mode) throws IOException {
        if (OPatchOMSEnv.isWindows()) {
            File f = new File(path);
            f.setReadable((mode & 0400) != 0);
            f.setWritable((mode & 0200) != 0);
            f.setExecutable((mode & 0100) != 0);
            return;
        }
        PosixFilePermission[] bits = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
            PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
            PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.OWNER_READ};
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << i)) != 0) {
                perms.add(bits[i]);
            }
        }
        Files.setPosixFilePermissions(Paths.get(path), perms);
    }

    /** Platform code of the running system (OPatchOMSEnv picks the inventory pointer by it). */
    public static class Platform {

        /** Linux: the inventory pointer is /etc/oraInst.loc. */
        public static final int LINUX = 46;
        /** Any other system. */
        public static final int OTHER = 0;

        public static int getCurrentPlatform() {
            String os = System.getProperty("os.name", "");
            return os.toLowerCase().startsWith("linux") ? LINUX : OTHER;
        }
    }
}
