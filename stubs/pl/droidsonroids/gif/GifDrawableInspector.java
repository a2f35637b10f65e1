// Stand-in for the GIF library's frame inspector (pl.droidsonroids.gif, a native decoder this host
// does not have): told when the first and the last frame of a loop are drawn.
package pl.droidsonroids.gif;

public interface GifDrawableInspector {

    void onDrawFirstFrame(int totalFrame, int frameIndex);

    void onDrawLastFrame(int totalFrame, int frameIndex);
}
