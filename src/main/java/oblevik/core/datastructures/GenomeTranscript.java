/*
 * Builds GenomeTranscript records from gzip-compressed FASTA-style files and writes scoring
 * results out as gzip-compressed tab-separated text. Each loader streams the file line by line. A
 * line that matches its header pattern starts a new record, and every other non-empty line is
 * appended to the current sequence. The previous record is emitted when the next header arrives or
 * the file ends, so a header with no sequence lines yields nothing. The loaders differ in header
 * pattern, in where the SequenceType comes from, and in the shape of the result: a map keyed by
 * id, a map keyed by id plus range, a list, or a single match. The two writers read each Well's
 * representative and cast its transcript to GenomeTranscript.
 */
package oblevik.core.datastructures;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds one transcript's name, category, nucleotide sequence and type, plus its genomic range and
 * strand when the header supplied them.
 */
public class GenomeTranscript implements TranscriptSequence {
	private String refSeqName;
	private Integer accession = null;
	private Category category;
	private String sequence;

	private SequenceType type;

	/**
	 * Text of a header's range= field, such as chr1:132201724-132202021; null when built through
	 * the four-argument constructor.
	 */
	private String chromosomalCoordinates;

	/**
	 * Either "+" or "-" as captured from strand=, otherwise null.
	 */
	private String strand;

