/*
 * Computes how the GC content of a well's target site, meaning the transcript span its
 * representative duplex covers, compares with that of its whole transcript; a value above 1 means
 * the site is richer in G and C.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.Utils;
import oblevik.core.datastructures.Well;

public class GCContentRatio extends Feature {

    public GCContentRatio(List<String> categories) {
        super(categories);
        setTitle("GCContentRatio");
        setFileName("GCContentRatio");
    }

    public GCContentRatio(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    @Override
    public Double getFeature(Well well) {
        // GC content of the target site over that of the whole transcript.
        return Utils.getGCContent(well.getRepresentative().getTargetSite())
                / Utils.getGCContent(well.getRepresentative().getTranscriptSequence().getSequence());
    }
}
