/*
 * Gives where the representative's transcript end falls relative to its transcript sequence
 * length, as a fraction rounded to one decimal.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.datastructures.Well;

public class PositionInUTR extends Feature {

    public PositionInUTR(List<String> categories) {
        super(categories);
        setTitle("3' UTR Position");
        setFileName("utrPosition");
        setTickUnit(0.1);
    }

    public PositionInUTR(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    @Override
    public Double getFeature(Well well) {
        float end = well.getRepresentative().getTranscriptEnd();
        float length = well.getRepresentative().getTranscriptSequence().getSequence().length();
        // For end 37 and length 120, 0.308 times 10 rounds to 3, which gives 0.3.
        return Double.valueOf(Math.round((end / length) * 10)) / 10d;
    }
}
