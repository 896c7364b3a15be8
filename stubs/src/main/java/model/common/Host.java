/* Stand-in for the system model's Host (not the real library): a host by name. */
package model.common;

public class Host {

    private final String hostName;

    public Host(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public String toString() {
        return hostName;
    }
}
