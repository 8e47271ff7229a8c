package oblevik.core.features;

import java.util.List;

import oblevik.core.datastructures.Candidate;
import oblevik.core.datastructures.Well;

public class RightLeftBindingRatio extends Feature {

    public RightLeftBindingRatio(List<String> categories) {
        super(categories);
        setTitle("RightLeftBindingRatio");
        setFileName("RightLeftBindingRatio");
        setTickUnit(0.5);
        setXRange(new double[]{0, 10});
    }

    public RightLeftBindingRatio(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    public String getFeature(Candidate candidate) {
        return String.valueOf(candidate.getTargetSite().charAt(candidate.getTargetSite().length() - 1));
    }

    @Override
    public Double getFeature(Well well) {
        Candidate.Alignment alignment = well.getRepresentative().getAlignment();
        int length = alignment.getAlignedMatch().length();
        int counter = 0;
        // Fraction of non-space columns in the last 8 aligned characters. Needs at least 8
        // characters, or substring throws.
        for (char ch : alignment.getAlignedMatch().substring(length-8).toCharArray()) {
            if (ch == ' ') {
                counter++;
            }
        }
        float right = (8-counter)/8f;
        counter = 0;
        // The same fraction over the first 8 characters, which may overlap the last 8 on short
        // alignments.
        for (char ch : alignment.getAlignedMatch().substring(0,8).toCharArray()) {
            if (ch == ' ') {
                counter++;
            }
        }
        float left = (8-counter)/8f;
        // For example, 2 spaces on the right give 0.75 and 4 on the left give 0.5, so the ratio is
        // 1.5. An all-space left window makes left 0, and the ratio is then 10, the top of the range.
        return Double.valueOf(Math.round(Math.min(right / left, 10) * 10)) / 10d;
    }

}
