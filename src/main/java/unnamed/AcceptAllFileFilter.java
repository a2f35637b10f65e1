/*
 * A java.io.FileFilter whose accept returns true for every file.
 */
package unnamed;

import java.io.File;

public class AcceptAllFileFilter implements java.io.FileFilter {

    @Override
    public boolean accept(File file) {
        return true;
    }
}
