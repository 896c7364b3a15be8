/* Stand-in for the system-model's PatchType (not the real library): the kind of patch being
   handled; the product compares against SINGLETON (a one-off patch). */
package model.patchmodel;

public enum PatchType {
    SINGLETON,
    SYSTEM_PATCH
}
