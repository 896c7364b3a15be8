package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Runs commands and copies files. A command given as one string (or a one-element array) runs
 * through the shell (/bin/sh -c, cmd.exe /c on Windows); a longer array runs as given. Environment
 * entries "KEY=VALUE" are added to the current environment. The input text, if any, is written to
 * the command's standard input, which is then closed. Output and error are read while the command
 * runs.
 */
public class SystemCall {

    /** Exit code and output of one command. */
    public static class ExecReturn {
        private final int returnCode;
        private final String normalMessage;
        private final String errorMessage;

        ExecReturn(int returnCode, String normalMessage, String errorMessage) {
            this.returnCode = returnCode;
            this.normalMessage = normalMessage;
            this.errorMessage = errorMessage;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getNormalMessage() {
            return normalMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isOK() {
            return returnCode == 0;
        }

        @Override
        public String toString() {
            return "Return code: " + returnCode + "\nOutput:\n" + normalMessage + "\nError:\n"
                    + errorMessage;
        }
    }

    public static ExecReturn runtimeExec(String command) {
        return runtimeExec(new String[] {command}, null, null, null, false, null);
    }

    public static ExecReturn runtimeExec(String[] command, String[] envp, String dir) {
        return runtimeExec(command, envp, dir, null, false, null);
    }

    public static ExecReturn runtimeExec(String[] command, String[] envp, String dir, String input,
            boolean mergeErrorIntoOutput) {
        return runtimeExec(command, envp, dir, input, mergeErrorIntoOutput, null);
    }

    /**
     * As above; when logThread is given, every output line is also written to that thread's log
     * (OLogger.writeLog). A command that cannot be started gives return code -1.
     */
    public static ExecReturn runtimeExec(String[] command, String[] envp, String dir, String input,
            boolean mergeErrorIntoOutput, Thread logThread) {
        String[] argv = command;
        if (command.length == 1) {
            argv = OPatchOMSEnv.isWindows() ? new String[] {"cmd.exe", "/c", command[0]}
                    : new String[] {"/bin/sh", "-c", command[0]};
        }
        OLogger.debug("SystemCall: running " + String.join(" ", command));
        ProcessBuilder pb = new ProcessBuilder(argv);
        if (dir != null && !dir.equals("")) {
            pb.directory(new File(dir));
        }
        if (envp != null) {
            Map<String, String> env = pb.environment();
            for (String entry : envp) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    env.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        pb.redirectErrorStream(mergeErrorIntoOutput);
        try {
            Process p = pb.start();
            Drain out = new Drain(p.getInputStream(), logThread);
            Drain err = new Drain(p.getErrorStream(), logThread);
            out.start();
            err.start();
            try (Writer w = new OutputStreamWriter(p.getOutputStream(), Charset.defaultCharset())) {
                if (input != null) {
                    w.write(input);
                }
            } catch (IOException e) {
                // the command ended without reading all of its input
            }
            int rc = p.waitFor();
            out.join();
            err.join();
            return new ExecReturn(rc, out.text.toString(), err.text.toString());
        } catch (IOException e) {
            return new ExecReturn(-1, "", e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ExecReturn(-1, "", "Interrupted while waiting for the command");
        }
    }

    /** Reads one stream of a running command into text. */
    public static class Drain extends Thread {
        private final InputStream in;
        private final Thread logThread;
        private final StringBuilder text = new StringBuilder();

        public Drain(InputStream in, Thread logThread) {
            this.in = in;
            this.logThread = logThread;
        }

        /** What was read; complete once the thread has been joined. */
        public String getText() {
            return text.toString();
        }

        @Override
        public void run() {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    text.append(line).append('\n');
                    if (logThread != null) {
                        OLogger.writeLog(logThread, OLogger.INFO, line);
                    }
                }
            } catch (IOException e) {
                text.append(e.getMessage());
            }
        }
    }

    /** Copies a file, replacing the target and creating its folder. */
    public static void copyFile(File src, File dst) {
        try {
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot copy " + src + " to " + dst, e);
        }
    }

    /** Copies a file or a whole folder tree into dst. */
    public static void copyRecurse(File src, File dst) {
        Path from = src.toPath();
        try (Stream<Path> all = Files.walk(from)) {
            all.forEach(p -> {
                File target = dst.toPath().resolve(from.relativize(p)).toFile();
                if (Files.isDirectory(p)) {
                    target.mkdirs();
                } else {
                    copyFile(p.toFile(), target);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot copy " + src + " to " + dst, e);
        }
    }
}
