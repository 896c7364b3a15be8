package oracle.opatchauto.oms.patchverbs;

/** Removal of registered metadata from an OMS service. */
public class GCDeRegisterActionEl extends GCRegisterActionEl {
}
