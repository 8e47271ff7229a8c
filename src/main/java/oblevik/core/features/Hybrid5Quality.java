/*
 * Turns the representative alignment's match line into a number by counting spaces, which mark
 * unpaired positions, in a window near its end. The first constructor also sets the chart title,
 * file name and x-axis label.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.datastructures.Candidate;
import oblevik.core.datastructures.Well;

public class Hybrid5Quality extends Feature {

    public Hybrid5Quality(List<String> categories) {
        super(categories);
        setTitle("Hybrid5Quality");
        setFileName("Hybrid5Quality");
        setxAxisTitle("Mismatches");
    }

    public Hybrid5Quality(List<String> categories, String title, String path, String fileName) {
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
        // The window starts at index length-8 and stops before length-1, so it covers seven
        // characters and skips the last one. For a 20-character line that is indices 12 to 18. A
        // line shorter than 8 makes substring throw.
        for (char ch : alignment.getAlignedMatch().substring(length-8, length-1).toCharArray()) {
            if (ch == ' ') {
                counter++;
            }
        }
        return (double) counter;
    }

}
