/*
 * isEnabled always returns false, and check ignores its argument and does nothing.
 */
package pnf.this_.object.does.not;

public class Exist {

    public Exist() {
    }

    public static boolean isEnabled()
    {
        return false;
    }

    public void testdex2jarcrash(byte flag, int value) {
    }

    public static void check(int value)
    {
    }

    public static int value;
}
