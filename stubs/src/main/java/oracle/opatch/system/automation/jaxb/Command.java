/* Stand-in for the patch automation model's Command (not the real library): one
   <command><source>script</source><parameter>p</parameter>...</command> of a command action. */
package oracle.opatch.system.automation.jaxb;

import java.util.List;

public class Command {

    /** The <source> element: the script to run. */
    public static class Source {
        private final String value;

        public Source(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Source source;
    private final List<String> parameter;

    public Command(Source source, List<String> parameter) {
        this.source = source;
        this.parameter = parameter;
    }

    public Source getSource() {
        return source;
    }

    public List<String> getParameter() {
        return parameter;
    }
}
