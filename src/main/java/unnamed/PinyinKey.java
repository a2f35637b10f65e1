/*
 * Splits a pinyin string into its uppercase full spelling and the first letter of each syllable;
 * '^' starts a new syllable and ',' separates entries.
 */
package unnamed;

/**
 * 拼音索引key，把拼音字符串分解为全拼与首字母
 */
public class PinyinKey {
	/** 全拼 */
	private String fullSpelling;
	/** 首字母 */
	private String initials;

	public PinyinKey(String srcPinyin) {

		// A null source leaves both results empty.
		char[] wholeChars = new char[0];
		if (srcPinyin != null) {
			wholeChars = srcPinyin.toUpperCase().toCharArray();
		}

		String s = "", firstChar = "";
		StringBuilder initialsBuilder = new StringBuilder(), fullSpellingBuilder = new StringBuilder();
		boolean isFirstChar = true;

		for (char c : wholeChars) {
			// '^' only marks a syllable start and is never copied into either result.
			if (c == '^') {
				isFirstChar = true;
			} else if (c == ',') {
				// Commas are held back and written only before the next letter, so trailing commas
				// are dropped; "zhang^san,li" gives full "ZHANGSAN,LI" and initials "ZS,L".
				firstChar = firstChar + ",";
				s = s + ",";

				isFirstChar = true;
			} else {
				if (isFirstChar) {
					initialsBuilder.append(firstChar).append(c);
					firstChar = "";
				}
				fullSpellingBuilder.append(s).append(c);
				s = "";

				isFirstChar = false;
			}
		}

		firstChar = initialsBuilder.toString();
		fullSpelling = fullSpellingBuilder.toString();
		initials = firstChar;
	}

	public String getFullSpelling() {
		return fullSpelling;
	}

	public String getInitials() {
		return initials;
	}
}
