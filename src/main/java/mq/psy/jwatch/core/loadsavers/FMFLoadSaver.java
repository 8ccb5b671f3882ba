/*
 * Reads a focal master file's Key=Value lines into a FocalMasterFile and writes one back, using
 * TextLoadSaver for reading, parsing and newline escaping. Loading sends each parsed line by its
 * key to the matching setter or list. Saving writes a comment header, then behaviors, modifiers,
 * settings and questions, in that order.
 */
package mq.psy.jwatch.core.loadsavers;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.core.code.Behavior;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.util.FileFormat;

/**
 * The .fmf reader and writer. Lines, in any order but kept in order per kind:
 * Behavior.key=description, Modifier.key=description, CountUp=true|false, SoundOn=true|false,
 * Duration=ms, Notes=text, SupplementaryInfo=text, Question.N=text (N from 1; six questions,
 * unset ones empty).
 */
public class FMFLoadSaver extends TextLoadSaver {
	private static final FileFormat FORMAT = new FileFormat("Focal Master Files",
			JWatcherConstants.EXTENSION_FMF);

	public static FileFormat getFileFormat() {
		return FORMAT;
	}

	public FileFormat getFormat() {
		return FORMAT;
	}

	public void loadFromFile(LoadSaveOption option) throws LoadSaveException {
		FocalMasterFile fmf = (FocalMasterFile) option.getSubject();
		List lines = readLines(option.getFile());
		for (int i = 0; i < lines.size(); i++) {
			// pair returns null for comments, blank lines and lines with no '=', so those lines
			// are skipped; the value comes back with <BR> turned into newlines.
			String[] pair = pair((String) lines.get(i));
			if (pair == null)
				continue;
			String key = pair[0];
			String value = pair[1];
			if (key.startsWith("Behavior.") || key.startsWith("Modifier.")) {
				// Both prefixes are nine characters long, so substring(9) gives the code key for
				// either one; the boolean tells the code list whether it is a behavior.
				fmf.getCodes().add(new CodeMap(new Code(key.substring(9), value), new Behavior(value)),
						key.startsWith("Behavior."));
			} else if (key.equals("CountUp")) {
				// Any value other than true, in any letter case, reads as false.
				fmf.setCountUp(Boolean.valueOf(value).booleanValue());
			} else if (key.equals("SoundOn")) {
				fmf.setSoundOn(Boolean.valueOf(value).booleanValue());
			} else if (key.equals("Duration")) {
				fmf.setDuration(parseLong(option, i, value));
			} else if (key.equals("Notes")) {
				fmf.setNotes(value);
			} else if (key.equals("SupplementaryInfo")) {
				fmf.setSupplementaryInfo(value);
			} else if (key.startsWith("Question.")) {
				int n = (int) parseLong(option, i, key.substring(9));
				// Question.3, with six questions already present, replaces index 2; a number past
				// the end of the list appends the value instead, whatever N is.
				if (n <= fmf.getQuestions().size())
					fmf.getQuestions().set(n - 1, value);
				else
					fmf.getQuestions().add(value);
			}
		}
		// Reached only when no line threw, so a failed load never sets the subject's file handle.
		option.getSubject().setFileHandle(option.getFile());
	}

	public void saveToFile(LoadSaveOption option) throws LoadSaveException {
		FocalMasterFile fmf = (FocalMasterFile) option.getSubject();
		List lines = new ArrayList();
		lines.add("# Focal Master File");
		addCodes(lines, "Behavior.", fmf.getCodeMaps(true));
		addCodes(lines, "Modifier.", fmf.getCodeMaps(false));
		lines.add(property("CountUp", String.valueOf(fmf.isCountUp())));
		lines.add(property("SoundOn", String.valueOf(fmf.isSoundOn())));
		lines.add(property("Duration", String.valueOf(fmf.getDuration())));
		lines.add(property("Notes", fmf.getNotes()));
		lines.add(property("SupplementaryInfo", fmf.getSupplementaryInfo()));
		for (int i = 0; i < fmf.getQuestions().size(); i++)
			lines.add(property("Question." + (i + 1), (String) fmf.getQuestions().get(i)));
		writeLines(option.getFile(), lines);
	}

	private long parseLong(LoadSaveOption option, int line, String value) throws LoadSaveException {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new LoadSaveException(option.getFile().getPath() + ", line " + (line + 1)
					+ ": not a number: " + value);
		}
	}

	private void addCodes(List lines, String prefix, List maps) {
		for (int i = 0; i < maps.size(); i++) {
			CodeMap map = (CodeMap) maps.get(i);
			lines.add(property(prefix + map.getCode().getKey(), map.getValue().getDescription()));
		}
	}
}
