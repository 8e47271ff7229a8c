/*
 * Finds the longest unbroken run of paired positions in the representative alignment's match line
 * and reports it as an integer feature, with its chart labels set in the first constructor.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.datastructures.Well;

public class MaxBasePairing extends Feature {

    public MaxBasePairing(List<String> categories) {
        super(categories);
        setTitle("MaxBasePairing");
        setFileName("MaxBasePairing");
        setxAxisTitle("Longest consecutive series of paired nucleotides");
        setyAxisTitle("Relative frequency");
        setIsInteger(true);
        setRotateTics(false);
    }

    public MaxBasePairing(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    @Override
    public Double getFeature(Well well) {
        double returnValue = 0;
        int length = 0;
        for (char ch : well.getRepresentative().getAlignment().getAlignedMatch().toCharArray()) {
            // Both '|' and ':' count as paired, so "||:| ||" scores 4. Any other character ends
            // the current run.
            if (ch == '|' || ch==':') {
                length++;
            } else {
                if (returnValue<length){
                    returnValue=length;
                }
                length = 0;
            }
        }
        // This check repeats after the loop because a run that reaches the last character is never
        // closed by a non-pair. An empty line returns 0.
        if (returnValue<length){
            returnValue=length;
        }
        return returnValue;
    }
}
