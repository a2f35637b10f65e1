package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 删除某个文件。依次在两个应用目录下查找，都找不到时按原路径查找
 */
public class ClearFileCommand implements Command {

    private String fileName;

    public ClearFileCommand(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void execute(final Context context) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = FileUtils.getPrimaryDir(context);
                File f = new File(file, fileName);
                if (!f.exists()) {
                    file = FileUtils.getSecondaryDir(context);
                    if (file == null) {
                        return;
                    }
                    f = new File(file, fileName);
                    if (!f.exists()) {
                        f = new File(fileName);
                    }
                }
                if (f != null && f.exists()) {
                    FileUtils.deleteFile(f);
                }
            }
        });
    }
}
