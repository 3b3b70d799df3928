/*
 * Helpers for JMeter test code that decode percent-encoded text against a fixed table, pull ${...}
 * variable names out of a string, lazily load the "jmeter-ext" resource bundle, and test whether a
 * Perl5 regex matches somewhere in a string. The methods do not call each other. The only state
 * they share is the cached bundle and the public character table, which urlEncoding reads on every
 * call, so a change to either affects every later caller.
 */
package br.gov.tordetra.jmeter.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.jmeter.util.JMeterUtils;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;

public class JMeterExtUtil {

	/**
	 * Set by getResourceBundle on first use; because it is public and static, any code can also
	 * replace it or set it back to null, which makes the next getResourceBundle call load the
	 * bundle again.
	 */
	public static ResourceBundle myResources;

	/**
	 * Alternating pairs: each even index holds a character and the odd index after it holds that
	 * character's percent code. The array length must stay even, because the urlEncoding loop
	 * reads index i + 1 for every even i.
	 */
	public static String[] characters = { " ", "%20", "!", "%21", "\"", "%22",
			"#", "%23", "$", "%24", "%", "%25", "&", "%26", "'", "%27", "(",
			"%28", ")", "%29", "*", "%2A", "+", "%2B", ",", "%2C", "-", "%2D",
			".", "%2E", "/", "%2F", "0", "%30", "1", "%31", "2", "%32", "3",
			"%33", "4", "%34", "5", "%35", "6", "%36", "7", "%37", "8", "%38",
			"9", "%39", ":", "%3A", ";", "%3B", "<", "%3C", "=", "%3D", ">",
			"%3E", "?", "%3F", "@", "%40", "A", "%41", "B", "%42", "C", "%43",
			"D", "%44", "E", "%45", "F", "%46", "G", "%47", "H", "%48", "I",
			"%49", "J", "%4A", "K", "%4B", "L", "%4C", "M", "%4D", "N", "%4E",
			"O", "%4F", "P", "%50", "Q", "%51", "R", "%52", "S", "%53", "T",
			"%54", "U", "%55", "V", "%56", "W", "%57", "X", "%58", "Y", "%59",
			"Z", "%5A", "[", "%5B", "\\", "%5C", "]", "%5D", "^", "%5E", "_",
			"%5F", "`", "%60", "a", "%61", "b", "%62", "c", "%63", "d", "%64",
			"e", "%65", "f", "%66", "g", "%67", "h", "%68", "i", "%69", "j",
			"%6A", "k", "%6B", "l", "%6C", "m", "%6D", "n", "%6E", "o", "%6F",
			"p", "%70", "q", "%71", "r", "%72", "s", "%73", "t", "%74", "u",
			"%75", "v", "%76", "w", "%77", "x", "%78", "y", "%79", "z", "%7A",
			"{", "%7B", "|", "%7C", "}", "%7D", "~", "%7E", " ", "%7F", "\u20ac",
			"%80", " ", "%81", "\u201a", "%82", "\u0192", "%83", "\u201e", "%84", "\u2026", "%85",
			"\u2020", "%86", "\u2021", "%87", "\u02c6", "%88", "\u2030", "%89", "\u0160", "%8A", "\u2039",
			"%8B", "\u0152", "%8C", " ", "%8D", "\u017d", "%8E", " ", "%8F", " ", "%90",
			"\u2018", "%91", "\u2019", "%92", "\u201c", "%93", "\u201d", "%94", "\u2022", "%95", "\u2013",
			"%96", "\u2014", "%97", "\u02dc", "%98", "\u2122", "%99", "\u0161", "%9A", "\u203a", "%9B",
			"\u0153", "%9C", " ", "%9D", "\u017e", "%9E", "\u0178", "%9F", " ", "%A0", "\u00a1",
			"%A1", "\u00a2", "%A2", "\u00a3", "%A3", " ", "%A4", "\u00a5", "%A5", "|", "%A6",
			"\u00a7", "%A7", "\u00a8", "%A8", "\u00a9", "%A9", "\u00aa", "%AA", "\u00ab", "%AB", "\u00ac",
			"%AC", "\u00ad", "%AD", "\u00ae", "%AE", "\u00af", "%AF", "\u00b0", "%B0", "\u00b1", "%B1",
			"\u00b2", "%B2", "\u00b3", "%B3", "\u00b4", "%B4", "\u00b5", "%B5", "\u00b6", "%B6", "\u00b7",
			"%B7", "\u00b8", "%B8", "\u00b9", "%B9", "\u00ba", "%BA", "\u00bb", "%BB", "\u00bc", "%BC",
			"\u00bd", "%BD", "\u00be", "%BE", "\u00bf", "%BF", "\u00c0", "%C0", "\u00c1", "%C1", "\u00c2",
			"%C2", "\u00c3", "%C3", "\u00c4", "%C4", "\u00c5", "%C5", "\u00c6", "%C6", "\u00c7", "%C7",
			"\u00c8", "%C8", "\u00c9", "%C9", "\u00ca", "%CA", "\u00cb", "%CB", "\u00cc", "%CC", "\u00cd",
			"%CD", "\u00ce", "%CE", "\u00cf", "%CF", "\u00d0", "%D0", "\u00d1", "%D1", "\u00d2", "%D2",
			"\u00d3", "%D3", "\u00d4", "%D4", "\u00d5", "%D5", "\u00d6", "%D6", "\u00d7", "%D7", "\u00d8",
			"%D8", "\u00d9", "%D9", "\u00da", "%DA", "\u00db", "%DB", "\u00dc", "%DC", "\u00dd", "%DD",
			"\u00de", "%DE", "\u00df", "%DF", "\u00e0", "%E0", "\u00e1", "%E1", "\u00e2", "%E2", "\u00e3",
			"%E3", "\u00e4", "%E4", "\u00e5", "%E5", "\u00e6", "%E6", "\u00e7", "%E7", "\u00e8", "%E8",
			"\u00e9", "%E9", "\u00ea", "%EA", "\u00eb", "%EB", "\u00ec", "%EC", "\u00ed", "%ED", "\u00ee",
			"%EE", "\u00ef", "%EF", "\u00f0", "%F0", "\u00f1", "%F1", "\u00f2", "%F2", "\u00f3", "%F3",
			"\u00f4", "%F4", "\u00f5", "%F5", "\u00f6", "%F6", "\u00f7", "%F7", "\u00f8", "%F8", "\u00f9",
			"%F9", "\u00fa", "%FA", "\u00fb", "%FB", "\u00fc", "%FC", "\u00fd", "%FD", "\u00fe", "%FE",
			"\u00ff", "%FF" };

