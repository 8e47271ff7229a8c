/*
 * Small hand-built cases check how Candidate turns a duplex line into a target site, alignment
 * strings and energy, and how Well.create groups and filters candidates. They also check the
 * equality, storing and FASTA rules of Category and MicroRNA. The site helper places a full let-7
 * complement at transcript positions 121 to 142, optionally with mismatches, and the well tests
 * use it after selecting RNAduplex. Only the POSITIVE category is shared between tests.
 */
package oblevik.core.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import oblevik.TestData;
import oblevik.core.Utils;

public class DataStructuresTest {

	private static final Category POSITIVE = new Category(1, "pos", "positive");

	@Test
	public void alignmentRowsAndSeedMatch() throws Exception {
		MicroRNA microRNA = new MicroRNA(null, "m", "UGAGCUACGA");
		GenomeTranscript transcript = new GenomeTranscript("NM_1", null, "GGAGCCUUGGG", SequenceType.UTR3);
		// 3' overhang of four, a 2x1 interior loop, a GU pair at microRNA nucleotide 2
		Candidate loop = new Candidate(microRNA, transcript, "((..((&)).))   3,8   :   2,6   (-5.00)");
		// The site is transcript positions 3 to 8 of GGAGCCUUGGG (1-based, from "3,8"), and the
		// energy comes from the bracketed number.
		assertEquals("AGCCUU", loop.getTargetSite());
		assertEquals("----AGCCUU-", loop.getAlignment().getAlignedTranscript());
		assertEquals("    ||  |: ", loop.getAlignment().getAlignedMatch());
		assertEquals(":| || ", loop.getAlignment().getSeedMatch());
		assertFalse(loop.getAlignment().hasSeedMatch(true));
		assertEquals(-5.0f, loop.getEnergy(), 0);

		Candidate full = new Candidate(microRNA, new GenomeTranscript("NM_2", null, "UCGUAGCUUA", SequenceType.UTR3),
				"((((((((((&))))))))))   1,10   :   1,10   ( 0.50)");
		// Positions 2 to 8 are all paired here, yet hasSeedMatch(false) is false while
		// hasSeedMatch(true) is true; the looped duplex above gives false for true.
		assertEquals("||||||||:|", full.getAlignment().getAlignedMatch());
		assertFalse(full.getAlignment().hasSeedMatch(false));
		assertTrue(full.getAlignment().hasSeedMatch(true));
		assertEquals(0.5f, full.getEnergy(), 0);
	}

	private static GenomeTranscript site(String name, int... mismatches) {
		char[] site = Utils.reverseCompliment(TestData.LET7).toCharArray();
		// site index 22 - p pairs microRNA nucleotide p; the microRNA's own letter never pairs it
		for (int p : mismatches)
			site[22 - p] = TestData.LET7.replace('U', 'T').charAt(p - 1);
		String background = TestData.withSite(2, 120, 400, TestData.LET7);
		// Characters 120 to 141 of the background are replaced by the 22-letter site, putting it
		// at 1-based positions 121 to 142 as asserted below.
		return new GenomeTranscript(name, POSITIVE, background.substring(0, 120) + new String(site) + background.substring(142), SequenceType.UTR3);
	}

	@Test
	public void wellGroupingAndFilters() throws Exception {
		TestData.useRNAduplex();
		MicroRNA microRNA = TestData.let7();
		GenomeTranscript exact = site("NM_1");
		List<Well> wells = Well.create(microRNA, exact, 5, 0.24f, 0.25, 0, false, 30f).wells;
		assertEquals(1, wells.size());
		Well well = wells.get(0);
		assertEquals(121, well.getRepresentative().getTranscriptStart());
		assertEquals(142, well.getRepresentative().getTranscriptEnd());
		assertEquals(microRNA.getMaximumEnergy(), well.getRepresentative().getEnergy(), 0.001);
		// overlapping candidates joined: the well spans from the first start to the last end
		assertTrue(well.getStart() <= 121 && well.getStart() + well.getWidth() >= 143);
		assertTrue(well.getArea() > 0.76 * -microRNA.getMaximumEnergy());
		assertEquals(POSITIVE, well.getCategory());

		// threshold2 filters the well by its representative, threshold1 every candidate
		assertEquals(1, Well.create(microRNA, exact, 5, 0.24f, 0.99, 0, false, 30f).wells.size());
		// The perfect site's energy equals the maximum (checked above), so 0.99 still keeps the
		// well while 1.01 removes it.
		assertEquals(0, Well.create(microRNA, exact, 5, 0.24f, 1.01, 0, false, 30f).wells.size());
		assertEquals(0, Well.create(microRNA, exact, 5, 1.01, 0.25, 0, false, 30f).wells.size());

		// a GU pair at nucleotide 4: maxSeedGU decides whether a seed-matched well remains
		char[] gu = exact.getSequence().toCharArray();
		// Index 138 is 120 plus site index 22 - 4 = 18, the letter facing microRNA nucleotide 4.
		gu[120 + 22 - 4] = 'T';
		GenomeTranscript seedGU = new GenomeTranscript("NM_2", POSITIVE, new String(gu), SequenceType.UTR3);
		assertEquals(0, Well.create(microRNA, seedGU, 5, 0.24f, 0.25, 0, true, 30f).wells.size());
		assertEquals(1, Well.create(microRNA, seedGU, 5, 0.24f, 0.25, 1, true, 30f).wells.size());

		// maxGU counts GU pairs over the whole duplex; hasSeed drops a site with a seed mismatch
		assertEquals(0, Well.create(microRNA, seedGU, 0, 0.24f, 0.25, 1, true, 30f).wells.size());
		assertEquals(0, Well.create(microRNA, site("NM_3", 5), 5, 0.24f, 0.25, 0, true, 30f).wells.size());
		assertEquals(1, Well.create(microRNA, site("NM_3", 5), 5, 0.24f, 0.25, 0, false, 30f).wells.size());
	}

