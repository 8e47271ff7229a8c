/*
 * Wraps a Weka MultiBoostAB model that scores candidate wells, and groups overlapping wells into
 * clusters. load must deserialize the model before any scoring. Each well is turned into a Weka
 * instance through the feature set, and classify stores the second entry of the model's class
 * distribution on the well as its score. The static predict methods create wells for one microRNA
 * and transcript, score each one, and merge overlapping neighbours, keeping the lowest-energy
 * well. The training-side helpers fill and evaluate the public instances set.
 */
package oblevik.classifiers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oblevik.core.Configuration;
import oblevik.core.Core;
import oblevik.core.datastructures.GenomeTranscript;
import oblevik.core.datastructures.MicroRNA;
import oblevik.core.datastructures.TranscriptSequence;
import oblevik.core.datastructures.Well;
import oblevik.core.features.Compactness;
import oblevik.core.features.Feature;
import oblevik.core.features.Features;
import oblevik.core.features.GCContentRatio;
import oblevik.core.features.GCContentT;
import oblevik.core.features.Hybrid5Quality;
import oblevik.core.features.MaxBasePairing;
import oblevik.core.features.PositionInUTR;
import oblevik.core.features.RightLeftBindingRatio;

import weka.classifiers.Evaluation;
import weka.classifiers.meta.MultiBoostAB;
import weka.core.Instance;
import weka.core.Instances;

public class ObleVikClassifier implements Classifier {
	private ArrayList<String> cats;
	private MultiBoostAB classifier;
	private Features features;
	/**
	 * Set by toInstances; print, evalBasic and clearInstances need it filled first.
	 */
	public Instances instances;
	
	/**
	 * Keeps the caller's category list and adds each given feature to a new Features set.
	 */
	public ObleVikClassifier(List<Feature> feats, ArrayList<String> cats) {
		this.cats=cats;
		this.features=new Features();
		for(Feature feature:feats) 
			features.add(feature);
	}
	
