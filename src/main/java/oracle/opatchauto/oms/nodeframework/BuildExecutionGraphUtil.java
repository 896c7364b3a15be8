package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.NodeRestoreVisitor;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Helpers of the graph builders and sessions: vertex and edge factories, queries on the OPlan
 * execution plans and the system model, and the command lines that stand for each step in the
 * execution steps file (execution.txt). Those lines are what a user or 'resume' runs for a step:
 * opatch for the binaries, emctl for the OMS, omspatcher executeCommand -cmdType for the
 * repository steps, omspatcher commit / updateidenticalpatches for the metadata.
 */
public class BuildExecutionGraphUtil {

    private static String[] patchIdsToBeRolledBack = new String[0];
    private static final Map<String, String[]> homePatchIdsToBeRolledBack = new HashMap<String, String[]>();
    private static boolean rollingModeCompatible = true;

    public static GraphVertex getNode(Attributes attr, NodeExecuteVisitor exec, NodeRestoreVisitor restore, String name) {
        return new GenericNode(attr, exec, restore, name);
    }

    public static GraphEdge getEdge(GraphVertex from, GraphVertex to, Attributes attr, String name) {
        return new GenericEdge(from, to, attr, name);
    }

    // ---------------------------------------------------------------- plans

    /**
     * The lifecycle step of the given type (the first one when first is set, else the last one)
     * of the plan, else of the first auto-rollback plan having one: the plan's own step stops and
     * starts the OMS from the OMS home, an auto-rollback plan may be one of another home.
     */
    private static ExecutionStep findLifecycleStep(ExecutionPlan[] autoRbPlans, ExecutionPlan plan, String type, boolean first) {
        List<ExecutionPlan> plans = new ArrayList<ExecutionPlan>();
        plans.add(plan);
        if (autoRbPlans != null) {
            plans.addAll(Arrays.asList(autoRbPlans));
        }
        for (ExecutionPlan p : plans) {
            ExecutionStep found = null;
            if (p == null) {
                continue;
            }
            for (ExecutionPhase phase : p.getExecutionPhase()) {
                for (ExecutionStep step : phase.getExecutionStep()) {
                    ActionType action = step.getAutomationAction();
                    if (action instanceof OmsLifecycleAction && type.equals(action.getType()) && (found == null || !first)) {
                        found = step;
                    }
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ExecutionStep computeStopNode(ExecutionPlan[] autoRbPlans, ExecutionPlan plan) {
        return findLifecycleStep(autoRbPlans, plan, "stop", true);
    }

    public static ExecutionStep computeStartNode(ExecutionPlan[] autoRbPlans, ExecutionPlan plan) {
        return findLifecycleStep(autoRbPlans, plan, "start", false);
    }

    /**
     * The first command step of the plan whose command line contains one of the given words.
     */
    private static ExecutionStep findCommandStep(ExecutionPlan plan, String[] words) {
        if (plan == null) {
            return null;
        }
        for (ExecutionPhase phase : plan.getExecutionPhase()) {
            for (ExecutionStep step : phase.getExecutionStep()) {
                if (step.getAutomationAction() instanceof CommandAction) {
                    String command = getExecutionStepCommandString(step);
                    for (String word : words) {
                        if (command.contains(word)) {
                            return step;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static ExecutionStep computePrereqNode(ExecutionPlan plan) {
        return findCommandStep(plan, new String[] {"checkApplicable", " prereq "});
    }

    public static ExecutionStep computeCopyPatchNode(ExecutionPlan plan) {
        return findCommandStep(plan, new String[] {"cp -Rf", "copy"});
    }

    /**
     * True when the plan stops or starts the OMS.
     */
    public static boolean isOMSBounceDefined(ExecutionPlan plan) {
        return plan != null && (computeStopNode(null, plan) != null || computeStartNode(null, plan) != null);
    }

    public static boolean isOMSBounceDefined(Map<ExecutionPlan, String[]> plans) {
        if (plans != null) {
            for (ExecutionPlan plan : plans.keySet()) {
                if (isOMSBounceDefined(plan)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One plan for the HTML steps: the phases of the auto-rollback plans come before those of the
     * plan. On a standby site the repository steps (MRS, RCU, RepManager) are left out, as they
     * are run from the primary site only.
     */
    public static ExecutionPlan mergeAndModifyExecutionPlansForOplan(String oracleHome, SystemInstance instance,
            ExecutionPlan plan, Map<ExecutionPlan, String[]> autoRbPlans, boolean apply, boolean standBy) {
        List<ExecutionPlan> plans = new ArrayList<ExecutionPlan>();
        if (autoRbPlans != null) {
            plans.addAll(autoRbPlans.keySet());
        }
        plans.add(plan);
        List<ExecutionPhase> phases = new ArrayList<ExecutionPhase>();
        for (ExecutionPlan p : plans) {
            for (ExecutionPhase phase : p.getExecutionPhase()) {
                List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
                for (ExecutionStep step : phase.getExecutionStep()) {
                    ActionType action = step.getAutomationAction();
                    if (standBy && (action instanceof OmsRegister || action instanceof OmsDeregister
                            || action instanceof RcuApply || action instanceof RcuRollback || action instanceof OmsRepManager)) {
                        continue;
                    }
                    steps.add(step);
                }
                phases.add(new ExecutionPhase(phase.getPhaseType(), steps));
            }
        }
        return new ExecutionPlan(plan.getOperation(), plan.getPatchLocation(), plan.getDeployment(), phases);
    }

    // ---------------------------------------------------------------- system model

    private static OMSSystem getOMSSystem(SystemInstance instance) {
        if (instance == null || instance.getEntities() == null) {
            return null;
        }
        for (BaseClass entity : instance.getEntities()) {
            if (entity instanceof OMSSystem) {
                return (OMSSystem) entity;
            }
        }
        return null;
    }

    /**
     * More than one primary OMS (in the model or in the repository), unless the session asked to
     * treat the system as a single OMS (OMSPatcher.TREAT_AS_SINGLE_OMS=true).
     */
    public static boolean isMultiOMS(SystemInstance instance) {
        if (Boolean.parseBoolean(OPatchOMSEnv.getOPatchProperties().getProperty("OMSPatcher.TREAT_AS_SINGLE_OMS"))) {
            return false;
        }
        OMSSystem omsSystem = getOMSSystem(instance);
        return omsSystem != null && (omsSystem.getPrimaryOMSs().size() > 1 || OPatchOMSEnv.isMultiOMSEnv());
    }

    public static boolean isStandByOMSConfigured(SystemInstance instance) {
        OMSSystem omsSystem = getOMSSystem(instance);
        return omsSystem != null && omsSystem.getStandByOMSs() != null && omsSystem.getStandByOMSs().size() > 0;
    }

    /**
     * True when this host serves one of the standby OMS instances.
     */
    public static boolean isOperatedOnStandBy(SystemInstance instance) {
        if (!isStandByOMSConfigured(instance)) {
            return false;
        }
        for (OMS oms : getOMSSystem(instance).getStandByOMSs()) {
            if (OMSSessionHelper.isLocalHost(oms.getEMConsole().getWLServer().getListenAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The session runs where the user said it runs: on a standby OMS exactly when -standby was
     * given. Without a system model there is nothing to check.
     */
    public static boolean isOperatedOnCorrectInstance(SystemInstance instance) {
        return instance == null || OPatchOMSEnv.isStandBy() == isOperatedOnStandBy(instance);
    }

    /**
     * The advice shown when a standby site is configured and the plan bounces the OMS: which site
     * to patch next, and how.
     */
    public static String getRecommendedOperationWithStandBy(SystemInstance instance, String oracleHome, boolean standBy) {
        StringBuffer buff = new StringBuffer("After this session, run the same command with the same patch on the ");
        buff.append(standBy ? "primary" : "stand by").append(" site");
        if (!standBy) {
            buff.append(" with the '-standby' option");
        }
        buff.append(rollingModeCompatible ? ", one OMS instance at a time." : ", after stopping all of its OMS instances.");
        return buff.toString();
    }

    public static void setRollingModeCompatible(boolean compatible) {
        rollingModeCompatible = compatible;
    }

    public static void setPatchIdsToBeRolledBack(String[] patchIds) {
        patchIdsToBeRolledBack = patchIds == null ? new String[0] : patchIds;
    }

    public static void setPatchIdsToBeRolledBack(String oracleHome, String[] patchIds) {
        homePatchIdsToBeRolledBack.put(oracleHome, patchIds);
    }

    /**
     * True when the repository reports the OMS of this host as up (the availability of its
     * oracle_oms target). A repository that cannot be reached counts as not up.
     */
    public static boolean isOMSUp(String connectString, String userName, String password, boolean standBy) {
        Connection conn = null;
        try {
            conn = OMSUtil.getConnection(connectString, userName, password);
            PreparedStatement ps = conn.prepareStatement("select eca.current_status from em_current_availability eca, "
                    + "mgmt_targets mt where mt.target_guid = eca.target_guid and mt.target_type = 'oracle_oms' "
                    + "and mt.host_name = ?");
            ps.setString(1, ProductDriverWrapper.getLocalHostAddress());
            ResultSet rs = ps.executeQuery();
            boolean up = rs.next() && rs.getInt(1) == 1;
            rs.close();
            ps.close();
            return up;
        } catch (Exception e) {
            OLogger.debug("The status of the " + (standBy ? "stand by " : "") + "OMS could not be read: " + e.getMessage());
            return false;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                OLogger.debug("Closing the repository connection failed: " + e.getMessage());
            }
        }
    }

    /**
     * True when the register file (absolute, or relative to the home) is present in the home.
     */
    public static boolean isOmsRegisterPresented(String oracleHome, String registerFile) {
        File f = new File(registerFile);
        return (f.isAbsolute() ? f : new File(oracleHome, registerFile)).exists();
    }

    // ---------------------------------------------------------------- step command lines

    /**
     * The command lines of a plan step, one per line.
     */
    public static String getExecutionStepCommandString(ExecutionStep step) {
        StringBuffer buff = new StringBuffer();
        for (ExecutionStep.Command command : step.getCommand()) {
            if (buff.length() > 0) {
                buff.append("\n");
            }
            buff.append(command.getValue().trim());
        }
        return buff.toString();
    }

    /**
     * The command lines of a plan step as one line to run; each runs only when the one before it
     * succeeded.
     */
    public static String getExecutionStepExecCommand(ExecutionStep step) {
        return getExecutionStepCommandString(step).replace("\n", " && ");
    }

    private static String script(String oracleHome, String dir, String name) {
        return oracleHome + File.separator + dir + File.separator + name + (OPatchOMSEnv.isWindows() ? ".bat" : "");
    }

    /**
     * The OPatch of the OMS home (the ext home has none of its own), else of the given home.
     */
    private static String opatch(String oracleHome) {
        String omsHome = OPatchOMSEnv.getOriginalHome();
        return script(omsHome == null || omsHome.equals("") ? oracleHome : omsHome, "OPatch", "opatch");
    }

    private static String omspatcher(String oracleHome) {
        return script(oracleHome, "OMSPatcher", "omspatcher");
    }

    private static String invPtrLoc(String oracleHome) {
        return oracleHome + File.separator + "oraInst.loc";
    }

    /**
     * The opatch line patching one home: for apply, patches are the patch locations and the line
     * is "<OMS home>/OPatch/opatch napply -oh <home> -invPtrLoc <inv> <location>... -silent" (on
     * another host the locations are those of the copied patch, AUTO_FILE_LOC); for rollback,
     * patches are ids and the line is "<OMS home>/OPatch/opatch nrollback -id <ids> -oh <home>
     * -invPtrLoc <inv> -silent". Ids in filterOut (sub-patches of a composite), and on apply the
     * patches the session maps to another home, are left out.
     */
    public static String getPatchingStepCommandString(String refOH, String curOH, String[] patches, boolean apply,
            boolean local, List filterOut) {
        String copied = OPatchOMSEnv.getOPatchProperties().getProperty("AUTO_FILE_LOC");
        StringBuffer selected = new StringBuffer();
        for (String patch : patches) {
            String id = apply ? new File(patch).getName() : patch;
            String mappedHome = OPatchOMSEnv.getPatchDetails().get(id);
            if ((filterOut != null && filterOut.contains(id)) || (apply && mappedHome != null && !mappedHome.equals(curOH))) {
                continue;
            }
            if (!apply) {
                selected.append(selected.length() > 0 ? "," : "").append(id);
            } else {
                selected.append(" ").append(!local && copied != null ? copied + File.separator + id : patch);
            }
        }
        StringBuffer buff = new StringBuffer(opatch(refOH));
        buff.append(apply ? " napply" : " nrollback -id " + selected);
        buff.append(" -oh ").append(curOH).append(" -invPtrLoc ").append(invPtrLoc(curOH));
        if (apply) {
            buff.append(selected);
        }
        buff.append(" -silent");
        return buff.toString();
    }

    /**
     * One opatch line per patch (location for apply, id for rollback).
     */
    public static List<String> getPatchingStepCommands(String refOH, String curOH, String[] patches, boolean apply) {
        List<String> commands = new ArrayList<String>();
        for (String patch : patches) {
            StringBuffer buff = new StringBuffer(opatch(refOH));
            buff.append(apply ? " napply" : " nrollback -id " + patch);
            buff.append(" -oh ").append(curOH).append(" -invPtrLoc ").append(invPtrLoc(curOH));
            buff.append(apply ? " " + patch : "").append(" -silent");
            commands.add(buff.toString());
        }
        return commands;
    }

    /**
     * The patch prerequisite line: omspatcher checkApplicable for the session's patch (apply) or
     * for the patch ids to be rolled back from the home (rollback).
     */
    public static String getPrereqExecutionStepCommandString(String oracleHome, boolean apply) {
        StringBuffer buff = new StringBuffer(omspatcher(oracleHome));
        buff.append(" checkApplicable");
        if (apply) {
            buff.append(" -ph ").append(OPatchOMSEnv.getPatchloc());
        } else {
            String[] ids = homePatchIdsToBeRolledBack.containsKey(oracleHome)
                    ? homePatchIdsToBeRolledBack.get(oracleHome) : patchIdsToBeRolledBack;
            buff.append(" -id ").append(String.join(",", ids));
        }
        buff.append(" -oh ").append(oracleHome).append(" -silent");
        return buff.toString();
    }

    /**
     * Copies the patch to another host; getCopyPatchCmdForAutomation appends the destination.
     */
    public static String getCopyPatchExecutionStepCommandString() {
        return "cp -Rf " + OPatchOMSEnv.getPatchloc();
    }

    /**
     * The destination of the patch copy: the patch's storage folder in the OMS home (AUTO_FILE_LOC).
     */
    public static String getCopyPatchCmdForAutomation(String cookedPatchId) {
        return " " + OPatchOMSEnv.getOracleHome() + File.separator + OPatchOMSEnv.getPatchStorageName() + File.separator
                + cookedPatchId;
    }

    private static String patchIds(OPatchPatch[] po, boolean compositesOnly) {
        StringBuffer buff = new StringBuffer();
        if (po != null) {
            for (OPatchPatch patch : po) {
                if (!compositesOnly || patch.isComposite()) {
                    buff.append(buff.length() > 0 ? "," : "").append(patch.getPatchId());
                }
            }
        }
        return buff.toString();
    }

    /**
     * Records the system patch metadata of the applied sub-patches: omspatcher commit.
     */
    public static String getCommitStepCommandString(String oracleHome, OPatchPatch[] po) {
        return omspatcher(oracleHome) + " commit -id " + patchIds(po, false) + " -systemid "
                + OPatchOMSEnv.getESysPatchID() + " -oh " + oracleHome + " -silent";
    }

    /**
     * Records the system patch metadata of the skipped identical patches and the composite
     * patches: omspatcher updateidenticalpatches.
     */
    public static String getIdenticalPatchesUpdateCommandString(String oracleHome, OPatchPatch[] po) {
        String[] skipped = OPatchOMSEnv.getSkipPatchIDs();
        String ids = skipped == null ? "" : String.join(",", skipped);
        String composites = patchIds(po, true);
        if (!composites.equals("")) {
            ids = ids.equals("") ? composites : ids + "," + composites;
        }
        return omspatcher(oracleHome) + " updateidenticalpatches -id " + ids + " -systemid "
                + OPatchOMSEnv.getESysPatchID() + " -oh " + oracleHome + " -silent";
    }

    /**
     * A repository step run by itself: omspatcher executeCommand -cmdType <state> (the passwords
     * are asked on stdin).
     */
    private static String executeCommand(String oracleHome, String state) {
        StringBuffer buff = new StringBuffer(omspatcher(oracleHome));
        buff.append(" executeCommand -cmdType ").append(state);
        String dbUser = OPatchOMSEnv.getDbUser();
        if (dbUser != null && !dbUser.equals("")) {
            buff.append(" -dbUser ").append(dbUser);
        }
        return buff.toString();
    }

    public static String getNZDTCreateEditionCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_PREDOWNTIME_CREATE_EDITION.name());
    }

    public static String getNZDTSwitchEditionCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION.name());
    }

    public static String getNZDTRecompileCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_DOWNTIME_RECOMPILE.name());
    }

    public static String getPatchPostNzdtAction(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.MGMT_PATCH_POST_NZDT_ACTION.name());
    }

    public static String getPatchPostDowntimeAction(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.MGMT_PATCH_POST_DOWNTIME_ACTION.name());
    }

    public static String getAcquireLockCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_ACQUIRE_LOCK.name());
    }

    public static String getReleaseLockCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_RELEASE_LOCK.name());
    }

    public static String getUpdateFlagCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.UPD_FLAG_VALUE.name());
    }

    public static String getResetFlagCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.RESET_FLAG_VALUE.name());
    }

    public static String getPromptForBackup(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_PROMPT_FOR_BACKUP.name());
    }

