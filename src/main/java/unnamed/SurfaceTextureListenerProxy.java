/*
 * Remembers the TextureView's surface state and forwards each callback to one delegate that can
 * attach or detach at any time. A delegate attached late is replayed the available and size calls.
 * Detaching replays destroyed, so the delegate always sees a matching pair.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import junit.framework.Assert;

public class SurfaceTextureListenerProxy implements TextureView.SurfaceTextureListener {

    private TextureView.SurfaceTextureListener delegate;
    private boolean surfaceAvailable;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 means no size is known; onSurfaceTextureDestroyed resets to it.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    public void bind(TextureView surfaceTextureView) {
        surfaceTextureView.setSurfaceTextureListener(this);
    }

    public synchronized void setDelegate(TextureView.SurfaceTextureListener listener) {
        // Fails with a junit assertion if a delegate is already set; clearDelegate must run first.
        // When the surface exists it is replayed as available, then as a size change.
        Assert.assertNull(delegate);

        delegate = listener;

        if (surfaceAvailable) {
            delegate.onSurfaceTextureAvailable(surfaceTexture, surfaceWidth, surfaceHeight);
        }

        if (surfaceWidth > 0) {
            delegate.onSurfaceTextureSizeChanged(surfaceTexture, surfaceWidth, surfaceHeight);
        }
    }

    public synchronized void clearDelegate() {
        // Fails with a junit assertion if no delegate is set.
        Assert.assertNotNull(delegate);

        if (surfaceAvailable) {
            delegate.onSurfaceTextureDestroyed(surfaceTexture);
        }

        delegate = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceAvailable = true;
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;

        if (delegate != null) {
            delegate.onSurfaceTextureAvailable(texture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;

        if (delegate != null) {
            delegate.onSurfaceTextureSizeChanged(texture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surfaceAvailable = false;
        surfaceWidth = -1;
        surfaceHeight = -1;
        surfaceTexture = null;

        if (delegate != null) {
            delegate.onSurfaceTextureDestroyed(texture);
        }

        // Returns true whatever the delegate would answer, which on Android tells the TextureView
        // to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (delegate != null) {
            delegate.onSurfaceTextureUpdated(texture);
        }
    }
}
