package unnamed;

import com.alibaba.android.babylon.common.pinyin.sourceforge.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pin yin converter
 */
public class PinyinConverter2 {

    /**
     * Default format of pin yin
     */
    private final static HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

    static {
        // Lowercase output, no tone marks, with "v" standing in for u-umlaut.
        defaultFormat.setCaseType(CaseType.LOWERCASE);
        defaultFormat.setToneType(ToneType.WITHOUT_TONE);
        defaultFormat.setCharType(CharType.WITH_V);
    }

    /**
     * @param src original
     * @return pin yin
     */
    public static String toPinyin(String src) {
        return toPinyinWithInitial(src, false);
    }

    /**
     * @param src              original
     * @param appendFirstChars is need append first char
     * @return pin yin with first
     */
    public static String toPinyinWithInitial(String src, boolean appendFirstChars) {
        // Null or blank input is returned unchanged.
        if (StringUtils.isBlank(src)) {
            return src;
        }
        char[] chars = src.toCharArray();
        int count = 0;
        final int len = chars.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String ch = String.valueOf(chars[i]);
            // Whitespace is skipped and does not count toward the limit.
            if (StringUtils.isBlank(ch)) {
                continue;
            }
            if (StringUtils.isChinese(ch)) {
                String[] temp = null;
                try {
                    temp = PinyinHelper.toHanyuPinyinStrings(ch.toCharArray()[0],
                            defaultFormat);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    // ignore this exception
                }
                // A character with no pinyin record adds nothing, but its "^" separator is still
                // appended.
                if (temp != null && temp.length > 0) {
                    sb.append(temp[0]);
                }
            } else {
                sb.append(ch);
            }
            sb.append("^");
            // Appends the raw first character, not its pinyin, and only when index 0 is not blank.
            // Non-Chinese "ab" with the flag gives "a^a^b^".
            if (appendFirstChars && i == 0) {// The first char is appended once more
                sb.append(ch).append("^");
            }
            ++count;
            // At most 50 non-blank characters are converted.
            if (count >= 50) {// Most can take 50 words
                break;
            }
        }
        String pinyin = sb.toString();
        // The 100-character cap can cut through a syllable or a separator.
        if (pinyin.length() > 100) {
            pinyin = pinyin.substring(0, 100);
        }
        // Lowercases non-Chinese characters too.
        return pinyin.toLowerCase();
    }
}
