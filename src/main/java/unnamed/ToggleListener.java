/*
 * Single-method callback interface that receives a boolean on/off state.
 */
package unnamed;

public interface ToggleListener {

    public void onToggle(boolean on);
}
