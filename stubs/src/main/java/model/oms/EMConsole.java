/* Stand-in for the system model's EM console of an OMS (not the real library): the WebLogic
   server that hosts the console. */
package model.oms;

import model.fafmw.WLServer;

public class EMConsole {

    private final WLServer wlServer;

    public EMConsole(WLServer wlServer) {
        this.wlServer = wlServer;
    }

    public WLServer getWLServer() {
        return wlServer;
    }
}
