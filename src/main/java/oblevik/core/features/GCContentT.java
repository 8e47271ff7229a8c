/*
 * Computes the GC content of a well's target site, the transcript span from its representative
 * duplex's start to end inclusive, without reference to the rest of the transcript.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.Utils;
import oblevik.core.datastructures.Well;

public class GCContentT extends Feature {

    public GCContentT(List<String> categories) {
        super(categories);
        setTitle("GCContentT");
        setFileName("GCContentT");
    }

    public GCContentT(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    @Override
    public Double getFeature(Well well) {
        // GC content of the target site.
        return Utils.getGCContent(well.getRepresentative().getTargetSite());
    }
}
