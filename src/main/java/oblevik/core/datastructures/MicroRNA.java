/*
 * Represents a microRNA by category, name and nucleotide sequence, plus an observed and a computed
 * energy; each setter marks the object as modified. Records come from the constructors or from
 * loadfromFile, which parses a FASTA file that may or may not be gzip-compressed and leaves the
 * category null. updateMaximumEnergy writes the sequence and its reverse complement to a temp
 * file, runs RNAduplex on it, and stores the energy it reports. Equality uses the accession when
 * both sides have one, and otherwise the category plus the name compared ignoring case.
 */
package oblevik.core.datastructures;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import oblevik.core.Configuration;
import oblevik.core.Core;
import oblevik.core.Utils;

public class MicroRNA extends BasicDataStructure implements Serializable {

	private static final long serialVersionUID = 7654186764704166711L;

	public enum Type {SEQUENCE, NAME};
	private Category category = null;
	private String sequence = null;
	private float maxObsEnergy;
	private float maxEnergy;
	
	public MicroRNA(Category cat) {
		category = cat;
	}
	
	public MicroRNA(Category cat, String name, String sequence) {
		this.name = name;
		this.sequence = sequence;
		category = cat;
	}
	
	public MicroRNA(int accession, Category category,String name, String sequence) {
		this(category, name, sequence);
		this.accession=accession;
	}
	
	public MicroRNA(int accession, Category category, String name, String sequence, float maxPosEnergy) {
		this(accession, category,name, sequence);
		maxObsEnergy = maxPosEnergy;
	}
	
	public void setCategory(Category category) {
		this.category = category;
		isModified = true;
	}

	public void setSequence(String sequence) {
		// Stored trimmed and uppercased, unlike the constructors, which store the sequence exactly
		// as passed.
		this.sequence = sequence.trim().toUpperCase();
		isModified = true;
	}
	
	public int getLength() {
		return sequence.length();
	}
	
	public Category getCategory() {
		return category;
	}
	
	public String getSequence() {
		return sequence;
	}
	
	public void setMaximumObservedEnergy(float energy) {
		maxObsEnergy = energy;
		isModified = true;
	}
	
	/**
	 * Duplexes the sequence against its own reverse complement, so the result is the energy of a
	 * perfect self-pairing. The value is parsed from the first output line and passed to
	 * setMaximumEnergy.
	 */
	public void updateMaximumEnergy() throws InterruptedException{
		try {
			// Matches RNAduplex lines such as "((((&))))   1,4   :   1,4   (-5.20)". Group 6
			// captures the bracketed energy together with its leading "-" or space.
			Pattern pattern = Pattern.compile("^([.(&)]+)\\s+(\\d+),(\\d+)\\s+:\\s+(\\d+),(\\d+)\\s+\\(((-|\\s)\\d+\\.\\d+)\\)$");
	        
			String transcript = Utils.reverseCompliment(sequence);
			
			// Each run gets its own new files in the temp directory, with unpredictable names.
			File inFile = File.createTempFile("TSpy", null);
			File outFile = File.createTempFile("TSpy", ".out");
	        // Open the output stream
			BufferedWriter out = new BufferedWriter( new FileWriter(inFile));
			out.write(transcript+"\n");
			out.write(sequence+"\n");
			out.flush();
			out.close();
			
			// The command runs through bash so the "<" and ">" redirections feed inFile to
			// RNAduplex and write its output to outFile. waitFor blocks until it finishes, so the
			// output is complete before it is read.
			Process p = Runtime.getRuntime().exec(new String[]{"/bin/bash","-c", Configuration.RNAduplex+" -noLP <"+inFile.getAbsolutePath()+" > " + outFile.getAbsolutePath()});
			p.waitFor();
			p.destroy();

			// Open the input stream
			BufferedReader in = new BufferedReader(new FileReader(outFile.getAbsolutePath()));
			String line = in.readLine();
			// An empty output file, or a first line the pattern rejects, ends the whole JVM with
			// status 1 rather than throwing.
			if (line == null) {
				System.err.println("Cannot access RNAduplex properly");
				System.exit(1);
			}
			Matcher m = pattern.matcher(line);
			if (!m.matches()) {
				System.out.println("ERROR parsing RNAduplex output");
				System.exit(1);
			}
			
			float maxEn =  Float.parseFloat(m.group(6));

			in.close();
			inFile.delete();
			outFile.delete();
			
			setMaximumEnergy(maxEn);
		}
		catch( IOException e) {
			Core.Logger().write("MicroRNA.updateMaximumObservedEnergy");
			Core.Logger().write(e.getMessage());
		}
	}
	
