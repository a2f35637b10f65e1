/*
 * Delivers an SpduEvent to each listener in its Vector, printing any listener's exception so that
 * the remaining listeners still run.
 */
package unnamed;

import com.spdu.util.SpduEvent;

import java.util.Vector;

public class SpduEventDispatcher {
    private Vector<SpduEventListener> listeners = null;


    public SpduEventDispatcher() {
        this.listeners = new Vector<SpduEventListener>();
    }

    public void dispatch(SpduEvent e) {
        for(SpduEventListener l : this.listeners) {
            try {
                l.onSpduEvent(e);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
