/* Stand-in for the system model's WLServer (not the real library): a WebLogic server by its
   listen address (host name). */
package model.fafmw;

public class WLServer {

    private final String listenAddress;

    public WLServer(String listenAddress) {
        this.listenAddress = listenAddress;
    }

    public String getListenAddress() {
        return listenAddress;
    }
}