	/**
	 * Reads headers shaped like ">chr1_1_NM_001008839 ..." and keys each UTR3 transcript by the
	 * text after the second underscore. A repeated id replaces the earlier entry, so the last
	 * record in the file wins.
	 */
	public static Map<String, GenomeTranscript> loadMapFromFile(String fileName, Category cat) throws IOException {
		Map<String, GenomeTranscript> transcripts = new Hashtable<String, GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "";
		String sequence = "";
		// For ">chr1_1_NM_001008839 range=..." the two [^_]+ parts consume "chr1" and "1", and
		// group 1 greedily takes "NM_001008839" up to the first whitespace.
		Pattern pattern = Pattern.compile("^>[^_]+_[^_]+_(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				// The finished record is stored only once the next header is seen; a header
				// followed directly by another header leaves sequence empty and is skipped.
				if (sequence.length() != 0) {
					transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.UTR3));
				}
				id = matcher.group(1);
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.UTR3));
		}
		in.close();
		return transcripts;
	}

	/**
	 * Expects headers of the form ">id<TAB>TYPE" and takes each record's SequenceType from the
	 * second field.
	 */
	public static Map<String, GenomeTranscript> loadFromFile2(String fileName, Category cat) throws IOException {
		Map<String, GenomeTranscript> transcripts = new Hashtable<String, GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		Pattern pattern = Pattern.compile("^>(\\S+)\\t+(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					// SequenceType.valueOf throws IllegalArgumentException if the header's type
					// text is not an exact constant name, which aborts the whole load.
					transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
				}
				id = matcher.group(1);
				type = matcher.group(2);
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
		}
		in.close();
		return transcripts;
	}

	/**
	 * Same header format and parsing as loadFromFile2, but the declared return type is Hashtable.
	 */
	public static Hashtable<String, GenomeTranscript> loadAsHashtableFromFile(String fileName, Category cat) throws IOException {
		Hashtable<String, GenomeTranscript> transcripts = new Hashtable<String, GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		Pattern pattern = Pattern.compile("^>(\\S+)\\t+(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
				}
				id = matcher.group(1);
				type = matcher.group(2);
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.put(id, new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
		}
		in.close();
		return transcripts;
	}

	public static Hashtable<String, GenomeTranscript> loadWithCoordinatesFromFile(String fileName, Category cat) throws IOException {
		Hashtable<String, GenomeTranscript> transcripts = new Hashtable<String, GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", sequence = "", chromosomalCoordinates = "", strand = "";
		// chr1_1_NM_001008839 range=chr1:132201724-132202021 5'pad=0 3'pad=0 strand=+
		Pattern pattern = Pattern.compile("^>[^_]+_[^_]+_(\\S+)\\s+range=(\\S+)\\s+5'pad=(\\d+)\\s+3'pad=(\\d+)\\s+strand=([+-])");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					// The key joins id and range, e.g. "NM_001008839_chr1:132201724-132202021".
					// One id mapped at several loci therefore keeps every copy instead of
					// overwriting.
					transcripts.put(id + "_" + chromosomalCoordinates, new GenomeTranscript(id, chromosomalCoordinates, cat, sequence, SequenceType.UTR3,
							strand));
				}
				id = matcher.group(1);
				chromosomalCoordinates = matcher.group(2);
				strand = matcher.group(5);
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.put(id + "_" + chromosomalCoordinates, new GenomeTranscript(id, chromosomalCoordinates, cat, sequence, SequenceType.UTR3, strand));
		}
		in.close();
		return transcripts;
	}

	/**
	 * Returns a list in file order, so duplicate ids are all kept. Every record is typed UTR3.
	 */
	public static List<GenomeTranscript> loadFromFileFlyBase(String fileName, Category cat) throws IOException {
		List<GenomeTranscript> transcripts = new ArrayList<GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		// The pattern is not anchored, so "flyBaseGene_" anywhere in a line marks a header. The id
		// is the non-space text that follows it.
		Pattern pattern = Pattern.compile("flyBaseGene_(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
				}
				id = matcher.group(1);
				type = "UTR3";
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
		}
		in.close();
		return transcripts;
	}

	public static List<GenomeTranscript> loadFromFasta(String fileName, Category cat) throws IOException {
		List<GenomeTranscript> transcripts = new ArrayList<GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith(">")) {
				if (sequence.length() != 0) {
					transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
				}
				// The id is the whole header after ">", including any description text after
				// whitespace.
				id = line.substring(1, line.length());
				type = "UTR3";
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
		}
		in.close();
		return transcripts;
	}

	/**
	 * Like loadFromFasta, but the id stops at the first whitespace and sequence lines are
	 * uppercased as they are appended.
	 */
	public static List<GenomeTranscript> loadFromCustomFile(String fileName, Category cat) throws IOException {
		List<GenomeTranscript> transcripts = new ArrayList<GenomeTranscript>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		Pattern pattern = Pattern.compile("^>(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
				}
				id = matcher.group(1);
				type = "UTR3";
				sequence = "";
			} else {
				sequence += line.toUpperCase();
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type)));
		}
		in.close();
		return transcripts;
	}

	/**
	 * @param fileName
	 * @return list of the transcripts read from the file
	 * @throws IOException
	 */
	public static List<GenomeTranscript> loadFromFile(String fileName, Category cat) throws IOException {
		// Accepts gzip-compressed or plain text input. Each id is the first whitespace-delimited
		// token of its header, and every record is typed UTR3 with null range and strand.
		List<GenomeTranscript> transcripts = new ArrayList<GenomeTranscript>();
		BufferedReader in;
		// The GZIPInputStream constructor reads the gzip header at once and throws IOException for
		// plain text, so the catch closes that stream and reopens the file uncompressed.
		FileInputStream file = new FileInputStream(fileName);
		try {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(file)));
		} catch (IOException e) {
			file.close();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		}
		String line = null;

		String id = "", sequence = "";
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith(">")) {
				if (sequence.length() != 0) {
					transcripts.add(new GenomeTranscript(id, null, cat, sequence, SequenceType.UTR3, null));
				}
				// For ">NM_000014 some description" splitting on whitespace gives ">NM_000014",
				// and substring(1) drops the ">" to leave "NM_000014".
				id = line.split("\\s")[0].substring(1);
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// add the last one
		if (sequence.length() != 0) {
			transcripts.add(new GenomeTranscript(id, cat, sequence, SequenceType.UTR3));
		}
		in.close();
		return transcripts;
	}

	/**
	 * Scans for one transcript whose id equals transcriptName ignoring case, and returns the first
	 * match as soon as its record is complete. It returns null if nothing matches.
	 */
	public static GenomeTranscript loadFromFile(String fileName, Category cat, String transcriptName) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))));
		String line;

		String id = "", type = "", sequence = "";
		Pattern pattern = Pattern.compile("^>[^_]+_[^_]+_(\\S+)");
		Matcher matcher;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				if (sequence.length() != 0) {
					// The comparison runs only when a record is complete, which is when the next
					// header is read, so the id being tested belongs to the previous record.
					if (id.equalsIgnoreCase(transcriptName)) {
						in.close();
						return new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type));
					}
				}
				id = matcher.group(1);
				type = "UTR3";
				sequence = "";
			} else {
				sequence += line;
			}
		}
		// check the last one
		if (sequence.length() != 0) {
			if (id.equalsIgnoreCase(transcriptName)) {
				in.close();
				return new GenomeTranscript(id, cat, sequence, SequenceType.valueOf(type));
			}
		}
		in.close();
		return null;
	}

	/**
	 * Writes one line per well with the microRNA name, the transcript name, one less than the
	 * representative's transcript start, the structure, the energy and the well score. A
	 * transcript that is not a GenomeTranscript makes the cast throw ClassCastException.
	 */
	public static void toFileSlim(String fileName, List<Well> wells) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileName))));
		if (wells != null) {
			for (Well well : wells) {
				GenomeTranscript transcript = (GenomeTranscript) well.getRepresentative().getTranscriptSequence();
				out.write(well.getRepresentative().getMicroRNA().getName() + "\t" + transcript.getRefSeqName() + "\t"
						+ (well.getRepresentative().getTranscriptStart() - 1)
						+ "\t" + well.getRepresentative().getStructure() + "\t" + well.getRepresentative().getEnergy()
						+ "\t" + well.getScore() + "\n");
			}
		}
		// A lone "." is written after all rows, without a newline, even when wells is null or
		// empty.
		out.write(".");
		out.close();
	}

	public static void toFile(String fileName, List<Well> wells) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileName))));
		if (wells != null) {
			for (Well well : wells) {
				GenomeTranscript transcript = (GenomeTranscript) well.getRepresentative().getTranscriptSequence();
				// Writes 17 tab-separated columns per well. The transcript and microRNA starts are
				// shifted down by one while the ends are written as they are, so a site from 5 to
				// 27 is written as 4 and 27. The last column is the aligned transcript with its
				// "-" gap characters removed.
				out.write(well.getRepresentative().getMicroRNA().getName() + "\t" + transcript.getRefSeqName() + "\t" + transcript.getChromosomalCoordinates()
						+ "\t" + transcript.getStrand() + "\t" + well.getCategory().getAccession() + "\t" + well.getStart() + "\t" + well.getWidth() + "\t"
						+ (well.getRepresentative().getTranscriptStart() - 1) + "\t" + well.getRepresentative().getTranscriptEnd() + "\t"
						+ (well.getRepresentative().getMicroRNAStart() - 1) + "\t" + well.getRepresentative().getMicroRNAEnd() + "\t"
						// add microRNA target site information to output
						+ well.getRepresentative().getTargetSite() + "\t"
						+ well.getRepresentative().getStructure() + "\t" + well.getRepresentative().getEnergy() + "\t" + well.getArea() + "\t"
						+ well.getScore() + "\t" + well.getRepresentative().getAlignment().getAlignedTranscript().replace("-", "") + "\n");
			}
		}
		out.write(".");
		out.close();
	}

	/**
	 * @param refseqName
	 * @param category
	 * @param sequence
	 */
	public GenomeTranscript(String refseqName, String chromosomalCoordinates, Category category, String sequence, SequenceType type, String strand) {
		// Stores each argument as given, with no copying or validation; range and strand may be
		// null.
		super();
		this.refSeqName = refseqName;
		this.chromosomalCoordinates = chromosomalCoordinates;
		this.category = category;
		this.sequence = sequence;
		this.type = type;
		this.strand = strand;
	}

	public GenomeTranscript(String refseqName, Category category, String sequence, SequenceType type) {
		this(refseqName, null, category, sequence, type, null);
	}

	public Integer getAccession() {
		return null;
	}

	public Category getCategory() {
		return category;
	}

	public String getSequence() {
		return sequence;
	}

	public String getStrand() {
		return strand;
	}

	public String getChromosomalCoordinates() {
		return chromosomalCoordinates;
	}

	/**
	 * sequence takes part in hashCode and equals, so changing it while the object is a key in a
	 * hash-based collection makes that entry unreachable by lookup.
	 */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public SequenceType getType() {
		return type;
	}

	public String getRefSeqName() {
		return refSeqName;
	}

	/**
	 * Combines accession, category, range, name, sequence and type with the usual 31-multiplier
	 * scheme. Strand is left out, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accession == null) ? 0 : accession.hashCode());
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((chromosomalCoordinates == null) ? 0 : chromosomalCoordinates.hashCode());
		result = prime * result + ((refSeqName == null) ? 0 : refSeqName.hashCode());
		result = prime * result + ((sequence == null) ? 0 : sequence.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GenomeTranscript other = (GenomeTranscript) obj;
		if (accession == null) {
			if (other.accession != null)
				return false;
		} else if (!accession.equals(other.accession))
			return false;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		if (chromosomalCoordinates == null) {
			if (other.chromosomalCoordinates != null)
				return false;
		} else if (!chromosomalCoordinates.equals(other.chromosomalCoordinates))
			return false;
		if (refSeqName == null) {
			if (other.refSeqName != null)
				return false;
		} else if (!refSeqName.equals(other.refSeqName))
			return false;
		if (sequence == null) {
			if (other.sequence != null)
				return false;
		} else if (!sequence.equals(other.sequence))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

}
