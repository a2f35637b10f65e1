/*
 * Single-method callback that receives a VPlayerController in onReleased.
 */
package unnamed;

import com.alibaba.vplayer.VPlayerController;

public interface OnPlayerReleasedListener {
    void onReleased(VPlayerController controller);
}
