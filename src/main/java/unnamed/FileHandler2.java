package unnamed;

import java.io.File;

/**
 * Handler for files.
 */
public interface FileHandler2 {

    /**
     * Handle the given files.
     *
     * @param files the files to handle.
     */
    void handleFiles(File... files);
}
