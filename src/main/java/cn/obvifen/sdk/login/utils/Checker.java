package cn.obvifen.sdk.login.utils;

/**
 * Checks the real-name form before anything is sent.
 */
public class Checker {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_DIGITS = "10X98765432";

	/** A Chinese name of 2 to 15 characters; the middle dot of foreign names is allowed. */
	public static boolean checkPUsername(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}");
	}

	/** An 18-character resident ID: 17 digits and a check digit (0-9 or X) that matches them. */
	public static boolean checkPPeopleSign(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_DIGITS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
