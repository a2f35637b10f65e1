/*
 * Defines the controls shared by the rotation animation implementations.
 */
package unnamed;

public interface RotationAnimation {
    void setDuration(int duration);

    void setRepeatCount(int repeatCount);

    void start();

    void pause();

    void resume();
}
