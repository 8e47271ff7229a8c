/*
 * Contract for a well classifier: load its model, then classify wells.
 */
package oblevik.classifiers;

import oblevik.core.datastructures.Well;

public interface Classifier {

	public boolean classify(Well candidate);

	void load();
}
