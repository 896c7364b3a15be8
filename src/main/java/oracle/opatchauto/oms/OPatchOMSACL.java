package oracle.opatchauto.oms;

import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;

/**
 * Access point of this package's classes to OLogger's non-public members, by method name; the
 * caller object identifies who calls (see OLoggerACL).
 */
public class OPatchOMSACL {

    public static Object invokeOLogger(Object caller, String methodName, Object[] args)
            throws IllegalAccessException {
        return OLoggerACL.invokeOLogger(caller, methodName, args);
    }
}
