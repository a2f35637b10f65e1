package unnamed;

public class Base62 {
	/**
	 * The alphabet is digits, then lowercase, then uppercase, which gives 62 symbols.
	 */
	private static final int alphabetLength = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
	private static final char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private static final int[] decodeTable = new int[123];

	static {
		for (int i = 0; i < 122; i++) {
			decodeTable[i] = -1;
		}
		for (int i = 0; i < alphabetLength; i++) {
			decodeTable[alphabet[i]] = i;
		}
	}

	/**
	 * Negative input is rejected. Zero is handled separately because the loop would produce an
	 * empty string. Examples: 61 -> "Z", 62 -> "10".
	 */
	public static String encode(long number) {
		if (number < 0) {
			throw new IllegalArgumentException("Number(Base62) must be positive: " + number);
		}
		if (number == 0) {
			return "0";
		}
		StringBuilder buf = new StringBuilder();
		while (number != 0) {
			buf.append(alphabet[(int) (number % alphabetLength)]);
			number /= alphabetLength;
		}
		return buf.reverse().toString();
	}
}
