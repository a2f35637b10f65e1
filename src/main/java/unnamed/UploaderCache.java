/*
 * Process-wide map from file path to Uploader. FileUploader uses it to find an upload again for
 * commit, cancel and status checks.
 */
package unnamed;

import com.selrovel.protocol.upload.Uploader;

import java.util.HashMap;

public class UploaderCache {

    private static volatile UploaderCache instance;

    public static UploaderCache getInstance(){
        // Created lazily on first use.
        if(instance == null){
            instance = new UploaderCache();
        }
        return instance;
    }


    private HashMap<String, Uploader> uploaders;

    private UploaderCache(){
        uploaders = new HashMap<String, Uploader>();
    }

    private static final String toKey(String key){
        return key;
    }

    public void put(String key, Uploader uploader){
        // Null uploaders and null keys are ignored; a repeated key replaces the earlier uploader.
        if(uploader == null) return;
        key = toKey(key);
        if(key == null) return;
        uploaders.put(key, uploader);
    }

    public boolean contains(final String key){
        return uploaders.containsKey(key);
    }

    public Uploader get(String key){
        key = toKey(key);
        return uploaders.get(key);
    }

    public void remove(String key){
        uploaders.remove(key);
    }
}
