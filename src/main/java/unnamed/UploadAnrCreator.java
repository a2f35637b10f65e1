package unnamed;

import com.alibaba.android.babylon.biz.terminal.Instruction;

/**
 * 上传ANR命令的生成类。
 */
final class UploadAnrCreator implements CommandFactory.CommandCreator {
    private static final UploadAnrCreator instance = new UploadAnrCreator();

    private UploadAnrCreator() {
    }

    public static CommandFactory.CommandCreator getInstance() {
        return instance;
    }

    @Override
    public Command create(Instruction instruction) {
        return new FileUploadTask("/data/anr/traces.txt");
    }
}