	@Test
	public void categoryEquality() {
		// When both sides carry ids only the ids decide; when one lacks an id, the short code is
		// compared ignoring case.
		assertEquals(new Category(1, "a", "x"), new Category(1, "b", "y"));
		assertNotEquals(new Category(1, "a", "x"), new Category(2, "a", "x"));
		assertEquals(new Category("HSA", "human"), new Category(3, "hsa", "other"));
		assertNotEquals(new Category("hsa", "human"), new Category("mmu", "human"));
		assertNotEquals(new Category("hsa", "human"), "hsa");
		assertNotEquals(new Category(1), new Category("hsa", "human"));
		// A HashSet finds the id-bearing category from a code-only one, so hashCode must agree
		// across both forms and cannot depend on the id.
		assertTrue(new HashSet<Category>(Arrays.asList(new Category(1, "a", "x"))).contains(new Category("A", "y")));
	}

	@Test
	public void storeFlags() {
		final int[] calls = new int[3];
		MicroRNA microRNA = new MicroRNA(null) {
			@Override
			protected void storeUpdate() { calls[0]++; }
			@Override
			protected void storeWithoutAcc() { calls[1]++; }
			@Override
			protected void storeWithAcc() throws SQLException {
				calls[2]++;
				throw new SQLException("refused");
			}
		};
		assertTrue(microRNA.store());
		assertTrue(microRNA.inDB() && !microRNA.isModified());
		// Once stored and unmodified, store reports false and calls none of the store methods.
		assertFalse(microRNA.store());
		assertFalse(microRNA.setAccession(5));
		// setName trims and marks the object modified, so the next store goes through storeUpdate;
		// the final counts 1, 1, 0 show storeWithAcc never ran.
		microRNA.setName(" mir ");
		assertEquals("mir", microRNA.getName());
		assertTrue(microRNA.store());
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(calls[0], calls[1], calls[2]));

		MicroRNA withAccession = new MicroRNA(null) {
			@Override
			protected void storeWithAcc() throws SQLException {
				throw new SQLException("refused");
			}
		};
		assertTrue(withAccession.setAccession(7));
		// A failing storeWithAcc makes store return false and leaves the object outside the
		// database and still modified.
		assertFalse(withAccession.store());
		assertFalse(withAccession.inDB());
		assertTrue(withAccession.isModified());
	}

	@Test
	public void microRNAHelpers() throws Exception {
		MicroRNA microRNA = new MicroRNA(5, new Category(1, "hsa", "human"), "mir", "gcau");
		assertEquals(0.5f, microRNA.getGCcontent(), 0);
		microRNA.setSequence(" gcaug ");
		assertEquals("GCAUG", microRNA.getSequence());
		// GCAUG has three G or C letters out of five, giving 0.6; setSequence also trims and
		// upper-cases.
		assertEquals(0.6f, microRNA.getGCcontent(), 0.0001);
		assertEquals(2, microRNA.getNucleotideFrequency()['G']);
		assertEquals(">5 hsa mir\nGCAUG\n", microRNA.toString());
		File file = microRNA.toFile();
		// toFile writes only the name in the header, whereas toString also includes the id and
		// category code.
		assertEquals(Arrays.asList(">mir", "GCAUG"), Files.readAllLines(file.toPath()));
		file.delete();

		assertEquals(microRNA, new MicroRNA(5, null, "other", "A"));
		assertNotEquals(microRNA, new MicroRNA(6, null, "mir", "GCAUG"));
		MicroRNA named = new MicroRNA(new Category(1, "hsa", "human"), "MIR", "A");
		// Without ids, equality falls to the name compared ignoring case; category and sequence
		// differ here.
		assertEquals(named, new MicroRNA(new Category(1, "x", "y"), "mir", "C"));

		File fasta = File.createTempFile("mirs", ".fa");
		// The leading blank line is skipped, the header keeps all its text after the >, and the
		// two sequence lines are joined.
		Files.write(fasta.toPath(), Arrays.asList("", ">let-7a test", "ugagguaguagg", "UUGUAUAGUU", ">b", "ACGT"));
		List<MicroRNA> loaded = MicroRNA.loadfromFile(fasta.getPath());
		fasta.delete();
		assertEquals(2, loaded.size());
		assertEquals("let-7a test", loaded.get(0).getName());
		assertEquals(TestData.LET7, loaded.get(0).getSequence());
		assertEquals("ACGT", loaded.get(1).getSequence());
	}
}
