/*
 * Reads .fmf and .dat files written to a temporary folder through LoadSaveBroker, checking what
 * the readers keep, their defaults, and how a bad line is reported. The last test checks that
 * MillisecondFormatter's parser takes back the strings it formats.
 */
package mq.psy.jwatch.core.loadsavers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.view.MillisecondFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .fmf and .dat readers behind LoadSaveBroker.
 */
public class LoadSaversTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * The format comes from the file object itself, not from LoadSaveBroker.getFormatFor as in the
	 * other load tests.
	 */
	FocalMasterFile loadFmf(File f) throws LoadSaveException {
		FocalMasterFile fmf = new FocalMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(fmf, fmf.getFormat(), f));
		return fmf;
	}

	@Test
	public void fmfReaderKeepsOrderAndDefaultsMissingFields() throws Exception {
		// The # line is skipped, the behaviors keep the file's order, z before a, and CountUp=TRUE
		// is read as true even in capitals.
		FocalMasterFile fmf = loadFmf(write("a.fmf", "# c\nBehavior.z=Zig\nModifier.m=Mod\nBehavior.a=Alpha\n"
				+ "CountUp=TRUE\nQuestion.2=Why?\n"));
		List behaviors = fmf.getCodeMaps(true);
		assertEquals("z", ((CodeMap) behaviors.get(0)).getCode().getKey());
		assertEquals("Alpha", ((CodeMap) behaviors.get(1)).getValue().getDescription());
		assertEquals(1, fmf.getCodeMaps(false).size());
		assertTrue(fmf.isCountUp());
		assertFalse(fmf.isSoundOn());
		// Fields missing from the file fall back to false, 0, an empty string, and six empty
		// question slots, with only Question.2 filled.
		assertEquals(0, fmf.getDuration());
		assertEquals("", fmf.getNotes());
		assertEquals(Arrays.asList(new String[] { "", "Why?", "", "", "", "" }), fmf.getQuestions());
		assertTrue(fmf.exists());

		try {
			loadFmf(write("b.fmf", "Duration=soon\n"));
			fail();
		} catch (LoadSaveException e) {
			// Greater than 0, not at least 0, so the line number must come after some leading text
			// in the message.
			assertTrue(e.getMessage().indexOf("line 1") > 0);
		}
	}

	@Test
	public void datReaderReadsWhatTheWriterWroteAndRefusesAMalformedLine() throws Exception {
		// FirstLineOfData=6 because five header lines come before the data; an empty StopTime
		// leaves the stop time null.
		String preamble = "FirstLineOfData=6\nFocalMasterFile=m.fmf\nStartTime=1000\nStopTime=\nAnswer.1=x<BR>y\n";
		FocalDataFile fdf = new FocalDataFile();
		LoadSaveBroker.load(new LoadSaveOption(fdf, fdf.getFormat(), write("r.dat", preamble
				+ "200, a\n900, b\n1000, EOF\n")));
		// Three data lines give only two entries, because the EOF line is not kept as one.
		assertEquals(2, fdf.getLog().getEntries().size());
		assertEquals(900, ((CodeEntry) fdf.getLog().getEntries().get(1)).getObservationTime());
		// The focal master's relative name is resolved against the .dat file's own folder.
		assertEquals(new File(tmp.getRoot(), "m.fmf"), fdf.getFocalMasterFile().getFileHandle());
		assertEquals("x\ny", fdf.getAnswers().get(0));
		assertNull(fdf.getLog().getStopTime());
		try {
			LoadSaveBroker.load(new LoadSaveOption(new FocalDataFile(), fdf.getFormat(), write("bad.dat",
					preamble + "200 a\n")));
			fail();
		} catch (LoadSaveException e) {
			assertTrue(e.getMessage().indexOf("line 6") > 0);
		}
	}

	@Test
	public void millisecondFormatterParsesWhatItFormats() {
		// 3723450 ms is 1 h 2 min 3 s and 450 ms; the fourth field shows hundredths, 45.
		assertEquals("01:02:03:45", MillisecondFormatter.getTimeString(3723450, true));
		assertEquals("01:02:03", MillisecondFormatter.getTimeString(3723450, false));
		assertEquals(3723450, MillisecondFormatter.getTimeInMiliSecs("01:02:03:45"));
		// Single-digit fields are accepted, and with no hundredths field the result ends in 000.
		assertEquals(3723000, MillisecondFormatter.getTimeInMiliSecs("1:2:3"));
	}
}
