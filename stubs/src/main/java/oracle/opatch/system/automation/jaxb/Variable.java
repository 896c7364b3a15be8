/* Stand-in for the patch automation model's Variable (not the real library):
   <variable name="..." secured="true|false" required="true|false"><promptUser>question</promptUser>
   <defaultValue>value</defaultValue></variable>. */
package oracle.opatch.system.automation.jaxb;

public class Variable {

    /** The <promptUser> element: the question put to the user. */
    public static class PromptUser {
        private final String value;

        public PromptUser(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String name;
    private final PromptUser promptUser;
    private final boolean secured;
    private final boolean required;
    private final String defaultValue;

    public Variable(String name, PromptUser promptUser, boolean secured, boolean required,
            String defaultValue) {
        this.name = name;
        this.promptUser = promptUser;
        this.secured = secured;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public PromptUser getPromptUser() {
        return promptUser;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