	public void setMaximumEnergy(float energy) {
		maxEnergy = energy;
		isModified = true;
	}
	
	/**
	 * Returns the G plus C count over the length; "GGCA" gives 3/4 = 0.75, and an empty sequence
	 * gives NaN from the float division 0/0. Characters must have codes below 255 to fit the
	 * counting array.
	 */
	public float getGCcontent() {
		int[] freq = new int[255];
		for (char c: sequence.toUpperCase().toCharArray()) {
			freq[c]++;
		}
		return (float)(freq['G']+freq['C'])/sequence.length();
	}
	
	/**
	 * Counts are kept in char slots indexed by character code, so each slot wraps around after
	 * 65535 occurrences.
	 */
	public char[] getNucleotideFrequency() {
		char[] value = new char[255];
		for (int i=0; i<sequence.length(); i++) {
			value[sequence.charAt(i)]++;
		}
		return value;
	}
	
	public float getMaximumObservedEnergy() { return maxObsEnergy; }
	
	public float getMaximumEnergy() { return maxEnergy; }
	
	/**
	 * Writes a one-record FASTA temp file and omits the header line when name is null. The caller
	 * owns the returned file and must delete it.
	 */
	public File toFile() throws IOException {
		File tmp_file = File.createTempFile("miRNA", ".fa");
		PrintWriter out = new PrintWriter ( tmp_file );
		if (name!=null) {
			out.println(">"+name);
		}
		out.println(sequence.toString());
		out.close();
		return tmp_file;
	}
	
	@Override
	public String toString () {
		return ">" +accession+" "+category.getAbbreviation()+" "+name+"\n" + sequence+"\n";
	}
	
	@Override
	public boolean equals (Object anObject) {
		if (this==anObject) {
			return true;
		}
		if (anObject instanceof MicroRNA) {
			MicroRNA anotherMicroRNA=(MicroRNA) anObject;
			if (accession!=null && anotherMicroRNA.getAccession()!=null) {
				return accession.equals(anotherMicroRNA.getAccession());
			}
			if (category.equals(anotherMicroRNA.getCategory()) && name.equalsIgnoreCase(anotherMicroRNA.getName())) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	
	/**
	 * Gzip detection works as in GenomeTranscript.loadFromFile. Each name is the full header text
	 * after ">". Sequence lines are joined, then trimmed and uppercased per record.
	 */
	public static List<MicroRNA> loadfromFile(String fileName) throws IOException {
		// matches() must cover the whole line, so any space or non-nucleotide letter fails. Empty
		// lines never reach this check because they are skipped first.
		Pattern pattern = Pattern.compile("[ACGTUacgtu]*");
		
		List<MicroRNA> microRNAs = new ArrayList<MicroRNA>();
		BufferedReader in;
		FileInputStream file = new FileInputStream(fileName);
		try {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(file)));
		}
		catch (IOException e) {
			file.close();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		}
		String line=null;
		
		String name=null, seq="";
		int lineCounter=0;
		while ((line=in.readLine())!=null) {
			lineCounter++;
			if (line.length()==0) {continue;}
			if (line.startsWith(">")) {
				if (seq.length()>0) {
					MicroRNA microRNA = new MicroRNA(null, name, seq.trim().toUpperCase());
					microRNAs.add(microRNA);
				}
				name = line.substring(1);
				seq = "";
			}
			else {
				Matcher m = pattern.matcher(line);
				if (m.matches()) {
					seq += line;
				}
				else {
					// lineCounter counts every line read, including blank ones, so the reported
					// number matches the line's position in the file.
					System.err.println("Error: Line "+lineCounter+" contains not permitted characters!");
					System.exit(1);
				}
			}
		}
		// the last one
		if (seq!= null && seq.length()>0) {
			MicroRNA microRNA = new MicroRNA(null, name, seq.trim().toUpperCase());
			microRNAs.add(microRNA);
		}
		
		in.close();
		
		return microRNAs;
	}

}
