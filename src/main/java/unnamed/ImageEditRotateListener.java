package unnamed;

/**
 * Told by ChartletLayout when the picture is turned with two fingers: the angle turned, in whole
 * degrees (start angle minus end angle). The editors snap it to a quarter turn.
 */
public interface ImageEditRotateListener {
    void onRotate(int angle);
}
