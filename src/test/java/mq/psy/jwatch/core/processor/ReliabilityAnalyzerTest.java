/*
 * Runs ReliabilityAnalyzer on two generated .dat files and reads the result back as Properties to
 * check per-code and total agreement. writeDat is public and static because SequentialAnalyzerTest
 * builds its data the same way. The second test checks that a missing input file is logged and no
 * result file is written.
 */
package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReliabilityAnalyzerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A .dat file in the layout the file service writes, keys logged 1 s apart, then EOF.
	 */
	public static File writeDat(File file, String keys) throws IOException {
		FileWriter w = new FileWriter(file);
		// Seven header lines, so FirstLineOfData=8 points at the first key line.
		w.write("FirstLineOfData=8\n# Updated: today\nFocalMasterFile=/obs/m.fmf\n"
				+ "StartTime=1000000\nStopTime=1060000\nAnswer.1=sunny\n#BEGIN DATA\n");
		for (int i = 0; i < keys.length(); i++)
			w.write((i + 1) * 1000 + ", " + keys.charAt(i) + "\n");
		w.write("60000, EOF\n");
		w.close();
		return file;
	}

	/**
	 * Result files are read as Properties, so each of their lines must be a key=value pair.
	 */
	public static Properties read(File file) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(file);
		p.load(in);
		in.close();
		return p;
	}

	private Processor run(String first, String second, File result) throws IOException {
		Processor p = new ReliabilityAnalyzer(writeDat(tmp.newFile("1.dat"), first),
				writeDat(tmp.newFile("2.dat"), second), result);
		p.run();
		return p;
	}

	@Test
	public void countsAgreementPerCodeAndTotal() throws IOException {
		File result = new File(tmp.getRoot(), "r.rel.res");
		// The first file holds a 4 times and b and c once; the second holds a and b twice and d
		// once.
		Processor p = run("aabaac", "aabbd", result);
		Properties r = read(result);
		assertTrue(r.getProperty("FirstDataFile").endsWith("1.dat"));
		assertTrue(r.getProperty("SecondDataFile").endsWith("2.dat"));
		assertEquals("/obs/m.fmf", r.getProperty("FocalMasterFile"));
		assertEquals("4", r.getProperty("Code.a.First"));
		assertEquals("2", r.getProperty("Code.a.Second"));
		// Agreement is the smaller count over the larger, as a percentage: a gives 2 / 4 = 50.0,
		// and b gives 1 / 2 = 50.0.
		assertEquals("50.0", r.getProperty("Code.a.Agreement"));
		assertEquals("50.0", r.getProperty("Code.b.Agreement"));
		// a code in one file only
		assertEquals("1", r.getProperty("Code.c.First"));
		assertEquals("0", r.getProperty("Code.c.Second"));
		assertEquals("0.0", r.getProperty("Code.c.Agreement"));
		assertEquals("0.0", r.getProperty("Code.d.Agreement"));
		assertEquals(null, r.getProperty("Code.EOF.First"));
		// (2 + 1 + 0 + 0) / (4 + 2 + 1 + 1)
		assertEquals("37.5", r.getProperty("TotalAgreement"));
		assertTrue(p.getLog().indexOf("6 entries") >= 0);
		assertTrue(p.getLog().indexOf("Result written to " + result.getAbsolutePath()) >= 0);
	}

	@Test
	public void missingFileIsLoggedAndWritesNothing() throws IOException {
		File result = new File(tmp.getRoot(), "r.rel.res");
		Processor p = new ReliabilityAnalyzer(writeDat(tmp.newFile("1.dat"), "ab"),
				new File(tmp.getRoot(), "gone.dat"), result);
		p.run();
		assertTrue(p.getLog().indexOf("Failed: Unable to read") >= 0);
		assertFalse(result.exists());
	}
}
