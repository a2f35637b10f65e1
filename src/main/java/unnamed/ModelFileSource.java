/*
 * Supplies model bytes by reading each configured path in full, either from the app's assets or
 * from the file system, as chosen by a source type fixed at construction. The only public factory,
 * fromFiles, picks the file-system branch. loadModels returns one byte array per path in path
 * order. It returns null when paths is null, the type matches neither constant, or any single path
 * fails.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelFileSource implements ModelSource {
    private static final int TYPE_ASSETS = 0;
    private static final int TYPE_FILES = 1;

    public static ModelFileSource fromFiles(String[] filePaths) {
        return new ModelFileSource(TYPE_FILES, filePaths);
    }

    /**
     * Private, so each instance comes from a factory, and fromFiles is the only one.
     */
    private ModelFileSource(int resourceType, String[] filePaths) {
        sourceType = resourceType;
        paths = filePaths;
    }

    private int sourceType = 0;
    private String[] paths = null;

    @Override
    public int countModels() {
        return paths == null? 0 : paths.length;
    }

    @Override
    public byte[][] loadModels(Context ctx) {
        byte[][] result = null;
        // A sourceType matching neither constant leaves result null.
        if(TYPE_ASSETS == sourceType) {
            result = loadFromAssets(ctx);
        } else if(TYPE_FILES == sourceType) {
            result = loadFromFiles();
        }

        return result;
    }

    private byte[][] loadFromAssets(Context ctx) {
        byte[][] models = null;

        if(paths != null) {
            int countModel = paths.length;
            // An empty paths array yields an empty outer array rather than null.
            models = new byte[countModel][];

            for(int i=0; i<countModel; i++) {
                String path = paths[i];
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream inputStream = ctx.getAssets().open(path);
                    // Reads in 16384-byte chunks until read returns -1 and appends each chunk, so
                    // a 40000-byte model takes three reads.
                    byte[] temp = new byte[16384];
                    int len;

                    while ((len = inputStream.read(temp)) != -1) {
                        baos.write(temp, 0, len);
                    }

                    inputStream.close();
                    models[i] = baos.toByteArray();
                }catch (IOException e) {
                    e.printStackTrace();
                    // Drops the models already read, so callers get either every model or null.
                    models = null;
                    break;
                }
            }
        }

        return models;
    }

    private byte[][] loadFromFiles() {
        byte[][] models = null;

        if(paths != null) {
            int countModel = paths.length;
            models = new byte[countModel][];

            for(int i=0; i<countModel; i++) {
                String path = paths[i];
                File file = new File(path);
                // A missing path is treated the same as a read failure: the whole result becomes
                // null.
                if(!file.exists()) {
                    models = null;
                    break;
                }
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] temp = new byte[16384];
                    int len;

                    while ((len = inputStream.read(temp)) != -1) {
                        baos.write(temp, 0, len);
                    }

                    inputStream.close();
                    models[i] = baos.toByteArray();
                }catch (IOException e) {
                    e.printStackTrace();
                    models = null;
                    break;
                }
            }
        }

        return models;
    }
}
