package unnamed;

import com.alibaba.android.babylon.biz.terminal.Instruction;

/**
 * 写trace命令的生成类。
 */
final class WriteTracesCreator implements CommandFactory.CommandCreator {
    private static final WriteTracesCreator instance = new WriteTracesCreator();

    private WriteTracesCreator() {
    }

    public static CommandFactory.CommandCreator getInstance() {
        return instance;
    }

    @Override
    public Command create(Instruction instruction) {
        return new AnrUploadTask();
    }
}
