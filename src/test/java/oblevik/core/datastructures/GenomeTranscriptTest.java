/*
 * Gzip-compressed FASTA variants are written to temporary files and read back through each
 * GenomeTranscript loader, checking how headers become names and how sequence lines are joined.
 * genomePool merges UTR and flank files first, and resultFilesOfPredictedWells predicts wells with
 * the classifier and compares the tab-separated lines both writers produce. The TemporaryFolder
 * rule gives every test fresh files and removes them afterwards.
 */
package oblevik.core.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevik.TestData;
import oblevik.classifiers.ObleVikClassifier;
import oblevik.core.Utils;

public class GenomeTranscriptTest {

	private static final Category CATEGORY = new Category(3, "hsa", "human");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String gzip(String text) throws Exception {
		File file = folder.newFile();
		Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)));
		out.write(text);
		// Closing the writer finishes the gzip stream and writes its trailer; without it the file
		// could not be read back.
		out.close();
		return file.getPath();
	}

	@Test
	public void genomePool() throws Exception {
		String utr = gzip(">hg19_refGene_NM_1 range=chr1:1-8\nACGU\nACGU\n>hg19_refGene_NM_2 x\nGGGG\n");
		String flank = gzip(">hg19_refGene_NM_2 y\nCCCC\n>hg19_refGene_NM_3 z\nUUUU\n");
		String pool = folder.getRoot() + "/pool.gz";
		// NM_2 is in both inputs and keeps its UTR sequence GGGG, while NM_3, found only in the
		// flank file, becomes FLANK3. The name is what follows the refGene prefix, and NM_1's two
		// lines join into ACGUACGU.
		Utils.createGenomePool(utr, flank, pool);
		Map<String, GenomeTranscript> transcripts = GenomeTranscript.loadFromFile2(pool, CATEGORY);
		assertEquals(3, transcripts.size());
		assertEquals("ACGUACGU", transcripts.get("NM_1").getSequence());
		assertEquals(SequenceType.UTR3, transcripts.get("NM_2").getType());
		assertEquals("GGGG", transcripts.get("NM_2").getSequence());
		assertEquals(SequenceType.FLANK3, transcripts.get("NM_3").getType());
		assertEquals(transcripts, GenomeTranscript.loadAsHashtableFromFile(pool, CATEGORY));
		assertTrue(GenomeTranscript.loadFromFile2(gzip(""), CATEGORY).isEmpty());
	}

	@Test
	public void loaders() throws Exception {
		String ucsc = gzip(">chr1_1_NM_001 range=chr1:100-107 5'pad=0 3'pad=0 strand=-\nACGU\n\nacgu\n"
				+ ">chr2_5_NM_002 range=chr2:5-8 5'pad=0 3'pad=0 strand=+\nGGCC\n");
		// Keys are the accession after the chr prefix; the blank line is skipped and case is kept,
		// giving ACGUacgu.
		Map<String, GenomeTranscript> map = GenomeTranscript.loadMapFromFile(ucsc, CATEGORY);
		assertEquals("ACGUacgu", map.get("NM_001").getSequence());
		assertEquals(CATEGORY, map.get("NM_002").getCategory());
		// The coordinate loader keys each transcript as accession, underscore and the range value.
		GenomeTranscript located = GenomeTranscript.loadWithCoordinatesFromFile(ucsc, CATEGORY).get("NM_001_chr1:100-107");
		assertEquals("chr1:100-107", located.getChromosomalCoordinates());
		assertEquals("-", located.getStrand());
		// Lookup by name ignores case, and an absent name returns null.
		assertEquals("GGCC", GenomeTranscript.loadFromFile(ucsc, CATEGORY, "nm_002").getSequence());
		assertNull(GenomeTranscript.loadFromFile(ucsc, CATEGORY, "NM_003"));

		List<GenomeTranscript> fly = GenomeTranscript.loadFromFileFlyBase(gzip(">dm3_flyBaseGene_CG1 range=x\nAC\nGU\n>dm3_flyBaseGene_CG2\nUU\n"), CATEGORY);
		assertEquals(Arrays.asList("CG1 ACGU", "CG2 UU"), describe(fly));
		String fasta = gzip(">NM_1 first one\nAC\nGU\n>NM_2\nuu\n");
		// loadFromFasta keeps the whole header and the letter case, while loadFromCustomFile keeps
		// only the first word and upper-cases the sequence.
		assertEquals(Arrays.asList("NM_1 first one ACGU", "NM_2 uu"), describe(GenomeTranscript.loadFromFasta(fasta, CATEGORY)));
		assertEquals(Arrays.asList("NM_1 ACGU", "NM_2 UU"), describe(GenomeTranscript.loadFromCustomFile(fasta, CATEGORY)));

		File plain = folder.newFile();
		java.nio.file.Files.write(plain.toPath(), Arrays.asList(">NM_1 first one", "AC", "GU", ">NM_empty", ">NM_2", "uu"));
		// NM_empty, a header with no sequence lines, is dropped, and loadFromFile gives the same
		// list for the plain and the gzip file.
		assertEquals(Arrays.asList("NM_1 ACGU", "NM_2 uu"), describe(GenomeTranscript.loadFromFile(plain.getPath(), CATEGORY)));
		assertEquals(Arrays.asList("NM_1 ACGU", "NM_2 uu"), describe(GenomeTranscript.loadFromFile(fasta, CATEGORY)));
	}

	private static List<String> describe(List<GenomeTranscript> transcripts) {
		return transcripts.stream().map(t -> t.getRefSeqName() + " " + t.getSequence()).collect(Collectors.toList());
	}

	@Test
	public void resultFilesOfPredictedWells() throws Exception {
		TestData.useRNAduplex();
		MicroRNA microRNA = TestData.let7();
		String utrs = gzip(">chr1_1_NM_7 range=chr1:1000-1299 5'pad=0 3'pad=0 strand=+\n" + TestData.withSite(4, 60, 300, TestData.LET7) + "\n");
		GenomeTranscript transcript = GenomeTranscript.loadWithCoordinatesFromFile(utrs, CATEGORY).get("NM_7_chr1:1000-1299");
		ObleVikClassifier classifier = new ObleVikClassifier();
		classifier.load();
		List<Well> wells = ObleVikClassifier.predict(classifier, microRNA, transcript, 5, 0.24f, 0.25, false, 20f);
		assertEquals(1, wells.size());
		Well well = wells.get(0);
		Candidate site = well.getRepresentative();

		String full = folder.getRoot() + "/full.gz";
		GenomeTranscript.toFile(full, wells);
		String[] columns = TestData.gunzip(full).get(0).split("\t");
		// The columns in order are: microRNA name, accession, coordinates, strand, category id,
		// well start and width, site start and end, 0 and 22, the reverse complement of let-7,
		// structure, energy, area, score and that reverse complement again.
		assertEquals(Arrays.asList("let-7a", "NM_7", "chr1:1000-1299", "+", "3", String.valueOf(well.getStart()), String.valueOf(well.getWidth()),
				"60", "82", "0", "22", Utils.reverseCompliment(TestData.LET7), site.getStructure(), String.valueOf(site.getEnergy()),
				String.valueOf(well.getArea()), String.valueOf(well.getScore()), Utils.reverseCompliment(TestData.LET7)), Arrays.asList(columns));
		// A line holding only a dot follows the record.
		assertEquals(".", TestData.gunzip(full).get(1));

		String slim = folder.getRoot() + "/slim.gz";
		GenomeTranscript.toFileSlim(slim, wells);
		// The slim form keeps only name, accession, site start, structure, energy and score, and
		// also ends with the dot line.
		assertEquals(Arrays.asList("let-7a\tNM_7\t60\t" + site.getStructure() + "\t" + site.getEnergy() + "\t" + well.getScore(), "."), TestData.gunzip(slim));
	}
}
