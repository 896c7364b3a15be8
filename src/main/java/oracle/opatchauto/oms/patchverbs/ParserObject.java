/*
 * Collects what is read from one automation file. setFileName records the file name, and each add
 * method appends its element to the list for that kind. Each list keeps its own insertion order,
 * but the order across different kinds is not recorded. The lists are final and created empty
 * here, so an add never meets a null list; null elements are stored as given.
 */
package oracle.opatchauto.oms.patchverbs;

import java.util.ArrayList;
import java.util.List;

/** The content of one automation file: its variables and its actions by kind, in file order. */
public class ParserObject {

    private String fileName;
    private final List<InterviewEl> interviews = new ArrayList<InterviewEl>();
    private final List<CommandActionEl> commandActions = new ArrayList<CommandActionEl>();
    private final List<GCLifecycleActionEl> lifeCycleActions = new ArrayList<GCLifecycleActionEl>();
    private final List<GCRcuApplyActionEl> rcuApplyActions = new ArrayList<GCRcuApplyActionEl>();
    private final List<GCRcuRollbackActionEl> rcuRollbackActions = new ArrayList<GCRcuRollbackActionEl>();
    private final List<GCRegisterActionEl> registerActions = new ArrayList<GCRegisterActionEl>();
    /**
     * De-register actions have their own list even though GCDeRegisterActionEl extends
     * GCRegisterActionEl, so each element ends up wherever its add method puts it.
     */
    private final List<GCDeRegisterActionEl> deRegisterActions = new ArrayList<GCDeRegisterActionEl>();
    private final List<GCRepManagerActionEl> repManagerActions = new ArrayList<GCRepManagerActionEl>();

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addInterviewElement(InterviewEl el) {
        interviews.add(el);
    }

    public void addCommandActionElement(CommandActionEl el) {
        commandActions.add(el);
    }

    public void addOMSLifeCycleActionElement(GCLifecycleActionEl el) {
        lifeCycleActions.add(el);
    }

    public void addOMSRcuApplyActionElement(GCRcuApplyActionEl el) {
        rcuApplyActions.add(el);
    }

    public void addOMSRcuRollbackActionElement(GCRcuRollbackActionEl el) {
        rcuRollbackActions.add(el);
    }

    /**
     * This method accepts de-register elements too, since they are GCRegisterActionEl instances;
     * only the method the caller picks keeps the two kinds apart.
     */
    public void addOMSRegisterActionElement(GCRegisterActionEl el) {
        registerActions.add(el);
    }

    public void addOMSDeRegisterActionElement(GCDeRegisterActionEl el) {
        deRegisterActions.add(el);
    }

    public void addOMSRepManagerActionElement(GCRepManagerActionEl el) {
        repManagerActions.add(el);
    }
}
