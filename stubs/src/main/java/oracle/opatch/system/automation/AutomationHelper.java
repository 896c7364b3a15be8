/* Stand-in for the patch automation library's AutomationHelper (not the real library): reads a
   patch's automation XML (apply_automation.xml / rollback_automation.xml) with the JDK's DOM
   parser into the plain model of oracle.opatch.system.automation.jaxb. Format:
   <automation>
     <automationVariables>
       <variable name="N" secured="false" required="true"><promptUser>Q</promptUser>
         <defaultValue>D</defaultValue></variable>
     </automationVariables>
     <prePatchApplication> actions </prePatchApplication>
     <postPatchApplication> actions </postPatchApplication>
   </automation>
   actions, in order: <omsLifecycleAction type="stop|start"/>, <omsRepManager action="A"/>,
   <omsRegister|omsDeregister service="S" register="F" registerList="L" pluginId="P">
   <stripe homeType="H"/></omsRegister>, <rcuApply|rcuRollback rcuReference="R" pluginHome="H"/>,
   <commandAction runAs="U"><command><source>S</source><parameter>P</parameter></command>
   </commandAction>. */
package oracle.opatch.system.automation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Stripe;
import oracle.opatch.system.automation.jaxb.Variable;

public class AutomationHelper {

    private static final AutomationHelper INSTANCE = new AutomationHelper();

    private AutomationHelper() {
    }

    public static AutomationHelper getInstance() {
        return INSTANCE;
    }

    /** The actions of a phase in document order. */
    public static List<ActionType> getActionOrContextList(PatchingPhase phase) {
        return phase.getActionOrContext();
    }

    /**
     * Reads and validates an automation document (every caller asks for validation): unknown
     * elements, a wrong root and missing required attributes are errors.
     */
    public Automation readAutomation(InputStream in, boolean validate) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Element root;
        try {
            root = db.parse(in).getDocumentElement();
        } finally {
            in.close();
        }
        if (!"automation".equals(root.getTagName())) {
            throw new IllegalArgumentException("Automation XML: root element is <"
                + root.getTagName() + ">, expected <automation>");
        }
        List<Variable> vars = new ArrayList<Variable>();
        PatchingPhase pre = null;
        PatchingPhase post = null;
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("automationVariables")) {
                for (Element v : children(e)) {
                    if (v.getTagName().equals("variable")) {
                        vars.add(readVariable(v));
                    } else {
                        unknown(v);
                    }
                }
            } else if (tag.equals("prePatchApplication")) {
                pre = readPhase(e);
            } else if (tag.equals("postPatchApplication")) {
                post = readPhase(e);
            } else {
                unknown(e);
            }
        }
        return new Automation(new AutomationVariables(vars), pre, post);
    }

    private Variable readVariable(Element v) {
        Element prompt = child(v, "promptUser");
        Element def = child(v, "defaultValue");
        return new Variable(attr(v, "name"),
            prompt == null ? null : new Variable.PromptUser(prompt.getTextContent().trim()),
            Boolean.parseBoolean(v.getAttribute("secured")),
            Boolean.parseBoolean(v.getAttribute("required")),
            def == null ? null : def.getTextContent().trim());
    }

    private PatchingPhase readPhase(Element phase) {
        List<ActionType> actions = new ArrayList<ActionType>();
        for (Element a : children(phase)) {
            String tag = a.getTagName();
            if (tag.equals("omsLifecycleAction")) {
                String type = attr(a, "type");
                if (!type.equals("stop") && !type.equals("start")) {
                    throw new IllegalArgumentException(
                        "Automation XML: omsLifecycleAction type must be stop or start: " + type);
                }
                actions.add(new OmsLifecycleAction(type));
            } else if (tag.equals("omsRepManager")) {
                actions.add(new OmsRepManager(attr(a, "action")));
            } else if (tag.equals("omsRegister") || tag.equals("omsDeregister")) {
                Element s = child(a, "stripe");
                Stripe stripe = new Stripe(s == null ? null : s.getAttribute("homeType"));
                String service = attr(a, "service");
                actions.add(tag.equals("omsRegister")
                    ? new OmsRegister(service, a.getAttribute("register"),
                        a.getAttribute("registerList"), a.getAttribute("pluginId"), stripe)
                    : new OmsDeregister(service, a.getAttribute("register"),
                        a.getAttribute("registerList"), a.getAttribute("pluginId"), stripe));
            } else if (tag.equals("rcuApply")) {
                actions.add(new RcuApply(attr(a, "rcuReference"),
                    a.getAttribute("pluginHome")));
            } else if (tag.equals("rcuRollback")) {
                actions.add(new RcuRollback(attr(a, "rcuReference"),
                    a.getAttribute("pluginHome")));
            } else if (tag.equals("commandAction")) {
                List<Command> commands = new ArrayList<Command>();
                for (Element c : children(a)) {
                    if (!c.getTagName().equals("command")) {
                        unknown(c);
                    }
                    Element src = child(c, "source");
                    if (src == null) {
                        throw new IllegalArgumentException(
                            "Automation XML: <command> without <source>");
                    }
                    List<String> params = new ArrayList<String>();
                    for (Element p : children(c)) {
                        if (p.getTagName().equals("parameter")) {
                            params.add(p.getTextContent().trim());
                        }
                    }
                    commands.add(new Command(new Command.Source(src.getTextContent().trim()), params));
                }
                actions.add(new CommandAction(a.getAttribute("runAs"), commands));
            } else {
                unknown(a);
            }
        }
        return new PatchingPhase(actions);
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element e, String tag) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(tag)) {
                return c;
            }
        }
        return null;
    }

    /** A required attribute: missing is an error (DOM gives "" for absent). */
    private static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        if (v.isEmpty()) {
            throw new IllegalArgumentException("Automation XML: <" + e.getTagName()
                + "> needs attribute " + name);
        }
        return v;
    }

    private static void unknown(Element e) {
        throw new IllegalArgumentException("Automation XML: unexpected element <"
            + e.getTagName() + "> in <" + ((Element) e.getParentNode()).getTagName() + ">");
    }
}
