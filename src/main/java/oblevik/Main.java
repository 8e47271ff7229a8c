/*
 * Runs the command-line prediction pipeline. It parses options with Apache Commons CLI and settles
 * the result path, score threshold and seed requirement, then loads the microRNA and transcript
 * FASTA files. For each microRNA it computes a maximum observed energy per transcript, derives an
 * energy range from it, and asks ObleVikClassifier.predict for clustered wells on every
 * transcript. Wells whose score reaches the threshold, and that have a seed match when -s is
 * given, are written to the result file. A missing option, missing file, read failure or write
 * failure prints a message and exits with status 1.
 */
package oblevik;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import oblevik.classifiers.ObleVikClassifier;
import oblevik.core.Configuration;
import oblevik.core.Core;
import oblevik.core.datastructures.Candidate;
import oblevik.core.datastructures.GenomeTranscript;
import oblevik.core.datastructures.MicroRNA;
import oblevik.core.datastructures.ResultFileWriter;
import oblevik.core.datastructures.Well;

/**
 * CLI version of the ObleVik algorithm
 */

public class Main {

	
	/**
	 * Initializes the CLI parameters 
	 * @return CLI parameters
	 */
	
	private static Options initCommandLineParameters() {
		// The flags h, v and s take no argument; the four options built below each take one
		// argument and are given as -microRNAs, -result, -transcripts and -threshold.
		Options options = new Options();
		
		options.addOption("h", "help",false, "print this message");
		options.addOption("v", "version",false, "version info");
		options.addOption("s", "seed",false, "set seed as a requirement");
		
		// OptionBuilder keeps its settings in static state until create is called, so each
		// withArgName/hasArg/withDescription group must end with its own create before the next
		// option starts.
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("microRNA fasta file");
		Option microRNA = OptionBuilder.create("microRNAs");
		options.addOption(microRNA);
		
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("result file");
		Option result = OptionBuilder.create("result");
		options.addOption(result);
		
		OptionBuilder.withArgName("file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("transcript fasta file");
		Option transcripts = OptionBuilder.create("transcripts");
		options.addOption(transcripts);
		
		OptionBuilder.withArgName("score");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("sens, spec or any number in (0,1). Default is sens");
		Option threshold = OptionBuilder.create("threshold");
		options.addOption(threshold);
		
		return options;
	}

	/**
	 * Main method of the CLI version. Loading the data and executing the pipeline
	 * @param args Command Line parameter  
	 */

	public static void main(String[] args) {
		Core.Init();
		
		boolean seed=false;
		// These are the two presets chosen by -threshold sens or spec; sens is used when no
		// threshold is given.
		double threshold_sens = 0.990882;
		double threshold_spec = 0.9993;
		double threshold=threshold_sens;
		
		String result="result.gz";
		
		Options options = initCommandLineParameters();
		CommandLineParser parser = new PosixParser();
		CommandLine line = null;
		
		try {
			line = parser.parse(options, args);
		} catch (ParseException e) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("ObleVik", options);
			System.exit(1);
		}
		
		// Running with no arguments at all is treated like -h: help is printed and the exit status
		// is 1, not 0.
		if(line.hasOption("h") || args.length==0) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "ObleVik", options);
			System.exit(1);
		}
		
		if(line.hasOption("v")) {
			System.out.println("ObleVik version: 1.101");
			System.exit(0);
		}
		
		if(line.hasOption("s"))
			seed = true;
		
		// The result name always ends in .gz, and a name without a '/' is placed in
		// Configuration.cwd; for example 'out' becomes cwd/out.gz, while 'dir/out' only becomes
		// 'dir/out.gz'.
		if(line.hasOption("result")) {
			result = line.getOptionValue("result");
			if(!result.endsWith(".gz"))
				result += ".gz";
			if(!result.contains("/"))
				result = Configuration.cwd+File.separator+result;
		} else
			result = Configuration.cwd+File.separator+"result.gz";

		if(!line.hasOption("microRNAs")) {
			System.out.println("Error: You must provide a microRNA fasta input file");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "ObleVik", options);
			System.exit(1);
		}

		if(!line.hasOption("transcripts")) {
			System.out.println("Error: You must provide a transcript fasta input file");
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "ObleVik", options);
			System.exit(1);
		}
		
		// Numbers are accepted in the closed range 0 to 1. A value such as 1.5 or 'abc' leaves the
		// sens default in place and prints no message.
		if(line.hasOption("threshold")) {
			String value = line.getOptionValue("threshold");
			if(value.equals("sens"))
				threshold = threshold_sens;
			else if(value.equals("spec"))
				threshold = threshold_spec;
			else {
				try {
					double score = Double.parseDouble(value);
					if(score>=0 && score <=1)
						threshold = score; 
				} catch (NumberFormatException ex) {
					// invalid values keep the default threshold
				}
			}
		}
		
		// Both inputs are only checked for existence here; format problems show up later, during
		// loading.
		File file = new File(line.getOptionValue("microRNAs"));
		if(!file.exists()) {
			System.err.println("Error: Cannot open microRNAs file");
			System.exit(1);
		}
		
		file = new File(line.getOptionValue("transcripts"));
		if(!file.exists()) {
			System.err.println("Error: Cannot open transcripts file");
			System.exit(1);
		}
		
		List<MicroRNA> microRNAs=null;
		List<GenomeTranscript> transcripts=null;
		
		try {
			microRNAs = MicroRNA.loadfromFile(line.getOptionValue("microRNAs"));
		} catch (IOException e) {
		    System.err.println("ERROR: cannot read  microRNA file");
			System.exit(1);
		}

		try {
			transcripts = GenomeTranscript.loadFromFile(line.getOptionValue("transcripts"),null);
		} catch (OutOfMemoryError e) {
		    System.err.println("ERROR: Out of memory (transcript file)");
			System.exit(1);
		} catch (IOException e) {
		    System.err.println("ERROR: cannot read  transcript file");
			System.exit(1);
		}
		
		try {
			// An empty transcript list means the file gave no records, and it is reported as a
			// format error.
			if(transcripts.size()==0) {
				System.err.println("Error: wrong file format for transcripts file");
				System.exit(1);
			}
			ObleVikClassifier tspy = new ObleVikClassifier();
			tspy.load();
			
			// These fixed parameters go to every predict call, and threshold1 also scales the
			// microRNA's maximum energy in the range below.
			double threshold1=0.24f;
			double threshold2=0.25;
			int maxGU=5;
			
			ResultFileWriter out = new ResultFileWriter(result);
			
			for(MicroRNA microRNA: microRNAs) {
				// The maximum energy is refreshed per microRNA before getMaximumEnergy is read in
				// the range computation.
				microRNA.updateMaximumEnergy();
				Hashtable<GenomeTranscript,Float> maxObsEnergies = Candidate.predictAllMaxObsEnergies(transcripts,microRNA,37);
				for(GenomeTranscript transcript: transcripts) {
					Float MFE = maxObsEnergies.get(transcript);
					// The range is the negated gap between the transcript's maximum observed
					// energy and threshold1 times the microRNA's maximum energy. For example, MFE
					// -20 and maximum energy -30 give -(-20 - (-7.2)) = 12.8.
					Float range = -(MFE-microRNA.getMaximumEnergy()*(float)threshold1);
					
					for(Well well : ObleVikClassifier.predict(tspy, microRNA, transcript, maxGU, threshold1, threshold2, false, range)) {
							// The score tested here was stored on the well by classify during
							// predict; with -s the well must also report a seed match.
							if(		well.getScore()>=threshold && 
									(
										!seed ||
										(seed && well.getRepresentative().getAlignment().hasSeedMatch(false))
									)
							)
								out.write(well);
					}
					// Buffered wells are pushed to the writer after each transcript, not only when
					// it is closed.
					out.flush();
				}
			}
			out.close();
			
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		    System.err.println("ERROR: Out of memory");
			System.exit(1);
		} catch (IOException e) {
		    System.err.println("ERROR: cannot write result file");
			System.exit(1);
		} catch (InterruptedException e) {
		    System.err.println("ERROR during executing RNA energy calculation occured");
			System.exit(1);
		}
		
	}

}
