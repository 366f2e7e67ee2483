package com.renretro.structureviews.io;

/**
 * To throw when load is cancelled.
 */
public class LoadCancelledException extends RuntimeException {

	private static final long serialVersionUID = -8000106994281632363L;

	/** Same as {@link #decodeString(String)}. */
	public static String getString(String s) {
		return decodeString(s);
	}

	/** Same as {@link #decodeString(String)}. */
	public static String decode(String s) {
		return decodeString(s);
	}

	/** Same as {@link #decodeString(String)}. */
	public static String $(String s) {
		return decodeString(s);
	}

	public static String decodeString(String encoded) {
		int unusedKey = 5 << 4 ^ (3 << 2 ^ 1);
		int length = encoded.length();
		char[] chars = new char[length];
		int secondKey = 3;
		int index;
		int next = index = length - 1;
		int firstKey = 3 << 3 ^ 4;
		// characters are decoded from the end, alternating between two keys
		for (; next >= 0; next = index) {
			int position = index;
			char current = encoded.charAt(position);
			index--;
			chars[position] = (char) (current ^ firstKey);
			if (index < 0) {
				break;
			}
			int otherPosition = index;
			index--;
			chars[otherPosition] = (char) (encoded.charAt(otherPosition) ^ secondKey);
		}
		return new String(chars);
	}
}
