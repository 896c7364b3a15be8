/* Stand-in for the installer inventory library's Component (not the real library): a component of
   a feature set, by name. */
package com.oracle.cie.gdr.external;

public class Component {
    private final String name;

    Component(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
