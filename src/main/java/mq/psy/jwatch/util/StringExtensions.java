package mq.psy.jwatch.util;

public class StringExtensions {
	/**
	 * Replaces every occurrence of find in s by repl, literally.
	 */
	public static String replaceAll(String s, String find, String repl) {
		StringBuffer result = new StringBuffer();
		int from = 0;
		int at;
		while ((at = s.indexOf(find, from)) >= 0) {
			result.append(s.substring(from, at)).append(repl);
			from = at + find.length();
		}
		return result.append(s.substring(from)).toString();
	}
}
