/*
 * Brings a local web-app resource tree in line with a JSON manifest. onPreExecute checks the
 * network and picks an "update" staging directory with at least 1 MB free, and the ready flag
 * gates doInBackground. doInBackground compares each webapp's version and each file's md5 with the
 * stored config, downloads changed files into staging and verifies their md5. It then copies
 * staging over rootDir, writes the manifest as version.config, deletes files the manifest no
 * longer lists and clears staging. Its integer result (0 not run, 2 success, 4 cancelled,
 * negatives for errors) is turned by onPostExecute into a state and listener calls.
 */
package unnamed;

import com.selrovel.sdk.android.common.MD5Util;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateTask extends AsyncTask<String, String, Integer> {
    /**
     * Size of each chunk read from a download.
     */
    private final int bufferSize = 8192;//定义默认的Buffer为8k
    /**
     * 1 MB; prepareCacheDir rejects a staging directory whose free space is below this.
     */
    private final long minFreeSpace = 1 * 1024 * 1024;
    private Context context;
    /**
     * Staging directory for downloads; it stays null unless onPreExecute finds one with enough
     * free space.
     */
    private File cacheDir = null;
    private String rootDir;
    /**
     * Set only when both the network check and the space check pass.
     */
    private boolean ready = false;
    private UpdateCallbacks.UpdateListener listener;
    private int state = 0;//当前执行状态 0-未执行 1-更新中 2-更新成功 3-失败 4-用户中途取消

    public UpdateTask(Context context, String rootDir) {
        this.context = context;
        this.rootDir = rootDir;
    }

    public void setListener(UpdateCallbacks.UpdateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // ready stays false here, so doInBackground returns 0 and onPostExecute leaves the state
        // unchanged; the state is set to 3 (failed) where the error is reported.
        if(!isNetworkAvailable()){
            state = 3;
            if(listener != null){
                listener.onError(-1, "Network anomaly, please try again later.");
            }
            return;
        }

        // When space is short, prepareCacheDir reports -2 and sets state 3 itself, so ready stays
        // false without a second error call.
        cacheDir = prepareCacheDir();
        if(cacheDir != null){ //存储空间不足时没有缓存目录
            ready = true;
        }
    }

    @Override
    protected Integer doInBackground(String... resData) {
        if(!ready){
            return 0;//未执行更新
        }
        // publishProgress carries no values; onProgressUpdate only reports the current state, 1.
        state = 1;
        if(listener != null){
            publishProgress();
        }

        // Keyed "name/path"; every file the new manifest lists is removed from it below, so after
        // the loop it holds only files to delete from rootDir.
        HashMap<String, H5Updater.H5FileInfo> oldInfoMap = null;
        JSONObject oldJsonConfig = H5Updater.readVersionConfig();
        JSONObject newJsonConfig = null;
        try {
            newJsonConfig = new JSONObject(resData[0]);
            if (newJsonConfig != null) {
                JSONObject config = newJsonConfig.getJSONObject("config");
                JSONArray webapps = config.getJSONArray("webapps");
                if (webapps != null) {
                    oldInfoMap = H5Updater.parseFileInfoMap(oldJsonConfig);
                    for (int i = 0; i < webapps.length(); i++) {
                        if(isCancelled()){
                            return 4;//用户中途取消
                        }
                        String resName = ((JSONObject) webapps.get(i)).getString("name");
                        String oldName = H5Updater.parseWebAppVersion(oldJsonConfig,resName);
                        String newName = H5Updater.parseWebAppVersion(newJsonConfig,resName);
                        // With an unchanged version, each file key is taken out of oldInfoMap, so
                        // cleanup keeps the files; for webapp "a" with file "index.html", key
                        // "a/index.html" is removed.
                        if(!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(oldName) && newName.compareTo(oldName) == 0){//版本号一致则不需要下载该资源
                            JSONArray files = ((JSONObject) webapps.get(i)).getJSONArray("files");
                            if(files != null){
                                for (int j = 0; j < files.length(); j++){
                                    JSONObject jsonObject = (JSONObject)files.get(j);
                                    String path = jsonObject.getString("path");
                                    String pathKey = resName+File.separator+path;
                                    oldInfoMap.remove(pathKey);
                                }
                            }
                            continue;
                        }
                        JSONArray files = ((JSONObject) webapps.get(i)).getJSONArray("files");
                        if(files != null) {
                            for (int j = 0; j < files.length(); j++) {
                                if(isCancelled()){
                                    return 4;//用户中途取消
                                }
                                JSONObject jsonObject = (JSONObject) files.get(j);
                                String newMD5 = jsonObject.getString("md5");
                                if (TextUtils.isEmpty(newMD5)) {//没有MD5，则认为有错，跳过
                                    continue;
                                }
                                String path = jsonObject.getString("path");

                                String pathKey = resName+File.separator+path;
                                // A remove, not a get, so even a file whose md5 is unchanged is
                                // kept out of cleanup; such a file is not downloaded and stays in
                                // rootDir.
                                H5Updater.H5FileInfo oldInfo = oldInfoMap.remove(pathKey);
                                String oldMD5 = "";
                                if (oldInfo != null) { //旧的本地文件md5为多少
                                    oldMD5 = oldInfo.md5;
                                }
                                // With no old entry, oldMD5 is "", which never equals the
                                // non-empty newMD5, so newly listed files are always downloaded.
                                if (!newMD5.equals(oldMD5)) {//md5不一致，需要下载资源。
                                    File resDir = new File(cacheDir,resName);
                                    File localFile = new File(resDir,path);
                                    // Canonical paths stop a manifest path that climbs out with
                                    // ".." from writing outside staging; such a path ends the
                                    // update with -4.
                                    if(!isInsideDir(cacheDir, localFile)){
                                        return -4;//文件读写出错
                                    }
                                    if(!resDir.exists()){
                                        resDir.mkdirs();
                                    }
                                    String fileUrl = jsonObject.getString("url");
                                    URL url;
                                    try {
                                        url = new URL(fileUrl);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        return -3;//url解析错误
                                    }
                                    File parent = localFile.getParentFile();
                                    if (!parent.exists()) {
                                        parent.mkdirs();
                                    }
                                    InputStream inputStream = null;
                                    FileOutputStream fos = null;
                                    try {
                                        // An HTTP error response makes getInputStream throw an
                                        // IOException, which lands in the catch below as -4.
                                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                        inputStream = con.getInputStream();
                                        fos = new FileOutputStream(localFile);
                                        byte[] buf = new byte[bufferSize];
                                        while (true) {
                                            int length = inputStream.read(buf);
                                            if (length < 0) {// 这个文件读完了
                                                break;
                                            }
                                            // Checked after each chunk, so a cancel stops the
                                            // download in the middle of a file.
                                            if(isCancelled()){
                                                return 4;//用户中途取消
                                            }
                                            fos.write(buf, 0, length);
                                        }
                                        fos.flush();
                                        // The md5 is taken over the flushed file; on a mismatch
                                        // the file is deleted and the update fails with -6.
                                        String tmpMD5 = MD5Util.md5sum(localFile.getAbsolutePath());
                                        if(tmpMD5 == null || !tmpMD5.equals(newMD5)){
                                            localFile.delete();
                                            return -6;//MD5校验出错
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return -4;//文件读写出错
                                    } finally {
                                        // Runs on every exit, including the early returns inside
                                        // the try, so both streams are closed.
                                        try {
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                            if (fos != null) {
                                                fos.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Any missing key or wrong type in the manifest ends the update with -9, before
            // anything is copied into rootDir.
            return -9;
        }

        try {
            // Reached only after every changed file was downloaded and verified, so rootDir
            // changes only after a full, checked download; staged files overwrite same-named ones
            // and others in rootDir are left alone.
            copyRecursive(cacheDir, new File(rootDir));
            writeVersionConfig(resData[0], rootDir);
            //此处需要把先前需要删除资源文件
            if(oldInfoMap != null){
                Iterator<Map.Entry<String,H5Updater.H5FileInfo>> iter = oldInfoMap.entrySet().iterator();
                while (iter.hasNext()){
                    Map.Entry<String,H5Updater.H5FileInfo> entry = iter.next();
                    H5Updater.H5FileInfo oldInfo = entry.getValue();
                    String path = oldInfo.path;
                    String name = oldInfo.name;
                    File oldFile = new File(rootDir,name+File.separator+path);
                    // The same containment check, against rootDir, before deleting a file listed
                    // only in the old config.
                    if(isInsideDir(new File(rootDir), oldFile)){
                        oldFile.delete();
                    }
                }

            }
        } catch (IOException e) {
            return -4;
        }

        deleteRecursive(cacheDir);//删除缓存目录中的文件，下载的文件已经转移到根目录
        return 2;//更新成功
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the main thread, as onPostExecute does, so the listener may touch the UI.
        listener.onState(state);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(result != 0) { //未执行更新, 不需要进行状态变化
            if (result == 2) {//更新成功
                state = 2;
                if (listener != null) {
                    listener.onState(state);
                }
            } else if (result == 4) {//中途取消
                state = 4;
                if (listener != null) {
                    listener.onState(state);
                }
            } else {
                //更新失败，删除doInBackground中所有已经安装的资源
                deleteRecursive(cacheDir);
                state = 3;
                if (listener != null) {
                    switch (result){
                        case -9:
                            listener.onError(-9, "Json parse error");
                            break;
                        case -6:
                            listener.onError(-6, "MD5 error");
                            break;
                        case -5:
                            listener.onError(-5, "Network error");
                            break;
                        case -4:
                            listener.onError(-4, "File read and write error");
                            break;
                        case -3:
                            listener.onError(-3, "Url error");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Uses the app's external files directory when storage is mounted, falls back to the external
     * storage root, and otherwise uses the internal files directory, creating "update" inside it.
     * Free space is available blocks times block size: 200 blocks of 4096 bytes is 819,200 bytes,
     * below 1,048,576, so it reports -2, sets state 3 and returns null. A failed StatFs or a
     * missing directory leaves the space at 0, which is also rejected.
     */
    private File prepareCacheDir(){
        String sdState = Environment.getExternalStorageState();
        File cacheDir = null;
        if (sdState != null && sdState.equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir;
            String path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // getExternalFilesDir can return null when storage is not usable; an empty or null
                // path falls back to the storage root.
                externalCacheDir = context.getExternalFilesDir("");
                if(externalCacheDir != null){
                    path = externalCacheDir.getAbsolutePath();
                }
                if(TextUtils.isEmpty(path)){
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }else{
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            cacheDir = new File(path,"update");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
        }else if(context.getFilesDir() != null){
            //没有SD卡，使用应用私有目录
            String path = context.getFilesDir().getAbsolutePath();
            cacheDir = new File(path,"update");
            if(!cacheDir.exists()){
                cacheDir.mkdir();
            }
        }

         StatFs stats = null;
         if(cacheDir != null){
             try{
                 stats = new StatFs(cacheDir.getAbsolutePath());
             }catch(Exception e){
                 e.printStackTrace();
             }
         }
         long availableSpace = 0;
         if(stats != null) {
             // Both factors are cast to long before multiplying, so large volumes don't overflow
             // int.
             availableSpace = (long) stats.getAvailableBlocks()
                     * (long) stats.getBlockSize();
         }

         if(availableSpace < minFreeSpace){//存储空间不足
             if(listener != null){
                 listener.onError(-2,"Insufficient storage space in system");
             }
             state = 3;
             cacheDir = null;
         }
        return cacheDir;
    }

    /**
     * Mirrors src into dest, creating each directory with a single mkdir and overwriting files of
     * the same name.
     */
    private void copyRecursive(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }
            String[] files = src.list();
            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyRecursive(srcFile, destFile);
            }
        } else {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so "/x/update2"
     * is not taken as inside "/x/update". An IOException counts as outside.
     */
    private boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes children first because File.delete does not remove a non-empty directory. It stops
     * at the first failure and returns false.
     */
    private boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Overwrites version.config in path with the raw manifest text in the platform default
     * charset. Write errors are printed, not thrown, so they don't change the update result.
     */
    private void writeVersionConfig(String newConfig, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path,"version.config"));
            fos.write(newConfig.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True if any network is connected or still connecting, so an update may start before a link
     * is fully up.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null){
            NetworkInfo[] infos = manager.getAllNetworkInfo();
            if(infos != null){
                for(int i=0 ; i< infos.length; i++){
                    if(infos[i].getState() == NetworkInfo.State.CONNECTED || infos[i].getState() == NetworkInfo.State.CONNECTING){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
