package oblevik.core.datastructures;

/**
 * The region of the genome a transcript sequence comes from.
 */
public enum SequenceType {
	/** 3' untranslated region */
	UTR3,
	/** 3' flanking region */
	FLANK3
}
