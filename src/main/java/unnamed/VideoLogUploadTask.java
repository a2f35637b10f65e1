package unnamed;

import android.content.Context;
import android.os.Environment;

import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.taobao.conf.TBConfExternal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class VideoLogUploadTask implements Command {
    private boolean uploading = false;
    private String serverUrl;

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void execute(final Context context) {
        // 同步控制
        if (uploading) {
            Logger2.verbose("UploadVideoCallLogTask", "Upload thread is running! Try later.");
            return;
        }
        final String currentUid = UserSession.getInstance().getUid();
        if (StringUtils.isBlank(currentUid)) {
            return;
        }
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                uploading = true;
                String LogFileDirName = "";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogFileDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/log";
                } else {
                    LogFileDirName = "/data/data/" + context.getPackageName() + File.separator + "log";
                }
                if (!StringUtils.isBlank(LogFileDirName)) {
                    File logFileDir = new File(LogFileDirName);
                    if (logFileDir.exists()) {
                        File[] files = logFileDir.listFiles();
                        String totalName, extend, nameFirst;
                        final String uid = currentUid + "video";
                        for (File file : files) {
                            try {
                                totalName = file.getName();
                                extend = totalName.substring(totalName.indexOf(".") + 1);
                                if (extend.equals("err") || extend.equals("gz")) {
                                    nameFirst = totalName.substring(0, totalName.indexOf("_"));
                                    if (nameFirst != null && nameFirst.contains(uid)) {
                                        uploadLogFile(file, true);
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                uploading = false;

            }
        });
    }

    private void uploadLogFile(File filename, boolean flush){
        if (filename == null) {
            return;
        }

        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(filename);
            br = new BufferedReader(new InputStreamReader(fis));
            String line;
            String key;
            String value;
            Map<String, Object> mapParam = null;
            while ((line = br.readLine()) != null) {
                if (!line.equals("")) {
                    int firstAtIndex = line.indexOf("AV-");
                    int secondAtIndex = line.indexOf(" ", firstAtIndex);
                    key = line.substring(firstAtIndex+3, secondAtIndex);
                    value = line.substring(secondAtIndex + 1, line.length());
                    mapParam = MapTool.create()
                            .put("access_token", UserSession.getInstance().getAccessToken())
                            .putAll(new Object[][]{ {key, value}
                            }).value();

                    new ServiceClientProxy(serverUrl).doPost(mapParam, new SelrovelApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onResult((Map<String, Object>) data);
                        }

                        public void onResult(Map<String, Object> response) {
                            Logger2.debug("UploadVideoCallLogTask",
                                    "VoIP send log ok");
                            TBConfExternal.OnLWPResponse(response.toString(), 3);
                        }
                    });
                }
            }
            if (flush) {
                filename.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
