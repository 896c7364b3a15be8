package oracle.opatchauto.oms.patchverbs;

/** Registration of metadata (a file or a list of files) with an OMS service. */
public class GCRegisterActionEl extends ActionEl {

    private String service;
    private String register;
    private String registerList;
    private String pluginId;

    public void setService(String service) {
        this.service = service;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setRegisterList(String registerList) {
        this.registerList = registerList;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
}
