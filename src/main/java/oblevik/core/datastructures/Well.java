package oblevik.core.datastructures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import oblevik.core.Core;

/**
 * A group of overlapping candidate duplexes on one transcript, represented by its lowest-energy
 * candidate.
 */
public class Well {

	/** The wells of one microRNA on one transcript, in transcript order. */
	public static class ResultSetWells {
		public List<Well> wells = new ArrayList<Well>();
	}

	private Candidate representative;
	private int start;
	private int width;
	private double area;
	private double score;
	private Category category;

	private Well(Candidate candidate, Category category) {
		representative = candidate;
		start = candidate.getTranscriptStart();
		width = candidate.getTranscriptEnd() - start + 1;
		this.category = category;
	}

	/**
	 * Runs RNAduplex with "-e range" on the transcript and the microRNA and groups the candidates
	 * that pass the filters: energy at most threshold1 x the microRNA's maximum energy, at most
	 * maxGU GU pairs, at most maxSeedGU GU pairs in nucleotides 2 to 7 and, where hasSeed, a seed
	 * match. Overlapping candidates make one well, kept where its representative's energy is at most
	 * threshold2 x the maximum energy.
	 */
	public static ResultSetWells create(MicroRNA microRNA, TranscriptSequence transcript, int maxGU, double threshold1, double threshold2, int maxSeedGU, boolean hasSeed, Float range) {
		ResultSetWells result = new ResultSetWells();
		// A candidate must be at least as low as this. For example, a maximum energy of -40 with
		// threshold1 0.24 gives -9.6.
		double limit = threshold1 * microRNA.getMaximumEnergy();
		List<Candidate> candidates = new ArrayList<Candidate>();
		try {
			// With "-e", RNAduplex prints every duplex within range of the best one, one per line.
			for (String line : Candidate.runRNAduplex("-e " + range + " -noLP", transcript.getSequence() + "\n" + microRNA.getSequence() + "\n")) {
				Candidate candidate = new Candidate(microRNA, transcript, line);
				Candidate.Alignment alignment = candidate.getAlignment();
				String seed = alignment.getSeedMatch();
				// The GU count covers the whole match row, the seed count only nucleotides 2 to 7.
				if (candidate.getEnergy() <= limit
						&& countGU(alignment.getAlignedMatch()) <= maxGU
						&& countGU(seed) <= maxSeedGU
						&& (!hasSeed || alignment.hasSeedMatch(true))) {
					candidates.add(candidate);
				}
			}
		} catch (IOException | InterruptedException e) {
			Core.Logger().write("Well.create");
			Core.Logger().write(e.getMessage());
		}
		// Sorting by start lets each candidate be compared only with the latest well.
		candidates.sort(Comparator.comparingInt(Candidate::getTranscriptStart));
		Well well = null;
		for (Candidate candidate : candidates) {
			// Joins when it starts at or before the well's last position. For example, start 100
			// and width 22 cover up to 121, so a candidate at 121 joins.
			if (well != null && candidate.getTranscriptStart() <= well.start + well.width - 1) {
				// The width only grows. A candidate lying inside the well leaves it unchanged.
				well.width = Math.max(well.width, candidate.getTranscriptEnd() - well.start + 1);
				// The comparison is strict, so on equal energy the earlier candidate stays
				// representative.
				if (candidate.getEnergy() < well.representative.getEnergy())
					well.representative = candidate;
			} else {
				well = new Well(candidate, transcript.getCategory());
				result.wells.add(well);
			}
			// The margin below limit is never negative here, and it is added for every member, the
			// first one included.
			well.area += limit - candidate.getEnergy();
		}
		// Applied after grouping, so a removed well's candidates never join a neighbouring well.
		result.wells.removeIf(w -> w.representative.getEnergy() > threshold2 * microRNA.getMaximumEnergy());
		return result;
	}

	private static int countGU(String match) {
		// Each ':' is one GU pair.
		return match.length() - match.replace(":", "").length();
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public Candidate getRepresentative() {
		return representative;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Category getCategory() {
		return category;
	}

	public double getArea() {
		return area;
	}
}
