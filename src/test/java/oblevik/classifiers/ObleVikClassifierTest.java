/*
 * Tests ObleVikClassifier with the repository's RNAduplex and let-7a. It builds a weighted Weka
 * data set from features collected over planted and random sites, checks each feature on two known
 * alignments, and checks how predict merges overlapping wells. All wells come from Well.create
 * with fixed filter settings, so the expected counts and values depend on those settings and on
 * the seeded random sequences.
 */
package oblevik.classifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import oblevik.TestData;
import oblevik.core.Utils;
import oblevik.core.datastructures.GenomeTranscript;
import oblevik.core.datastructures.MicroRNA;
import oblevik.core.datastructures.SequenceType;
import oblevik.core.datastructures.Well;
import oblevik.core.features.Compactness;
import oblevik.core.features.Feature;
import oblevik.core.features.GCContentRatio;
import oblevik.core.features.GCContentT;
import oblevik.core.features.Hybrid5Quality;
import oblevik.core.features.MaxBasePairing;
import oblevik.core.features.PositionInUTR;
import oblevik.core.features.RightLeftBindingRatio;
import weka.core.Instances;

public class ObleVikClassifierTest {

	private static final ArrayList<String> CATEGORIES = new ArrayList<String>(Arrays.asList("negative", "positive"));

	private static List<Well> wells(MicroRNA microRNA, String sequence) {
		GenomeTranscript transcript = new GenomeTranscript("NM", null, sequence, SequenceType.UTR3);
		// The filters are energy cutoffs of 0.24 and 0.25 times the microRNA's maximum energy, at
		// most 5 GU pairs with none in nucleotides 2 to 7, no seed requirement, and an RNAduplex
		// energy range of 30.
		return Well.create(microRNA, transcript, 5, 0.24f, 0.25, 0, false, 30f).wells;
	}

	@Test
	public void dataSet() throws Exception {
		TestData.useRNAduplex();
		MicroRNA microRNA = TestData.let7();
		List<Feature> features = Arrays.asList(new Compactness(CATEGORIES), new MaxBasePairing(CATEGORIES), new Hybrid5Quality(CATEGORIES));
		ObleVikClassifier classifier = new ObleVikClassifier(features, CATEGORIES);
		classifier.load();
		for (int seed = 0; seed < 6; seed++) {
			// The exact site is planted at 40, 70 and so on up to 190 in six 300-base transcripts;
			// each of these gives one positive well.
			String sequence = TestData.withSite(seed, 40 + 30 * seed, 300, TestData.LET7);
			for (Well well : wells(microRNA, sequence))
				for (Feature feature : features)
					feature.add(well, "positive");
		}
		List<Well> negatives = wells(microRNA, TestData.random(new java.util.Random(4), 8000));
		for (Well well : negatives)
			for (Feature feature : features)
				feature.add(well, "negative");
		classifier.toInstances("dataSet", 2.0);
		Instances instances = classifier.instances;
		// There is one instance per collected well: six positives plus however many wells the 8000
		// random bases give.
		assertEquals(6 + negatives.size(), instances.numInstances());
		// Class values follow CATEGORIES order, 0 for negative and 1 for positive, so the sum of
		// the class column counts the positive instances.
		assertEquals(6, (int) Arrays.stream(instances.attributeToDoubleArray(3)).sum());
		assertEquals("MaxBasePairing", instances.attribute(1).name());
		assertEquals(2.0, instances.instance(0).weight(), 0);
		// There are three features, so the class comes fourth, at index 3.
		assertEquals(3, instances.classIndex());

		classifier.print();
		double auc = classifier.evalBasic();
		assertTrue(auc >= 0 && auc <= 1);

		File arff = File.createTempFile("dataSet", ".arff");
		classifier.toFile(arff.getPath());
		Instances read = new Instances(new FileReader(arff));
		arff.delete();
		assertEquals(instances.numInstances(), read.numInstances());
		for (int i = 0; i < read.numInstances(); i++)
			assertEquals(instances.instance(i).toString(), read.instance(i) + ",{2}");

		classifier.clearInstances();
		assertEquals(0, classifier.instances.numInstances());
		classifier.toInstances("dataSet", 1.0);
		// Building again after clearInstances gives nothing, so the clear also emptied the
		// features' value lists.
		assertEquals(0, classifier.instances.numInstances());
	}

