/*
 * Lets code outside the logger call its static methods by name. invokeOLogger first refuses any
 * caller whose runtime class name lacks the package prefix. It then scans the logger's declared
 * static methods for one with the requested name whose parameters accept the arguments, as judged
 * by fits, and invokes the first match with no target object. An exception thrown inside the
 * called method is rethrown unwrapped where its type allows.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Access point to OLogger's non-public members (log file set-up, warning lists, handlers): calls
 * the static OLogger method of the given name whose parameters fit the arguments. Only objects of
 * the tool's own packages may call it.
 */
public class OLoggerACL {

    private static final String ALLOWED_PACKAGE = "oracle.opatchauto.oms.";

    public static Object invokeOLogger(Object caller, String methodName, Object[] args)
            throws IllegalAccessException {
        // The check looks only at the caller object's class name. A null caller is refused before
        // any method is looked up.
        if (caller == null || !caller.getClass().getName().startsWith(ALLOWED_PACKAGE)) {
            throw new IllegalAccessException("Caller "
                    + (caller == null ? "null" : caller.getClass().getName())
                    + " may not call OLogger." + methodName);
        }
        // A null argument array counts as zero arguments, so it can match only parameterless
        // methods.
        Object[] a = args == null ? new Object[0] : args;
        // getDeclaredMethods returns methods in no particular order, so when two overloads both
        // fit, which one runs is not fixed here.
        for (Method m : OLogger.class.getDeclaredMethods()) {
            if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers())
                    || !fits(m.getParameterTypes(), a)) {
                continue;
            }
            try {
                return m.invoke(null, a);
            } catch (InvocationTargetException e) {
                // Unchecked exceptions and errors from the called method pass through unchanged.
                // Checked ones are wrapped in a RuntimeException that keeps their message and
                // cause.
                Throwable c = e.getCause();
                if (c instanceof RuntimeException) {
                    throw (RuntimeException) c;
                }
                if (c instanceof Error) {
                    throw (Error) c;
                }
                throw new RuntimeException(c.getMessage(), c);
            }
        }
        throw new IllegalAccessException("OLogger has no method " + methodName + " for "
                + a.length + " argument(s)");
    }

    /**
     * Compares parameter and argument by position, with equal counts required. A null argument
     * fits any reference parameter but no primitive one. An int or boolean parameter needs an
     * Integer or Boolean argument, because isInstance is false for primitive classes; for example,
     * (String, int) fits {"x", 3} but not {"x", 3L}.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object v = args[i];
            if (v == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t == int.class) {
                if (!(v instanceof Integer)) {
                    return false;
                }
            } else if (t == boolean.class) {
                if (!(v instanceof Boolean)) {
                    return false;
                }
            } else if (!t.isInstance(v)) {
                return false;
            }
        }
        return true;
    }
}
