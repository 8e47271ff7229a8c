package oblevik.core.datastructures;

import java.util.List;

import weka.core.Instances;

/**
 * Contains the instances and the corresponding microRNA accession for a dataset.
 */
//Data Structure for WEKA Instances and microRNA accessions
public class DataSet {
	
	/**
	 * Both are kept as passed in, with no copy and no check for null or matching sizes.
	 */
	Instances instances;
	List<Integer> accessions;
	
	/** Constructor. */
	public DataSet(Instances instances, List<Integer> accessions){
		this.instances = instances;
		this.accessions = accessions;
	}
	
	/** Returns the Instances. */
	public Instances getInstances(){
		return this.instances;
	}
	
	/** Returns the list of accessions. */
	public List<Integer> getAccessions(){
		return this.accessions;
	}
}
