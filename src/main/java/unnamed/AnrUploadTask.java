package unnamed;

import android.content.Context;
import android.os.Process;

public class AnrUploadTask implements TaskResultSource, Command {

    private TaskResult result;

    @Override
    public void execute(Context context) {
        try {
            // 发送信号 3（SIGQUIT），转储线程堆栈到 traces 文件
            Process.sendSignal(Process.myPid(), 3);
            FileUploadTask task = new FileUploadTask("/data/anr/traces.txt");
            task.execute(context);
            result = new TaskResult("success");
        } catch (Throwable e) {
            result = new TaskResult("fail" + e.getMessage());
        }
    }

    @Override
    public TaskResult getResult() {
        return result;
    }
}
