package unnamed;

import com.alibaba.android.babylon.common.pinyin.sourceforge.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 *
 * les caractères chinois correspondent à une chaîne pinyin.
 *
 */

public class PinyinHelper {

    /**
     * @param ch les caractères chinois.
     * @param outputFormat  pinyin format
     * @return le pinyin (String [])
     */
    public static String[] toHanyuPinyinStrings(char ch, HanyuPinyinOutputFormat outputFormat)
            throws BadHanyuPinyinOutputFormatCombination {
        // Returns null when the table has no valid record for ch.
        return formatPinyinStrings(ch, outputFormat);
    }


    /**
     * convertit le pinyin natif présenté dans <b>unicode_to_hanyu_pinyin.txt</b>
     * pour pinyin chaîne en fonction HanyuPinyinOutputFormat
     *
     * @param ch les caractères chinois
     * @param outputFormat sortie pinyin format
     * @return le pinyin formaté (String [])
     */
    private static String[] formatPinyinStrings(char ch, HanyuPinyinOutputFormat outputFormat)
            throws BadHanyuPinyinOutputFormatCombination {
        // The array is freshly split for each call, so formatting it in place leaves the table
        // untouched.
        String[] pinyinStrings = getRawPinyinStrings(ch);
        if (pinyinStrings != null) {
            for (int i = 0; i < pinyinStrings.length; i++) {
                pinyinStrings[i] = PinyinFormatter.format(pinyinStrings[i], outputFormat);
            }
        } else {
            pinyinStrings = null;
        }

        return pinyinStrings;
    }

    /**
     * Retourne le tableau des String pour la réprésentation du pinyin natif des caractères
     * chinois.
     *
     * @param ch les caractères chinois
     * @return le pinyin natif (String [])
     */
    private static String[] getRawPinyinStrings(char ch) {
        // The first call loads the whole table from the classpath.
        return PinyinTable.getInstance().getPinyinStrings(ch);
    }
}
