package oblevik.core.datastructures;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

/**
 * Writes predicted wells to a gzipped text file, one line per well with the columns of
 * GenomeTranscript.toFileSlim: microRNA name, transcript name, start, structure, energy and score.
 */
public class ResultFileWriter {

	private BufferedWriter out;

	public ResultFileWriter(String fileName) throws IOException {
		out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileName))));
	}

	public void write(Well well) throws IOException {
		// The cast requires the representative's sequence to be a GenomeTranscript.
		GenomeTranscript transcript = (GenomeTranscript) well.getRepresentative().getTranscriptSequence();
		// The start is written 0-based: a transcriptStart of 121 is written as 120.
		out.write(well.getRepresentative().getMicroRNA().getName() + "\t" + transcript.getRefSeqName() + "\t"
				+ (well.getRepresentative().getTranscriptStart() - 1)
				+ "\t" + well.getRepresentative().getStructure() + "\t" + well.getRepresentative().getEnergy()
				+ "\t" + well.getScore() + "\n");
	}

	public void flush() throws IOException {
		out.flush();
	}

	/** Ends the file with "." as toFileSlim does. */
	public void close() throws IOException {
		// The "." marks the end of the file. Nothing can be written after close.
		out.write(".");
		out.close();
	}
}
