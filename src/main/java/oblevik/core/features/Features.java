package oblevik.core.features;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblevik.core.datastructures.Well;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 * The features of a classifier, in order; turns wells and the values the features collected into
 * Weka instances. The class attribute comes last, over the categories of the first feature.
 */
public class Features {

    private List<Feature> features = new ArrayList<Feature>();

    public void add(Feature feature) {
        features.add(feature);
    }

    /** Empty instances with one numeric attribute per feature and the nominal class last. */
    public Instances header(String dataSet) {
        FastVector attributes = new FastVector();
        for (Feature feature : features) {
            attributes.addElement(new Attribute(feature.getTitle()));
        }
        FastVector classValues = new FastVector();
        // The class values come from the first feature, and every feature must have the same
        // categories. An empty feature list throws here.
        for (String category : features.get(0).getCategories()) {
            classValues.addElement(category);
        }
        // Given a list of values the attribute is nominal. The feature attributes above, given
        // only a name, are numeric.
        attributes.addElement(new Attribute("class", classValues));
        Instances instances = new Instances(dataSet, attributes, 0);
        instances.setClassIndex(instances.numAttributes() - 1);
        return instances;
    }

    /** The well's feature values, its class missing. */
    public Instance toInstance(Instances instances, Well well) {
        Instance instance = new Instance(instances.numAttributes());
        for (int i = 0; i < features.size(); i++) {
            instance.setValue(i, features.get(i).getFeature(well));
        }
        // Links the instance to the dataset's attributes without adding it to the dataset.
        instance.setDataset(instances);
        return instance;
    }

    /** One instance per collected well, its category as class. */
    public Instances toInstances(String dataSet, double weight) {
        Instances instances = header(dataSet);
        for (String category : features.get(0).getCategories()) {
            // The first feature's count sets the number of instances, so every other feature needs
            // at least as many values.
            for (int n = 0; n < features.get(0).getValues(category).size(); n++) {
                // One slot more for the class, which comes last.
                double[] values = new double[features.size() + 1];
                for (int i = 0; i < features.size(); i++) {
                    values[i] = features.get(i).getValues(category).get(n);
                }
                // The class is stored as the index of its value. With categories [negative,
                // positive], "positive" gives 1.
                values[features.size()] = instances.classAttribute().indexOfValue(category);
                // Every instance takes the same weight. A weight of 2.0 shows in ARFF as ",{2}".
                instances.add(new Instance(weight, values));
            }
        }
        return instances;
    }

    /** Writes the collected instances as an ARFF file. */
    public void toFile(String fileName) throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
        // Weight 1 leaves the weight out of the ARFF lines.
        out.write(toInstances("trainingSet", 1).toString());
        out.newLine();
        out.close();
    }

    public void clear() {
        for (Feature feature : features) {
            feature.clear();
        }
    }
}
