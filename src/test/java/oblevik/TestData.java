package oblevik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import oblevik.core.Configuration;
import oblevik.core.Core;
import oblevik.core.Utils;
import oblevik.core.datastructures.MicroRNA;

/** Sequences shared by the tests, and the repository's RNAduplex. */
public class TestData {

	public static final String LET7 = "UGAGGUAGUAGGUUGUAUAGUU";

	/** The test classpath does not start with the jar, so RNAduplex is set to share/RNAduplex. */
	public static void useRNAduplex() {
		Core.Init();
		// The path is resolved against the working directory, so the tests must run from the
		// repository root.
		Configuration.RNAduplex = new File("share/RNAduplex").getAbsolutePath();
	}

	public static String random(Random random, int length) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++)
			s.append("ACGT".charAt(random.nextInt(4)));
		return s.toString();
	}

	/** Random sequence with the microRNA's exact complement at the 0-based position. */
	public static String withSite(long seed, int position, int length, String microRNA) {
		Random random = new Random(seed);
		String site = Utils.reverseCompliment(microRNA);
		// The site sits between two random parts drawn from one Random. withSite(2, 120, 400,
		// LET7) gives 120 + 22 + 258 = 400 nucleotides.
		return random(random, position) + site + random(random, length - position - site.length());
	}

	public static MicroRNA let7() throws InterruptedException {
		// updateMaximumEnergy runs RNAduplex, so useRNAduplex must be called first.
		MicroRNA microRNA = new MicroRNA(null, "let-7a", LET7);
		microRNA.updateMaximumEnergy();
		return microRNA;
	}

	/** The lines of a gzipped text file. */
	public static List<String> gunzip(String fileName) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		List<String> lines = in.lines().collect(Collectors.toList());
		in.close();
		return lines;
	}
}
