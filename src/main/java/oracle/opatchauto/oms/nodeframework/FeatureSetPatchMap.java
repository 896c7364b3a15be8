/*
 * Pairs one feature set entity, fixed at construction, with a list of patches that grows through
 * addPatch in the order they are added.
 */
package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

/**
 * A group of patches handled together for one feature set of a home.
 */
public class FeatureSetPatchMap {

    private final FeatureSetEntity featureSetEntity;
    private final List<OPatchPatch> patches = new ArrayList<OPatchPatch>();

    public FeatureSetPatchMap(FeatureSetEntity featureSetEntity) {
        this.featureSetEntity = featureSetEntity;
    }

    public void addPatch(OPatchPatch patch) {
        patches.add(patch);
    }

    public FeatureSetEntity getFeatureSetEntity() {
        return featureSetEntity;
    }

    /**
     * Returns the live list itself, so anything a caller adds or removes changes this map too.
     */
    public List<OPatchPatch> getOPatchPatchList() {
        return patches;
    }
}
