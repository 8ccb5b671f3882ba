package mq.psy.jwatch.core.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.code.Behavior;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.model.Code;

/**
 * Combined key codes defined over a focal master file: each combination is a new key code, with
 * its description, standing for the existing key codes it combines. The related focal master is
 * kept by path and may be missing on disk.
 */
public class CombinationsMasterFile extends JWatchFile {
	private FocalMasterFile focalMasterFile;

	private List combinations = new ArrayList();

	public CombinationsMasterFile() {
		this(new FocalMasterFile());
	}

	public CombinationsMasterFile(FocalMasterFile focalMasterFile) {
		this.focalMasterFile = focalMasterFile;
	}

	public String getTypeName() {
		return "Combinations Master File";
	}

	public FocalMasterFile getFocalMasterFile() {
		return focalMasterFile;
	}

	public void setFocalMasterFile(FocalMasterFile focalMasterFile) {
		this.focalMasterFile = focalMasterFile;
	}

	/**
	 * The Combinations, live and in table order.
	 */
	public List getCombinations() {
		return combinations;
	}

	/**
	 * The combined focal master: the combinations plus the original codes no combination uses,
	 * each under its own kind, with the other settings of the related focal master.
	 */
	public FocalMasterFile toFocalMasterFile() {
		FocalMasterFile fmf = new FocalMasterFile();
		List used = new ArrayList();
		for (int i = 0; i < combinations.size(); i++)
			used.addAll(((Combination) combinations.get(i)).getCodes());
		addUnused(fmf, used, true);
		addCombinations(fmf, true);
		addUnused(fmf, used, false);
		addCombinations(fmf, false);
		fmf.setCountUp(focalMasterFile.isCountUp());
		fmf.setSoundOn(focalMasterFile.isSoundOn());
		fmf.setDuration(focalMasterFile.getDuration());
		fmf.setNotes(focalMasterFile.getNotes());
		fmf.setSupplementaryInfo(focalMasterFile.getSupplementaryInfo());
		fmf.getQuestions().clear();
		fmf.getQuestions().addAll(focalMasterFile.getQuestions());
		return fmf;
	}

	private void addUnused(FocalMasterFile fmf, List used, boolean behaviors) {
		List maps = focalMasterFile.getCodeMaps(behaviors);
		for (int i = 0; i < maps.size(); i++) {
			CodeMap map = (CodeMap) maps.get(i);
			if (!used.contains(map.getCode()))
				fmf.getCodes().add(map, behaviors);
		}
	}

	private void addCombinations(FocalMasterFile fmf, boolean behaviors) {
		for (int i = 0; i < combinations.size(); i++) {
			Combination c = (Combination) combinations.get(i);
			if (c.isBehavior() == behaviors)
				fmf.getCodes().add(new CodeMap(new Code(c.getKey(), c.getDescription()),
						new Behavior(c.getDescription())), behaviors);
		}
	}

	/**
	 * This file's path with its extension replaced by "-combined.fmf", so the related focal master
	 * beside it is never overwritten.
	 */
	public String combinedFocalMasterPath() {
		String path = getCurrentAbsolutePath();
		String name = new File(path).getName();
		if (name.lastIndexOf('.') > 0)
			path = path.substring(0, path.length() - name.length() + name.lastIndexOf('.'));
		return path + "-combined" + focalMasterFile.getFormat().getExtension();
	}

	/**
	 * One combined key code: its key, description, whether it is a behavior or a modifier, and
	 * the existing key codes it combines, written as keys separated by commas.
	 */
	public static class Combination {
		private String key = "";

		private String description = "";

		private boolean behavior = true;

		private String codesText = "";

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public boolean isBehavior() {
			return behavior;
		}

		public void setBehavior(boolean behavior) {
			this.behavior = behavior;
		}

		public String getCodesText() {
			return codesText;
		}

		public void setCodesText(String codesText) {
			this.codesText = codesText;
		}

		/**
		 * The combined key codes as Codes.
		 */
		public List getCodes() {
			List codes = new ArrayList();
			StringTokenizer st = new StringTokenizer(codesText, ",");
			while (st.hasMoreTokens()) {
				String key = st.nextToken().trim();
				if (key.length() > 0)
					codes.add(new Code(key));
			}
			return codes;
		}
	}
}
