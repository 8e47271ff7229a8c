/*
 * Holds what all well features share: each subclass supplies getFeature, and add files that value
 * into the list of the category it is given. Features reads these lists back category by category
 * and index by index to build Weka instances, so every feature of one classifier must be given the
 * same wells in the same order. clear empties the lists but keeps the categories.
 */
package oblevik.core.features;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oblevik.core.datastructures.Well;

/**
 * A value computed from a well. The feature keeps, for each of its categories, the values of the
 * wells added to it; the plot settings describe how its distribution is drawn.
 */
public abstract class Feature {

    private List<String> categories;
    private Map<String, List<Double>> values = new Hashtable<String, List<Double>>();
    private String title;
    private String path;
    private String fileName;
    private String xAxisTitle;
    private String yAxisTitle;
    private boolean isInteger;
    private boolean rotateTics;
    private double tickUnit;
    private double[] xRange;

    /**
     * Every category gets an empty list at once, so getValues returns a list rather than null for
     * any declared category, even before the first add.
     */
    public Feature(List<String> categories) {
        this.categories = categories;
        for (String category : categories) {
            values.put(category, new ArrayList<Double>());
        }
    }

    /**
     * Delegates to the list constructor first, so the value lists exist before the labels are set.
     */
    public Feature(List<String> categories, String title, String path, String fileName) {
        this(categories);
        this.title = title;
        this.path = path;
        this.fileName = fileName;
    }

    public abstract Double getFeature(Well well);

    /** Stores the well's value under the category, which must be one of the feature's. */
    public void add(Well well, String category) {
        // The value is computed once here and stored; later changes to the well do not change it.
        values.get(category).add(getFeature(well));
    }

    /**
     * The category keys stay, so the same feature can collect values for another data set without
     * being rebuilt.
     */
    public void clear() {
        for (List<Double> list : values.values()) {
            list.clear();
        }
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<Double> getValues(String category) {
        return values.get(category);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setxAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    public void setyAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }

    public void setIsInteger(boolean isInteger) {
        this.isInteger = isInteger;
    }

    public void setRotateTics(boolean rotateTics) {
        this.rotateTics = rotateTics;
    }

    public void setTickUnit(double tickUnit) {
        this.tickUnit = tickUnit;
    }

    public void setXRange(double[] xRange) {
        this.xRange = xRange;
    }
}
