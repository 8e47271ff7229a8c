package oblevik.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class provides some basic utility functions like
 * - reverse compliment
 * - GC content
 * - encodes sequences
 */

public class Utils {
	
	static char[] comp;
	
	static {
		// Indexed by char code 0..254; unlisted letters map to '\0' and codes of 255 or more
		// throw.
		comp = new char[255];
		comp['A']='T';
		comp['G']='C';
		comp['C']='G';
		comp['T']='A';
		// U maps to A, and A maps to T, so RNA input still yields a DNA complement.
		comp['U']='A';
	}

	/** Returns the reverse compliment
	 * 
	 * @param String s , s : RNA or DNA containing A, C , G (and T or U )
	 * 
	 */
	public static String reverseCompliment(String s) {
		   StringBuilder sb = new StringBuilder(s.length());
		   for(int i=0,n=s.length(); i<n; i++){
		     sb.append(comp[s.charAt(i)]);
		   }
		   // Complemented forward, then reversed, e.g. "AUGC" gives "TACG", then "GCAT".
		   return sb.reverse().toString();
	}
	
	/** Calculates the GC content of a sequence
	 *
	 * @param String s , s : RNA or DNA containing A, C , G (and T or U )
	 * @return double, GC content between 0.0 and 1.0.
	 * 
	 */
	public static double getGCContent(String s) {
		// Only uppercase G and C are counted; chars with code 255 or more throw.
		int[] freq = new int[255];
		for (char c : s.toCharArray()) {
			freq[c]++;
		}
		// An empty string gives 0/0, which is NaN; "GGCA" gives 0.75.
		return (double) (freq['G'] + freq['C']) / s.length();
	}
	
	/** Reads the a fasta formatted sequence file and skip everything, what follows the ID.
	 * @return a hash, which maps the sequence IDs to fasta formatted sequences.
	 */
	private static Map<String, String> readRefSeq(String fileName, String type) throws IOException {
		
		BufferedReader in = new BufferedReader( new InputStreamReader( new GZIPInputStream( new FileInputStream( fileName ))));
		
		String id = "";
		String sequence = "";
		String newHeader = "";
		String line;
		Map<String, String> sequences = new Hashtable<String, String>();
		// The ID kept is the last two underscore fields of the header token, e.g. ">a_b_c_d" gives
		// "c_d"; a header with fewer fields is read as sequence.
		Pattern p = Pattern.compile(">\\S+_\\S+_(\\S+_\\S+)");
		
		while ( ( line = in.readLine()) != null) {
			
			if (line.length() == 0) {
				continue;
			}
			
			Matcher m = p.matcher(line);	
			
			if ( m.find()) {
				// Built from the previous ID, since this header closes the record that belongs to
				// it.
				newHeader   = ">" + id + "\t" + type + "\n";  
				//check if we have a new id;
				if (sequence.length() != 0) {			
					// A repeated ID replaces the earlier record.
					sequences.put(id,newHeader + sequence);
				}
				id         = m.group(1);
				sequence    = "";
			} else {
				sequence += line + "\n";
			}		
		}
		// header of the last record
		newHeader = ">" + id + "\t" + type + "\n";
	    // The last record has no following header to close it, so it is stored here.
	    sequences.put(id, newHeader + sequence);
		in.close();
		return sequences;
	}
	
	/** Creates a single genome file from two genome files. It's used to create the general genome pool.
	 * @param fileName3UTR names a fasta formatted file containing 3'UTRs sequence information from Refseq
	 * @param fileName3Flanking names a fasta formatted file containing 3'Flanking sequence information from Refseq
	 * @return Creates a gziped fasta formatted file (enriched with some meta info in the header) with only the union of all information.
	 */
	public static void createGenomePool(String fileName3UTR, String fileName3Flanking, String fileNameOutput) throws IOException {
		
		Map<String, String> utr;
		Map<String, String> flanking;
		
		utr      = readRefSeq(fileName3UTR, "UTR3");
		flanking = readRefSeq(fileName3Flanking, "FLANK3");

		BufferedWriter out = new BufferedWriter( new OutputStreamWriter( new GZIPOutputStream( new FileOutputStream( fileNameOutput))));
		
		// UTR records win; a flanking record is written only for IDs absent from the UTR set.
		// Output follows hash order, not input order.
		for (String key : utr.keySet() ) {
			out.write(utr.get(key));
		}
		
		for (String key : flanking.keySet()) {
			if (!utr.containsKey(key)) {
					out.write(flanking.get(key));
			}
		}
		
		out.close();
	}
	
	/**
	 * Gets the edit distance between two sequences.
	 * Each substitution, insertion or deletion counts for 1.
	 * @param s1
	 * @param s2
	 * @return the edit distance.
	 */
	public static int editDistance(String s1, String s2){
		int l1 = s1.length();
		int l2 = s2.length();
		// matrix[i][j] is the distance between the first i chars of s1 and the first j of s2, e.g.
		// "kitten" and "sitting" give 3.
		int [][] matrix = new int[l1+1][l2+1];
		matrix[0][0]=0;
		for(int i = 1; i<=l1; i++){
			matrix[i][0]=i;
		}
		for(int j = 1; j<= l2; j++){
			matrix[0][j]=j;
		}
		for (int i = 1 ; i<=l1 ; i++){
			for (int j = 1 ; j<= l2 ; j++){
				int r1 = matrix[i-1][j-1]+(s1.charAt(i-1)==s2.charAt(j-1)?0:1);
				int r2 = matrix[i-1][j]+1;
				int r3 = matrix[i][j-1]+1;
				matrix[i][j]=Math.min(r1,Math.min(r2,r3));
			}
		}
		return (matrix[l1][l2]);
	}

