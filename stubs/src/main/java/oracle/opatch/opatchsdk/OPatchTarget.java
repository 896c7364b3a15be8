/* Stand-in for the OPatch SDK's OPatchTarget (not the real library): analyses, applies and rolls
   back patches on the context's home. Apply lays <patch>/files/** into the home, keeps replaced
   originals in <home>/.patch_storage/<cookedId>/files and a copy of the patch in .../original_patch,
   and registers the patch in <home>/inventory/oneoffs/<id>/inventory.properties; rollback restores
   the originals, deletes the files the patch added and unregisters it. Each operation writes a
   session log under <home>/cfgtoollogs/opatch. */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OPatchTarget {
    /** Last session log per home, shared by every target (the command-line entry points included). */
    private static final Map<String, String> LAST_LOG = new HashMap<>();

    private final OPatchContext context;

    public OPatchTarget(OPatchContext context) {
        this.context = context;
    }

    /** The context's home (the context follows the latest OPatchContext.getInstance). */
    private String home() {
        return context.getOracleHome();
    }

    /** Result of one check: 0 ok, 1 warning, 2 error. */
    public static class StatusCheck {
        private final int statusCode;
        private final String details;

        StatusCheck(int statusCode, String details) {
            this.statusCode = statusCode;
            this.details = details;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String toString() {
            return (statusCode == 0 ? "passed" : statusCode == 1 ? "warning" : "failed") + (details.isEmpty() ? "" : ": " + details);
        }
    }

    private static class Report implements IAnalysisReport {
        final List<OPatchPatch> apply = new ArrayList<>();
        final List<OPatchPatch> rollback = new ArrayList<>();
        final HashMap<OPatchPatchPrereq, StatusCheck> results = new LinkedHashMap<>();

        public List<OPatchPatch> getNApplyPatches() {
            return apply;
        }

        public List<OPatchPatch> getNRollbackPatches() {
            return rollback;
        }

        public HashMap<OPatchPatchPrereq, StatusCheck> getPrereqResults() {
            return results;
        }

        void put(OPatchPatchPrereq check, List<String> problems, int failStatus) {
            results.put(check, new StatusCheck(problems.isEmpty() ? 0 : failStatus, String.join("; ", problems)));
        }
    }

    public String getLastSessionLogFile() {
        synchronized (LAST_LOG) {
            return LAST_LOG.get(home());
        }
    }

    /** Checks that the home has every component the context's patches-to-test require. */
    public StatusCheck checkComponents() {
        List<String> missing = missingComponents(context.getPrereqPatchesToTest());
        return new StatusCheck(missing.isEmpty() ? 0 : 2, String.join("; ", missing));
    }

    private List<String> missingComponents(OPatchPatch[] patches) {
        List<String> missing = new ArrayList<>();
        for (OPatchPatch p : patches) {
            for (OPatchComponent c : p.getRequiredComponents()) {
                File dir = new File(home(), "inventory" + File.separator + "Components" + File.separator + c.getName() + File.separator + c.getVersion());
                if (!dir.isDirectory()) {
                    missing.add(p.getPatchId() + " needs component " + c + " that " + home() + " does not have");
                }
            }
        }
        return missing;
    }

    private Map<String, OPatchPatch> installed() {
        Map<String, OPatchPatch> m = new LinkedHashMap<>();
        for (OPatchPatch p : context.getInstalledActivePatches()) {
            m.put(p.getPatchId(), p);
        }
        return m;
    }

    /** Which patches to apply, which installed ones to roll back first (an installed patch with
     *  the same id but another build), and the results of the checks. */
    public IAnalysisReport NApplyReport(OPatchPatch[] patches, OPatchNApplyOptions options) {
        Report r = new Report();
        Map<String, OPatchPatch> installed = installed();
        Set<String> incoming = Arrays.stream(patches).map(OPatchPatch::getPatchId).collect(Collectors.toSet());
        List<String> noop = new ArrayList<>(), prereqs = new ArrayList<>(), conflicts = new ArrayList<>();
        for (OPatchPatch p : patches) {
            OPatchPatch same = installed.get(p.getPatchId());
            if (same != null && same.getCookedPatchID().equals(p.getCookedPatchID())) {
                noop.add(p.getPatchId() + " is already installed");
                continue;
            }
            if (same != null) {
                r.rollback.add(same);
            }
            r.apply.add(p);
            for (String pre : p.getPrereqPatchIDs()) {
                if (!installed.containsKey(pre) && !incoming.contains(pre)) {
                    prereqs.add(p.getPatchId() + " needs patch " + pre + " that is not installed");
                }
            }
            List<String> overlays = Arrays.asList(p.getOverLayPatchIDs());
            Set<String> files = new HashSet<>(p.files());
            for (OPatchPatch q : installed.values()) {
                if (q.getPatchId().equals(p.getPatchId()) || overlays.contains(q.getPatchId())) {
                    continue;
                }
                List<String> both = q.files().stream().filter(files::contains).collect(Collectors.toList());
                if (!both.isEmpty()) {
                    conflicts.add(p.getPatchId() + " conflicts with installed patch " + q.getPatchId() + " on " + both);
                }
            }
        }
        r.put(OPatchPatchPrereq.CHECK_COMPONENTS, missingComponents(r.apply.toArray(new OPatchPatch[0])), 2);
        r.put(OPatchPatchPrereq.CHECK_PREREQ_PATCHES, prereqs, 2);
        r.put(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME, conflicts, 2);
        r.put(OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES, noop.size() == patches.length ? noop : new ArrayList<>(), 1);
        r.put(OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES, noop.size() < patches.length ? noop : new ArrayList<>(), 1);
        log("napply analysis of " + incoming, r);
        return r;
    }

    /** The installed patches among the given ones, and whether a patch left installed needs one of them. */
    public IAnalysisReport NRollbackReport(OPatchPatch[] patches) {
        Report r = new Report();
        Map<String, OPatchPatch> installed = installed();
        List<String> missing = new ArrayList<>(), dependents = new ArrayList<>();
        for (OPatchPatch p : patches) {
            if (installed.containsKey(p.getPatchId())) {
                r.rollback.add(installed.get(p.getPatchId()));
            } else {
                missing.add(p.getPatchId() + " is not installed");
            }
        }
        Set<String> ids = r.rollback.stream().map(OPatchPatch::getPatchId).collect(Collectors.toSet());
        for (OPatchPatch q : installed.values()) {
            if (ids.contains(q.getPatchId())) {
                continue;
            }
            List<String> needs = new ArrayList<>(Arrays.asList(q.getPrereqPatchIDs()));
            needs.addAll(Arrays.asList(q.getOverLayPatchIDs()));
            for (String needed : needs) {
                if (ids.contains(needed)) {
                    dependents.add("installed patch " + q.getPatchId() + " needs " + needed);
                }
            }
        }
        r.put(OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES, missing, 1);
        r.put(OPatchPatchPrereq.CHECK_ROLLBACK_DEPENDENTS, dependents, 2);
        log("nrollback analysis of " + Arrays.toString(patches), r);
        return r;
    }

    public void NApply(IAnalysisReport report) {
        Report r = refuseFailed(report, "napply");
        List<String> lines = new ArrayList<>();
        for (OPatchPatch q : newestFirst(r.rollback)) {
            rollbackOne(q, lines);
        }
        for (OPatchPatch p : r.apply) {
            applyOne(p, lines);
        }
        if (lines.isEmpty()) {
            lines.add("nothing to apply");
        }
        log("napply", lines);
    }

    public void NRollback(IAnalysisReport report) {
        Report r = refuseFailed(report, "nrollback");
        List<String> lines = new ArrayList<>();
        for (OPatchPatch q : newestFirst(r.rollback)) {
            rollbackOne(q, lines);
        }
        log("nrollback", lines);
    }

    private Report refuseFailed(IAnalysisReport report, String verb) {
        Report r = (Report) report;
        List<String> failed = new ArrayList<>();
        r.results.forEach((check, status) -> {
            if (status.getStatusCode() == 2) {
                failed.add(check + " " + status);
            }
        });
        if (!failed.isEmpty()) {
            log(verb + " refused", failed);
            throw new OPatchException("Prerequisite check(s) failed on " + home() + ": " + String.join("; ", failed));
        }
        return r;
    }

    /** Patches applied later are rolled back first, so an overlay gives back what it replaced. */
    private static List<OPatchPatch> newestFirst(List<OPatchPatch> patches) {
        List<OPatchPatch> list = new ArrayList<>(patches);
        Collections.reverse(list);
        list.sort(Comparator.comparing((OPatchPatch p) -> p.props.getProperty("applied_date", "")).reversed());
        return list;
    }

    /**
     * Apply here only copies each file under the patch's files folder into the home and records
     * it. OPatch itself also carries out the patch's other actions, such as archiving objects into
     * libraries and relinking executables, so no library or binary is rebuilt by this method.
     */
    private void applyOne(OPatchPatch p, List<String> lines) {
        String cooked = p.getCookedPatchID();
        File storage = context.storage(cooked);
        try {
            deleteTree(storage.toPath());
            copyTree(new File(p.getPatchLocation()).toPath(), new File(storage, "original_patch").toPath());
            List<String> files = p.files();
            for (String rel : files) {
                Path target = new File(home(), rel).toPath();
                if (Files.exists(target)) {
                    copy(target, new File(storage, "files" + File.separator + rel).toPath());
                }
                copy(new File(p.getPatchLocation(), "files" + File.separator + rel).toPath(), target);
                lines.add("patch " + p.getPatchId() + ": laid " + rel);
            }
            Properties reg = new Properties();
            reg.putAll(p.props);
            reg.setProperty("cooked_id", cooked);
            reg.setProperty("applied_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            reg.setProperty("files", String.join(",", files));
            File dir = context.registry(p.getPatchId());
            dir.mkdirs();
            List<String> text = new ArrayList<>();
            reg.stringPropertyNames().stream().sorted().forEach(k -> text.add(k + "=" + reg.getProperty(k)));
            Files.write(new File(dir, "inventory.properties").toPath(), text, StandardCharsets.UTF_8);
            lines.add("patch " + p.getPatchId() + " applied as " + cooked);
        } catch (IOException e) {
            throw new OPatchException("Applying patch " + p.getPatchId() + " to " + home() + " failed: " + e);
        }
    }

    private void rollbackOne(OPatchPatch q, List<String> lines) {
        File storage = context.storage(q.getCookedPatchID());
        try {
            for (String rel : q.files()) {
                Path saved = new File(storage, "files" + File.separator + rel).toPath();
                Path target = new File(home(), rel).toPath();
                if (Files.exists(saved)) {
                    copy(saved, target);
                    lines.add("patch " + q.getPatchId() + ": restored " + rel);
                } else {
                    Files.deleteIfExists(target);
                    File dir = target.toFile().getParentFile();
                    while (!dir.equals(new File(home())) && dir.delete()) { // folders the file leaves empty
                        dir = dir.getParentFile();
                    }
                    lines.add("patch " + q.getPatchId() + ": removed " + rel);
                }
            }
            deleteTree(storage.toPath());
            deleteTree(context.registry(q.getPatchId()).toPath());
            lines.add("patch " + q.getPatchId() + " rolled back");
        } catch (IOException e) {
            throw new OPatchException("Rolling back patch " + q.getPatchId() + " from " + home() + " failed: " + e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (Files.isRegularFile(p)) {
                    copy(p, to.resolve(from.relativize(p).toString()));
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }

    private void log(String what, Report r) {
        List<String> lines = new ArrayList<>();
        r.results.forEach((check, status) -> lines.add(check + " " + status));
        lines.add("patches to apply: " + r.apply + ", to roll back: " + r.rollback);
        log(what, lines);
    }

    /** Writes a new session log for this home and remembers it as the home's last one. */
    private void log(String what, List<String> lines) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
        File file = new File(home(), "cfgtoollogs" + File.separator + "opatch" + File.separator + "opatch" + stamp + ".log");
        List<String> text = new ArrayList<>();
        text.add("OPatch stand-in session: " + what + " on " + home());
        text.addAll(lines);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new OPatchException("Cannot write the session log " + file + ": " + e.getMessage());
        }
        synchronized (LAST_LOG) {
            LAST_LOG.put(home(), file.getPath());
        }
    }
}
