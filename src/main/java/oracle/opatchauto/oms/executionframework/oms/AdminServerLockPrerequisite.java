/*
 * Builds, for each home, the list of "files" trees to compare. For "apply" these come from the
 * patch objects in PATCH_OH_MAP; otherwise the patch IDs in ROLLBACK_PATCH_OH_MAP are resolved to
 * their backups in patch storage. collectLockedFiles walks each tree, maps every file to the same
 * relative path under the home, and counts a file as locked when renaming it fails. All locked
 * paths are gathered first, and the node then fails once with the full list.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;

/**
 * Windows prerequisite: a file that a running process (the Admin Server) keeps open cannot be
 * replaced there. For every home, each file the patches lay down ("files" of the patch for apply,
 * of the patch backup in the home's patch storage for rollback) that exists in the home must be
 * free, which is tested by renaming it away and back.
 */
public class AdminServerLockPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor {

    public AdminServerLockPrerequisite() {
        super("Admin Server Lock Prerequisite");
    }

    public void visit(Object v1, Object v2) {
        GraphVertex gv = toVertex(v1);
        Attributes attr = gv.getAttributes();
        Map<String, List<File>> homeFileTrees = new HashMap<String, List<File>>();

        // Any other ActionType, including a missing one, takes the rollback branch, which casts
        // ROLLBACK_PATCH_OH_MAP to a map of home to patch IDs.
        if ("apply".equals(attr.getAttribute("ActionType"))) {
            OracleHomePatchMap ohp = (OracleHomePatchMap) attr.getAttribute("PATCH_OH_MAP");
            for (String home : ohp.getAllHomes()) {
                List<File> trees = new ArrayList<File>();
                for (OPatchPatch patch : ohp.getOPatchPatches(home)) {
                    trees.add(new File(patch.getPatchLocation(), "files"));
                }
                homeFileTrees.put(home, trees);
            }
        } else {
            @SuppressWarnings("unchecked")
            HashMap<String, LinkedList<String>> m = (HashMap<String, LinkedList<String>>) attr.getAttribute("ROLLBACK_PATCH_OH_MAP");
            for (Map.Entry<String, LinkedList<String>> entry : m.entrySet()) {
                List<File> trees = new ArrayList<File>();
                for (String id : entry.getValue()) {
                    // The rollback tree lives in the patch storage of the home itself, found under
                    // the cooked ID that getCookedPatchID gives for that home and patch.
                    String cooked = OMSSessionHelper.getCookedPatchID(entry.getKey(), id);
                    trees.add(new File(OPatchOMSEnv.getOPatchPatchStorageDirectoryPath(entry.getKey(), cooked), "files"));
                }
                homeFileTrees.put(entry.getKey(), trees);
            }
        }

        // Every home and tree is checked before failing, so one message reports all locked files
        // rather than the first one.
        List<String> locked = new ArrayList<String>();
        for (Map.Entry<String, List<File>> entry : homeFileTrees.entrySet()) {
            for (File tree : entry.getValue()) {
                collectLockedFiles(tree, tree, new File(entry.getKey()), locked);
            }
        }
        if (locked.size() > 0) {
            throw fail(gv, "The following file(s) to be patched are in use, most likely by the running Admin Server: "
                    + locked + ". Stop the Admin Server and retry.", null);
        }
        OPatchAutoLogger.println("No file to be patched is locked by a running process.");
    }

    /**
     * root stays fixed through the recursion so that each file's path relative to its tree can be
     * rebuilt under home, while current is the directory being listed.
     */
    private static void collectLockedFiles(File root, File current, File home, List<String> locked) {
        File[] children = current.listFiles();
        // listFiles gives null when current is not a readable directory, for example a patch
        // without a "files" folder; such a tree adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectLockedFiles(root, child, home, locked);
                continue;
            }
            // Example: root /p/files, child /p/files/lib/a.jar and home /oh give target
            // /oh/lib/a.jar.
            File target = new File(home, root.toPath().relativize(child.toPath()).toString());
            // A patch file with no existing counterpart in the home cannot be held open, so it is
            // skipped.
            if (!target.isFile()) {
                continue;
            }
            // The temporary name sits beside the target, so the rename never leaves the target's
            // folder.
            File moved = new File(target.getPath() + ".omspatcher_lockcheck");
            // A failed rename is taken as the file being held open, and the file stays in place.
            // If the move back fails, the file would remain under the temporary name, so the walk
            // stops with an exception instead of continuing.
            if (!target.renameTo(moved)) {
                locked.add(target.getPath());
            } else if (!moved.renameTo(target)) {
                throw new RuntimeException("Could not move " + moved + " back to " + target + ".");
            }
        }
    }
}
