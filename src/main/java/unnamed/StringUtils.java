/*
 * Static string helpers for display and input checks: compact count formatting, blank and
 * Chinese-character tests, first-letter indexing, name length validation, truncation with a
 * suffix, left padding, mobile number matching and HTML-to-text conversion. The methods are
 * independent, except that truncate delegates to truncateWithSuffix and stripHtml to htmlToText.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对字符串进行一些比较复杂的操作.

 */
public class StringUtils {
	
        /**
         * Matches only strings made entirely of characters from U+4E00 to U+9FA5; because of '+',
         * the empty string does not match.
         */
        private static final Pattern chinesePattern = Pattern
                        .compile("^[\u4E00-\u9FA5]+$");

        /**
         * 格式化显示数值：低于一万正常显示，高于一万显示x.x万，高于100W，显示100万+
         */
        public static String formatCount(long count) {
                String s;
                // Examples: 9999 stays "9999"; 12345 gives 1.2345, shown as "1.2万"; 1,000,000 and
                // above give "100万+". Negative counts fall into this first branch.
                if (count < 10000) {
                        s = "" + count;
                } else if (count < 1000000) {
                        float number = count / 10000f;
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("0.0" + "万");
                        s = String.format(df.format(number));
                } else {
                        s = "100万+";
                }
                return s;
        }

        /**
         * 判断字符串是否为null，或者全是空串<br/>
         * 示例：StringUtils.isBlank(" ")=====>true
         * 
         * @param str
         *            the string to be inspected
         * @return whether it is null or empty string
         */
        public static boolean isBlank(final String str) {
                if (str == null)
                        return true;
                return "".equals(str.trim());
        }

        /**
         * 判斷是否是中文
         */
        public static boolean isChinese(String name) {
                Matcher m = chinesePattern.matcher(name);
                return m.matches();
        }

        public static String firstLetter(String str) {
                if (str == null)
                        return "#";
                if (str.length() == 0)
                        return "#";
                char c = str.charAt(0);
                // Only ASCII letters pass; digits, symbols and non-Latin characters such as
                // Chinese all map to "#".
                if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                        return "#";
                }
                // Here c >= 'a' means lowercase, since non-letters were already rejected.
                if (c >= 'a') {
                        c = Character.toUpperCase(c);
                }
                return String.valueOf(c);

        }

        /**
         * 负责姓名的有效验证
         */
        public static String validateName(String name) {
                // Returns an error message, or null when the name is valid.
                if (TextUtils.isEmpty(name)) {
                        return "姓名不能为空";
                }
                name = name.trim();
                // A name made only of spaces passes isEmpty, but it trims to length 0 and fails
                // here.
                if (name.length() < 1 || name.length() > 20) {
                        return "昵称必须由1-20位的中文、数字、字母以及_组成";
                }
                return null;
        }

        /**
         * 对显示字符进行限定， 短于 length 的不显示“。。。” <br/>
         * 例如： <br/>
         * StringUtil.truncateWithDots(7, "china") <br/>
         * ====> china <br/>
         * StringUtil.truncateWithDots(7, "china day") <br/>
         * ====> chin... <br/>
         * 
         * @param length
         *            the number of chars including the three dots<br/>
         *            小于3则返回null
         * @param str
         *            the string to be truncated
         * 
         * @return the truncated string
         */
        public static String truncateWithDots(int length, String str) {
                if (length < 3) {
                        return null;
                }

                if (str != null && str.length() > length) {
                        // Keeps length-3 chars so the result, dots included, is exactly length
                        // chars.
                        str = str.subSequence(0, length - 3) + "...";
                }
                return str;
        }

        /**
         * Accepts 11 digits with prefix 13, 15 (third digit not 4), 147 or 18, then 8 more digits;
         * the pattern is compiled on every call.
         */
        public static boolean isMobile(String mobiles) {
                Pattern p = Pattern
                                .compile("^((13[0-9])|(15[^4,\\D])|(14[7])|(18[0-9]))\\d{8}$");
                Matcher m = p.matcher(mobiles);
                return m.matches();

        }

        /**
         * 对显示字符进行限定，长于 length 的截断并加后缀，<br>
         * e.g. <br>
         * StringUtils.truncateWithSuffix("china day", 7, "..."); <br>
         * ====> chin...
         * 
         * @param str
         * @param length
         *            max length including the suffix
         * @param suffix
         *            if empty, or longer than length, "." is returned
         */
        public static String truncateWithSuffix(String str, int length, String suffix) {
                // Returns "." when the suffix is null or empty, when length is shorter than the
                // suffix, or when str is null.
                if (suffix != null && suffix.length() > 0) {
                        int suffixLength = suffix.length();
                        if (length < suffixLength) {
                                return ".";
                        } else if (str == null) {
                                return ".";
                        } else {
                                if (str.length() > length) {
                                        // The result is exactly length chars long; e.g.
                                        // truncate("abcdef", 4) keeps 3 chars plus the one-char
                                        // ellipsis, giving "abc…".
                                        return str.subSequence(0, length - suffixLength) + suffix;
                                }
                                return str;
                        }
                }
                return ".";
        }

        /**
         * 对显示字符进行限定，长于 length 的截断并加…
         */
        public static String truncate(String str, int length) {
                return truncateWithSuffix(str, length, "…");
        }
        
    	public static String padLeft(String string, int minLength, char padChar) {
    		// Null strings and strings already long enough come back unchanged; e.g. ("7", 3, '0')
    		// gives "007".
    		if (string == null || string.length() >= minLength) {
    			return string;
    		}

    		final StringBuilder sb = new StringBuilder(minLength);
    		for (int i = string.length(); i < minLength; i++) {
    			sb.append(padChar);
    		}

    		sb.append(string);
    		return sb.toString();
    	}

    	public static String htmlToText(String text, boolean enableRetrun) {
    		// Null or whitespace-only input yields an empty string without parsing.
    		if (text == null || text.trim().equals(""))
    			return "";
    		String result = Html.fromHtml(text).toString();
    		if (!enableRetrun) {
    			// Removes every CR and LF, so text from separate lines is joined with no space
    			// between.
    			result = result.replaceAll("\r|\n", "");
    		} 
    		return result;
    	}

    	public static String stripHtml(String text) {
    		return htmlToText(text, false);
    	}

}
