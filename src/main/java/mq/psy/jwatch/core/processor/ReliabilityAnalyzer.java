package mq.psy.jwatch.core.processor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.CodeEntry;

/**
 * The agreement of two observers' records of one session. For every key code in either file its
 * entries are counted in each, and its agreement is min / max x 100; the total agreement is the
 * sum of the mins over the sum of the maxes x 100.
 */
public class ReliabilityAnalyzer extends Processor {
	private File first;

	private File second;

	private File result;

	public ReliabilityAnalyzer(File first, File second, File result) {
		this.first = first;
		this.second = second;
		this.result = result;
	}

	protected void process() throws LoadSaveException {
		FocalDataFile firstFdf = loadFocalDataFile(first);
		FocalDataFile secondFdf = loadFocalDataFile(second);
		// key -> { count in the first file, count in the second }
		Map counts = new TreeMap();
		count(firstFdf, counts, 0);
		count(secondFdf, counts, 1);

		List lines = new ArrayList();
		lines.add("#-----------------------------------------------------------");
		lines.add("# Reliability of two focal data files");
		lines.add("# Updated: " + new Date().toString());
		lines.add("#-----------------------------------------------------------");
		lines.add(TextLoadSaver.property("FirstDataFile", first.getAbsolutePath()));
		lines.add(TextLoadSaver.property("SecondDataFile", second.getAbsolutePath()));
		lines.add(TextLoadSaver.property("FocalMasterFile", firstFdf.getFocalMasterFile().getFileHandle().getPath()));
		lines.add(" ");
		int sumMin = 0;
		int sumMax = 0;
		for (Iterator i = counts.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			int[] n = (int[]) counts.get(key);
			int min = Math.min(n[0], n[1]);
			int max = Math.max(n[0], n[1]);
			sumMin += min;
			sumMax += max;
			lines.add("Code." + key + ".First=" + n[0]);
			lines.add("Code." + key + ".Second=" + n[1]);
			lines.add("Code." + key + ".Agreement=" + round(100.0 * min / max, 2));
		}
		lines.add(" ");
		lines.add("TotalAgreement=" + round(sumMax == 0 ? 0 : 100.0 * sumMin / sumMax, 2));
		TextLoadSaver.writeLines(result, lines);
		log("Result written to " + result.getAbsolutePath());
	}

	private void count(FocalDataFile fdf, Map counts, int column) {
		List entries = fdf.getLog().getEntries();
		for (int i = 0; i < entries.size(); i++) {
			String key = ((CodeEntry) entries.get(i)).getCode().getKey();
			int[] n = (int[]) counts.get(key);
			if (n == null)
				counts.put(key, n = new int[2]);
			n[column]++;
		}
	}
}
