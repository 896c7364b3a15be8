/* Stand-in for the planning SDK's ReadmeFactory (not the real library): writes an execution plan
   as a small HTML page: the primary OMS instances and the planner environment of the current
   thread, then each phase's steps with their host and command lines. */
package oracle.oplan.sdk.readme;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;

import model.BaseClass;
import model.SystemInstance;
import model.oms.OMS;
import model.oms.OMSSystem;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.oplan.OPlan;

public class ReadmeFactory {

    public ReadmeFactory() {
    }

    public void writePlanToHTML(File file, ExecutionPlan plan) throws IOException {
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            out.println("<!DOCTYPE html>");
            out.println("<html><head><meta charset=\"UTF-8\">"
                + "<title>Execution plan</title></head>");
            out.println("<body>");
            out.println("<h1>Execution plan: " + esc(String.valueOf(plan.getOperation()))
                + "</h1>");
            out.println("<p>Patch: " + esc(plan.getPatchLocation()) + "<br>Deployment: "
                + esc(plan.getDeployment()) + "</p>");
            SystemInstance system = OPlan.getInstance().getSystemInstance();
            if (system != null) {
                for (BaseClass entity : system.getEntities()) {
                    if (entity instanceof OMSSystem) {
                        for (OMS oms : ((OMSSystem) entity).getPrimaryOMSs()) {
                            out.println("<p>Primary OMS: "
                                + esc(oms.getEMConsole().getWLServer().getListenAddress())
                                + " (" + esc(oms.getOMSHome().getPath()) + ")</p>");
                        }
                    }
                }
            }
            Properties env = OPlan.getInstance().getOPlanEnv().getProperties();
            if (!env.isEmpty()) {
                out.println("<table border=\"1\">");
                for (String name : new TreeSet<String>(env.stringPropertyNames())) {
                    out.println("<tr><td>" + esc(name) + "</td><td>" + esc(env.getProperty(name))
                        + "</td></tr>");
                }
                out.println("</table>");
            }
            int n = 0;
            for (ExecutionPhase phase : plan.getExecutionPhase()) {
                out.println("<h2>" + esc(phase.getPhaseType().name()) + "</h2>");
                if (phase.getExecutionStep().isEmpty()) {
                    out.println("<p>No steps.</p>");
                    continue;
                }
                out.println("<ol start=\"" + (n + 1) + "\">");
                for (ExecutionStep step : phase.getExecutionStep()) {
                    n++;
                    out.print("<li>" + esc(step.getAutomationAction().getClass().getSimpleName())
                        + " on " + esc(String.valueOf(step.getHost())));
                    for (ExecutionStep.Command c : step.getCommand()) {
                        out.print("<pre>" + esc(c.getValue()) + "</pre>");
                    }
                    out.println("</li>");
                }
                out.println("</ol>");
            }
            out.println("</body></html>");
        }
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
