/*
 * Decides for each evicted absolute path whether its file stays on disk.
 */
package unnamed;

public interface EvictionFilter {
    boolean shouldKeep(String path);
}
