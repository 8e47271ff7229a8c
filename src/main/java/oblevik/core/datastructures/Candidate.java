package oblevik.core.datastructures;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblevik.core.Configuration;
import oblevik.core.Core;

/**
 * One microRNA/transcript duplex, read from one line of RNAduplex output. Positions are 1-based
 * and inclusive, as RNAduplex prints them.
 */
public class Candidate {

	/**
	 * Matches lines such as "((((&)))) 3,6 : 1,4 (-5.20)". The energy group keeps its leading
	 * space when the energy is not negative, and Float.parseFloat trims that space.
	 */
	private static final Pattern pattern = Pattern.compile("^([.(&)]+)\\s+(\\d+),(\\d+)\\s+:\\s+(\\d+),(\\d+)\\s+\\(((-|\\s)\\d+\\.\\d+)\\)$");

	private MicroRNA microRNA;
	private TranscriptSequence transcript;
	private String structure;
	private int transcriptStart;
	private int transcriptEnd;
	private int microRNAStart;
	private int microRNAEnd;
	private float energy;
	private Alignment alignment;

	/**
	 * The three rows of a duplex: the transcript 5' to 3' ('-' where it has no nucleotide), the
	 * match row ('|' Watson-Crick pair, ':' GU pair, ' ' otherwise) and the whole microRNA 3' to
	 * 5', so that the last column is microRNA nucleotide 1.
	 */
	public class Alignment {
		private StringBuilder alignedTranscript = new StringBuilder();
		private StringBuilder alignedMatch = new StringBuilder();
		private StringBuilder alignedMicroRNA = new StringBuilder();

		private Alignment() {
			// parts[0] is the target side of the structure and parts[1] the microRNA side.
			String[] parts = structure.split("&");
			String site = getTargetSite();
			String query = microRNA.getSequence();
			// The microRNA row runs 3' to 5', so nucleotides past microRNAEnd come first, each
			// facing '-'.
			for (int p = query.length(); p > microRNAEnd; p--) {
				column('-', ' ', query.charAt(p - 1));
			}
			// a walks the target structure forward, b the microRNA structure backward
			int a = 0;
			// b starts at the 3' end of the microRNA's part of the duplex. Position b in the
			// structure is microRNA nucleotide microRNAStart + b.
			int b = parts[1].length() - 1;
			while (a < parts[0].length() || b >= 0) {
				int ua = 0;
				int ub = 0;
				while (a + ua < parts[0].length() && parts[0].charAt(a + ua) == '.') ua++;
				while (b - ub >= 0 && parts[1].charAt(b - ub) == '.') ub++;
				// Unpaired runs on the two sides share columns, and the shorter run is padded with
				// '-'. For example, ua 2 and ub 1 give two columns, the second with '-' in the
				// microRNA row.
				for (int n = 0; n < Math.max(ua, ub); n++) {
					column(n < ua ? site.charAt(a + n) : '-', ' ', n < ub ? query.charAt(microRNAStart - 1 + b - n) : '-');
				}
				a += ua;
				b -= ub;
				// After the dots are skipped, the next target '(' pairs with the microRNA ')'
				// reached walking backward, because the brackets nest.
				if (a < parts[0].length() && b >= 0) {
					char t = site.charAt(a);
					char q = query.charAt(microRNAStart - 1 + b);
					column(t, pairSymbol(t, q), q);
				}
				a++;
				b--;
			}
			// Nucleotides before microRNAStart go last, so nucleotide 1 always ends the row.
			for (int p = microRNAStart - 1; p >= 1; p--) {
				column('-', ' ', query.charAt(p - 1));
			}
		}

		private void column(char t, char match, char q) {
			alignedTranscript.append(t);
			alignedMatch.append(match);
			alignedMicroRNA.append(q);
		}

		private char pairSymbol(char t, char q) {
			// The comparison ignores case and treats T as U, so DNA transcripts pair like RNA.
			String pair = (String.valueOf(t) + q).toUpperCase().replace('T', 'U');
			if (pair.equals("AU") || pair.equals("UA") || pair.equals("GC") || pair.equals("CG"))
				return '|';
			if (pair.equals("GU") || pair.equals("UG"))
				return ':';
			return ' ';
		}

		/** The match symbols of microRNA nucleotides 2 to 7, from nucleotide 2 on. */
		String getSeedMatch() {
			StringBuilder seed = new StringBuilder();
			int position = 0;
			// Walks from the last column, which is nucleotide 1, counting only columns with a
			// microRNA nucleotide. It keeps positions 2 to 7, so at most 6 symbols.
			for (int c = alignedMicroRNA.length() - 1; c >= 0 && position < 7; c--) {
				if (alignedMicroRNA.charAt(c) != '-' && ++position >= 2)
					seed.append(alignedMatch.charAt(c));
			}
			return seed.toString();
		}

