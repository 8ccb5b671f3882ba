/*
 * Serves a mobile observation client over HTTP. Each request first reads the data folder from the
 * first line of jw.ini and then branches on the action parameter. exportDAT reads a serialized
 * FocalDataRecordManager from the request body and writes it as a text .dat file in that folder,
 * using getDATContent, printLines and printProperty. importFMFNames writes the names of the
 * folder's .fmf files as UTF strings, and importFMF loads one .fmf through loadFMFFromFile and
 * serializes the resulting FocalMasterRecord onto the response. GET and POST take the same path,
 * and jwFolder is reassigned at the start of each request before any branch reads it.
 */
package jalvitor;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.code.CodeMapSet;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.FMFLoadSaver;
import mq.psy.jwatch.model.Code;
import mq.psy.jwatch.model.CodeEntry;
import mq.psy.jwatch.model.FocalDataRecordManager;
import mq.psy.jwatch.model.FocalMasterRecord;
import mq.psy.jwatch.util.StringExtensions;

public class ServletJW extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html";

	// Control
	public static final String ACTEXPORTDAT = "exportDAT";

	/**
	 * The three action values must equal the text the client puts after ?action= in
	 * HTTPThreadedCon, or no branch of doGet matches.
	 */
	public static final String ACTIMPORTFMFNAMES = "importFMFNames";

	public static final String ACTIMPORTFMF = "importFMF";

	public static final String SPACE = " ";

	public static final String COMMENTPREFIX = "# ";

	/**
	 * Joined with FIELD_DOT and a 1-based index to form keys such as Answer.1 and Answer.2.
	 */
	public static final String FIELD_ANSWER = "Answer";

	public static final String FIELD_DOT = ".";

	/**
	 * Separates observation time from code key on each data line of the .dat file.
	 */
	public static final String COMMA_SPACE = ", ";

	/**
	 * Code key that marks the end of a recording: entries with this key are skipped in the entry
	 * loop, and one EOF line is then written last.
	 */
	public static final String FIELD_EOF = "EOF";

	String fmfFileName;

	/**
	 * The data folder with a trailing file separator, so a file name can be appended to it
	 * directly.
	 */
	String jwFolder;

	public void init() throws ServletException {
	}

	/**
	 * jw.ini is opened relative to the process working directory, so a missing file throws
	 * FileNotFoundException out of doGet before any action runs.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		//first look for the jw.ini
		FileInputStream stream = new FileInputStream("jw.ini");
		InputStreamReader streamReader = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(streamReader);
		String iniLine = reader.readLine().trim();
		stream.close();
		streamReader.close();
		reader.close();
		
		// With no '=' present, indexOf gives -1, so substring(0) keeps the whole trimmed line.
		// The path is built in a local and set whole, as requests share this servlet instance.
		String folder = iniLine.substring(iniLine.indexOf("=")+1).trim();
		char[] jwFolderChar = folder.toCharArray();
		folder = "";
		// keep only every other character of the configured path
		boolean pass = false;
		for(int i = 0 ; i < jwFolderChar.length; i++){
			if(!pass)
			{
				folder += jwFolderChar[i];
				pass = true;
			}
			else
				pass = false;
		}
		// The separator is appended so later paths are simply jwFolder plus a name, e.g. a folder
		// of data becomes data/ where the separator is a slash.
		jwFolder = folder + System.getProperty("file.separator");
		
		System.out.println(jwFolder);
		// A missing parameter becomes an empty string so the equals checks below cannot throw; no
		// branch matches it, and the response is closed empty.
		String action = request.getParameter("action");
		if (action == null)
			action = "";
		
		// Taken before the branches so every action, unknown ones included, ends at the shared
		// flush and close at the bottom.
		DataOutputStream out = new DataOutputStream(response.getOutputStream());
		response.setContentType(CONTENT_TYPE);

		if (action.equals(ACTEXPORTDAT)) {
			// The body is the record the client wrote with its writeObject, so the reads in
			// readObject must follow the same field order.
			DataInputStream dis = new DataInputStream(request.getInputStream());
			FocalDataRecordManager fdr = new FocalDataRecordManager();
			//get the manager with the DAT
			fdr.readObject(dis);
			// PrintWriter truncates an existing file, so a second export under the same name
			// replaces the earlier .dat file.
			File f = new File(jwFolder + baseName(fdr.getName()));
			f.createNewFile();
			PrintWriter pw = new PrintWriter(f);

			// The preamble goes first because its first line names the line on which data begins,
			// and that count assumes nothing precedes it.
			ArrayList listOut = getDATContent(fdr);
			printLines(pw, listOut);
			List entries = fdr.getEntries();
			String entryKey = null;
			String entryValue = null;
			// Each entry becomes one line of time, comma-space and code key, e.g. a time of 1500
			// gives a line starting "1500, ".
			for (int i = 0; i < entries.size(); i++) {
				CodeEntry codeEntry = (CodeEntry) entries.get(i);
				entryKey = String.valueOf(codeEntry.getObservationTime());
				entryValue = codeEntry.getCode().getKey();
				if (!entryValue.equals(FIELD_EOF))
					printProperty(pw, entryKey, entryValue, COMMA_SPACE);
			}
			// The closing EOF line takes the record's duration as its time, so each file ends with
			// exactly one EOF line whatever the entries held.
			entryKey = String.valueOf(fdr.getDuration());
			entryValue = FIELD_EOF;
			printProperty(pw, entryKey, entryValue, COMMA_SPACE);
			pw.flush();
			pw.close();

		} else if (action.equals(ACTIMPORTFMFNAMES)) {
			File dir = new File(jwFolder);

			String[] children = dir.list();
			if (children == null) {
				// Either dir does not exist or is not a directory
			} else {
				for (int i = 0; i < children.length; i++) {
					// Get filename of file or directory
					String filename = children[i];
				}
			}

			// Only list the .fmf files
			FilenameFilter filter = new FilenameFilter() {
				// The suffix test is case-sensitive, so a name ending in .FMF is not listed.
				public boolean accept(File dir, String name) {
					if (name.endsWith(".fmf"))
						return true;
					else
						return false;
				}
			};
			// dir.list returns null when the folder is missing or cannot be read; nothing is then
			// written and the body stays empty.
			children = dir.list(filter);
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// writeUTF puts a two-byte length before each name's modified UTF-8 bytes, so
					// a reader must call readUTF once per name until the stream ends.
					out.writeUTF(children[i]);
				}
			}
		}

		else if (action.equals(ACTIMPORTFMF)) {
			File dir = new File(jwFolder);
			// The fmf parameter names a file inside jwFolder; loadFMFFromFile keeps only its last
			// path element.
			String fmfFileName = request.getParameter("fmf");
			FocalMasterRecord fmr = loadFMFFromFile(fmfFileName);
			// The whole record is serialized with writeObject onto the response. The client must
			// read it with the matching readObject. A file that does not load answers an error.
			if (fmr == null)
				response.sendError(HttpServletResponse.SC_NOT_FOUND, fmfFileName);
			else
				fmr.writeObject(out);
		}

		// Shared by all branches; for exportDAT and unknown actions the body is empty.
		out.flush();
		out.close();

	}

	/**
	 * Routes POST into the same dispatch, which exportDAT relies on because its record arrives in
	 * the request body.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	public void destroy() {
	}

	// Drops any directory part so a client-supplied name stays inside jwFolder
	private static String baseName(String name) {
		return (name == null) ? null : new File(name).getName();
	}

	/**
	 * Five fixed comment lines; Name and Format are left blank and Updated carries the server's
	 * current local time in Date.toString form.
	 */
	public List getHeader() {
		// Header
		ArrayList header = new ArrayList(5);
		header.add(0, "#-----------------------------------------------------------");
		header.add(1, "# Name: ");
		header.add(2, "# Format: ");
		header.add(3, "# Updated: " + new GregorianCalendar().getTime().toString());
		header.add(4, "#-----------------------------------------------------------");
		return header;
	}

	/**
	 * Slot 0 holds a placeholder that is replaced at the end by FirstLineOfData, because the line
	 * count is known only after every other line is added.
	 */
	public ArrayList getDATContent(FocalDataRecordManager fdr) {

		ArrayList result = new ArrayList();
		result.add(" ");

		// Preamble
		List defaultHeader = this.getHeader();
		for (int i = 0; i < defaultHeader.size(); i++) {
			result.add(defaultHeader.get(i));
		}
		result.add(" ");

		// FMF
		String fmfLine = "FocalMasterFile=" + fdr.fmfName;
		result.add(fmfLine);
		result.add(" ");

		// Start/stop time
		Date startDate = new Date(fdr.getStartTime());
		String startDateTime = new String(startDate.toString());
		String startTimeComments = "# Observation started: " + startDateTime;
		result.add(startTimeComments);
		String startTime = "StartTime=" + String.valueOf(startDate.getTime());
		result.add(startTime);
		Date stopped = new Date(fdr.getStopTime());
		String stopDateTime = (stopped == null) ? "TBD" : stopped.toString();

		String stopTimeComments = "# Observation stopped: " + stopDateTime;
		result.add(stopTimeComments);
		String stopTime = "StopTime="
				+ ((stopped == null) ? "" : String.valueOf(stopped.getTime()));
		result.add(stopTime);
		result.add(" ");

		// Questions + Answers
		String[] answers = fdr.getAnswers();
		// One blank line is added per question without an answer, so answers plus padding fill
		// NUMBER_OF_QUESTIONS lines when there are no more answers than that, e.g. 4 answers
		// against a limit of 6 add 2 blank lines.
		int emptyAnswers = FocalMasterRecord.NUMBER_OF_QUESTIONS - answers.length;
		for (int i = 0; i < answers.length; i++) {
			String answerKey = FIELD_ANSWER + FIELD_DOT
					+ String.valueOf(i + 1);
			String answerValue = answers[i];
			// Newlines inside an answer become <BR> so each answer stays on a single key=value
			// line.
			if (answerValue.indexOf('\n') >= 0)
				answerValue = StringExtensions.replaceAll(answerValue,
						new String(new char[] { '\n' }), "<BR>");
			String answer = answerKey + "=" + answerValue;
			result.add(answer);
		}
		if (emptyAnswers > 0) {
			for (int i = 0; i < emptyAnswers; i++) {
				result.add(" ");
			}
		}

		// labels
		for (int i = 0; i < 3; i++)
			result.add(" ");
		// The last preamble line; the entry lines written after the list start the data.
		result.add("#BEGIN DATA");

		// Set FirstLineOfData as first line
		int firstDataLine = result.size() + 1;
		String totalLinesStr = "FirstLineOfData="
				+ String.valueOf(firstDataLine);
		result.set(0, totalLinesStr);

		return result;
	}

	/**
	 * Prints each element's toString on its own line, so each list element adds exactly one line
	 * as long as it holds no newline.
	 */
	public void printLines(PrintWriter out, List lines) {
		Iterator i = lines.iterator();
		while (i.hasNext())
			out.println(i.next());
	}

	/**
	 * Writes key, separator and value as one line, e.g. key 1500 and value EOF with COMMA_SPACE
	 * give "1500, EOF".
	 */
	public void printProperty(PrintWriter out, String key, String value,
			String separator) {
		out.println(key + separator + value);
	}

	/**
	 * The record is named by the requested file name as given, while the file opened is that
	 * name's last path element inside jwFolder; returns null after printing the trace when
	 * LoadSaveException is thrown.
	 */
	public FocalMasterRecord loadFMFFromFile(String fmfFileName) {
		File file = new File(jwFolder + baseName(fmfFileName));
		FocalMasterFile fmf = new FocalMasterFile();
		FMFLoadSaver loader = new FMFLoadSaver();
		// fmf goes in through the option and is read after loading, so loadFromFile must run
		// before any getter on fmf below.
		LoadSaveOption lso = new LoadSaveOption(fmf, FMFLoadSaver
				.getFileFormat(), file);
		FocalMasterRecord fmr = new FocalMasterRecord(fmfFileName);
		//load the fmf from the file
		try {
			loader.loadFromFile(lso);
		} catch (LoadSaveException lse) {
			lse.printStackTrace();
			return null;
		}
		CodeMapSet cms = fmf.getCodes();

		// Behaviors
		cms.getBehaviorList();
		// Each behaviour CodeMap is reduced to a plain Code holding only its key and description.
		Vector behavior = new Vector(cms.getBehaviorList());
		Vector behaviorList = new Vector();
		for (int i = 0; i < behavior.size(); i++) {
			CodeMap cm = (CodeMap) behavior.get(i);
			String codeKey = cm.getCode().getKey();
			String codeDesc = cm.getValue().getDescription();
			Code code = new Code(codeKey, codeDesc);
			behaviorList.add(code);
		}
		fmr.setBehaviors(behaviorList);

		// Modifiers
		Vector modifier = new Vector(cms.getModifierList());
		Vector modifierList = new Vector();
		for (int i = 0; i < modifier.size(); i++) {
			CodeMap cm = (CodeMap) modifier.get(i);
			String codeKey = cm.getCode().getKey();
			String codeDesc = cm.getValue().getDescription();
			Code code = new Code(codeKey, codeDesc);
			modifierList.add(code);
		}
		fmr.setModifiers(modifierList);

		// Other fields
		fmr.setCountUp(fmf.isCountUp());
		fmr.setSoundOn(fmf.isSoundOn());
		fmr.setDuration(fmf.getDuration());
		fmr.setNotes(fmf.getNotes());
		fmr.setSupplementaryInfo(fmf.getSupplementaryInfo());
		//set the questions
		String[] questions = new String[fmf.getQuestions().size()];
		for (int i = 0; i < questions.length; i++)
			questions[i] = (String) fmf.getQuestions().get(i);

		fmr.setQuestions(questions);

		return fmr;
	}

}
