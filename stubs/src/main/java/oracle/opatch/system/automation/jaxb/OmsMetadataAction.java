/* Part of the patch automation model stand-in (no such class in the real library): what
   OmsRegister and OmsDeregister share, <omsRegister|omsDeregister service="..." register="..."
   registerList="..." pluginId="..."><stripe homeType="..."/></...>. */
package oracle.opatch.system.automation.jaxb;

abstract class OmsMetadataAction extends ActionType {

    private final String service;
    private final String register;
    private final String registerList;
    private final String pluginId;
    private final Stripe stripe;

    OmsMetadataAction(String service, String register, String registerList, String pluginId,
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
