package unnamed;

import com.alibaba.android.babylon.biz.terminal.Instruction;

/**
 * 统计组件数量命令的生成类。
 */
final class CountCreator implements CommandFactory.CommandCreator {
    private static final CountCreator instance = new CountCreator();

    private CountCreator() {
    }

    public static CommandFactory.CommandCreator getInstance() {
        return instance;
    }

    @Override
    public Command create(Instruction instruction) {
        return new ComponentCountCommand();
    }
}
