/* Stand-in for the planning SDK's OPlan (not the real library): the planner singleton with a
   per-thread context that the product fills: environment properties and system instance, which
   the HTML writer and the base variable resolver read, and the product driver (kept, not read). */
package oracle.oplan.sdk.oplan;

import java.util.Properties;

import model.SystemInstance;

public class OPlan {

    /** The planner environment: named values (Operation, OPlanVersion, ...). */
    public static class OPlanEnv {
        private final Properties properties = new Properties();

        public void setProperties(Properties props) {
            properties.putAll(props);
        }

        public Properties getProperties() {
            return properties;
        }
    }

    private static final String VERSION = "1.0.0";
    private static final OPlan INSTANCE = new OPlan();

    private static class Context {
        final OPlanEnv env = new OPlanEnv();
        SystemInstance systemInstance;
        Object productDriver;
    }

    private final ThreadLocal<Context> context = ThreadLocal.withInitial(Context::new);

    private OPlan() {
    }

    public static OPlan getInstance() {
        return INSTANCE;
    }

    public static String getVersionInfo() {
        return VERSION;
    }

    public OPlanEnv getOPlanEnv() {
        return context.get().env;
    }

    public void setSystemInstance(SystemInstance instance) {
        context.get().systemInstance = instance;
    }

    public SystemInstance getSystemInstance() {
        return context.get().systemInstance;
    }

    public void setProductDriver(Object productDriver) {
        context.get().productDriver = productDriver;
    }

    /** Drops this thread's environment, system instance and product driver. */
    public void cleanupThreadContext() {
        context.remove();
    }
}
