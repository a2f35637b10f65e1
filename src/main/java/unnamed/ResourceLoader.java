package unnamed;

import java.io.BufferedInputStream;

/**
 * this class has package-private access and is used by classes within the
 * package.
 *
 */

class ResourceLoader {

    /**
     * The path is absolute from the classpath root. A missing resource is wrapped as-is and fails
     * on first read.
     */
    static
    BufferedInputStream openBufferedResource(String resourcePath) {
        return new BufferedInputStream(
            ResourceLoader.class.getResourceAsStream(resourcePath));
    }

}
