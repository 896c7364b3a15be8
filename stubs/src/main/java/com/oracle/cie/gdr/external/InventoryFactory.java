/* Stand-in for the installer inventory library's InventoryFactory (not the real library): opens the
   feature-set inventory of a home (<home>/inventory/featuresets/*.properties). */
package com.oracle.cie.gdr.external;

import java.io.File;

public class InventoryFactory {
    public static OracleHomeInventory getOracleHomeInventory(File oracleHome) {
        return new OracleHomeInventory(oracleHome);
    }
}
