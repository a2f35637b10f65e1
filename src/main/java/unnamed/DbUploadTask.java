package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONException;
import com.selrovel.sdk.android.common.CharsetUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class DbUploadTask implements Command {

    private String dbName;

    @Override
    public void execute(final Context context) {
        final String mCurrentId = UserSession.getInstance().getUid();
        if (mCurrentId ==null || "".equals(mCurrentId)){
            return;
        }

        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 复制数据库后压缩上传
                    String dbV3Name = "selrovel_v3.db";
                    FileUtils.copyFile(new File(FileUtils.getDbDir(context), dbV3Name),
                            new File(FileUtils.getDbDir(context), "selrovel_v3_new.db"));
                    File v3New = new File(FileUtils.getDbDir(context), "selrovel_v3_new.db");
                    File v3Zip = new File(FileUtils.getTempDir(context), mCurrentId+"v3db.zip");
                    ArchiveUtils.zipFile(v3Zip.getAbsolutePath(), v3New, "ZIP_PASSWORD_PLACEHOLDER");
                    uploadFile(v3Zip.getAbsolutePath(), "http://log.upload.example/upload");
                    FileUtils.deleteFile(v3Zip);


                    dbName = "lwdbUsr"+mCurrentId;


                    FileUtils.copyFile(new File(FileUtils.getDbDir(context), dbName+".db"),
                            new File(FileUtils.getDbDir(context), dbName+ "_new.db"));
                    dbName = dbName + "_new.db";
                    new DbHelper(context);
                    File dbNew = new File(FileUtils.getDbDir(context), dbName);
                    File dbZip = new File(FileUtils.getTempDir(context), mCurrentId+"db.zip");
                    ArchiveUtils.zipFile(dbZip.getAbsolutePath(), dbNew, "ZIP_PASSWORD_PLACEHOLDER");
                    FileUtils.deleteFile(dbNew);
                    uploadFile(dbZip.getAbsolutePath(), "http://log.upload.example/upload");
                    FileUtils.deleteFile(dbZip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void uploadFile(String pathToOurFile, String urlServer)
            throws ClientProtocolException, IOException, JSONException {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(urlServer);

        File file = new File(pathToOurFile);

        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody cbFile = new FileBody(file);
        mpEntity.addPart("crfile", cbFile);
        mpEntity.addPart("target", new StringBody("ios_logs",CharsetUtil.getCharset("UTF-8")));

        httppost.setEntity(mpEntity);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        if (resEntity != null) {
            String json = EntityUtils.toString(resEntity, "utf-8");
            Logger2.warn("UploadDbTask", "pathToOurFile:" + pathToOurFile + " result:" + json);
            resEntity.consumeContent();
        }
        httpclient.getConnectionManager().shutdown();
    }

    class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            //onCreate方法只会第一次执行的时候调用
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
