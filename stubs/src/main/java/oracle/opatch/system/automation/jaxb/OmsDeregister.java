/* Stand-in for the patch automation model's OmsDeregister (not the real library): the
   <omsDeregister> action; its attributes and stripe are kept by OmsMetadataAction. */
package oracle.opatch.system.automation.jaxb;

public class OmsDeregister extends OmsMetadataAction {

    public OmsDeregister(String service, String register, String registerList, String pluginId,
            Stripe stripe) {
        super(service, register, registerList, pluginId, stripe);
    }
}
