package com.telravio.directcontrol;

public final class StringUtils {

	private StringUtils() {
		// not used by design
	}

	/**
	 * Compares two strings for equality.
	 * 
	 * @param str1
	 *            The first string.
	 * @param str2
	 *            The second string.
	 * @return <code>true</code> if both strings are <code>null</code>, or both
	 *         are non-null and contain the same character sequence; otherwise
	 *         <code>false</code>.
	 */
	public static boolean equals(String str1, String str2) {
		boolean equals;

		// Two nulls are equal, but null and "" are not, because only reference nullness is checked
		// here.
		if ((str1 == null) && (str2 == null)) {
			equals = true;
		} else if ((str1 == null) || (str2 == null)) {
			equals = false;
		} else {
			equals = (str1.equals(str2));
		}

		return equals;
	}

	/**
	 * Determines if a string is empty. Note: An empty string is different than
	 * a string containing white-space. A string containing white space will not
	 * be considered empty.
	 * 
	 * @param str
	 *            The string to be tested. If <code>null</code> then this method
	 *            returns <code>true</code>.
	 * @return <code>true</code> if <code>str</code> is empty (<code>null</code>
	 *         or zero characters in length); otherwise <code>false</code>.
	 */
	public static boolean isEmpty(String str) {
		// The null test must come first so length() is never called on null.
		return ((str == null) || (str.length() == 0));
	}
}
