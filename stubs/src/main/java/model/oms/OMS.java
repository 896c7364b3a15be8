/* Stand-in for the system model's OMS (not the real library): one OMS instance with its home,
   its console server and its repository database. */
package model.oms;

import model.db_crs.DB;

public class OMS {

    private final OMSHome omsHome;
    private final EMConsole emConsole;
    private final DB db;

    public OMS(OMSHome omsHome, EMConsole emConsole, DB db) {
        this.omsHome = omsHome;
        this.emConsole = emConsole;
        this.db = db;
    }

    public OMSHome getOMSHome() {
        return omsHome;
    }

    public EMConsole getEMConsole() {
        return emConsole;
    }

    public DB getDB() {
        return db;
    }
}
