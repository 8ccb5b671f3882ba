package mq.psy.jwatch.core.processor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.FMFLoadSaver;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;

/**
 * Combines the result files (Key=Value lines, ending in .res) of a folder into one tab-separated
 * summary file: one column per result file and one row per key, keys in the order first met, or
 * the same table transposed. With full names, each key code that stands as a whole '.'-separated
 * segment of a key is replaced by its description in the focal master file that the result file
 * names; a code or a file that cannot be found keeps its key code.
 */
public class ResultsSummarizer {
	public static final String RESULT_EXTENSION = ".res";

	public static final String SUMMARY_EXTENSION = ".txt";

	public static final String FOCAL_MASTER_KEY = "FocalMasterFile";

	private File resultsFolder;

	private File summaryFile;

	private boolean inColumns;

	private boolean fullNames;

	public ResultsSummarizer(File resultsFolder, File summaryFile, boolean inColumns, boolean fullNames) {
		this.resultsFolder = resultsFolder;
		this.summaryFile = summaryFile;
		this.inColumns = inColumns;
		this.fullNames = fullNames;
	}

	/**
	 * The result files of a folder, by name; none if the folder cannot be listed.
	 */
	public static File[] resultFilesIn(File folder) {
		File[] files = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(RESULT_EXTENSION);
			}
		});
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	public void summarize() throws LoadSaveException {
		File[] files = resultFilesIn(resultsFolder);
		List keys = new ArrayList();
		Hashtable[] values = new Hashtable[files.length];
		for (int i = 0; i < files.length; i++) {
			values[i] = new Hashtable();
			List lines = TextLoadSaver.readLines(files[i]);
			Hashtable names = fullNames ? codeNames(lines) : new Hashtable();
			for (int j = 0; j < lines.size(); j++) {
				String[] pair = TextLoadSaver.pair((String) lines.get(j));
				if (pair == null)
					continue;
				String key = rename(pair[0], names);
				if (!keys.contains(key))
					keys.add(key);
				values[i].put(key, pair[1]);
			}
		}
		String[][] table = new String[keys.size() + 1][files.length + 1];
		table[0][0] = "Result File";
		for (int i = 0; i < files.length; i++)
			table[0][i + 1] = files[i].getName();
		for (int k = 0; k < keys.size(); k++) {
			table[k + 1][0] = (String) keys.get(k);
			for (int i = 0; i < files.length; i++) {
				String value = (String) values[i].get(keys.get(k));
				table[k + 1][i + 1] = value == null ? "" : value;
			}
		}
		List lines = new ArrayList();
		int rows = inColumns ? keys.size() + 1 : files.length + 1;
		int columns = inColumns ? files.length + 1 : keys.size() + 1;
		for (int r = 0; r < rows; r++) {
			StringBuffer line = new StringBuffer();
			for (int c = 0; c < columns; c++) {
				if (c > 0)
					line.append('\t');
				line.append(inColumns ? table[r][c] : table[c][r]);
			}
			lines.add(line.toString());
		}
		TextLoadSaver.writeLines(summaryFile, lines);
	}

	/**
	 * Key code to description, from the focal master file that the result lines name; empty if
	 * they name none or it cannot be read.
	 */
	private Hashtable codeNames(List lines) {
		Hashtable names = new Hashtable();
		for (int i = 0; i < lines.size(); i++) {
			String[] pair = TextLoadSaver.pair((String) lines.get(i));
			if (pair == null || !pair[0].equals(FOCAL_MASTER_KEY) || !new File(pair[1]).isFile())
				continue;
			FocalMasterFile fmf = new FocalMasterFile();
			try {
				LoadSaveBroker.load(new LoadSaveOption(fmf, FMFLoadSaver.getFileFormat(), new File(pair[1])));
			} catch (LoadSaveException e) {
				return names;
			}
			List maps = fmf.getCodeMaps(true);
			maps.addAll(fmf.getCodeMaps(false));
			for (int j = 0; j < maps.size(); j++) {
				CodeMap map = (CodeMap) maps.get(j);
				names.put(map.getCode().getKey(), map.getValue().getDescription());
			}
		}
		return names;
	}

	private static String rename(String key, Hashtable names) {
		String[] segments = key.split("\\.", -1);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0)
				result.append('.');
			String name = (String) names.get(segments[i]);
			result.append(name == null ? segments[i] : name);
		}
		return result.toString();
	}
}
