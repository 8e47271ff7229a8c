/*
 * Tests the command-line entry point end to end. The help, version and input-error tests run Main
 * in a child JVM and check the exit status and printed text. The prediction test calls Main
 * in-process with the repository's RNAduplex and reads the gzipped result file back. Input files
 * are built in a JUnit temporary folder; some are gzipped, and some contain let-7a sites planted
 * in seeded random sequence.
 */
package oblevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs Main in a child JVM, since these paths end with System.exit; returns status and output. */
	private static String[] runMain(String... args) throws Exception {
		// Uses this JVM's java binary and classpath, so the child runs the same compiled classes
		// and libraries.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "oblevik.Main"));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so error messages and usage text end up
		// in one captured string.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[]{String.valueOf(p.waitFor()), output};
	}

	private File file(String name, String text, boolean gzip) throws Exception {
		File file = folder.newFile(name);
		OutputStream out = new FileOutputStream(file);
		// Because the GZIP stream wraps the file stream, close writes the gzip trailer and closes
		// the file as well.
		if (gzip)
			out = new GZIPOutputStream(out);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	@Test
	public void helpAndVersion() throws Exception {
		String[] help = runMain("-h");
		assertEquals("1", help[0]);
		assertTrue(help[1].contains("usage: ObleVik"));
		assertTrue(help[1].contains("-microRNAs <file>"));
		// Running with no arguments must give exactly the same status and text as -h.
		assertEquals(Arrays.asList(help), Arrays.asList(runMain()));
		assertEquals(Arrays.asList("0", "ObleVik version: 1.101\n"), Arrays.asList(runMain("-v")));
	}

	@Test
	public void inputErrors() throws Exception {
		String mirs = file("mirs.fa", ">let-7a\n" + TestData.LET7 + "\n", false).getPath();
		String utrs = file("utrs.fa", ">NM_1\n" + TestData.withSite(1, 50, 150, TestData.LET7) + "\n", false).getPath();
		String[][] cases = {
				{"Error: You must provide a microRNA fasta input file", "-transcripts", utrs},
				{"Error: You must provide a transcript fasta input file", "-microRNAs", mirs},
				{"Error: Cannot open microRNAs file", "-microRNAs", mirs + ".missing", "-transcripts", utrs},
				{"Error: Cannot open transcripts file", "-microRNAs", mirs, "-transcripts", utrs + ".missing"},
				{"Error: wrong file format for transcripts file", "-microRNAs", mirs, "-transcripts", file("empty.fa", ">NM_1\n\n", false).getPath()},
				{"Error: Line 3 contains not permitted characters!", "-microRNAs", file("bad.fa", ">a\nUUGUAGUU\nUUGUAXNAGUU\n", false).getPath(), "-transcripts", utrs},
		};
		for (String[] c : cases) {
			String[] run = runMain(Arrays.copyOfRange(c, 1, c.length));
			// The expected message also serves as the assertion text, so a failure names the case
			// that broke.
			assertEquals(c[0], "1", run[0]);
			assertTrue(run[1], run[1].startsWith(c[0]));
		}
	}

	@Test
	public void prediction() throws Exception {
		TestData.useRNAduplex();
		String site = TestData.withSite(2, 120, 400, TestData.LET7);
		// The microRNA is split over two lines in a gzipped file, so Main must decompress the
		// input and join multi-line records to find the site.
		String mirs = file("mirs.fa.gz", ">let-7a\n" + TestData.LET7.substring(0, 10) + "\n" + TestData.LET7.substring(10) + "\n", true).getPath();
		String utrs = file("utrs.fa", ">NM_site some description\n" + site.substring(0, 200) + "\n" + site.substring(200)
				+ "\n>NM_none\n" + TestData.random(new java.util.Random(3), 300) + "\n", false).getPath();
		String out = folder.getRoot() + "/out";

		Main.main(new String[]{"-microRNAs", mirs, "-transcripts", utrs, "-result", out});
		List<String> lines = TestData.gunzip(out + ".gz");
		assertEquals(2, lines.size());
		String[] columns = lines.get(0).split("\t");
		// The expected start is 120, the 0-based offset where withSite planted the site, because
		// the result writer prints the 1-based start minus one; the structure pairs all 22
		// nucleotides.
		assertEquals(Arrays.asList("let-7a", "NM_site", "120", "((((((((((((((((((((((&))))))))))))))))))))))"), Arrays.asList(columns).subList(0, 4));
		assertTrue(Float.parseFloat(columns[4]) < -30);
		assertTrue(Double.parseDouble(columns[5]) >= 0.9993);
		// The final line is the "." that the result writer appends on close.
		assertEquals(".", lines.get(1));

		// -s keeps the seed-matched site; 0 keeps every well, including those scored below sens
		Main.main(new String[]{"-microRNAs", mirs, "-transcripts", utrs, "-result", out, "-s", "-threshold", "spec"});
		assertEquals(lines, TestData.gunzip(out + ".gz"));
		String background = file("background.fa", ">NM_random\n" + TestData.random(new java.util.Random(4), 3000) + "\n", false).getPath();
		// With threshold 0, the 3000 random bases give several wells; with the default threshold,
		// only the closing "." line is left.
		Main.main(new String[]{"-microRNAs", mirs, "-transcripts", background, "-result", out, "-threshold", "0"});
		List<String> all = TestData.gunzip(out + ".gz");
		Main.main(new String[]{"-microRNAs", mirs, "-transcripts", background, "-result", out});
		assertTrue(all.size() > 3);
		assertEquals(1, TestData.gunzip(out + ".gz").size());
	}
}
