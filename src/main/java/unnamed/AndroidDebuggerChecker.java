/*
 * Implements DebuggerChecker by reporting Android's Debug.isDebuggerConnected() state.
 */
package unnamed;

import android.os.Debug;

public final class AndroidDebuggerChecker implements DebuggerChecker {

  @Override public boolean isDebuggerConnected() {
    return Debug.isDebuggerConnected();
  }
}
