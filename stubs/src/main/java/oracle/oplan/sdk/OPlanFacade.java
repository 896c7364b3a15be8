/* Stand-in for the planning SDK's OPlanFacade (not the real library): generates the execution
   plan of a request. It reads the primary patch package's automation for the operation
   (automation/apply_automation.xml or rollback_automation.xml; none = no steps) and turns each
   action of the pre- and post-patch phases into one step on the local host, with its command
   lines resolved by the product's variable resolver. An artifact action (register,
   deregister, RCU) whose file lies under %ORACLE_HOME% is planned only for a package one of whose
   sub-patch folders carries that file (files/<path>); the OMS is stopped and started with the
   emctl of the home planned for, or of the system's primary OMS when that home has none
   (ext_oms_home). */
package oracle.oplan.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.oms.OMSSystem;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.oplan.OPlanInternalException;
import oracle.oplan.sdk.oplan.VariableResolver;

public class OPlanFacade {

    private final OPlanAccess access;

    OPlanFacade(OPlanAccess access) {
        this.access = access;
    }

    public ExecutionPlan generateExecutionPlan() {
        File dir = access.patches == null ? null : access.patches.getPrimaryPatchLocation();
        if (dir == null) {
            throw new OPlanInternalException("No primary patch package to plan for");
        }
        Automation automation = readAutomation(dir);
        Host host = new Host(localHostName());
        VariableResolver resolver = access.intgFactory.getVariableResolver();
        List<ExecutionPhase> phases = new ArrayList<ExecutionPhase>();
        PatchingPhase pre = automation == null ? null : automation.getPrePatchApplication();
        PatchingPhase post = automation == null ? null : automation.getPostPatchApplication();
        String omsHome = omsHome(access.systemInstance);
        phases.add(new ExecutionPhase(ExecutionPhase.PhaseType.PRE_PATCH,
            steps(pre, host, resolver, dir, omsHome)));
        phases.add(new ExecutionPhase(ExecutionPhase.PhaseType.POST_PATCH,
            steps(post, host, resolver, dir, omsHome)));
        String deployment = access.deploymentType + " " + access.deploymentSubType + " "
            + access.strategy + " " + access.executionMode;
        return new ExecutionPlan(access.operation, dir.getPath(), deployment, phases);
    }

