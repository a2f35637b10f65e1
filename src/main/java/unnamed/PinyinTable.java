package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// package-private pattern for contained singleton
class PinyinTable {

    private
    Properties unicodeTable = null;


    private PinyinTable() {
        loadUnicodeTable();
    }

    /*
     * This is contained singleton pattern
     *
     */

    // the InstanceHolder class creates the instance lazily without synchronized()
    static private
    class InstanceHolder {
        /**
         * The holder is initialised on first getInstance(). Class initialisation runs once even
         * with concurrent callers.
         */
        static final PinyinTable instance = new PinyinTable();
    }

    static
    PinyinTable getInstance() {
        return InstanceHolder.instance;
    }


    /*
     * Setters & Getters
     *
     */
    private
    void setUnicodeTable(Properties unicodeToHanyuPinyinTable) {
        this.unicodeTable = unicodeToHanyuPinyinTable;
    }

    private
    Properties getUnicodeTable() {
        return this.unicodeTable;
    }


    /*
     * Private methods
     *
     */
    private
    void loadUnicodeTable() {
        InputStream inStream = null;
        try {
            // The empty table is installed before loading, so a failed load leaves lookups
            // returning null instead of throwing. A missing resource surfaces here as an
            // IOException.
            setUnicodeTable(new Properties());
            inStream = ResourceLoader.openBufferedResource("/pinyindb/unicode_to_hanyu_pinyin.txt");
            getUnicodeTable().load(inStream);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeSilently(inStream);
        }
    }


    /*
     * Package-private methods
     *
     */

    /**
     * Returns the pinyin strings listed between the brackets of the record
     * for the given character, or null if there is no valid record.
     */
    String[] getPinyinStrings(char src) {
        // Both invalid records and absent keys end as null.
        String record = findPinyinRecord(src);

        if (isValidRecord(record) == false) {
            return null;
        }
        // else:

        final String SYMBOL_LEFT_BRACKET = "(";

        // get all content between the brackets
        int leftBracketPos = record.indexOf(SYMBOL_LEFT_BRACKET);
        // Takes everything between the first "(" and the last ")". A record "(a1,b2)" gives the
        // strings "a1" and "b2".
        int rightBracketPos = record.lastIndexOf(")");
        int offsetAfterLeftBracket = leftBracketPos + SYMBOL_LEFT_BRACKET.length();

        // look at data between the brackets and
        // split the data into array
        String bracketsContent = record.substring(offsetAfterLeftBracket, rightBracketPos);

        return bracketsContent.split(",");
    }

    private
    boolean isValidRecord(String record) {
        if (record == null) {
            return false;
        }
        // else:

        // there are some invalid records, e.g. (none0)
        // we need to filter them out via a special case:

        final String INVALID_RECORD_MARKER = "(none0)";
        // "(none0)" has brackets, so it must be rejected before the generic bracket check.
        if (record.equals(INVALID_RECORD_MARKER)) {
            return false;
        }

        // general case:

        final String LEFT_BRACKET = "(";
        final String RIGHT_BRACKET = ")";

        if (record.startsWith(LEFT_BRACKET)
                &&
                record.endsWith(RIGHT_BRACKET)) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * Private methods
     *
     */
    private
    String findPinyinRecord(char c) {
        String key;

        int codePointOfChar = (int) c;
        // The key is the upper-case hex of the UTF-16 char with no padding: 'A' (65) looks up
        // "41". Characters outside the BMP are looked up one surrogate half at a time.
        key = Integer.toHexString(codePointOfChar).toUpperCase();

        String value = getUnicodeTable().getProperty(key);
        if (isValidRecord(value)) {
            return value;
        } else {
            return null;
        }
    }

}
