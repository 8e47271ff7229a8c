package oblevik.core.datastructures;

/**
 * A sequence that microRNAs are folded against.
 */
public interface TranscriptSequence {

	/**
	 * The nucleotides RNAduplex folds microRNAs against.
	 */
	public String getSequence();

	/**
	 * Every well created on this sequence takes this category.
	 */
	public Category getCategory();
}