    public static String registerStartOpCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.REGISTER_START_OP.name());
    }

    public static String registerEndOpCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.REGISTER_END_OP.name());
    }

    public static String updateLCMUser(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.UPDATE_LCM_USER.name());
    }

    public static String getJobQueueToZeroCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_ZERO.name());
    }

    public static String getJobQueueToNonZeroCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_JOB_QUEUE_TO_NONZERO.name());
    }

    public static String getDefaultEditionForOMS1Command(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_DEFAULT_ED_OMS1.name());
    }

    public static String getDefaultEditionForOMSCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_DEFAULT_ED_OMS.name());
    }

    public static String getPostApplySqlCommand(String oracleHome, String stateName) {
        return executeCommand(oracleHome, stateName);
    }

    public static String getStartBlackoutTargetCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.START_BLACKOUT_TARGETS.name());
    }

    public static String getStopBlackoutTargetCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.STOP_BLACKOUT_TARGETS.name());
    }

    public static String getResetJobQueueCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.RESET_JOB_QUEUE.name());
    }

    public static String getRunNECutoverSqlCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.RUN_NECUTOVER_SQL.name());
    }

    public static String getSubmitCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.MULTIOMS_SUBMIT_JOB.name());
    }

    public static String getSubmitCommand1(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.MULTIOMS_SUBMIT_JOB1.name());
    }

    public static String getJobStatusCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.CHECK_JOB_STATUS.name());
    }

    public static String getZdtModeDowntimeCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_ZDT_DOWNTIME.name());
    }

    public static String getZdtModeNormalCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.NZDT_SET_ZDT_NORMAL.name());
    }

    public static String getTMClientCommand(String oracleHome) {
        return executeCommand(oracleHome, NZDTFwkState.RUN_TMCLIENT_API.name());
    }
}
