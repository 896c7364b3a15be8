/* Stand-in for the patch automation model's Automation (not the real library): the root
   <automation> element with its variables and its pre- and post-patch phases (null when absent). */
package oracle.opatch.system.automation.jaxb;

public class Automation {

    private final AutomationVariables automationVariables;
    private final PatchingPhase prePatchApplication;
    private final PatchingPhase postPatchApplication;

    public Automation(AutomationVariables automationVariables, PatchingPhase prePatchApplication,
            PatchingPhase postPatchApplication) {
        this.automationVariables = automationVariables;
        this.prePatchApplication = prePatchApplication;
        this.postPatchApplication = postPatchApplication;
    }

    public AutomationVariables getAutomationVariables() {
        return automationVariables;
    }

    public PatchingPhase getPrePatchApplication() {
        return prePatchApplication;
    }

    public PatchingPhase getPostPatchApplication() {
        return postPatchApplication;
    }
}
