package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/** A system patch: a bundle of sub-patches. */
public class OPatchEngineeredSystemVariant extends PatchVariant {
}
