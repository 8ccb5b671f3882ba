/*
 * Loading reads the lines once. The FocalMasterFile line replaces the related focal master and
 * loads it through the broker only when its path exists. Each Combination.N line fills the Nth
 * combination, and the list grows with blank combinations as needed. Saving writes a header
 * comment, the focal master's absolute path and four lines per combination, numbered from 1 in
 * list order, so a save followed by a load keeps the order.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * The combinations master reader and writer. Lines: FocalMasterFile=path of the related .fmf,
 * then per combination N (from 1): Combination.N.Key=key, Combination.N.Description=text,
 * Combination.N.Type=Behavior|Modifier, Combination.N.Codes=the combined keys, comma-separated.
 * The related .fmf is loaded too when it exists.
 */
public class CMFLoadSaver extends TextLoadSaver {
	private static final FileFormat FORMAT = new FileFormat("Combinations Master Files", ".cmf");

	public FileFormat getFormat() {
		return FORMAT;
	}

	public void loadFromFile(LoadSaveOption option) throws LoadSaveException {
		CombinationsMasterFile cmf = (CombinationsMasterFile) option.getSubject();
		List combinations = cmf.getCombinations();
		List lines = readLines(option.getFile());
		for (int i = 0; i < lines.size(); i++) {
			String[] pair = pair((String) lines.get(i));
			if (pair == null)
				continue;
			String[] parts = pair[0].split("\\.");
			if (pair[0].equals("FocalMasterFile")) {
				FocalMasterFile fmf = new FocalMasterFile();
				fmf.setFileHandle(new File(pair[1]));
				// A missing file is not an error: the combinations file keeps a blank focal master
				// that holds only this path.
				if (fmf.exists())
					LoadSaveBroker.load(new LoadSaveOption(fmf, fmf.getFormat(), fmf.getFileHandle()));
				cmf.setFocalMasterFile(fmf);
			} else if (parts.length == 3 && parts[0].equals("Combination")) {
				int n;
				try {
					n = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					throw new LoadSaveException("Line " + (i + 1) + ": not a combination number: " + parts[1]);
				}
				// Numbers may come in any order. For example, a first line Combination.3.Key grows
				// the list to three blank combinations and fills index 2; fields never read keep
				// their "" and behavior defaults.
				while (combinations.size() < n)
					combinations.add(new CombinationsMasterFile.Combination());
				CombinationsMasterFile.Combination c = (CombinationsMasterFile.Combination) combinations.get(n - 1);
				// Type reads as a behavior unless the value is exactly "Modifier", so a blank or
				// misspelt type counts as a behavior.
				if (parts[2].equals("Key"))
					c.setKey(pair[1]);
				else if (parts[2].equals("Description"))
					c.setDescription(pair[1]);
				else if (parts[2].equals("Type"))
					c.setBehavior(!pair[1].equals("Modifier"));
				else if (parts[2].equals("Codes"))
					c.setCodesText(pair[1]);
			}
		}
		// Set only after every line was read, so a thrown exception leaves the old handle.
		cmf.setFileHandle(option.getFile());
	}

	public void saveToFile(LoadSaveOption option) throws LoadSaveException {
		CombinationsMasterFile cmf = (CombinationsMasterFile) option.getSubject();
		List lines = new ArrayList();
		lines.add("# Combinations Master File");
		lines.add(property("FocalMasterFile", cmf.getFocalMasterFile().getCurrentAbsolutePath()));
		for (int i = 0; i < cmf.getCombinations().size(); i++) {
			CombinationsMasterFile.Combination c = (CombinationsMasterFile.Combination) cmf.getCombinations().get(i);
			String prefix = "Combination." + (i + 1) + ".";
			lines.add(property(prefix + "Key", c.getKey()));
			lines.add(property(prefix + "Description", c.getDescription()));
			lines.add(property(prefix + "Type", c.isBehavior() ? "Behavior" : "Modifier"));
			lines.add(property(prefix + "Codes", c.getCodesText()));
		}
		writeLines(option.getFile(), lines);
	}
}
