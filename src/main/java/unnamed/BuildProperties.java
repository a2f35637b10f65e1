package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;

public class BuildProperties {
    /**
     * This is a weak reference, so the parsed properties can be collected once no caller holds the
     * instance. The next getInstance then reads the file again.
     */
    private static WeakReference<BuildProperties> instance;

    private final Properties properties;

    /**
     * Throws IOException whenever a new instance has to be built and build.prop cannot be read.
     */
    public static BuildProperties getInstance() throws IOException {
        BuildProperties result = null;
        if (instance != null) {
            result = instance.get();
        }
        if (result == null) {
            result = new BuildProperties();
            instance = new WeakReference<BuildProperties>(result);
        }

        return result;
    }

    private BuildProperties() throws IOException {
        this.properties = new Properties();
        InputStream in = null;
        try {
            // Reads build.prop under the system root directory. The stream is closed even if load
            // fails.
            File build_prop = new File(Environment.getRootDirectory(), "build.prop");
            in = new FileInputStream(build_prop);
            properties.load(in);
        } finally {
            if (in != null) in.close();
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
