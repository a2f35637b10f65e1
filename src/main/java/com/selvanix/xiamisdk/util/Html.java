package com.selvanix.xiamisdk.util;

/**
 * Turns the HTML character references in API strings back into characters.
 */
public class Html {

    private static final String[][] NAMED = {
            {"amp", "&"}, {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"apos", "'"}, {"nbsp", "\u00a0"},
    };

    /**
     * Replaces named (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;), decimal
     * (&amp;#39;) and hex (&amp;#x27;) references; anything else is left as it is. Null gives null.
     */
    public static String unescapeHtml(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i + 1) : -1;
            if (semi > i + 1 && semi - i <= 10) {
                String ref = s.substring(i + 1, semi);
                String value = null;
                if (ref.startsWith("#")) {
                    try {
                        int code = ref.startsWith("#x") || ref.startsWith("#X")
                                ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                        value = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        value = null;
                    }
                } else {
                    for (String[] named : NAMED) {
                        if (named[0].equals(ref)) {
                            value = named[1];
                            break;
                        }
                    }
                }
                if (value != null) {
                    out.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
