/*
 * Runs a graph of patching steps depth-first and, for nodes not yet marked successful, builds the
 * list of commands still to run. Each walking method pops a node from a stack the caller supplies
 * and handles it. It then pushes the targets of that node's outgoing edges in reverse list order,
 * so the first edge in the list is followed first. executeGraphByOrderingLinks runs each node's
 * execute visitor on a worker thread that it joins at once, and records failures in static
 * collections shared by every call. restoreExecutedNode later runs restore visitors for the failed
 * nodes, and printErrorNodesMessage logs the recorded errors.
 */
package oracle.opatchauto.oms.executionframework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericEdge;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class GraphExecution {
    /**
     * Filled by execute worker threads and by interrupted joins, then returned directly by
     * executeGraphByOrderingLinks, so callers receive this live shared queue rather than a copy.
     */
    private static Queue<NodeExecuteVisitor> failedExecuteHandles = new LinkedList<NodeExecuteVisitor>();
    /**
     * Collects restore visitors whose visit threw or whose worker thread could not be joined.
     */
    private static Queue<NodeRestoreVisitor> failedRestoreHandles = new LinkedList<NodeRestoreVisitor>();
    /**
     * A stack, so restoreExecutedNode restores nodes in the reverse of the order in which they
     * failed.
     */
    private static Stack<GenericNode> failedNodes = new Stack<GenericNode>();
    private static int stepCount = 1;

    /**
     * Clears the failure queue.
     */
    public static void clearFailureQueue() {
        // Only the execute-failure queue is reset; failedNodes and failedRestoreHandles keep their
        // contents.
        failedExecuteHandles.clear();
    }

    /**
     * Fetches each execute handle (Node Visitor) from the queue and, if it is
     * an instance of the error handling mechanism, prints the failed prereq's.
     *
     * @param queue
     *            containing execute handles that failed
     */
    public static void printErrorNodesMessage(final Queue<NodeExecuteVisitor> queue) {

        // A null or empty queue prints nothing.
        if (queue != null && queue.size() != 0) {
            int count = 1;
            while (queue.peek() != null) {
                // poll removes each entry, so passing failedExecuteHandles here empties the shared
                // failure queue.
                NodeExecuteVisitor nev = queue.poll();
                // Entries that are not OperationErrorHandler instances are removed without output
                // and do not advance count, so the printed checks are numbered 1, 2, 3 with no
                // gaps.
                if (nev instanceof OperationErrorHandler) {
                    OperationErrorHandler oeh = (OperationErrorHandler) nev;
                    StringBuffer buff = new StringBuffer("Prerequsite Check ");
                    buff.append(count++);
                    buff.append(". ");
                    buff.append(oeh.getOperationName());
                    buff.append ("\nError Message:\n-------------------------------------------------------------------------------------------------");
                    // The leading "\r\n" is rewritten as well, so an error "Disk full" becomes "\n
                    // \n    Disk full", indented under the dashed header.
                    buff.append (formatPreqErrorMsg ("\r\n"+ oeh.getErrorMessage()));
                    buff.append ("\n-------------------------------------------------------------------------------------------------");                    
                    OLogger.printlnOnLog(buff.toString());
                }
            }
        }

    }

    /**
     * Empties failedNodes newest-first, running each node's restore visitor on its own thread and
     * waiting for it before the next pop, so only one restore runs at a time.
     */
    public static void restoreExecutedNode() {
    if (failedNodes != null && !failedNodes.empty() ){
            while (true) {
                if (failedNodes.empty())
                    break;
                // The node leaves the stack before its restore runs, so a restore that fails is
                // not retried by a later call.
                GenericNode node = failedNodes.pop();

                NodeRestoreVisitor nrv = node.getRestoreHandle();
                final Thread tmain = Thread.currentThread();
                // A node with no restore handle is dropped without anything being recorded.
                if (nrv != null) {
                    class ApplyRestoreThread extends Thread {
                        private GenericNode rootNode;
                        private NodeRestoreVisitor nrv;
                        private Thread mainThread;

                        ApplyRestoreThread(GenericNode rootNode,
                                NodeRestoreVisitor nrv, Thread mainThread) {
                            this.rootNode = rootNode;
                            this.nrv = nrv;
                            this.mainThread = mainThread;
                        }

                        public void run() {

                            try {
                                this.nrv.visit(this.rootNode,
                                        this.mainThread);
                                // After a restore the node counts as visited but keeps Successful
                                // "false", so getRemainSteps and getMasterSteps still list its
                                // command.
                                this.rootNode.setVisited();
                                this.rootNode.getAttributes().setAttribute(
                                        "Successful", "false");
                            } catch (Exception e) {
                                // The message and trace are kept on the handler so
                                // printErrorNodesMessage can show them.
                                if (this.nrv instanceof OperationErrorHandler) {
                                    OperationErrorHandler oeh = (OperationErrorHandler) this.nrv;
                                    oeh.setErrorMessage(e.getMessage());
                                    oeh.setExceptionTrace(e);
                                }
                                // A failed restore is recorded, and the loop carries on with the
                                // next node on failedNodes.
                                failedRestoreHandles.add(this.nrv);

                            }
                        }
                    }

                    ApplyRestoreThread t = new ApplyRestoreThread(node, nrv,
                            tmain);
                    try {
                        // Starting and joining at once keeps restores sequential; the visitor also
                        // receives the caller's thread.
                        t.start();
                        t.join();
                    }catch (Exception e) {
                        // The wait was interrupted, so the handle is recorded as failed even
                        // though the worker thread may still finish its visit.
                        failedRestoreHandles.add(nrv);
                    }
                }
            }
        }
    }

    /**
     * Indents a multi-line message by turning each line-break character into a newline plus four
     * spaces; null is returned unchanged.
     */
    private static String formatPreqErrorMsg (String source) {
        if (source == null) {
            return source;
        }
        // The range runs from \n to \r, so it also matches vertical tab and form feed, and the two
        // characters of "\r\n" are replaced separately.
        String reg = "[\n-\r]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(source);
        return m.replaceAll ("\n    ");
    }

    /**
     * Walks the graph from the nodes on s and returns one line per leaf command not yet
     * successful, for this host unless bit-only mode is on. It returns null when alg is null and
     * "" when s is null or empty. The stack is emptied by the walk.
     */
    public static String getRemainSteps(final OPatchPatch[] po,final AdjacencyListGraph alg,final Stack<GenericNode> s) {
        StringBuffer buff = new StringBuffer("");
        if (alg == null) {
            return null;
        }

        if (s == null || s.empty()) {
            OLogger.debug("Stack is empty, terminating graph execution.");
            return "";
        }
        while (!s.empty()) {
            GenericNode rootNode = s.pop();
            if (rootNode == null)
                throw new RuntimeException(
                        "The node from stack of the Execution Graph is <null>.");

            String succeed = (String) rootNode.getAttributes().getAttribute(
                    "Successful");
            // Nodes already marked successful add no command, but their children are still pushed
            // below.
            if (succeed == null || !succeed.equals("true")) {
                String leaf = (String) rootNode.getAttributes().getAttribute(
                        "leafNode");
                String processed = (String) rootNode.getAttributes()
                        .getAttribute("processedRemain");
                String omsStatusCheckedRequired = (String) rootNode
                        .getAttributes().getAttribute("omsStatusChecked");
                
                boolean continued = true;
                
                // For a node flagged omsStatusChecked, the repository is queried each time, and
                // the command is listed only while isOMSUp reports false.
                if (omsStatusCheckedRequired != null && omsStatusCheckedRequired.equals("true") ){
                    if (BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(),
                            ProductDriverWrapper.getReposPassword(), OPatchOMSEnv.isStandBy())){
                        continued = false;
                    }
                }
                if (continued && leaf != null && leaf.equals("true")
                        && (processed == null || !processed.equals("true"))) {
                    String host = (String) rootNode.getAttributes()
                            .getAttribute("actOnHost");
                    // Nodes for other hosts are skipped entirely, including their outgoing edges
                    if (!OPatchOMSEnv.isBitOnly()
                            && !host.equals(OPatchOMSEnv.getLocalHost())) {
                        continue;
                    }
                    String command = (String) rootNode.getAttributes().getAttribute(
                        "command");
                    if ("remote".equals(rootNode.getAttributes().getAttribute("local"))){
                        if (po != null){
                            // Remote commands get the copy-patch command built from the first
                            // patch's cooked ID appended; with po null the bare command is listed.
                            command += BuildExecutionGraphUtil.getCopyPatchCmdForAutomation(po[0].getCookedPatchID());
                        }
                    }
                    buff.append(command);
                    buff.append("\n");
                }
                // The marker stays on the node after this call, so a later call over the same
                // graph lists nothing for it; it is also set when the OMS check suppressed the
                // command.
                rootNode.getAttributes().setAttribute("processedRemain", "true");
            }

            Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
            ArrayList<GenericEdge> aList = new ArrayList<GenericEdge>();
            GenericEdge ge;
            while (itr != null && itr.hasNext()) {
                ge = itr.next();
                aList.add(ge);
            }
            GenericEdge geArr[] = new GenericEdge[aList.size()];
            Arrays.sort(aList.toArray(geArr));
            // Pushing from the last edge back to the first makes the first edge's target the next
            // node popped.
            for (int i = aList.size() - 1; i >= 0; i--) {
                ge = aList.get(i);
                GenericNode gn = (GenericNode) ge.getV1();
                s.push(gn);
            }
        }

        return buff.toString();
    }

    /**
     * Builds the same command list as getRemainSteps, with the same null and "" results. Repeats
     * are suppressed by a set local to this call instead of the processedRemain attribute, which
     * is read but never set here. Because of that, calling it again on a rebuilt stack lists the
     * same commands again.
     */
    public static String getMasterSteps(final OPatchPatch[] po,final AdjacencyListGraph alg,final Stack<GenericNode> s) {

        StringBuffer buff = new StringBuffer("");
        if (alg == null) {
            return null;
        }

        if (s == null || s.empty()) {
            OLogger.debug("Stack is empty, terminating graph execution.");
            return "";
        }
        // A node reached through several edges is popped more than once; this set keeps its
        // command from being appended twice.
        Set<GenericNode> visitedNodes = new HashSet<GenericNode>();
        while (!s.empty()) {
            GenericNode rootNode = s.pop();
            if (rootNode == null)
                throw new RuntimeException(
                        "The node from stack of the Execution Graph is <null>.");

            String succeed = (String) rootNode.getAttributes().getAttribute(
                    "Successful");
            if (succeed == null || !succeed.equals("true")) {
                String leaf = (String) rootNode.getAttributes().getAttribute(
                        "leafNode");
                String processed = (String) rootNode.getAttributes()
                        .getAttribute("processedRemain");
                String omsStatusCheckedRequired = (String) rootNode
                        .getAttributes().getAttribute("omsStatusChecked");
                
                boolean continued = true;
                
                if (omsStatusCheckedRequired != null && omsStatusCheckedRequired.equals("true") ){
                    if (BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(),
                            ProductDriverWrapper.getReposPassword(), OPatchOMSEnv.isStandBy())){
                        continued = false;
                    }
                }
                if (continued && !visitedNodes.contains(rootNode) && leaf != null && leaf.equals("true")
                        && (processed == null || !processed.equals("true"))) {
                    String host = (String) rootNode.getAttributes()
                            .getAttribute("actOnHost");
                    // Nodes for other hosts are skipped entirely, including their outgoing edges
                    if (!OPatchOMSEnv.isBitOnly()
                            && !host.equals(OPatchOMSEnv.getLocalHost())) {
                        continue;
                    }
                    String command = (String) rootNode.getAttributes().getAttribute(
                        "command");
                    if ("remote".equals(rootNode.getAttributes().getAttribute("local"))){
                        if (po != null){
                            command += BuildExecutionGraphUtil.getCopyPatchCmdForAutomation(po[0].getCookedPatchID());
                        }
                    }
                    buff.append(command);
                    buff.append("\n");
                }
                // Added even when the OMS check suppressed the command, so later pops of the node
                // add nothing.
                visitedNodes.add(rootNode);
            }

            Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
            ArrayList<GenericEdge> aList = new ArrayList<GenericEdge>();
            GenericEdge ge;
            while (itr != null && itr.hasNext()) {
                ge = itr.next();
                aList.add(ge);
            }
            GenericEdge geArr[] = new GenericEdge[aList.size()];
            Arrays.sort(aList.toArray(geArr));
            for (int i = aList.size() - 1; i >= 0; i--) {
                ge = aList.get(i);
                GenericNode gn = (GenericNode) ge.getV1();
                s.push(gn);
            }
        }

        return buff.toString();
    }

    /**
     * Traverses the graph in DFS manner, executing the visitor of each
     * unvisited node in its own thread and waiting for it to finish.
     * 
     * @param alg
     *            graph instance
     * @param s
     *            stack of nodes to start from
     * @param exitOnError
     *            stop at the first failed node
     * @param logFile
     *            log file used by the executing thread, if not empty
     * @return Queue instance containing exit handles and error messages
     * @throws Exception
     */
    public static Queue<NodeExecuteVisitor> executeGraphByOrderingLinks(
            AdjacencyListGraph alg, Stack<GenericNode> s, boolean exitOnError, final String logFile) throws Exception {
        NodeExecuteVisitor nev = null;
        Thread tmain = null;
        if (alg == null)
            throw new Exception(
                    "The Graph object is <null>. Please provide a non-null graph object.");
        // Returns the shared queue, which may still hold failures from an earlier run.
        if (s == null || s.empty()) {
            OLogger.debug("Stack is empty, terminating graph execution.");
            return failedExecuteHandles;
        }
        while (true) {
            if (s.empty())
                break;
            GenericNode rootNode = s.pop();
            if (rootNode == null)
                throw new Exception(
                        "The node from stack of the Execution Graph is <null>.");
            
            // Disabling and then re-enabling leaves console output switched on at the start of
            // every node.
            OLogger.disableConsoleOutput();
            OLogger.enableConsoleOutput();

            // A visited node is not run again, but its children are still pushed, so shared
            // descendants are popped repeatedly and skipped.
            boolean visited = rootNode.isVisited();
            if (!visited) {
                OLogger.debug("Execute Node ---> " + rootNode.toString());
                nev = rootNode.getExecuteHandle();
                tmain = Thread.currentThread();
                if (nev != null) {

                    class ApplyExecuteThread extends Thread {
                        private GenericNode rootNode;
                        private NodeExecuteVisitor nev;
                        private Thread mainThread;
                        private String logFile = "";

                        ApplyExecuteThread(GenericNode rootNode,
                                NodeExecuteVisitor nev, Thread mainThread, String logFile) {
                            this.rootNode = rootNode;
                            this.nev = nev;
                            this.mainThread = mainThread;
                            this.logFile = logFile;
                        }

                        public void run() {

                            try {

                                // This reads the thread's own logFile field; when it is non-empty
                                // the log is reopened for the duration of this node.
                                if (logFile != null && !logFile.equals("")) {
                                    OMSSessionHelper.reInitLogFile(logFile);
                                }
                                // The node's patchingPhase attribute becomes global state before
                                // its visitor runs.
                                OPatchOMSEnv
                                        .setPatchApplicationState((String) rootNode
                                                .getAttributes()
                                                .getAttribute("patchingPhase"));     
                                // Set before the visit so that a visitor that throws leaves the
                                // node marked unsuccessful.
                                rootNode.getAttributes().setAttribute("Successful", "false");
                                String command = (String)this.rootNode.getAttributes().getAttribute("command");
                                if (command != null && !command.isEmpty() ){
                                    OPatchAutoLogger.println("Executing the command : "+ command);
                                }
                                this.nev.visit(this.rootNode,
                                        this.mainThread);
                                // Done, visited and Successful "true" are set only when the visit
                                // returns normally.
                                nev.setDone(true);
                                this.rootNode.setVisited();
                                rootNode.getAttributes().setAttribute("Successful", "true");
                                // What ran is kept for restoreSteps.txt (writeRestoreFile), which
                                // 'rollback deploy' turns into its undo commands.
                                if (command != null && !command.isEmpty()) {
                                    OPatchOMSEnv.appendSuccessCmd(command);
                                }
                                
                                } catch (Exception e) {
                                if (nev instanceof OperationErrorHandler) {
                                    OperationErrorHandler oeh = (OperationErrorHandler) nev;
                                    oeh.setErrorMessage(e.getMessage());
                                    oeh.setExceptionTrace(e);
                                }
                                failedExecuteHandles.add(nev);
                                // Only failed nodes go onto failedNodes. restoreExecutedNode pops
                                // them last-failed-first. The node stays unvisited and Successful
                                // stays "false".
                                failedNodes.push(rootNode);
                                // Returning inside catch still runs the finally block, so the log
                                // file is closed on failure too.
                                return;
                            }finally{
                                if (logFile != null && !logFile.equals("")) {
                                    OMSSessionHelper.closeLogFile();
                                }
                            }
                        }
                    }

                    ApplyExecuteThread t = new ApplyExecuteThread(rootNode,
                            nev, tmain, logFile);
                    try {
                        t.start();
                        // Joining immediately makes execution strictly sequential, and anything
                        // the worker added to failedExecuteHandles is visible once join returns.
                        t.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                        OLogger.printStackTrace(e);
                        // An interrupted wait records the handle and aborts the whole traversal
                        // with an unchecked exception.
                        failedExecuteHandles.add(nev);
                        throw new RuntimeException(e);
                    }

                } else {
                    OLogger.debug(
                            "Node Execute Visitor is <null>. Set Visited & successful as 'true'");
                    // A node with no execute visitor counts as successful so that the walk passes
                    // through it.
                    rootNode.setVisited();
                    rootNode.getAttributes().setAttribute("Successful", "true");
                }
            }
            // failedExecuteHandles is static and shared by every call, so failures left over from
            // an earlier run also stop this traversal unless clearFailureQueue was called first.
            if (failedExecuteHandles != null && failedExecuteHandles.size() != 0 && exitOnError) {
                // The node goes back on top of the stack and its children are not pushed. Because
                // a failed node stays unvisited, a later call with this stack, after
                // clearFailureQueue, runs it again first.
                s.push(rootNode);
                return failedExecuteHandles;
            }

            Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
            ArrayList<GenericEdge> aList = new ArrayList<GenericEdge>();
            GenericEdge ge;
            while (itr != null && itr.hasNext()) {
                ge = itr.next();
                aList.add(ge);
            }
            GenericEdge geArr[] = new GenericEdge[aList.size()];
            Arrays.sort(aList.toArray(geArr));
            for (int i = aList.size() - 1; i >= 0; i--) {
                ge = aList.get(i);
                GenericNode gn = (GenericNode) ge.getV1();
                s.push(gn);
            }
        }

        // Reached only when the walk finished; with exitOnError false it continued past failed
        // nodes into their children, and every failure is in the returned queue.
        return failedExecuteHandles;
    }
}
