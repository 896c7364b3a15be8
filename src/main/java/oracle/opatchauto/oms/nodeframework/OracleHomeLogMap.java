package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log files written for each Oracle home during a run, with the patches each one is about.
 */
public class OracleHomeLogMap {

    private final Map<String, List<String[]>> logs = new LinkedHashMap<String, List<String[]>>();

    public synchronized void add(String oracleHome, String logFile, String patches) {
        logs.computeIfAbsent(oracleHome, k -> new ArrayList<String[]>())
                .add(new String[] {logFile, patches});
    }
}
