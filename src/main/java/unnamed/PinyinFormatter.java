package unnamed;

import com.alibaba.android.babylon.common.pinyin.sourceforge.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Writes one raw syllable of the pinyin table ("zhong1", "lu:3", "ma5") in an output format: the
 * tone as a trailing number, left out or as a mark over the vowel; the u-umlaut as "u:", "v" or
 * "ü"; lower or upper case. A tone mark needs the umlaut written as "ü"; any other pairing with a
 * mark is refused.
 */
public class PinyinFormatter {

    private static final String VOWELS = "aeiouü";
    /** The vowel's marked forms for tones 1 to 4, one row per vowel in VOWELS order. */
    private static final String[] MARKED = {
            "āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ"
    };

    public static String format(String raw, HanyuPinyinOutputFormat outputFormat)
            throws BadHanyuPinyinOutputFormatCombination {
        if (raw == null) {
            return null;
        }
        if (outputFormat.getToneType() == ToneType.WITH_TONE_MARK
                && (outputFormat.getCharType() == CharType.WITH_V
                || outputFormat.getCharType() == CharType.WITH_U_AND_COLON)) {
            throw new BadHanyuPinyinOutputFormatCombination("tone marks cannot be used with v or u:");
        }

        String syllable = raw.toLowerCase();
        if (outputFormat.getToneType() == ToneType.WITHOUT_TONE) {
            syllable = syllable.replaceAll("[1-5]", "");
        } else if (outputFormat.getToneType() == ToneType.WITH_TONE_MARK) {
            syllable = markTone(syllable.replace("u:", "ü"));
        }

        if (outputFormat.getCharType() == CharType.WITH_V) {
            syllable = syllable.replace("u:", "v");
        } else if (outputFormat.getCharType() == CharType.WITH_U_UNICODE) {
            syllable = syllable.replace("u:", "ü");
        }

        if (outputFormat.getCaseType() == CaseType.UPPERCASE) {
            syllable = syllable.toUpperCase();
        }
        return syllable;
    }

    /**
     * Moves a trailing tone number (1-4) onto the vowel that carries it: "a" or "e" when there is
     * one, "o" in "ou", else the last vowel. Tone 5 (neutral) and a syllable without a number only
     * lose the number.
     */
    private static String markTone(String syllable) {
        if (syllable.isEmpty()) {
            return syllable;
        }
        char last = syllable.charAt(syllable.length() - 1);
        if (last < '1' || last > '5') {
            return syllable;
        }
        String base = syllable.substring(0, syllable.length() - 1);
        int tone = last - '0';
        if (tone == 5) {
            return base;
        }
        int at = base.indexOf('a');
        if (at < 0) {
            at = base.indexOf('e');
        }
        if (at < 0) {
            at = base.indexOf("ou");
        }
        if (at < 0) {
            for (int i = base.length() - 1; i >= 0; i--) {
                if (VOWELS.indexOf(base.charAt(i)) >= 0) {
                    at = i;
                    break;
                }
            }
        }
        if (at < 0) {
            // No vowel ("m", "ng"): the syllable is kept without its number.
            return base;
        }
        char vowel = base.charAt(at);
        char marked = MARKED[VOWELS.indexOf(vowel)].charAt(tone - 1);
        return base.substring(0, at) + marked + base.substring(at + 1);
    }
}
