/*
 * Loading makes two passes. The first registers the behaviors, one detail each, and attaches the
 * focal master, loading it directly through FMFLoadSaver only when the resolved file exists. The
 * second applies every other setting to those details, so a line naming a key outside Behaviors
 * aborts the load. Saving writes the focal master's absolute path, the behaviors in list order,
 * one list per flag, one SwitchesOff line per behavior and the conditional lists numbered from 1.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.analysis.BehaviorAnalysisDetail;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.util.FileFormat;

/**
 * The focal analysis master reader and writer. Lines: FocalMasterFile=path (relative to the
 * file's folder if not absolute), Behaviors=a|b|... (the behaviors it was made for),
 * AllMutuallyExclusive=true|false, OutOfSight=key, Events=, Modified=, Subtracted=, Ignored= (each
 * a '|'-joined key list), SwitchesOff.key=keys, ConditionalState.N=a|bx, ConditionalEvent.N=c|a.
 * The focal master file is loaded with it when it exists.
 */
public class FAFLoadSaver extends TextLoadSaver {
	private static final FileFormat FORMAT = new FileFormat("Focal Analysis Master Files", ".faf");

	/**
	 * Load and save both map index 0 to event, 1 to modified, 2 to subtracted and 3 to ignored, so
	 * reordering this array means changing both branches.
	 */
	private static final String[] FLAGS = { "Events", "Modified", "Subtracted", "Ignored" };

	public FileFormat getFormat() {
		return FORMAT;
	}

	public void loadFromFile(LoadSaveOption option) throws LoadSaveException {
		FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile) option.getSubject();
		List lines = readLines(option.getFile());
		// Behaviors first, so the other lines may come in any order.
		for (int i = 0; i < lines.size(); i++) {
			String[] pair = pair((String) lines.get(i));
			if (pair != null && pair[0].equals("Behaviors")) {
				// StringTokenizer drops empty tokens, so "a||b" gives a and b, and an empty value
				// gives no behaviors.
				StringTokenizer toks = new StringTokenizer(pair[1], "|");
				while (toks.hasMoreTokens())
					faf.addBehavior(toks.nextToken());
			} else if (pair != null && pair[0].equals("FocalMasterFile")) {
				File file = new File(pair[1]);
				// A relative path is resolved against the folder of the file being read.
				if (!file.isAbsolute())
					file = new File(option.getFile().getAbsoluteFile().getParentFile(), pair[1]);
				FocalMasterFile fmf = new FocalMasterFile();
				fmf.setFileHandle(file);
				if (file.exists())
					new FMFLoadSaver().loadFromFile(new LoadSaveOption(fmf, FMFLoadSaver.getFileFormat(), file));
				faf.setFocalMasterFile(fmf);
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			String[] pair = pair((String) lines.get(i));
			if (pair == null)
				continue;
			String key = pair[0];
			List keys = new ArrayList();
			StringTokenizer toks = new StringTokenizer(pair[1], "|");
			while (toks.hasMoreTokens())
				keys.add(toks.nextToken());
			// Only "true", in any case, reads as true.
			if (key.equals("AllMutuallyExclusive"))
				faf.setAllCodesMutuallyExclusive(Boolean.valueOf(pair[1]).booleanValue());
			else if (key.equals("OutOfSight") && pair[1].length() > 0)
				faf.setOutOfSight(detail(faf, pair[1], i) == null ? null : new Code(pair[1]));
			else if (key.startsWith("SwitchesOff."))
				detail(faf, key.substring(12), i).getSwitchedOffBehaviors().addAll(keys);
			else if (key.startsWith("ConditionalState."))
				faf.getConditionalStates().add(pair[1]);
			else if (key.startsWith("ConditionalEvent."))
				faf.getConditionalEvents().add(pair[1]);
			// The key.equals guard makes the inner loop run only for the matching flag:
			// "Modified=a|b" marks a and b modified, and a key not in Behaviors aborts the load.
			for (int f = 0; f < FLAGS.length; f++)
				for (int k = 0; key.equals(FLAGS[f]) && k < keys.size(); k++) {
					BehaviorAnalysisDetail detail = detail(faf, (String) keys.get(k), i);
					if (f == 0)
						detail.setEvent(true);
					else if (f == 1)
						detail.setModified(true);
					else if (f == 2)
						detail.setSubtracted(true);
					else
						detail.setIgnored(true);
				}
		}
		// Set only after both passes succeed.
		faf.setFileHandle(option.getFile());
	}

	/**
	 * Turns a key outside Behaviors into a LoadSaveException with the 1-based line number.
	 */
	private BehaviorAnalysisDetail detail(FocalAnalysisMasterFile faf, String key, int line)
			throws LoadSaveException {
		BehaviorAnalysisDetail detail = faf.getBehaviorDetail(key);
		if (detail == null)
			throw new LoadSaveException("Line " + (line + 1) + ": " + key + " is not in Behaviors");
		return detail;
	}

	public void saveToFile(LoadSaveOption option) throws LoadSaveException {
		FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile) option.getSubject();
		List behaviors = faf.getBehaviorKeys();
		List lines = new ArrayList();
		lines.add("# Focal Analysis Master File");
		lines.add(property("FocalMasterFile", faf.getFocalMasterFile().getCurrentAbsolutePath()));
		lines.add(property("Behaviors", FocalAnalysisMasterFile.join(behaviors, "|")));
		lines.add(property("AllMutuallyExclusive", String.valueOf(faf.areAllCodesMutuallyExclusive())));
		lines.add(property("OutOfSight", faf.getOutOfSight() == null ? "" : faf.getOutOfSight().getKey()));
		// Keys are collected in behavior order; a flag no behavior has is written with an empty
		// value, which loads back as no keys.
		for (int f = 0; f < FLAGS.length; f++) {
			List keys = new ArrayList();
			for (int i = 0; i < behaviors.size(); i++) {
				BehaviorAnalysisDetail detail = faf.getBehaviorDetail((String) behaviors.get(i));
				if (f == 0 ? detail.isEvent() : f == 1 ? detail.isModified() : f == 2 ? detail.isSubtracted()
						: detail.isIgnored())
					keys.add(behaviors.get(i));
			}
			lines.add(property(FLAGS[f], FocalAnalysisMasterFile.join(keys, "|")));
		}
		// Written for every behavior, even with nothing switched off, which loads back as an empty
		// list.
		for (int i = 0; i < behaviors.size(); i++)
			lines.add(property("SwitchesOff." + behaviors.get(i),
					FocalAnalysisMasterFile.join(faf.getBehaviorDetail((String) behaviors.get(i))
							.getSwitchedOffBehaviors(), "|")));
		// Numbered from 1 in list order. Loading adds conditional lines in file order, not by N,
		// so this order is what round-trips.
		for (int i = 0; i < faf.getConditionalStates().size(); i++)
			lines.add(property("ConditionalState." + (i + 1), (String) faf.getConditionalStates().get(i)));
		for (int i = 0; i < faf.getConditionalEvents().size(); i++)
			lines.add(property("ConditionalEvent." + (i + 1), (String) faf.getConditionalEvents().get(i)));
		writeLines(option.getFile(), lines);
	}
}
