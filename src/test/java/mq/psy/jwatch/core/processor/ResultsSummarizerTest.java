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
		File summary = new File(tmp.newFolder(), "summary.txt");
		new ResultsSummarizer(tmp.getRoot(), summary, inColumns, fullNames).summarize();
		return TextLoadSaver.readLines(summary);
	}

	/** Keys met in only some files leave the other files' cells empty; rows is the transpose. */
	@Test
	public void columnsAndRowsWithKeysInSomeFiles() throws Exception {
		write("a.seq.res", new String[] { "# sequential", "Count.a=5", "Transition.a.b=2" });
		write("b.seq.res", new String[] { "Count.b=1", "Count.a=3" });
		write("notes.txt", new String[] { "Count.z=9" });
		assertEquals(Arrays.asList(new String[] { "Result File\ta.seq.res\tb.seq.res", "Count.a\t5\t3",
				"Transition.a.b\t2\t", "Count.b\t\t1" }), summarize(true, false));
		assertEquals(Arrays.asList(new String[] { "Result File\tCount.a\tTransition.a.b\tCount.b",
				"a.seq.res\t5\t2\t", "b.seq.res\t3\t\t1" }), summarize(false, false));
	}

	/**
	 * Whole segments only are replaced; a code not in the focal master, and every code of a file
	 * whose focal master is missing, keep their key codes.
	 */
	@Test
	public void fullNames() throws Exception {
		File fmf = write("m.fmf", new String[] { "Behavior.a=Approach", "Modifier.b=Bite" });
		write("1.rel.res", new String[] { "FocalMasterFile=" + fmf.getPath(), "Code.a.First=3", "Code.ab.First=1",
				"Transition.b.z=2" });
		write("2.seq.res", new String[] { "FocalMasterFile=" + new File(tmp.getRoot(), "gone.fmf").getPath(),
				"Code.a.First=4" });
		List lines = summarize(true, true);
		assertEquals("Code.Approach.First\t3\t", lines.get(2));
		assertEquals("Code.ab.First\t1\t", lines.get(3));
		assertEquals("Transition.Bite.z\t2\t", lines.get(4));
		assertEquals("Code.a.First\t\t4", lines.get(5));
	}
}
