package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.selrovel.protocol.statistics.StatisticsSender;

import java.io.File;

public class FileUploadTask implements TaskResultSource, Command {

    private TaskResult result = new TaskResult();
    private String filePath;

    public FileUploadTask(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(final Context context) {
        if(TextUtils.isEmpty(filePath)){
            result.setMessage("file name is null");
            return;
        }
        final String currentUid = UserSession.getInstance().getUid();
        File targeFile = new File(filePath);
        if (!targeFile.exists()) {
            result.setMessage("not found file:" + filePath);
            return;
        }
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                StatisticsSender.sendFile(currentUid, "LW_UPLOAD_FILE", targeFile, true);
            }
        });
    }

    @Override
    public TaskResult getResult() {
        return result;
    }
}