	/**
	 * The default model uses seven features over the categories positive and negative, in that
	 * order.
	 */
	public ObleVikClassifier() {
		cats=new ArrayList<String>();
		cats.add("positive");
		cats.add("negative");
		features=new Features();
		features.add(new Compactness(cats));
		features.add(new GCContentRatio(cats));
		features.add(new GCContentT(cats));
		features.add(new MaxBasePairing(cats));
		features.add(new Hybrid5Quality(cats));
		features.add(new PositionInUTR(cats));
		features.add(new RightLeftBindingRatio(cats));
	}
	/**
	 * Prints the model, then a 10-fold cross-validation on instances. The unseeded Random gives
	 * different fold splits on each run, and any failure is only printed.
	 */
	public void print() {
		System.out.println(classifier);
		try {
			Evaluation eval = new Evaluation(instances);
			eval.crossValidateModel(classifier, instances, 10, new Random());
			System.out.println(eval.toSummaryString(true));
			System.out.println(eval.toClassDetailsString());
			System.out.println(eval.toMatrixString("confusion matrix"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void toFile(String fileName) throws IOException {
		features.toFile(fileName);
	}
	
	public Instance toInstance(Instances instances, Well well) {
		return features.toInstance(instances, well);
	}
	
	public void toInstances(String dataSet, double weight) {
		this.instances=features.toInstances(dataSet, weight);
	}
	
	public Instances header(String dataSet) {
		return features.header(dataSet);
	}
	
	/**
	 * Counts the run of non-space characters at the start of the reversed aligned match, skipping
	 * one leading space. For a reversed text ' xxx x', j is 1 and the loop stops at the second
	 * space with i = 3.
	 */
	public static Double getFeature(Well candidate) {
		char[] match = new StringBuilder(candidate.getRepresentative().getAlignment().getAlignedMatch()).reverse().toString().toCharArray();
		int i=0;
		int j=0;
		if(match[0]==' ')
			j=1;
		while(i+j < match.length) {
			if(match[i+j]==' ')
				break;
			i++;
		}
		return (double) i;
	}
	
	/**
	 * Empties both the feature set and the instance set; instances must be non-null here.
	 */
	public void clearInstances() {
		this.features.clear();
		this.instances.delete();
	}

	public MultiBoostAB getClassifier() {
		return this.classifier;
	}
	
	/**
	 * If building the instance or scoring fails, the error is logged and the default {1,0} is
	 * returned, so the well's score becomes 0.
	 */
	public double[] distributionForWell(Well well) {
		double result[]={1,0};
		try {
			result = classifier.distributionForInstance(toInstance(header("trainingSet"), well));
		} catch (Exception e) {
			Core.Logger().write(e.getMessage());
		}
		return result;
	}
	
	/**
	 * The score is stored on the well before the threshold test, so callers can read it whatever
	 * the boolean result is.
	 */
	public boolean classify(Well well, double threshold) {
		try {
			double score = distributionForWell(well)[1];
			well.setScore(score);
			return score >= threshold;
		} catch (Exception e1) {
			Core.Logger().write(e1.getMessage());
			System.exit(1);
		}	
		return false;
	}

	/**
	 * Returns the area under the ROC curve for class index 0 from a 10-fold cross-validation of
	 * the model on instances.
	 */
	public double evalBasic() throws Exception {
		Evaluation ev = new Evaluation(instances);
		ev.crossValidateModel(classifier, instances, 10, new Random());
		return ev.areaUnderROC(0);
	}
	
	@Override
	public String toString() {
		return classifier.toString();
	}

	public void load() {
		load(Configuration.ModelFile);
	}
	
	/**
	 * An I/O or class lookup failure while reading the serialized model is logged, and the process
	 * ends with status 1.
	 */
	public void load(URL name) {
		try {
			ObjectInputStream in = new ObjectInputStream(name.openStream());
			classifier = (MultiBoostAB) in.readObject();
			in.close();
		} catch (IOException e) {
			Core.Logger().write(e.getMessage());
			System.exit(1);
		} catch (ClassNotFoundException e) {
			Core.Logger().write(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The 0.01 threshold only affects the returned boolean; predict ignores that result and relies
	 * on the score set on the well.
	 */
	@Override
	public boolean classify(Well well) {
		return classify(well,0.01);
	}
	
	/**
	 * Delegates to the maxSeedGU overload with maxSeedGU 0.
	 */
	public static List<Well> predict(Classifier tspy,MicroRNA microRNA,TranscriptSequence transcript,int maxGU,double threshold1,double threshold2,boolean hasSeed,Float range) {
		return predict(tspy,microRNA,transcript,maxGU,threshold1,threshold2,0,range);
	}
	
	public static List<Well> predict(Classifier tspy,MicroRNA microRNA,TranscriptSequence transcript,int maxGU,double threshold1,double threshold2,int maxSeedGU,Float range) {
		// Only the wells list of the result set is used.
		Well.ResultSetWells rswell=Well.create(microRNA,transcript,maxGU,threshold1,threshold2,maxSeedGU,false,range);
		return predict(tspy, rswell.wells);
	}
	
	/**
	 * Merges consecutive wells into clusters. Only the current cluster is compared, so the input
	 * order decides which wells can merge, and each cluster keeps the well whose representative
	 * has the lowest energy.
	 */
	public static List<Well> predict(Classifier tspy, List<Well> wells) {
		List<Well> returnWells = new ArrayList<Well>();
		int well_start = -1;
		
		int cluster_start = -1;
		int cluster_end = -1;
		String refseq="";
		Well rep = null;
		// A null list yields an empty result.
		if(wells!=null) {
			for(Well well: wells) {
				tspy.classify(well);
				if(rep==null) {
					cluster_start = well.getRepresentative().getTranscriptStart();
					cluster_end = well.getStart()+well.getWidth();
					well_start = well.getStart();
					rep = well;
					refseq=((GenomeTranscript) well.getRepresentative().getTranscriptSequence()).getRefSeqName();
				}
				else {
					// A well joins when its name is the identical String reference and either its
					// representative's transcript start or its end lies in [cluster_start,
					// cluster_end]. For example, with a cluster of 100..130, a well starting at
					// 120 and ending at 150 joins and moves cluster_end to 150.
					if(	refseq==((GenomeTranscript)well.getRepresentative().getTranscriptSequence()).getRefSeqName() &&
						(
							(well.getRepresentative().getTranscriptStart()>=cluster_start && well.getRepresentative().getTranscriptStart() <= cluster_end)
							|| (well.getStart()+well.getWidth()>=cluster_start && well.getStart()+well.getWidth() <= cluster_end)
						)
					) {
							cluster_end=Math.max(cluster_end, well.getStart()+well.getWidth());
							if(well.getRepresentative().getEnergy()<rep.getRepresentative().getEnergy())
								rep = well;
					} else {
						// A closed cluster's representative is added as it stands; start and width
						// are rewritten only for the last cluster, below.
						returnWells.add(rep);
						cluster_start = well.getRepresentative().getTranscriptStart();
						cluster_end = well.getStart()+well.getWidth();
						well_start = well.getStart();
						rep = well;
						refseq=((GenomeTranscript) well.getRepresentative().getTranscriptSequence()).getRefSeqName();

					}
				}
			}							
			// The last representative gets the cluster's first well start and spans to
			// cluster_end; with first start 100 and cluster_end 150 the width is 50.
			if(rep!=null) {
				rep.setStart(well_start);
				rep.setWidth(cluster_end-well_start);
				returnWells.add(rep);
			}
		} 
			return returnWells;
	}
}
