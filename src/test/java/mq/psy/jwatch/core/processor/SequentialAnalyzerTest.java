package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequentialAnalyzerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Properties analyze(String keys) throws IOException {
		File dir = tmp.newFolder();
		new SequentialAnalyzer(ReliabilityAnalyzerTest.writeDat(new File(dir, "s1.dat"), keys), dir).run();
		return ReliabilityAnalyzerTest.read(new File(dir, "s1.seq.res"));
	}

	@Test
	public void countsTransitionsAndProbabilities() throws IOException {
		Properties r = analyze("abacab");
		assertTrue(r.getProperty("DataFile").endsWith("s1.dat"));
		assertEquals("/obs/m.fmf", r.getProperty("FocalMasterFile"));
		assertEquals("3", r.getProperty("Count.a"));
		assertEquals("2", r.getProperty("Count.b"));
		assertEquals("2", r.getProperty("Transition.a.b"));
		assertEquals("0.6667", r.getProperty("Probability.a.b"));
		assertEquals("0.3333", r.getProperty("Probability.a.c"));
		// the last b is never followed: n(b followed) = 1
		assertEquals("1.0", r.getProperty("Probability.b.a"));
		assertEquals(null, r.getProperty("Transition.b.b"));
	}

	@Test
	public void oneEntryAndRepeatedCode() throws IOException {
		Properties r = analyze("a");
		assertEquals("1", r.getProperty("Count.a"));
		assertEquals(null, r.getProperty("Transition.a.a"));
		r = analyze("aaab");
		assertEquals("2", r.getProperty("Transition.a.a"));
		assertEquals("0.6667", r.getProperty("Probability.a.a"));
		assertEquals(null, r.getProperty("Count.EOF"));
	}

	@Test
	public void folderGivesOneResultPerDataFile() throws IOException {
		File data = tmp.newFolder("data");
		File results = tmp.newFolder("results");
		ReliabilityAnalyzerTest.writeDat(new File(data, "one.dat"), "ab");
		ReliabilityAnalyzerTest.writeDat(new File(data, "two.dat"), "ba");
		new File(data, "notes.txt").createNewFile();
		Processor p = new SequentialAnalyzer(data, results);
		p.run();
		assertEquals("1.0", ReliabilityAnalyzerTest.read(new File(results, "one.seq.res")).getProperty("Probability.a.b"));
		assertEquals("1.0", ReliabilityAnalyzerTest.read(new File(results, "two.seq.res")).getProperty("Probability.b.a"));
		assertEquals(2, results.list().length);
		assertTrue(p.getLog().indexOf("two.seq.res") >= 0);
	}

	@Test
	public void folderWithoutDataFilesIsLoggedAndWritesNothing() throws IOException {
		File results = tmp.newFolder("results");
		Processor p = new SequentialAnalyzer(tmp.newFolder("empty"), results);
		p.run();
		assertTrue(p.getLog().indexOf("No .dat file in") >= 0);
		assertEquals(0, results.list().length);
	}
}