	/**
	 * Replaces each percent code with its character by walking the table in pairs. Each code is
	 * replaced wherever it occurs in the whole string, one pair at a time, so the order of pairs
	 * decides the result. "%25" is decoded last, so "%2541" ends up as "%41". The input must not
	 * be null, since replace is called on it directly.
	 */
	public static String urlEncoding(String url) {

		// Steps two entries at a time and replaces each occurrence of the code at i + 1 with the
		// character at i. "%25" is held back until the final replace so that a decoded percent
		// sign cannot start a new code for a later pair. Only uppercase hex codes are in the
		// table, so "%2F" becomes "/" while "%2f" is left as it is.
		for (int i = 0; i < characters.length; i += 2)
			if (!"%25".equals(characters[i + 1]))
				url = url.replace(characters[i + 1], characters[i]);
		return url.replace("%25", "%");
	}

	/**
	 * Collects the trimmed name inside each "${" ... "}" pair in order of appearance, keeping
	 * duplicates; a null string or one with no variables gives an empty list. For "a${x}b${ y }"
	 * the first pass takes indexes 3 to 4, giving "x"; the next search from index 3 finds "${" at
	 * 6 and "}" at 11, giving "y".
	 */
	public static List<String> splitVariables(String url) {
		List<String> rt = new ArrayList<String>();
		if (url != null) {
			int indexI = url.indexOf("${");
			int indexF = url.indexOf("}", indexI);
			// Stops once no "${" remains or the last "${" has no "}" after it. The search for "}"
			// starts at indexI, so a brace that comes before the "${" is never paired with it.
			while (indexI >= 0 && indexF > 0) {
				rt.add(url.substring(indexI + 2, indexF).trim());
				indexI = url.indexOf("${", indexI + 2);
				indexF = url.indexOf("}", indexI);
			}
		}
		return rt;
	}

	/**
	 * On the first call, loads the bundle named "jmeter-ext" from the classpath using the default
	 * locale, then returns the cached instance on later calls. If no such bundle exists,
	 * ResourceBundle.getBundle throws MissingResourceException and nothing is cached, so the next
	 * call tries again.
	 */
	public static ResourceBundle getResourceBundle() {
		if (myResources == null)
			myResources = ResourceBundle.getBundle("jmeter-ext");
		return myResources;
	}

	/**
	 * Returns true if the regex matches anywhere in the input, not only across the whole string.
	 * Compiled patterns come from the shared JMeter cache, so repeated calls with the same regex do
	 * not recompile it.
	 */
	public static boolean contains(String regex, String _input) {
		PatternMatcher matcher;
		Pattern searchPattern;
		// READ_ONLY_MASK compiles the pattern as read-only, which lets the single cached Pattern
		// be shared by every thread that uses the same regex.
		searchPattern = JMeterUtils.getPatternCache().getPattern(regex,
				Perl5Compiler.READ_ONLY_MASK);
		matcher = JMeterUtils.getMatcher();
		// Wrapping the text in a PatternMatcherInput lets matcher.contains scan from the start of
		// the text for the first match anywhere in it.
		PatternMatcherInput input = new PatternMatcherInput(_input);
		return matcher.contains(input, searchPattern);
	}

}
