package mq.psy.jwatch.core.loadsavers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.StringExtensions;

/**
 * Reads and writes one kind of file as plain text in the style of the .dat preamble: Key=Value
 * lines, '#' comments, and "<BR>" for a newline inside a value.
 */
public abstract class TextLoadSaver {
	public static final String NEWLINE = "<BR>";

	public abstract FileFormat getFormat();

	public abstract void loadFromFile(LoadSaveOption option) throws LoadSaveException;

	public abstract void saveToFile(LoadSaveOption option) throws LoadSaveException;

	public static List readLines(File file) throws LoadSaveException {
		List lines = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
			reader.close();
		} catch (IOException e) {
			throw new LoadSaveException("Unable to read " + file.getPath() + ": " + e.getMessage());
		}
		return lines;
	}

	public static void writeLines(File file, List lines) throws LoadSaveException {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			for (int i = 0; i < lines.size(); i++)
				writer.println(lines.get(i));
			writer.close();
		} catch (IOException e) {
			throw new LoadSaveException("Unable to write " + file.getPath() + ": " + e.getMessage());
		}
	}

	/**
	 * The key and the value of a Key=Value line, or null for a comment, a blank line or a line
	 * with no '='.
	 */
	public static String[] pair(String line) {
		int at = line.indexOf('=');
		if (line.trim().startsWith("#") || at < 0)
			return null;
		return new String[] { line.substring(0, at).trim(), decode(line.substring(at + 1).trim()) };
	}

	public static String property(String key, String value) {
		return key + "=" + StringExtensions.replaceAll(value == null ? "" : value, "\n", NEWLINE);
	}

	public static String decode(String value) {
		return StringExtensions.replaceAll(value, NEWLINE, "\n");
	}
}
