/* Stand-in for the installer inventory library's FeatureSet (not the real library): one feature set
   of a home's inventory. */
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FeatureSet {
    private final String name;
    private final String version;
    private final String type;
    private final List<Component> components = new ArrayList<>();

    FeatureSet(String name, Properties p) {
        this.name = name;
        this.version = p.getProperty("version", "").trim();
        String t = p.getProperty("type", "").trim();
        this.type = t.isEmpty() ? null : t;
        for (String c : p.getProperty("components", "").split(",")) {
            if (!c.trim().isEmpty()) {
                components.add(new Component(c.split(":")[0].trim()));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** null for the core feature set, else its type (e.g. plugin). */
    public String getType() {
        return type;
    }

    public List<Component> getComponents() {
        return components;
    }
}
