/* Stand-in for the installer inventory library's InventoryException (not the real library): a home's
   feature-set inventory cannot be read. */
package com.oracle.cie.gdr.external;

public class InventoryException extends RuntimeException {
    public InventoryException(String message) {
        super(message);
    }
}
