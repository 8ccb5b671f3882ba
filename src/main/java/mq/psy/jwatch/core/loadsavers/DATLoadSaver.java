/*
 * Saving builds the whole file in memory. It writes a placeholder first line, header comments, the
 * focal master path, the start and stop times in epoch milliseconds, the answers padded with blank
 * lines and a data marker. Only then does it set the first line to the data line number, which
 * depends on the preamble's length. Loading reads Key=Value lines up to that line, then passes
 * each data line back through the log.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalDataLog;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalMasterRecord;
import mq.psy.jwatch.util.FileFormat;

/**
 * The .dat reader and writer, in the layout the file service writes: a preamble of Key=Value
 * lines whose first line gives the line where the data starts, then one "offset, key" line per
 * entry and, once stopped, a closing "duration, EOF" line.
 */
public class DATLoadSaver extends TextLoadSaver {
	private static final FileFormat FORMAT = new FileFormat("Focal Data Files",
			JWatcherConstants.EXTENSION_DAT);

	public static final String EOF = "EOF";

	public static final String SEPARATOR = ", ";

	public FileFormat getFormat() {
		return FORMAT;
	}

	public void saveToFile(LoadSaveOption option) throws LoadSaveException {
		FocalDataFile fdf = (FocalDataFile) option.getSubject();
		FocalDataLog log = fdf.getLog();
		List lines = new ArrayList();
		// Placeholder, replaced at the end of the preamble once the line count is known.
		lines.add(" ");
		lines.add("#-----------------------------------------------------------");
		lines.add("# Name: ");
		lines.add("# Format: ");
		lines.add("# Updated: " + new Date().toString());
		lines.add("#-----------------------------------------------------------");
		lines.add(" ");
		lines.add(property("FocalMasterFile", fdf.getFocalMasterFile().getFileHandle().getPath()));
		lines.add(" ");
		Date start = log.getStartTime();
		Date stop = log.getStopTime();
		lines.add("# Observation started: " + (start == null ? "TBD" : start.toString()));
		lines.add("StartTime=" + (start == null ? "" : String.valueOf(start.getTime())));
		lines.add("# Observation stopped: " + (stop == null ? "TBD" : stop.toString()));
		lines.add("StopTime=" + (stop == null ? "" : String.valueOf(stop.getTime())));
		lines.add(" ");
		List answers = fdf.getAnswers();
		for (int i = 0; i < answers.size(); i++)
			lines.add(property("Answer." + (i + 1), (String) answers.get(i)));
		// Pads answers plus blanks to NUMBER_OF_QUESTIONS + 3 lines, so the data marker falls on
		// the same line however many answers there are; with more answers than that, no padding is
		// added.
		for (int i = answers.size(); i < FocalMasterRecord.NUMBER_OF_QUESTIONS + 3; i++)
			lines.add(" ");
		lines.add("#BEGIN DATA");
		// lines.size() counts every line up to and including the marker, so size + 1 is the
		// 1-based number of the first entry line; for example, 24 preamble lines give
		// FirstLineOfData=25.
		lines.set(0, "FirstLineOfData=" + (lines.size() + 1));
		List entries = log.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			CodeEntry entry = (CodeEntry) entries.get(i);
			lines.add(entry.getObservationTime() + SEPARATOR + entry.getCode().getKey());
		}
		// Written only once stopped; its number is the run length, stop minus start in
		// milliseconds.
		if (stop != null)
			lines.add((stop.getTime() - start.getTime()) + SEPARATOR + EOF);
		writeLines(option.getFile(), lines);
	}

	public void loadFromFile(LoadSaveOption option) throws LoadSaveException {
		FocalDataFile fdf = (FocalDataFile) option.getSubject();
		FocalDataLog log = fdf.getLog();
		List lines = readLines(option.getFile());
		// Starts past the last line, so the preamble loop scans every line until FirstLineOfData
		// is read, then stops at index firstLine - 1; FirstLineOfData=25 stops it at index 24.
		int firstLine = lines.size() + 1;
		int i = 0;
		try {
			for (; i < lines.size() && i < firstLine - 1; i++) {
				String[] pair = pair((String) lines.get(i));
				if (pair == null)
					continue;
				// An empty StopTime is skipped, so the log stays in progress; answers are appended
				// in file order, whatever their number.
				if (pair[0].equals("FirstLineOfData"))
					firstLine = Integer.parseInt(pair[1]);
				else if (pair[0].equals("FocalMasterFile"))
					// a relative path, as the file service writes it, is relative to the .dat's folder
					fdf.getFocalMasterFile().setFileHandle(pair[1].length() == 0 || new File(pair[1]).isAbsolute()
							? new File(pair[1]) : new File(option.getFile().getAbsoluteFile().getParentFile(), pair[1]));
				else if (pair[0].equals("StartTime"))
					log.setStartTime(new Date(Long.parseLong(pair[1])));
				else if (pair[0].equals("StopTime") && pair[1].length() > 0)
					log.setStopTime(new Date(Long.parseLong(pair[1])));
				else if (pair[0].startsWith("Answer."))
					fdf.getAnswers().add(pair[1]);
			}
			// Blank lines are skipped and EOF ends the read, so later lines are ignored. Each line
			// splits at its first comma; a line without one fails to parse.
			for (; i < lines.size(); i++) {
				String line = (String) lines.get(i);
				int at = line.indexOf(',');
				if (line.trim().length() == 0)
					continue;
				String key = line.substring(at + 1).trim();
				long offset = Long.parseLong(line.substring(0, at).trim());
				if (key.equals(EOF))
					break;
				// Adding the start time back undoes the subtraction in addForCode: offset 1500
				// with start T gives when T + 1500, stored as 1500. Listeners are told of each
				// entry.
				log.addForCode(new Code(key), log.getStartTime().getTime() + offset);
			}
		} catch (RuntimeException e) {
			// Any runtime failure, such as a bad number, a missing comma or an absent start time,
			// becomes a LoadSaveException naming the file and the 1-based line being read.
			throw new LoadSaveException(option.getFile().getPath() + ", line " + (i + 1)
					+ ": not in the focal data file layout: " + e.getMessage());
		}
		// Set only after a full read; on failure, entries already added stay in the log.
		fdf.setFileHandle(option.getFile());
	}
}