	@Test
	public void featuresOfKnownAlignments() throws Exception {
		TestData.useRNAduplex();
		MicroRNA microRNA = TestData.let7();
		char[] site = Utils.reverseCompliment(TestData.LET7).toCharArray();
		// unpaired microRNA nucleotides 19 to 22 and 5
		for (int p : new int[]{5, 19, 20, 21, 22})
			site[22 - p] = TestData.LET7.replace('U', 'T').charAt(p - 1);
		String exact = TestData.withSite(2, 120, 400, TestData.LET7);
		String sequence = exact.substring(0, 120) + new String(site) + exact.substring(142);
		Well well = wells(microRNA, sequence).get(0);
		// The four unpaired 3' nucleotides, 19 to 22, appear as transcript gaps on the left. The
		// mismatch at nucleotide 5 is the blank fifth column from the right, since the last column
		// is nucleotide 1.
		assertEquals("----ATACAACCTACTAGCTCA", well.getRepresentative().getAlignment().getAlignedTranscript());
		assertEquals("    ||||||||||||| ||||", well.getRepresentative().getAlignment().getAlignedMatch());
		Well full = wells(microRNA, exact).get(0);

		List<Feature> features = Arrays.asList(new Compactness(CATEGORIES), new GCContentRatio(CATEGORIES), new GCContentT(CATEGORIES),
				new MaxBasePairing(CATEGORIES), new Hybrid5Quality(CATEGORIES), new PositionInUTR(CATEGORIES), new RightLeftBindingRatio(CATEGORIES));
		// Compactness 17/22 follows from the match row above: 22 columns, 17 of them paired. 7/18
		// and 8/22 are the GC fractions of the 18-base and 22-base target sites.
		double[] expected = {17 / 22.0, (7 / 18.0) / Utils.getGCContent(sequence), 7 / 18.0, 13, 1, 0.4, 1.8};
		double[] expectedFull = {1, (8 / 22.0) / Utils.getGCContent(exact), 8 / 22.0, 22, 0, 0.4, 1};
		for (int i = 0; i < features.size(); i++) {
			assertEquals(features.get(i).getClass().getSimpleName(), expected[i], features.get(i).getFeature(well), 1e-9);
			assertEquals(features.get(i).getClass().getSimpleName(), expectedFull[i], features.get(i).getFeature(full), 1e-9);
		}
		assertEquals(4.0, ObleVikClassifier.getFeature(well), 0);
		assertEquals(22.0, ObleVikClassifier.getFeature(full), 0);
	}

	@Test
	public void clustering() throws Exception {
		TestData.useRNAduplex();
		MicroRNA microRNA = TestData.let7();
		String site = Utils.reverseCompliment(TestData.LET7);
		java.util.Random random = new java.util.Random(5);
		// Two identical exact sites sit at 0-based offsets 100 and 322 (100 + 22 + 200), so each
		// Well.create call should give two wells.
		String sequence = TestData.random(random, 100) + site + TestData.random(random, 200) + site + TestData.random(random, 100);
		GenomeTranscript transcript = new GenomeTranscript("NM_1", null, sequence, SequenceType.UTR3);
		List<Well> first = Well.create(microRNA, transcript, 5, 0.24f, 0.25, 0, false, 30f).wells;
		// A second, independent call gives wells at the same positions but as distinct objects,
		// which lets the merging check use assertSame.
		List<Well> second = Well.create(microRNA, transcript, 5, 0.24f, 0.25, 0, false, 30f).wells;
		assertEquals(2, first.size());
		final List<Well> scored = new ArrayList<Well>();
		// This stub classifier accepts every well and records each one it is asked about.
		Classifier counting = new Classifier() {
			public boolean classify(Well well) {
				scored.add(well);
				return true;
			}
			public void load() {
			}
		};
		// overlapping wells of one transcript merge when adjacent in the list; ties keep the first
		List<Well> merged = ObleVikClassifier.predict(counting, Arrays.asList(first.get(0), second.get(0), first.get(1), second.get(1)));
		// All four wells are classified before any merging.
		assertEquals(4, scored.size());
		assertEquals(2, merged.size());
		assertSame(first.get(0), merged.get(0));
		assertSame(first.get(1), merged.get(1));
		// 323 is the 1-based start of the second site, which was planted at 0-based offset 322.
		assertEquals(323, merged.get(1).getStart());
		assertEquals(30, merged.get(1).getWidth());
		// In this order the overlapping wells are no longer adjacent, so none of them merge.
		assertEquals(4, ObleVikClassifier.predict(counting, Arrays.asList(first.get(0), first.get(1), second.get(0), second.get(1))).size());

		// wells of another transcript never join, whatever their positions
		GenomeTranscript other = new GenomeTranscript("NM_2", null, sequence, SequenceType.UTR3);
		List<Well> otherWells = Well.create(microRNA, other, 5, 0.24f, 0.25, 0, false, 30f).wells;
		assertEquals(2, ObleVikClassifier.predict(counting, Arrays.asList(first.get(0), otherWells.get(0))).size());
		// A null list gives an empty result rather than an exception.
		assertEquals(0, ObleVikClassifier.predict(counting, null).size());
	}
}
