/*
 * Single-method callback that receives a VPlayerController in onPrepared.
 */
package unnamed;

import com.alibaba.vplayer.VPlayerController;

public interface OnPlayerPreparedListener {
    void onPrepared(VPlayerController controller);
}
