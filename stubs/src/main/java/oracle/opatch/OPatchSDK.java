/* Stand-in for OPatch's OPatchSDK entry points and command line (not the real tool): runs napply /
   nrollback given as OPatch option strings, and is the command line behind the home's OPatch/opatch
   script: napply [-oh H] [-phbasefile F] [<patch>...], nrollback -id <ids> [-oh H]
   [-report], prereq CheckForNoOpPatches|CheckConflictAgainstOH [-oh H] -phbasefile F,
   lspatches [-oh H], version (-invPtrLoc and -silent are accepted). The default home is the system
   property opatch.oh (set by the script). Each step writes a session log under
   <home>/cfgtoollogs/opatch, which the command line also prints. */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

public class OPatchSDK {
    /**
     * The version command prints this fixed string rather than the version of an installed OPatch.
     */
    static final String VERSION = "13.9.4.2.16";

    /** napply with an option string such as "-oh /h -phbasefile /x/list.txt -silent". */
    public static void NApply(String oracleHome, String options) {
        run("napply", (oracleHome + " " + options).trim().split("\\s+"), false);
    }

    /** nrollback with an option string such as "-oh /h -id 1,2 -silent". */
    public static void NRollback(String oracleHome, String options) {
        run("nrollback", (oracleHome + " " + options).trim().split("\\s+"), false);
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: opatch napply|nrollback|prereq|lspatches|version [options]");
            System.exit(1);
        }
        String[] rest = new String[args.length];
        rest[0] = System.getProperty("opatch.oh", System.getProperty("user.dir"));
        System.arraycopy(args, 1, rest, 1, args.length - 1);
        try {
            run(args[0], rest, true);
            System.out.println("OPatch succeeded.");
        } catch (RuntimeException e) {
            System.err.println("OPatch failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /** args[0] is the default home; the rest are options and patch locations. */
    private static void run(String verb, String[] args, boolean cli) {
        String home = args[0], ids = null;
        boolean report = false;
        List<String> locations = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-oh") || a.equals("-id") || a.equals("-phbasefile") || a.equals("-invPtrLoc")) {
                if (++i >= args.length) {
                    throw new OPatchException("Option " + a + " needs a value");
                }
                if (a.equals("-oh")) {
                    home = args[i];
                } else if (a.equals("-id")) {
                    ids = args[i];
                } else if (a.equals("-phbasefile")) {
                    locations.addAll(readList(args[i]));
                }
            } else if (a.equals("-report")) {
                report = true;
            } else if (a.startsWith("-")) {
                // Of OPatch's flag options only -silent is accepted here. Others that real OPatch
                // takes, such as -local, fail as unknown.
                if (!a.equals("-silent")) {
                    throw new OPatchException("Unknown option " + a);
                }
            } else {
                locations.add(a);
            }
        }
        OPatchContext context = OPatchContext.getInstance(home, home + File.separator + "oraInst.loc");
        OPatchTarget target = new OPatchTarget(context);
        switch (verb) {
            case "napply": {
                List<OPatchPatch> patches = new ArrayList<>();
                for (String loc : locations) {
                    patches.add(new OPatchPatch(new File(loc).getAbsolutePath()));
                }
                if (patches.isEmpty()) {
                    throw new OPatchException("No patch to apply was given");
                }
                IAnalysisReport r = target.NApplyReport(patches.toArray(new OPatchPatch[0]), new OPatchNApplyOptions());
                show(target, cli);
                try {
                    target.NApply(r);
                } finally {
                    show(target, cli);
                }
                break;
            }
            case "nrollback": {
                List<OPatchPatch> patches = new ArrayList<>();
                for (String id : (ids == null ? "" : ids).split(",")) {
                    OPatchPatch p = context.getInstalledActivePatch(id.trim());
                    if (p != null) {
                        patches.add(p);
                    }
                }
                if (patches.isEmpty()) {
                    throw new OPatchException("No patch is available for rollback in " + home + " (ids " + ids + ")");
                }
                IAnalysisReport r = target.NRollbackReport(patches.toArray(new OPatchPatch[0]));
                show(target, cli);
                if (!report) {
                    try {
                        target.NRollback(r);
                    } finally {
                        show(target, cli);
                    }
                }
                break;
            }
            case "prereq": {
                // prereq CheckForNoOpPatches|CheckConflictAgainstOH -phbasefile <list>: the check
                // name is the first word after the verb; the rest name the patches to check.
                String check = locations.isEmpty() ? "" : locations.remove(0);
                List<OPatchPatch> patches = new ArrayList<>();
                for (String loc : locations) {
                    patches.add(new OPatchPatch(new File(loc).getAbsolutePath()));
                }
                if (check.equals("CheckForNoOpPatches")) {
                    List<String> noop = new ArrayList<>();
                    for (OPatchPatch p : patches) {
                        OPatchPatch same = context.getInstalledActivePatch(p.getPatchId());
                        if (same != null && same.getCookedPatchID().equals(p.getCookedPatchID())) {
                            noop.add(p.getPatchId());
                        }
                    }
                    System.out.println("Prereq \"checkForNoOpPatches\" passed.");
                    System.out.println("The final list of no-op patches: " + (noop.isEmpty() ? "none" : String.join(",", noop)));
                } else if (check.equals("CheckConflictAgainstOH")) {
                    IAnalysisReport r = target.NApplyReport(patches.toArray(new OPatchPatch[0]), new OPatchNApplyOptions());
                    OPatchTarget.StatusCheck conflict = r.getPrereqResults().get(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME);
                    if (conflict.getStatusCode() == 2) {
                        System.out.println("Prereq \"checkConflictAgainstOH\" " + conflict);
                        throw new OPatchException("Prerequisite check checkConflictAgainstOH failed on " + home);
                    }
                    System.out.println("Prereq \"checkConflictAgainstOH\" passed.");
                } else {
                    throw new OPatchException("Unknown prerequisite check " + check);
                }
                break;
            }
            case "lspatches":
                System.out.println("Oracle Home : " + home);
                for (OPatchPatch p : context.getInstalledActivePatches()) {
                    System.out.println(p.getPatchId() + ";" + p.getPatchDescription());
                }
                break;
            case "version":
                System.out.println("OPatch Version: " + VERSION);
                break;
            default:
                throw new OPatchException("Unknown command " + verb);
        }
    }

    /** On the command line, prints the session log the target wrote last. */
    private static void show(OPatchTarget target, boolean cli) {
        if (cli) {
            try {
                Files.readAllLines(new File(target.getLastSessionLogFile()).toPath()).forEach(System.out::println);
            } catch (IOException e) {
                throw new OPatchException("Cannot read " + target.getLastSessionLogFile() + ": " + e.getMessage());
            }
        }
    }

    private static List<String> readList(String file) {
        List<String> list = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(file).toPath())) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new OPatchException("Cannot read the patch list " + file + ": " + e.getMessage());
        }
        return list;
    }
}
