/*
 * Runs SequentialAnalyzer on a generated .dat file and checks the counts, transitions and
 * transition probabilities it writes to the .seq.res file. The same folder serves as both input
 * and output, and the result is named after the data file, s1.dat giving s1.seq.res.
 */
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
		// In abacab, a is followed twice by b and once by c; b and c are each followed by a, once.
		Properties r = analyze("abacab");
		assertTrue(r.getProperty("DataFile").endsWith("s1.dat"));
		assertEquals("/obs/m.fmf", r.getProperty("FocalMasterFile"));
		assertEquals("3", r.getProperty("Count.a"));
		assertEquals("2", r.getProperty("Count.b"));
		assertEquals("2", r.getProperty("Transition.a.b"));
		// The transition count over how often a is followed: 2 / 3, written to four decimal
		// places.
		assertEquals("0.6667", r.getProperty("Probability.a.b"));
		assertEquals("0.3333", r.getProperty("Probability.a.c"));
		// the last b is never followed: n(b followed) = 1
		assertEquals("1.0", r.getProperty("Probability.b.a"));
		// No b follows b, so no key is written for that pair.
		assertEquals(null, r.getProperty("Transition.b.b"));
		assertEquals(null, r.getProperty("Count.EOF"));
	}

	@Test
	public void folderWithoutDataFilesIsLoggedAndWritesNothing() throws IOException {
		File results = tmp.newFolder("results");
		Processor p = new SequentialAnalyzer(tmp.newFolder("empty"), results);
		p.run();
		assertTrue(p.getLog().indexOf("No .dat file in") >= 0);
		// The results folder stays empty when there is no .dat input.
		assertEquals(0, results.list().length);
	}
}
