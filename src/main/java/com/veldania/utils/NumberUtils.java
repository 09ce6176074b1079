/*
 * Number helpers: a syntax check for Java-style numeric literals, a digits-only check, parsers
 * that return 0 instead of throwing, a bounded random int, and two-place rounding. isNumber scans
 * the characters once. Flags track whether a dot, an exponent or a digit has been seen, and the
 * final character is handled separately, so that a type suffix can be checked against them.
 */
package com.veldania.utils;

import java.util.Random;

public class NumberUtils {
	/**
	 * Accepts an optional leading minus, lower-case 0x hex, decimals, an exponent with optional
	 * sign, and one trailing d/D/f/F or l/L. "-0x1F", "1e+5", "2.5f" and "7L" are true; "1.", "1e"
	 * and "1e5L" are false.
	 */
	public static boolean isNumber(String s) {

		// chars[start] below needs at least one character, so empty input must stop here.
		if(!AppUtils2.isNotEmpty(s)) {
			return false;
		}

		boolean seenDot = false;
		boolean seenExp = false;
		boolean justSeenExp = false;
		boolean seenDigit = false;

		int start = 0;
		int sz = s.length();
		final char[] chars = s.toCharArray();

		// Check for leading minus
		if (chars[start] == '-') {
			// After a lone "-", start equals the length. The loop is then skipped, and the result
			// falls through to the final return, which is false because no digit was seen.
			start++;
		}

		// Deal with leading 0x
		if (sz > start + 1 && chars[start] == '0' && chars[start + 1] == 'x') {
			// Only a lower-case 'x' is matched here. "0X1F" goes to the decimal loop, which
			// rejects the 'X'.
			start += 2;
			if (start == sz) {
				// String is '0x'
				return false;
			}
			for (int i = start; i < chars.length; i++) {
				char c = chars[i];
				if (!((c >= '0' && c <= '9')
						|| (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
					return false;
				}
			}
			return true;
		}

		// The last character is checked after the loop
		int end = sz - 1;
		// The loop covers every character except the last. For "2.5f", it reads '2', '.' and '5',
		// and leaves 'f' to the suffix checks below.
		for (; start < end || (start < end + 1 && justSeenExp && !seenDigit); start++) {
			if (chars[start] >= '0' && chars[start] <= '9') {
				seenDigit = true;
				justSeenExp = false;
			} else if (chars[start] == '.') {
				// A dot after an exponent is refused, so "1e2.5" is false, and a second dot is
				// refused too.
				if (seenDot || seenExp) {
					return false;
				}
				seenDot = true;
			} else if (chars[start] == 'e' || chars[start] == 'E') {
				if (seenExp) {
					return false;
				}
				if (!seenDigit) {
					return false;
				}
				seenExp = true;
				justSeenExp = true;
			} else if (chars[start] == '+' || chars[start] == '-') {
				if (!justSeenExp) {
					return false;
				}
				// a digit must follow the sign
				justSeenExp = false;
				// Clearing seenDigit means the exponent needs its own digit after the sign, so
				// "1e+" ends false.
				seenDigit = false;
			} else {
				return false;
			}
		}
		// This handles the last character. After a full pass, start points at it, so this branch
		// is reached for any input that got through the loop.
		if (start < chars.length) {
			char c = chars[start];

			if (c >= '0' && c <= '9') {
				return true;
			}
			// Deal with 'e|E'
			if (c == 'e' || c == 'E') {
				return false;
			}
			// Trailing type qualifier
			if (!justSeenExp && (c == 'd' || c == 'D' || c == 'f' || c == 'F')) {
				// With a suffix, at least one digit must come before it, so ".f" is false and
				// "5.f" is true.
				return seenDigit;
			}
			if (c == 'l' || c == 'L') {
				return seenDigit && !seenExp;
			}
			return false;
		}
		// Reached only when the scan already ran past the end, as for "-". It gives false unless a
		// digit was seen and no exponent is left dangling.
		return !justSeenExp && seenDigit;

	}

    /**
     * Package-private. With '-' as the other character, "12-34" is true and "12a4" is false.
     */
    static boolean containsOnlyDigitsOr(String string, char other) {
        try{
            char[] charArray = string.toCharArray();
            for (char c : charArray) {
                // A null string throws inside the try and ends at true, as does an empty one.
                if (!((c >= '0') && (c <= '9')) && (c != other)) {
                    return false;
                }

            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

	/**
	 * Null or unparsable text gives 0. Float.parseFloat also accepts forms such as "NaN" and
	 * "1e3", so these return NaN and 1000 rather than 0.
	 */
	public static float parseFloatOrZero(String str) {
		try {
			return Float.parseFloat(str);
		} catch (Exception ignored) {}

		return 0;
	}

	public static int parseIntOrZero(String str) {
		try {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                // Decimal text is rounded: "3.6" gives 4, and "3e9" clamps to Integer.MAX_VALUE
                // through Math.round. Null or unparsable text gives 0.
                return Math.round(Float.parseFloat(str));
            }
		} catch (Exception ignored) {}

		return 0;
	}

	/**
	 * Returns random integer between min and max.
	 * @param min minimum value (inclusive)
	 * @param max maximum value (inclusive)
	 * @return random value between min and max.
	 */
	public static int randomInt(int min, int max) {
		//noinspection UnsecureRandomNumberGeneration
		Random rand = new Random();

		// nextInt needs a positive bound, so max must be at least min. For 1..6 this is nextInt(6)
		// + 1.
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Rounds a double value to 2 decimal places
	 * @param value input value
	 * @return value rounded to 2 decimal places
	 */
	public static double roundTo2Places(final double value) {
		// Math.round returns a long, and the cast keeps the division in floating point. For
		// example, 1.006 gives 100.6, then 101, then 1.01.
		return (double)Math.round(value * 100) / 100;
	}
}
