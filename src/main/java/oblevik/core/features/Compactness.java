/*
 * Computes a well's compactness: the fraction of its representative duplex's alignment columns
 * that pair, with Watson-Crick '|' and GU ':' counted alike.
 */
package oblevik.core.features;

import java.util.List;

import oblevik.core.datastructures.Well;

public class Compactness extends Feature {

    public Compactness(List<String> categories) {
        super(categories);
        setTitle("Compactness");
        setFileName("Compactness");
    }

    public Compactness(List<String> categories, String title, String path, String fileName) {
        super(categories, title, path, fileName);
    }

    @Override
    public Double getFeature(Well well) {
        String match = well.getRepresentative().getAlignment().getAlignedMatch();
        // Share of aligned columns that pair, '|' or ':'. For example, "|| :|  |" gives 5 / 8.
        int paired = match.length() - match.replace("|", "").replace(":", "").length();
        // The match row has a column for every microRNA nucleotide, plus columns where only the
        // transcript has a base, so unpaired microRNA ends lower the ratio.
        return (double) paired / match.length();
    }
}
