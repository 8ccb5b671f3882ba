package mq.psy.jwatch.core.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.TextLoadSaver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CombinationsMasterFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a .fmf of four behaviors and two modifiers and loads it. */
	static FocalMasterFile fmf(File file) throws Exception {
		List lines = new ArrayList();
		lines.add("Behavior.a=Feeding");
		lines.add("Behavior.b=Walking");
		lines.add("Behavior.c=Resting");
		lines.add("Behavior.d=Grooming");
		lines.add("Modifier.x=Alone");
		lines.add("Modifier.y=In group");
		lines.add("CountUp=true");
		lines.add("SoundOn=true");
		lines.add("Duration=60000");
		lines.add("Notes=two<BR>lines");
		lines.add("Question.1=Where?");
		TextLoadSaver.writeLines(file, lines);
		FocalMasterFile fmf = new FocalMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(fmf, fmf.getFormat(), file));
		return fmf;
	}

	static CombinationsMasterFile.Combination combination(String key, String codes, boolean behavior) {
		CombinationsMasterFile.Combination c = new CombinationsMasterFile.Combination();
		c.setKey(key);
		c.setDescription("New " + key);
		c.setCodesText(codes);
		c.setBehavior(behavior);
		return c;
	}

	static String keys(List maps) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < maps.size(); i++)
			sb.append(((CodeMap) maps.get(i)).getCode().getKey());
		return sb.toString();
	}

	static String focalQuestions(FocalMasterFile fmf) {
		assertEquals(6, fmf.getQuestions().size());
		return (String) fmf.getQuestions().get(0);
	}

	@Test
	public void toFocalMasterFileKeepsUnusedCodesAndAddsCombinationsByKind() throws Exception {
		CombinationsMasterFile cmf = new CombinationsMasterFile(fmf(tmp.newFile("m.fmf")));
		cmf.getCombinations().add(combination("e", "a, b", true));
		cmf.getCombinations().add(combination("z", "c,x", false));
		FocalMasterFile combined = cmf.toFocalMasterFile();
		assertEquals("de", keys(combined.getCodeMaps(true)));
		assertEquals("yz", keys(combined.getCodeMaps(false)));
		assertEquals("New z", ((CodeMap) combined.getCodeMaps(false).get(1)).getValue().getDescription());
		assertTrue(combined.isCountUp());
		assertEquals(60000, combined.getDuration());
		assertEquals("two\nlines", combined.getNotes());
		assertEquals("Where?", focalQuestions(combined));
	}

	@Test
	public void saveWritesAndLoadReadsBackCombinationsAndFocalMaster() throws Exception {
		File fmfFile = tmp.newFile("m.fmf");
		CombinationsMasterFile cmf = new CombinationsMasterFile(fmf(fmfFile));
		cmf.getCombinations().add(combination("e", "a,b", true));
		cmf.getCombinations().add(combination("z", "c,x", false));
		cmf.setDirty(true);
		File file = new File(tmp.getRoot(), "combo.cmf");
		LoadSaveBroker.save(new LoadSaveOption(cmf, LoadSaveBroker.getformatFor(cmf), file));
		assertFalse(cmf.isDirty());
		assertEquals(new File(tmp.getRoot(), "combo-combined.fmf").getAbsolutePath(), cmf.combinedFocalMasterPath());

		CombinationsMasterFile read = new CombinationsMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(read, LoadSaveBroker.getformatFor(read), file));
		assertEquals(fmfFile.getAbsolutePath(), read.getFocalMasterFile().getCurrentAbsolutePath());
		assertEquals(4, read.getFocalMasterFile().getCodeMaps(true).size());
		assertEquals(2, read.getCombinations().size());
		CombinationsMasterFile.Combination z = (CombinationsMasterFile.Combination) read.getCombinations().get(1);
		assertEquals("z", z.getKey());
		assertEquals("New z", z.getDescription());
		assertFalse(z.isBehavior());
		assertEquals(2, z.getCodes().size());
	}

	@Test
	public void loadKeepsPathOfMissingFocalMaster() throws Exception {
		File fmfFile = tmp.newFile("gone.fmf");
		CombinationsMasterFile cmf = new CombinationsMasterFile(fmf(fmfFile));
		cmf.getCombinations().add(combination("e", "a,b", true));
		File file = new File(tmp.getRoot(), "combo.cmf");
		LoadSaveBroker.save(new LoadSaveOption(cmf, LoadSaveBroker.getformatFor(cmf), file));
		fmfFile.delete();

		CombinationsMasterFile read = new CombinationsMasterFile();
		LoadSaveBroker.load(new LoadSaveOption(read, LoadSaveBroker.getformatFor(read), file));
		assertFalse(read.getFocalMasterFile().exists());
		assertEquals(fmfFile.getAbsolutePath(), read.getFocalMasterFile().getCurrentAbsolutePath());
		assertEquals(1, read.getCombinations().size());
	}
}
