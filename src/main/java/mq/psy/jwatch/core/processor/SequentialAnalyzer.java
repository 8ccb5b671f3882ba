package mq.psy.jwatch.core.processor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mq.psy.jwatch.JWatcherConstants;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;
import mq.psy.jwatch.model.CodeEntry;

/**
 * First-order (lag-1) sequential analysis of one focal data file or of every .dat file of a
 * folder. For every key code A it counts its entries and how often each key code B follows it
 * directly; the transition probability is n(A then B) / n(A followed by anything). One result
 * file per data file, named after it, goes into the results folder.
 */
public class SequentialAnalyzer extends Processor {
	public static final String SEQUENTIAL_EXTENSION = ".seq.res";

	private File data;

	private File resultFolder;

	public SequentialAnalyzer(File data, File resultFolder) {
		this.data = data;
		this.resultFolder = resultFolder;
	}

	protected void process() throws LoadSaveException {
		File[] files = new File[] { data };
		if (data.isDirectory()) {
			List found = new ArrayList();
			File[] all = data.listFiles();
			for (int i = 0; i < all.length; i++)
				if (all[i].isFile() && all[i].getName().endsWith(JWatcherConstants.EXTENSION_DAT))
					found.add(all[i]);
			if (found.size() == 0)
				log("No " + JWatcherConstants.EXTENSION_DAT + " file in " + data.getAbsolutePath());
			files = (File[]) found.toArray(new File[found.size()]);
			Arrays.sort(files);
		}
		for (int i = 0; i < files.length; i++) {
			try {
				analyze(files[i]);
			} catch (LoadSaveException e) {
				log("Failed: " + e.getMessage());
			}
		}
	}

	private void analyze(File file) throws LoadSaveException {
		FocalDataFile fdf = loadFocalDataFile(file);
		List entries = new ArrayList(fdf.getLog().getEntries());
		// CodeEntry orders by time, but through the phone's own Comparable
		Collections.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
				return ((CodeEntry) a).compareTo(b);
			}
		});
		// key -> count; key -> (next key -> count); key -> count of entries followed by another
		Map counts = new TreeMap();
		Map transitions = new TreeMap();
		Map followed = new TreeMap();
		String previous = null;
		for (int i = 0; i < entries.size(); i++) {
			String key = ((CodeEntry) entries.get(i)).getCode().getKey();
			add(counts, key);
			if (previous != null) {
				add(followed, previous);
				Map next = (Map) transitions.get(previous);
				if (next == null)
					transitions.put(previous, next = new TreeMap());
				add(next, key);
			}
			previous = key;
		}

		List lines = new ArrayList();
		lines.add("#-----------------------------------------------------------");
		lines.add("# Sequential analysis (lag 1) of a focal data file");
		lines.add("# Updated: " + new Date().toString());
		lines.add("#-----------------------------------------------------------");
		lines.add(TextLoadSaver.property("DataFile", file.getAbsolutePath()));
		lines.add(TextLoadSaver.property("FocalMasterFile", fdf.getFocalMasterFile().getFileHandle().getPath()));
		lines.add(" ");
		for (Iterator i = counts.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			lines.add("Count." + key + "=" + counts.get(key));
		}
		lines.add(" ");
		for (Iterator i = transitions.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Map next = (Map) transitions.get(key);
			int total = ((Integer) followed.get(key)).intValue();
			for (Iterator j = next.keySet().iterator(); j.hasNext();) {
				String nextKey = (String) j.next();
				int n = ((Integer) next.get(nextKey)).intValue();
				lines.add("Transition." + key + "." + nextKey + "=" + n);
				lines.add("Probability." + key + "." + nextKey + "=" + round((double) n / total, 4));
			}
		}
		String name = file.getName();
		if (name.endsWith(JWatcherConstants.EXTENSION_DAT))
			name = name.substring(0, name.length() - JWatcherConstants.EXTENSION_DAT.length());
		File result = new File(resultFolder, name + SEQUENTIAL_EXTENSION);
		TextLoadSaver.writeLines(result, lines);
		log("Result written to " + result.getAbsolutePath());
	}

	private static void add(Map counts, String key) {
		Integer n = (Integer) counts.get(key);
		counts.put(key, new Integer(n == null ? 1 : n.intValue() + 1));
	}
}
