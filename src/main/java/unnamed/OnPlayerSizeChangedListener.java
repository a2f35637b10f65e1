/*
 * Callback that receives a VPlayerController together with a width and a height.
 */
package unnamed;

import com.alibaba.vplayer.VPlayerController;

public interface OnPlayerSizeChangedListener {
    void onSizeChanged(VPlayerController controller, int width, int height);
}
