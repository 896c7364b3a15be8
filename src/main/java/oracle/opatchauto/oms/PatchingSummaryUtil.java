/*
 * Gathers the outcome of a patching session in static maps, then renders it as a summary text.
 * setSessionType must be called at the start of each session, since it clears everything the
 * previous session recorded. The put methods file each entry under operation type, then home,
 * keeping insertion order, and getPatchingSummaryMessage walks the maps in that order, one section
 * per map.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Collects, for one session, which sub-patches passed or failed the prerequisite checks and the
 * apply/rollback on which home, the log of each, and the patches no home accepts; renders them as
 * the patching summary.
 */
public class PatchingSummaryUtil {

    /**
     * Only used as the label on the summary's session line.
     */
    private static String sessionType = "";
    // each map: operation type ("apply", "applyprereq", ...) -> home -> sub-patch IDs
    private static final Map<String, Map<String, List<String>>> successPrereqs = new LinkedHashMap<>();
    private static final Map<String, Map<String, List<String>>> failedPrereqs = new LinkedHashMap<>();
    private static final Map<String, Map<String, List<String>>> successActions = new LinkedHashMap<>();
    private static final Map<String, Map<String, List<String>>> failedActions = new LinkedHashMap<>();
    // operation type -> home -> log files
    private static final Map<String, Map<String, List<String>>> logs = new LinkedHashMap<>();
    /**
     * Linked set: a repeated put is ignored, first-put order is kept, and one remove drops the
     * patch however many times it was put.
     */
    private static final Set<String> invalidPatches = new LinkedHashSet<>();

    /** Starts the summary of a new session. */
    public static void setSessionType(String type) {
        sessionType = type;
        successPrereqs.clear();
        failedPrereqs.clear();
        successActions.clear();
        failedActions.clear();
        logs.clear();
        invalidPatches.clear();
    }

    public static void putInvalidPatch(String patchID) {
        invalidPatches.add(patchID);
    }

    public static void removeInvalidPatch(String patchID) {
        invalidPatches.remove(patchID);
    }

    public static void putSuccessfullyPrereqPatch(String type, String home, String patchID) {
        put(successPrereqs, type, home, patchID);
    }

    public static void putFailurePrereqPatch(String type, String home, String patchID) {
        put(failedPrereqs, type, home, patchID);
    }

    public static void putSuccessfullyActionPatch(String type, String home, String patchID) {
        put(successActions, type, home, patchID);
    }

    public static void putFailureActionPatch(String type, String home, String patchID) {
        put(failedActions, type, home, patchID);
    }

    public static void putPrereqLogMap(String home, String logFile, String description, String type) {
        // Prereq and action logs share one map, so both are listed together under their operation
        // type; a null or empty description gives the bare path, otherwise "path (description)".
        put(logs, type, home, description == null || description.isEmpty() ? logFile : logFile + " (" + description + ")");
    }

    public static void putActionLogMap(String home, String logFile, String description, String type) {
        // Delegates to the same map, so the two methods are interchangeable.
        putPrereqLogMap(home, logFile, description, type);
    }

    /** The summary text; printed on the console (and in the log) as well when onConsole. */
    public static String getPatchingSummaryMessage(boolean onConsole) {
        StringBuilder sb = new StringBuilder("\n--------------------------------Summary--------------------------------\n");
        sb.append("\nPatching session: ").append(sessionType).append("\n");
        append(sb, "Sub-patch(es) that passed the prerequisite checks", successPrereqs);
        append(sb, "Sub-patch(es) that failed the prerequisite checks", failedPrereqs);
        append(sb, "Sub-patch(es) processed successfully", successActions);
        append(sb, "Sub-patch(es) that failed", failedActions);
        // Shown only when non-empty; the other sections vanish on their own because append loops
        // over no entries.
        if (!invalidPatches.isEmpty()) {
            sb.append("\nSub-patch(es) not applicable to any Oracle home: ")
                    .append(String.join(",", invalidPatches)).append("\n");
        }
        append(sb, "Log file(s)", logs);
        sb.append("\n-----------------------------------------------------------------------\n");
        if (onConsole) {
            OLogger.println(sb.toString());
        }
        return sb.toString();
    }

    private static void put(Map<String, Map<String, List<String>>> m, String type, String home, String value) {
        // Nothing is de-duplicated, so the same patch put twice for one home is listed twice.
        m.computeIfAbsent(type, k -> new LinkedHashMap<>()).computeIfAbsent(home, k -> new ArrayList<>()).add(value);
    }

    private static void append(StringBuilder sb, String title, Map<String, Map<String, List<String>>> m) {
        for (Map.Entry<String, Map<String, List<String>>> byType : m.entrySet()) {
            // E.g. successActions {"apply" -> {"homeA" -> ["1","2"]}} renders the heading
            // "Sub-patch(es) processed successfully [apply]:" and the line "  homeA: 1, 2".
            sb.append("\n").append(title).append(" [").append(byType.getKey()).append("]:\n");
            for (Map.Entry<String, List<String>> byHome : byType.getValue().entrySet()) {
                sb.append("  ").append(byHome.getKey()).append(": ")
                        .append(String.join(", ", byHome.getValue())).append("\n");
            }
        }
    }
}
