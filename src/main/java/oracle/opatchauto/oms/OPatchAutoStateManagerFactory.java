/*
 * Tracks which step each running session is in and the exit error code a failure there gives.
 * Managers sit on a stack: a default manager with no listed states is pushed when the class loads,
 * initializeSpecifiedSessionStateMangaer pushes one per session, and
 * fallBackToPreviousStateManager pops it but never removes the default, so getInstance always has
 * a manager to return. A manager's current State carries a 1-based place in the session's step
 * list, with 0 meaning nothing changed yet, and an error code. getErrorMessage turns that code
 * into text, and print lists the steps from a given place onward.
 */
package oracle.opatchauto.oms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Keeps, per session, the state the session is in and the error code a failure in it gives.
 * Before any session initialises its own manager a default one is in place, in the non-change
 * state (order 0); OPatchOMSEnv reads the exit code through it. A session manager knows the
 * session's states in order; a state set that is not in the list is appended to it.
 */
public class OPatchAutoStateManagerFactory {

    /** Error code of a failure in a state for which no specific code was set. */
    public static final int GENERIC_STATE_ERROR = 230;

    /**
     * MessageFormat patterns keyed by error code: {0} is the patcher name and {1} the current
     * state name, unless setErrorCode was given its own arguments; codes missing here get a
     * fallback text built in getErrorMessage.
     */
    private static final Map<Integer, String> ERROR_TEXT = new HashMap<Integer, String>();
    static {
        ERROR_TEXT.put(GENERIC_STATE_ERROR, "{0} failed during \"{1}\".");
        ERROR_TEXT.put(231, "{0} failed to process the interview inputs.");
        ERROR_TEXT.put(232, "{0} failed while running \"{1}\".");
        ERROR_TEXT.put(239, "{0} failed to generate or run the execution steps.");
        ERROR_TEXT.put(240, "{0} failed to execute the requested command.");
        ERROR_TEXT.put(241, "{0} failed to apply the patch(es) to the {1} home.");
        ERROR_TEXT.put(242, "{0} failed to roll back the patch(es) from the {1} home.");
    }

    /**
     * Steps in session order; a state's order is its index plus one, so "Patch and deploy
     * artifacts" is order 7 in apply sessions but 5 in rollback.
     */
    private static final List<String> APPLY_STATES = Arrays.asList(
            "Prereq validations",
            "Generate configuration context of OMS instance domain",
            "Run sub-patch(es) deployment prerequisite checks",
            "Run sub-patch(es) binary prerequisite checks",
            "Generate execution steps to apply and deploy the patch(es)",
            "auto-rollback validity",
            "Patch and deploy artifacts");

    private static final List<String> ROLLBACK_STATES = Arrays.asList(
            "Generate configuration context of OMS instance domain",
            "Run sub-patch(es) deployment prerequisite checks",
            "Run sub-patch(es) binary prerequisite checks",
            "Generate execution steps to apply and deploy the patch(es)",
            "Patch and deploy artifacts");

    /**
     * The top of the stack is the active manager; the default pushed below keeps peek from ever
     * returning null, because fallBack never pops the last entry.
     */
    private static final Deque<StateManager> managers = new ArrayDeque<StateManager>();
    static {
        managers.push(new StateManager("default", "", new ArrayList<String>()));
    }

    public static synchronized StateManager getInstance() {
        return managers.peek();
    }

    /** Starts a state manager for the session; the one before comes back with fallBack... */
    public static synchronized void initializeSpecifiedSessionStateMangaer(String session,
            String patchLocation) {
        // The conditional groups as rollback ? ROLLBACK : (apply-like ? APPLY : empty): names
        // starting with "omsapply", plus "omsdeploy" and "omsupdate", get the apply steps; any
        // other session starts empty and builds its list from the states it sets.
        List<String> states = session.equals("omsrollback") ? ROLLBACK_STATES
                : session.startsWith("omsapply") || session.equals("omsdeploy")
                        || session.equals("omsupdate") ? APPLY_STATES : new ArrayList<String>();
        managers.push(new StateManager(session, patchLocation, states));
    }

    public static synchronized void fallBackToPreviousStateManager() {
        // Keeping at least one manager means an extra fall back leaves the default in place
        // instead of emptying the stack.
        if (managers.size() > 1) {
            managers.pop();
        }
    }

    /** One state: its place in the session (0 = nothing changed yet) and its error code. */
    public static class State {
        private final String name;
        private final int stateOrder;
        private int errorCode;
        private Object[] errorArgs;

        State(String name, int stateOrder) {
            this.name = name;
            this.stateOrder = stateOrder;
            // The non-change state exits with 0; every later state starts at 230, so a failure
            // with no explicit setErrorCode still gives a non-zero code.
            this.errorCode = stateOrder == 0 ? 0 : GENERIC_STATE_ERROR;
        }

        public int getStateOrder() {
            return stateOrder;
        }

