/*
 * Contract for objects that free their resources on release.
 */
package unnamed;

public interface Releasable {
    void release();
}
