/*
 * Holds one question to put to the user: its key, the question text, a default answer, and the
 * required and mask flags. Each value is filled in through its own setter after construction.
 */
package oracle.opatchauto.oms.patchverbs;

/** An automation variable the user is asked for. */
public class InterviewEl {

    private String key;
    private String question;
    private String defaultValue;
    private boolean required;
    private boolean mask;

    public void setKeyValue(String key) {
        this.key = key;
    }

    public void setQuestionValue(String question) {
        this.question = question;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setRequiredValue(boolean required) {
        this.required = required;
    }

    public void setMaskValue(boolean mask) {
        this.mask = mask;
    }
}