    private Automation readAutomation(File dir) {
        String name = access.operation == Operation.ROLLBACK
            ? "rollback_automation.xml" : "apply_automation.xml";
        File f = new File(new File(dir, "automation"), name);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            return AutomationHelper.getInstance().readAutomation(in, true);
        } catch (Exception e) {
            throw new OPlanInternalException("Cannot read " + f + ": " + e.getMessage());
        }
    }

    private static List<ExecutionStep> steps(PatchingPhase phase, Host host,
            VariableResolver resolver, File dir, String omsHome) {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        if (phase == null) {
            return steps;
        }
        for (ActionType action : AutomationHelper.getActionOrContextList(phase)) {
            if (!carried(dir, artifact(action))) {
                continue;
            }
            List<ExecutionStep.Command> commands = new ArrayList<ExecutionStep.Command>();
            for (String line : commandLines(action)) {
                String command = resolver.resolve(line);
                if (action instanceof OmsLifecycleAction && omsHome != null
                        && !new File(command.split(" ")[0]).exists()) {
                    command = resolver.resolve(line.replace("%ORACLE_HOME%", omsHome));
                }
                commands.add(new ExecutionStep.Command(command));
            }
            steps.add(new ExecutionStep(host, action, commands));
        }
        return steps;
    }

    /** The file an artifact action deploys, null for other actions. */
    private static String artifact(ActionType action) {
        if (action instanceof OmsRegister) {
            return ((OmsRegister) action).getRegister();
        } else if (action instanceof OmsDeregister) {
            return ((OmsDeregister) action).getRegister();
        } else if (action instanceof RcuApply) {
            return ((RcuApply) action).getRcuReference();
        } else if (action instanceof RcuRollback) {
            return ((RcuRollback) action).getRcuReference();
        }
        return null;
    }

    /** True unless ref is %ORACLE_HOME%/<path> and no sub-patch folder of dir holds files/<path>. */
    private static boolean carried(File dir, String ref) {
        String home = "%ORACLE_HOME%/";
        if (ref == null || !ref.startsWith(home)) {
            return true;
        }
        File[] subPatches = dir.listFiles(File::isDirectory);
        for (File sub : subPatches == null ? new File[0] : subPatches) {
            if (new File(new File(sub, "files"), ref.substring(home.length())).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Home of the system's first primary OMS, null when the system has none. */
    private static String omsHome(SystemInstance system) {
        for (BaseClass entity : system == null ? new ArrayList<BaseClass>() : system.getEntities()) {
            if (entity instanceof OMSSystem && !((OMSSystem) entity).getPrimaryOMSs().isEmpty()) {
                return ((OMSSystem) entity).getPrimaryOMSs().get(0).getOMSHome().getPath();
            }
        }
        return null;
    }

    /** The command lines of an action, before variable resolution. */
    private static List<String> commandLines(ActionType action) {
        List<String> lines = new ArrayList<String>();
        if (action instanceof OmsLifecycleAction) {
            lines.add("stop".equals(action.getType())
                ? "%ORACLE_HOME%/bin/emctl stop oms -all -force"
                : "%ORACLE_HOME%/bin/emctl start oms");
        } else if (action instanceof OmsRegister) {
            OmsRegister r = (OmsRegister) action;
            lines.add(metadataCommand("register", r.getService(), r.getRegister(),
                r.getPluginId()));
        } else if (action instanceof OmsDeregister) {
            OmsDeregister r = (OmsDeregister) action;
            lines.add(metadataCommand("deregister", r.getService(), r.getRegister(),
                r.getPluginId()));
        } else if (action instanceof RcuApply) {
            RcuApply r = (RcuApply) action;
            lines.add(rcuCommand("-applyRepositoryPatch", r.getRcuReference(), r.getPluginHome()));
        } else if (action instanceof RcuRollback) {
            RcuRollback r = (RcuRollback) action;
            lines.add(rcuCommand("-rollbackRepositoryPatch", r.getRcuReference(),
                r.getPluginHome()));
        } else if (action instanceof OmsRepManager) {
            lines.add("%ORACLE_HOME%/sysman/admin/emdrep/bin/RepManager -action "
                + ((OmsRepManager) action).getAction());
        } else if (action instanceof CommandAction) {
            for (oracle.opatch.system.automation.jaxb.Command c
                    : ((CommandAction) action).getCommand()) {
                StringBuilder sb = new StringBuilder(c.getSource().getValue());
                for (String p : c.getParameter()) {
                    sb.append(' ').append(p);
                }
                lines.add(sb.toString().trim());
            }
        }
        return lines;
    }

    private static String metadataCommand(String verb, String service, String register,
            String pluginId) {
        StringBuilder sb = new StringBuilder("%ORACLE_HOME%/bin/emctl ").append(verb)
            .append(" oms metadata -service ").append(service);
        if (register != null && !register.isEmpty()) {
            sb.append(" -file ").append(register);
        }
        if (pluginId == null || pluginId.isEmpty() || pluginId.equals("core")) {
            sb.append(" -core");
        } else {
            sb.append(" -pluginId ").append(pluginId);
        }
        return sb.toString();
    }

    private static String rcuCommand(String mode, String reference, String pluginHome) {
        StringBuilder sb = new StringBuilder("%ORACLE_HOME%/oracle_common/bin/rcu -silent ")
            .append(mode).append(" -rcuReference ").append(reference);
        if (pluginHome != null && !pluginHome.isEmpty()) {
            sb.append(" -pluginHome ").append(pluginHome);
        }
        return sb.toString();
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            throw new OPlanInternalException("Cannot determine the local host name: "
                + e.getMessage());
        }
    }
}
