/*
 * Loads .faf and .fmf files through LoadSaveBroker into files written in a temporary folder, then
 * checks the focal analysis master's mutual-exclusion flag and its check of Events keys. fmf
 * builds a master with the given behavior keys plus modifiers x and y. That master is then used to
 * seed a FocalAnalysisMasterFile. The flag is true only while every behavior detail switches off
 * every other behavior, so clearing one pair turns it false again.
 */
package mq.psy.jwatch.core.loadsavers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.model.Code;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FAFLoadSaverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String[] lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		TextLoadSaver.writeLines(file, Arrays.asList(lines));
		return file;
	}

	private FocalAnalysisMasterFile load(File file) throws LoadSaveException {
		FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(faf, LoadSaveBroker.getFormatFor(faf), file));
		return faf;
	}

	private FocalMasterFile fmf(String[] keys) throws Exception {
		// Two extra slots hold the two modifier lines after the behaviors.
		String[] lines = new String[keys.length + 2];
		for (int i = 0; i < keys.length; i++)
			lines[i] = "Behavior." + keys[i] + "=behavior " + keys[i];
		lines[keys.length] = "Modifier.x=left";
		lines[keys.length + 1] = "Modifier.y=right";
		File file = write("m.fmf", lines);
		FocalMasterFile fmf = new FocalMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(fmf, LoadSaveBroker.getFormatFor(fmf), file));
		return fmf;
	}

	@Test
	public void allMutuallyExclusiveDetailsAndUnknownKeys() throws Exception {
		FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile(fmf(new String[] { "a", "b", "c" }));
		assertFalse(faf.getMutuallyExclusiveBehaviorDetails());
		faf.setMutuallyExclusiveBehaviorDetails();
		assertTrue(faf.getMutuallyExclusiveBehaviorDetails());
		faf.getBehaviorDetail("c").setSwitchesOff(new Code("a"), false);
		assertFalse(faf.getMutuallyExclusiveBehaviorDetails());
		try {
			// z appears in Events but not in Behaviors, so loading must fail and name the line,
			// counted from 1.
			load(write("bad.faf", new String[] { "Behaviors=a|b", "Events=a|z" }));
			fail("a key outside Behaviors must be refused");
		} catch (LoadSaveException e) {
			assertEquals("Line 2: z is not in Behaviors", e.getMessage());
		}
	}
}
