package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/** A single (one-off) patch. */
public class OPatchSingletonVariant extends PatchVariant {
}