		/** True if microRNA nucleotides 2 to 7 are all paired ('|', or ':' as well when allowGU). */
		public boolean hasSeedMatch(boolean allowGU) {
			// Needs exactly six symbols, so a microRNA shorter than 7 nucleotides never has a seed
			// match.
			return getSeedMatch().matches(allowGU ? "[|:]{6}" : "\\|{6}");
		}

		public String getAlignedTranscript() {
			return alignedTranscript.toString();
		}

		public String getAlignedMatch() {
			return alignedMatch.toString();
		}
	}

	/**
	 * @param line one line of RNAduplex output; a line of another form throws IOException
	 */
	public Candidate(MicroRNA microRNA, TranscriptSequence transcript, String line) throws IOException {
		Matcher m = pattern.matcher(line);
		if (!m.matches()) {
			throw new IOException("ERROR parsing RNAduplex output: " + line);
		}
		this.microRNA = microRNA;
		this.transcript = transcript;
		structure = m.group(1);
		transcriptStart = Integer.parseInt(m.group(2));
		transcriptEnd = Integer.parseInt(m.group(3));
		microRNAStart = Integer.parseInt(m.group(4));
		microRNAEnd = Integer.parseInt(m.group(5));
		energy = Float.parseFloat(m.group(6));
		alignment = new Alignment();
	}

	/**
	 * Runs RNAduplex with the options on the input, through bash as MicroRNA.updateMaximumEnergy
	 * does, and returns its output lines.
	 */
	static List<String> runRNAduplex(String options, String input) throws IOException, InterruptedException {
		File inFile = File.createTempFile("TSpy", null);
		File outFile = File.createTempFile("TSpy", ".out");
		BufferedWriter out = new BufferedWriter(new FileWriter(inFile));
		out.write(input);
		out.close();
		// The redirections need a shell, hence bash -c.
		Process p = Runtime.getRuntime().exec(new String[]{"/bin/bash", "-c", Configuration.RNAduplex + " " + options + " <" + inFile.getAbsolutePath() + " > " + outFile.getAbsolutePath()});
		// Waits so that the output file is complete before it is read.
		p.waitFor();
		p.destroy();
		List<String> lines = Files.readAllLines(outFile.toPath());
		inFile.delete();
		outFile.delete();
		return lines;
	}

	/**
	 * Folds the microRNA against every transcript in one RNAduplex run and returns the energy of
	 * each transcript's best duplex. A failed run is logged and leaves the table incomplete.
	 */
	public static Hashtable<GenomeTranscript, Float> predictAllMaxObsEnergies(List<GenomeTranscript> transcripts, MicroRNA microRNA, int temperature) throws InterruptedException {
		Hashtable<GenomeTranscript, Float> energies = new Hashtable<GenomeTranscript, Float>();
		StringBuilder input = new StringBuilder();
		for (GenomeTranscript transcript : transcripts) {
			// Two input lines per transcript. RNAduplex prints one line per pair, so output line i
			// belongs to transcripts.get(i).
			input.append(transcript.getSequence()).append("\n").append(microRNA.getSequence()).append("\n");
		}
		try {
			List<String> lines = runRNAduplex("-T " + temperature + " -noLP", input.toString());
			// When there are fewer output lines than transcripts, the later transcripts get no
			// entry.
			for (int i = 0; i < lines.size() && i < transcripts.size(); i++) {
				energies.put(transcripts.get(i), new Candidate(microRNA, transcripts.get(i), lines.get(i)).getEnergy());
			}
		} catch (IOException e) {
			// A malformed line ends the loop, so transcripts from that line on are also missing.
			Core.Logger().write("Candidate.predictAllMaxObsEnergies");
			Core.Logger().write(e.getMessage());
		}
		return energies;
	}

	/** The transcript's sequence from start to end. */
	public String getTargetSite() {
		// 1-based inclusive to substring: start 3 and end 6 give substring(2, 6), four
		// nucleotides.
		return transcript.getSequence().substring(transcriptStart - 1, transcriptEnd);
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public MicroRNA getMicroRNA() {
		return microRNA;
	}

	public TranscriptSequence getTranscriptSequence() {
		return transcript;
	}

	public String getStructure() {
		return structure;
	}

	public int getTranscriptStart() {
		return transcriptStart;
	}

	public int getTranscriptEnd() {
		return transcriptEnd;
	}

	public int getMicroRNAStart() {
		return microRNAStart;
	}

	public int getMicroRNAEnd() {
		return microRNAEnd;
	}

	public float getEnergy() {
		return energy;
	}
}
