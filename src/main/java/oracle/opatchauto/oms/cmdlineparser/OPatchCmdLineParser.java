package oracle.opatchauto.oms.cmdlineparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parser for the declared options. An option is written "-name" (any letter case). A boolean
 * option gives Boolean.TRUE when present. A string option takes the next word as its value unless
 * that word is itself a declared option or there is none; then its value is "" (so a string option
 * can also be given as a flag). Words that are not options are kept, in order, as the remaining
 * arguments. An undeclared "-word" fails the parse.
 */
public class OPatchCmdLineParser {

    /** A declared option. */
    public static class Option {
        private final boolean takesValue;

        Option(boolean takesValue) {
            this.takesValue = takesValue;
        }
    }

    /** An argument the parser does not accept; the message is the argument. */
    public static class OptionException extends Exception {
        public OptionException(String message) {
            super(message);
        }
    }

    private final Map<String, Option> options = new LinkedHashMap<String, Option>();
    private final Map<Option, Object> values = new HashMap<Option, Object>();
    private final Map<Option, Integer> counts = new HashMap<Option, Integer>();
    private String[] remainingArgs = new String[0];

    public Option addStringOption(String name) {
        return add(name, true);
    }

    public Option addBooleanOption(String name) {
        return add(name, false);
    }

    private Option add(String name, boolean takesValue) {
        Option o = new Option(takesValue);
        options.put(name.toLowerCase(Locale.ROOT), o);
        return o;
    }

    private Option lookup(String arg) {
        if (arg.length() < 2 || !arg.startsWith("-")) {
            return null;
        }
        return options.get(arg.substring(1).toLowerCase(Locale.ROOT));
    }

    public void parse(String[] args) throws OptionException {
        values.clear();
        counts.clear();
        List<String> rest = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.length() < 2 || !arg.startsWith("-")) {
                rest.add(arg);
                continue;
            }
            Option o = lookup(arg);
            if (o == null) {
                throw new OptionException(arg);
            }
            if (o.takesValue) {
                String value = "";
                if (i + 1 < args.length && lookup(args[i + 1]) == null) {
                    value = args[++i];
                }
                values.put(o, value);
            } else {
                values.put(o, Boolean.TRUE);
            }
            Integer n = counts.get(o);
            counts.put(o, n == null ? 1 : n + 1);
        }
        remainingArgs = rest.toArray(new String[0]);
    }

    /** Boolean.TRUE / the String value when the option was given, else null. */
    public Object getOptionValue(Option option) {
        return values.get(option);
    }

    public String[] getRemainingArgs() {
        return remainingArgs;
    }

    /** False when an option was given more than once. */
    public boolean validateTheOptions() {
        for (Integer n : counts.values()) {
            if (n > 1) {
                return false;
            }
        }
        return true;
    }
}
