package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/** The kind of patch a location holds (see OPatchPatchFactory). */
public abstract class PatchVariant {
}
