/* Stand-in for the system-model's PatchPackage (not the real library): a patch folder as
   oracle.osysmodel.patchsdk.PatchFactory reads it (the product only passes packages on). */
package model.patchmodel;

public class PatchPackage {
}
