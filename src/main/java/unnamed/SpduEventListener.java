/*
 * Callback contract through which SpduEventDispatcher delivers SpduEvents to observers.
 */
package unnamed;

import com.spdu.util.SpduEvent;

import java.util.EventListener;

public interface SpduEventListener extends EventListener {

    void onSpduEvent(SpduEvent e);

}
