/* Stand-in for the patch automation model's stripe of a register/deregister action (not the real
   library): <stripe homeType="..."/>. */
package oracle.opatch.system.automation.jaxb;

public class Stripe {

    private final String homeType;

    public Stripe(String homeType) {
        this.homeType = homeType;
    }

    public String getHomeType() {
        return homeType;
    }
}
