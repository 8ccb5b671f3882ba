/*
 * Summarizes the result files in the temporary folder through ResultsSummarizer and reads back the
 * tab-separated summary. It checks that codes the focal master cannot name keep their key codes.
 */
package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mq.psy.jwatch.core.loadsavers.TextLoadSaver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultsSummarizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String[] lines) throws Exception {
		File file = new File(tmp.getRoot(), name);
		TextLoadSaver.writeLines(file, Arrays.asList(lines));
		return file;
	}

	private List summarize(boolean inColumns, boolean fullNames) throws Exception {
		// The summary goes into a new subfolder, so it is not itself found among the result files
		// in the root.
		File summary = new File(tmp.newFolder(), "summary.txt");
		new ResultsSummarizer(tmp.getRoot(), summary, inColumns, fullNames).summarize();
		return TextLoadSaver.readLines(summary);
	}

	/**
	 * A code not in the focal master, and every code of a file whose focal master is missing, keep
	 * their key codes.
	 */
	@Test
	public void codeOrFocalMasterNotFoundKeepsItsCode() throws Exception {
		File fmf = write("m.fmf", new String[] { "Behavior.a=Approach" });
		write("1.rel.res", new String[] { "FocalMasterFile=" + fmf.getPath(), "Code.ab.First=1" });
		write("2.seq.res", new String[] { "FocalMasterFile=" + new File(tmp.getRoot(), "gone.fmf").getPath(),
				"Code.a.First=4" });
		List lines = summarize(true, true);
		// One column per result file, the .rel.res first, so a value found only in the first file
		// leaves the last column empty.
		assertEquals("Code.ab.First\t1\t", lines.get(2));
		// The focal master named here does not exist, so code a keeps its key even though m.fmf
		// names it Approach.
		assertEquals("Code.a.First\t\t4", lines.get(3));
	}
}
