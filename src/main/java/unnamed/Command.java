package unnamed;

import android.content.Context;

/**
 * 远程指令（{@link com.alibaba.android.babylon.biz.terminal.Instruction}）生成的命令，由 {@link TaskEngine} 依次执行。
 * 需要回报结果的命令同时实现 {@link TaskResultSource}。
 */
public interface Command {
    void execute(Context context);
}
