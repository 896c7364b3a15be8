package oracle.opatchauto.oms.opatchutil;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.OPatchOMSProperty;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/** User input, installer library set-up and remote-node steps for the OMS sessions. */
public class OPatchOMSSessionHelper {

    /**
     * One answer per key: from the -property_file file in silent mode, else asked on the console
     * (hidden unless visible). A blank answer takes the default. Null when a key gets no value.
     */
    public static String[] interviewUser(String[] keys, String[] prompts, boolean[] visible, String[] defaults) {
        Properties answers = new Properties();
        if (OPatchOMSEnv.isSilent()) {
            try {
                answers = OPatchOMSProperty.getUserProperty();
            } catch (IOException e) {
                OLogger.printStackTrace(e);
                return null;
            }
        }
        String[] result = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String def = defaults[i] == null ? "" : defaults[i];
            String value;
            if (OPatchOMSEnv.isSilent()) {
                value = answers.getProperty(keys[i], "");
            } else {
                String prompt = prompts[i] + (def.isEmpty() ? "" : " [" + def + "]") + " ";
                value = readAnswer(prompt, visible[i]);
            }
            value = value == null || value.trim().isEmpty() ? def : value.trim();
            if (value.isEmpty()) {
                OPatchAutoLogger.println("No value given for \"" + keys[i] + "\"");
                return null;
            }
            result[i] = value;
        }
        return result;
    }

    /**
     * Points the installer libraries at the OMS home's oui folder (location, library and start
     * folders), unless they were given already.
     */
    public static void loadFMWRelatedLibFile() {
        String oui = OPatchOMSEnv.getOracleHome() + File.separator + StringConstants.OUI_DIR;
        String[][] props = {{StringConstants.SYSTEM_PROPERTY_OUI_LOC, oui},
                {StringConstants.SYSTEM_PROPERTY_LIB_LOC, oui + File.separator + StringConstants.LIB_DIR},
                {StringConstants.SYSTEM_PROPERTY_STARTUP_LOC, oui + File.separator + "bin"}};
        for (String[] prop : props) {
            if (System.getProperty(prop[0]) == null) {
                System.setProperty(prop[0], prop[1]);
            }
            OPatchAutoLogger.println(prop[0] + "=" + System.getProperty(prop[0]));
        }
    }

    /** Prints, per additional OMS host, the commands of the plan that run on that host. */
    public static void generatePatchingStepsWithExecutionPlanForRemoteNodes(ExecutionPlan plan) {
        String localHost = ProductDriverWrapper.getLocalHostAddress();
        Map<String, StringBuilder> stepsByHost = new LinkedHashMap<String, StringBuilder>();
        for (ExecutionPhase phase : plan.getExecutionPhase()) {
            for (ExecutionStep step : phase.getExecutionStep()) {
                String host = step.getHost() == null ? null : step.getHost().getHostName();
                List<ExecutionStep.Command> commands = step.getCommand();
                if (host == null || host.equals(localHost) || commands == null) {
                    continue;
                }
                StringBuilder sb = stepsByHost.computeIfAbsent(host, h -> new StringBuilder());
                for (ExecutionStep.Command command : commands) {
                    sb.append("  [").append(phase.getPhaseType()).append("] ").append(command.getValue()).append("\n");
                }
            }
        }
        if (stepsByHost.isEmpty()) {
            OPatchAutoLogger.println("The execution plan has no steps for additional OMS nodes.");
            return;
        }
        StringBuilder text = new StringBuilder("\nPatching steps to run on the additional OMS node(s):\n");
        for (Map.Entry<String, StringBuilder> e : stepsByHost.entrySet()) {
            text.append("\nHost: ").append(e.getKey()).append("\n").append(e.getValue());
        }
        OLogger.println(text.toString());
        OPatchAutoLogger.println(text.toString());
    }

    /** A line from the console, or from standard input when there is no console. */
    private static String readAnswer(String prompt, boolean visible) {
        Console console = System.console();
        if (console != null) {
            if (visible) {
                return console.readLine("%s", prompt);
            }
            char[] pwd = console.readPassword("%s", prompt);
            return pwd == null ? null : new String(pwd);
        }
        System.out.print(prompt);
        System.out.flush();
        StringBuilder line = new StringBuilder();
        try {
            // byte by byte, so no input meant for later prompts is buffered away
            for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            OLogger.printStackTrace(e);
        }
        return line.toString();
    }
}
