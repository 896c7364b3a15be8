/* Stand-in for the patch automation model's OmsDeregister (not the real library):
   <omsDeregister service="..." register="..." registerList="..." pluginId="...">
   <stripe homeType="..."/></omsDeregister>. */
package oracle.opatch.system.automation.jaxb;

public class OmsDeregister extends ActionType {

    private final String service;
    private final String register;
    private final String registerList;
    private final String pluginId;
    private final Stripe stripe;

    public OmsDeregister(String service, String register, String registerList, String pluginId,
            Stripe stripe) {
        super(null);
        this.service = service;
        this.register = register;
        this.registerList = registerList;
        this.pluginId = pluginId;
        this.stripe = stripe;
    }

    public String getService() {
        return service;
    }

    public String getRegister() {
        return register;
    }

    public String getRegisterList() {
        return registerList;
    }

    public String getPluginId() {
        return pluginId;
    }

    public Stripe getStripe() {
        return stripe;
    }
}