        public int getCurrentErrorCode() {
            return errorCode;
        }
    }

    /** States of one session. While disabled, state and error-code changes are ignored. */
    public static class StateManager {
        private final String session;
        private final String patchLocation;
        private final List<String> states;
        /**
         * A new manager starts in the non-change state, so its error code is 0 until a state is
         * set.
         */
        private State current = new State("", 0);
        private boolean enabled = true;

        StateManager(String session, String patchLocation, List<String> states) {
            this.session = session;
            this.patchLocation = patchLocation;
            // Copied because setCurrentState appends to it; the Arrays.asList lists are fixed-size
            // and would throw on add, and they are shared by every manager of that kind.
            this.states = new ArrayList<String>(states);
        }

        public synchronized State getCurrentState() {
            return current;
        }

        public synchronized void setCurrentState(String name) {
            if (!enabled) {
                return;
            }
            // An unlisted name is appended and gets order size, e.g. an eighth state after the
            // seven apply steps; either way a fresh State replaces the old one, which drops any
            // code set earlier and resets it to 230.
            int index = states.indexOf(name);
            if (index < 0) {
                states.add(name);
                index = states.size() - 1;
            }
            current = new State(name, index + 1);
            OLogger.debug("State of session " + session + ": " + name);
        }

        public synchronized void returnToNonChangeState() {
            // Unlike the setters, this is not gated by enabled, so it resets the code to 0 even
            // while the manager is disabled.
            current = new State("", 0);
        }

        public synchronized void setErrorCode(int code) {
            setErrorCode(code, null);
        }

        public synchronized void setErrorCode(int code, Object[] args) {
            if (!enabled) {
                return;
            }
            // The code belongs to the current State object only; the next setCurrentState discards
            // it.
            current.errorCode = code;
            current.errorArgs = args;
        }

        public synchronized int getErrorCode() {
            return current.errorCode;
        }

        public synchronized String getErrorMessage() {
            // E.g. code 232 in "Prereq validations" with no args gives "<patcher> failed while
            // running "Prereq validations"."; an unmapped code such as 250 gives "<patcher> failed
            // with error code 250", ending in "." in the non-change state or naming the state
            // otherwise.
            String text = ERROR_TEXT.get(current.errorCode);
            if (text == null) {
                return OPatchOMSEnv.getPatcher() + " failed with error code " + current.errorCode
                        + (current.name.equals("") ? "." : " during \"" + current.name + "\".");
            }
            Object[] args = current.errorArgs != null ? current.errorArgs
                    : new Object[] {OPatchOMSEnv.getPatcher(), current.name};
            return java.text.MessageFormat.format(text, args);
        }

        public synchronized void disable() {
            enabled = false;
        }

        public synchronized void enable() {
            enabled = true;
        }

        /** Prints every step the session goes through for the given home and patches. */
        public void printMandatoryStates(String oracleHome, OPatchPatch[] patches, boolean logOnly) {
            print(oracleHome, patchIds(patches), 0, logOnly);
        }

        public void printMandatoryStates(String oracleHome, String[] patchIds, boolean logOnly) {
            print(oracleHome, patchIds, 0, logOnly);
        }

        /** Prints the steps that follow the current one. */
        public void printFollowingStates(String oracleHome, OPatchPatch[] patches, boolean logOnly) {
            // Since order is index plus one, starting the loop at the current order skips the
            // current step: at order 3 steps 4 onward are listed, while printMandatoryStates
            // starts at 0 and lists all.
            print(oracleHome, patchIds(patches), current.stateOrder, logOnly);
        }

        public void printFollowingStates(String oracleHome, String[] patchIds, boolean logOnly) {
            print(oracleHome, patchIds, current.stateOrder, logOnly);
        }

        private static String[] patchIds(OPatchPatch[] patches) {
            // A null array stays null so print leaves out the patch line.
            if (patches == null) {
                return null;
            }
            String[] ids = new String[patches.length];
            for (int i = 0; i < patches.length; i++) {
                ids[i] = patches[i].getPatchId();
            }
            return ids;
        }

        /**
         * Synchronized so the list is not grown by setCurrentState while it is being walked.
         */
        private synchronized void print(String oracleHome, String[] patchIds, int from,
                boolean logOnly) {
            StringBuilder b = new StringBuilder("\nSteps of ").append(session).append(" on home ")
                    .append(oracleHome);
            if (patchLocation != null && !patchLocation.equals("")) {
                b.append("\nPatch location: ").append(patchLocation);
            }
            if (patchIds != null && patchIds.length > 0) {
                b.append("\nPatch(es): ").append(String.join(", ", patchIds));
            }
            for (int i = from; i < states.size(); i++) {
                b.append("\n  ").append(i + 1).append(". ").append(states.get(i));
            }
            if (logOnly) {
                // logOnly keeps the step list off the console.
                OLogger.printlnOnLog(b.toString());
            } else {
                OLogger.println(b.toString());
            }
        }
    }
}