	/** 
	 * Converts the input String to a bitset , to speed up more complex computations
	 * each character takes two bits: '.' 00, '(' 01, ')' 10, '&' 11
	 **/	
	public static BitSet encode( String s) {

		// Bit 2i is the low bit and 2i+1 the high bit of char i; other characters leave both
		// clear, just like '.'.
		BitSet b = new BitSet(2*s.length()+1);
	
		for (int i = 0, n = s.length(); i < n; i++) {
	
			char c = s.charAt(i);
			switch (c) {
				case '.' :
					b.set(2*i,false);
					b.set(2*i+1,false);
					break;
				case '(' :
					b.set(2*i,false);
					b.set(2*i+1,true);
					break;
				case ')' :
					b.set(2*i,true);
					b.set(2*i+1,false);
					break;
				case '&' :
					b.set(2*i,true);
					b.set(2*i+1,true);
					break;
			}
		}
		return b;
	}
	
	/** Calculates left- and right- quantile of observations towards a target value.*/
	public static float[] quantil(List<Float> data, float value) {
		// Sorts the caller's list in place. Values equal to the target count on both sides, e.g.
		// [1,2,3] with 2 gives 2/3 and 2/3; an empty list gives NaN.
		Collections.sort(data);
		int size = data.size();
		int posL = 0, posR = 0;
		while ((posL < size) && (data.get(posL) <= value)) posL++;
		while ((posR < size) && (data.get(size - posR - 1) >= value)) posR ++;
		return new float[]{(float)posL/size, (float)posR/size};
	}

	/** Generates a hash between the substrings (starting after the first character) of the contained Strings with their frequencies */
	public static Hashtable<String, Integer> subSequences(List<String> data) {
		return subSequences(data, 1);
	}

	/** Generates a hash between the substrings (starting after the first character) of the contained Strings with their frequencies of at least minSup */
	public static Hashtable<String, Integer> subSequences(List<String> data, int minSup){
		Hashtable<String, Integer> subSequences = new Hashtable<String, Integer>();
		String entry;
		HashSet<String> subStrings;
		for (int k=0; k<data.size(); k++){
			entry = data.get(k);
			// A fresh set per entry, so each string adds at most 1 to a substring's count.
			subStrings = new HashSet<String>();
			// Starting at 1 skips the first character, e.g. "xab" yields "a", "ab" and "b".
			for (int i=1; i<=entry.length(); i++){
				for (int j=i+1; j<=entry.length(); j++){
					subStrings.add(entry.substring(i, j));
				}
			}
			for (String s : subStrings){
				if (!subSequences.containsKey(s)){
					subSequences.put(s, 1);
				}else{
					subSequences.put(s, subSequences.get(s)+1);
				}
			}
		}
		Hashtable<String, Integer> returnValue = new Hashtable<String, Integer>();
		for (String s : subSequences.keySet()){
			if (subSequences.get(s)>=minSup){
				returnValue.put(s, subSequences.get(s));
			}
		}
		return returnValue;
	}

	/** Extracts the substrings of the String that start after its first character.*/
	public static HashSet<String> subSequences(String str){
		HashSet<String> subStrings = new HashSet<String>();
		for (int i=1; i<=str.length(); i++){
			for (int j=i+1; j<=str.length(); j++){
				subStrings.add(str.substring(i, j));
			}
		}
		return subStrings;
	}
	
	/** Calculates the frequencies of all occurring position/value pairs in the dataset. */
	public static Hashtable<String, Double> getFreq( List<Hashtable<Integer, String>> dataSet){
		Hashtable<String, Double> freq = new Hashtable<String, Double>();
		for (Hashtable<Integer, String> instance : dataSet){
			for (Integer i : instance.keySet()){
				// The key is the position followed by the value, e.g. 3 and "A" give "3A".
				if(!freq.containsKey(i+instance.get(i))){
					freq.put(i+instance.get(i), 1.);
				}else{
					freq.put(i+instance.get(i), freq.get(i+instance.get(i))+1.);
				}
			}
		}
		// Normalization
		int amountInstances = dataSet.size();
		// Each value becomes the share of instances holding that pair; an empty dataset has no
		// keys, so nothing is divided.
		for (String s : freq.keySet()){
			freq.put(s, freq.get(s)/amountInstances);
		}
		return freq;
	}
	
	/* Fisher-Yates Shuffling Algorithm */
	public static String doFisherYatesShuffling(String s) {
		if (s == null) {
			return "";
		}
		Random rand = new Random();
		char[] c = s.toCharArray();
		
		int l = s.length();
		if (l == 0) {
			return s;
		}
		// Each position l swaps with a random j in 0..l, which makes every ordering equally
		// likely.
		while (--l > 0) {
			int j = rand.nextInt(l + 1);
			char t = c[l];
			c[l] = c[j];
			c[j] = t;
		}
		return String.valueOf(c);
	}	
}
