/* Stand-in for the installer inventory library's OracleHomeInventory (not the real library): the
   feature sets of a home, one <home>/inventory/featuresets/<name>.properties each (version=,
   type= (absent for the core), components=<comp>:<ver>,...). */
package com.oracle.cie.gdr.external;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class OracleHomeInventory {
    private final List<FeatureSet> featureSets = new ArrayList<>();

    OracleHomeInventory(File oracleHome) {
        File dir = new File(oracleHome, "inventory" + File.separator + "featuresets");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
        if (files == null) {
            throw new InventoryException("No feature-set inventory in " + oracleHome);
        }
        Arrays.sort(files);
        for (File f : files) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new InventoryException("Cannot read " + f + ": " + e.getMessage());
            }
            String name = f.getName().substring(0, f.getName().length() - ".properties".length());
            featureSets.add(new FeatureSet(name, p));
        }
    }

    public Collection<FeatureSet> getFeatureSets() {
        return featureSets;
    }
}
