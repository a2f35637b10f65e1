/*
 * Joins two parts with a hyphen, so a and b give a-b.
 */
package unnamed;

public class ErrorKeyBuilder {

    public static String buildKey(String busi, String type) {

        return busi+"-"+type;
    }
}
