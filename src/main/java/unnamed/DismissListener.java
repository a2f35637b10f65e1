/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package unnamed;

public interface DismissListener {
    public void onDismiss();
}
