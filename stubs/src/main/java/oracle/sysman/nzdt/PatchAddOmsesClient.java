/* Stand-in for the add-OMS patching REST client (not the real library; no network): logs on to the
 * repository with the given credentials, finds the agents of the additional OMS hosts and records
 * the request in the home: a new entry of .omspatcher_storage/add_oms_patching.json (agent ->
 * "step:status") and cfgtoollogs/omspatcher/addomslogs/tm_client_rest_<request id>.log. */
package oracle.sysman.nzdt;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import oracle.sysman.emdrep.RepositoryTool;

public class PatchAddOmsesClient {

    public static void executeRestAPI(String oracleHome, String user, String password, String hostName, String scriptName,
            String patchLoc) throws Exception {
        String requestId = String.valueOf(ProcessHandle.current().pid());
        Map<String, String> agents = new LinkedHashMap<>();
        try (Connection c = RepositoryTool.connect(oracleHome, null, user, password, false);
             PreparedStatement ps = c.prepareStatement("SELECT t.TARGET_NAME FROM MGMT_TARGETS t WHERE t.TARGET_TYPE = ? "
                     + "AND t.HOST_NAME IN (SELECT g.HOST_NAME FROM GC_OMS_INFO g WHERE LOWER(g.IS_FIRST_OMS) = ?)")) {
            ps.setString(1, "oracle_emd");
            ps.setString(2, "false");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    agents.put(rs.getString(1), "runAddOmsScript:Submitted");
                }
            }
        }
        File json = new File(oracleHome, ".omspatcher_storage/add_oms_patching.json");
        Gson gson = new Gson();
        Map<String, Map<String, String>> requests = new LinkedHashMap<>();
        if (json.isFile()) {
            Type type = new TypeToken<LinkedHashMap<String, Map<String, String>>>() { }.getType();
            try (Reader r = Files.newBufferedReader(json.toPath())) {
                requests = gson.fromJson(r, type);
            }
        }
        requests.put(requestId, agents);
        json.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(json.toPath())) {
            gson.toJson(requests, w);
        }
        File log = new File(oracleHome, "cfgtoollogs/omspatcher/addomslogs/tm_client_rest_" + requestId + ".log");
        log.getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(log, "UTF-8")) {
            w.println("Request " + requestId + " at " + new Date() + " by " + user + " from " + hostName);
            w.println("Script: " + scriptName);
            w.println("Patch: " + patchLoc);
            w.println("Agents: " + agents.keySet());
        }
        System.out.println("Submitted the additional OMS patching request " + requestId + " to " + agents.size() + " agent(s).");
    }
}
