package unnamed;

import com.alibaba.android.babylon.biz.terminal.Instruction;

final class RpcCreator implements CommandFactory.CommandCreator {
    private static final RpcCreator instance = new RpcCreator();

    private RpcCreator() {
    }

    public static CommandFactory.CommandCreator getInstance() {
        return instance;
    }

    @Override
    public Command create(Instruction instruction) {
        return new OpenAppAction();
    }
}
