/* Stand-in for the patch automation model's OmsRegister (not the real library): the
   <omsRegister> action; its attributes and stripe are kept by OmsMetadataAction. */
package oracle.opatch.system.automation.jaxb;

public class OmsRegister extends OmsMetadataAction {

    public OmsRegister(String service, String register, String registerList, String pluginId,
            Stripe stripe) {
        super(service, register, registerList, pluginId, stripe);
    }
}
