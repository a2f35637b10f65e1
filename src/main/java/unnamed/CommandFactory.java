package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.terminal.Instruction;
import com.alibaba.android.babylon.biz.terminal.Module;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.protocol.diagnosis.Diagnosis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单例模式的Command工厂。
 */
public class CommandFactory {
    private Map<Instruction.Command, CommandCreator> creators;
    /**
     * 创建命令对应的匿名内部类
     */
    private CommandCreator killCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            return new NoOpLauncher();
        }
    };

    private CommandCreator notifyCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            String jsonText = instruction.getCmdValue();
            if (StringUtils.isBlank(jsonText)) {
                return null;
            }
            NotificationLauncher noti = null;
            try {
                JSONObject jsonObject = JSONObject.parseObject(jsonText);
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                noti = new NotificationLauncher(title, content);
            } catch (Exception e) {
            }
            return noti;
        }
    };

    private CommandCreator openCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            Module module = instruction.getModule();
            return module == null ? null : new ModuleLauncher(module, ModuleSwitch.getInstance());
        }
    };

    private CommandCreator closeCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            Module module = instruction.getModule();
            return module == null ? null : new ModuleOpenCommand(module, ModuleSwitch.getInstance());
        }
    };

    private CommandCreator logoutCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            return new LogoutLauncher();
        }
    };

    private CommandCreator devsetCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            return new DevSettingsLauncher();
        }
    };

    private CommandCreator reportCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            return new Command() {
                @Override
                public void execute(Context context) {
                    Diagnosis.run();
                }
            };
        }
    };

    private CommandCreator cleanDbCreator = new CommandCreator() {

        @Override
        public Command create(Instruction instruction) {
            String tables = instruction.getCmdValue();
            if (StringUtils.isBlank(tables)) {
                return null;
            }
            String[] tablesArray = tables.split(",");
            // 至少数据库名称和一个表名称
            if (tablesArray == null || tablesArray.length < 2) {
                return null;
            }
            List<String> names = Arrays.asList(tablesArray);
            String[] tableNames = names.subList(1, names.size()).toArray(new String[0]);
            return new CreateDatabaseCommand(names.get(0), tableNames);
        }

    };

    private CommandCreator cleanPrefCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            String key = instruction.getCmdValue();
            return StringUtils.isBlank(key) ? null : new ClearPreferenceCommand(key);
        }
    };
    private CommandCreator cleanFileCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            String fileName = instruction.getCmdValue();
            return StringUtils.isBlank(fileName) ? null : new ClearFileCommand(fileName);
        }
    };

    private CommandCreator pushCreator = new CommandCreator() {

        @Override
        public Command create(Instruction instruction) {
            if (instruction.getChannel() != Instruction.Channel.local) {
                return null;
            }
            int count = 1000;
            try {
                count = Integer.valueOf(instruction.getCmdValue());
            } catch (Exception e) {
                // 参数无效时使用默认数量
            }
            return new FakePushSender(count);
        }
    };

    private CommandCreator pingpongCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            String cmd = instruction.getCmdValue();
            if (!TextUtils.isEmpty(cmd) && cmd.equals("start")) {
                PingPongSender.getInstance();
            } else {
                PingPongSender.clearInstance();
            }
            return PingPongSender.peekInstance();
        }
    };

    private CommandCreator uploadDbCreator = new CommandCreator(){
        @Override
        public Command create(Instruction instruction) {
            return new DbUploadTask();
        }
    };

    private CommandCreator uploadLogCreator = new CommandCreator() {
        @Override
        public Command create(Instruction instruction) {
            String cmd = instruction.getCmdValue();
            String dateString = "";

            if (!TextUtils.isEmpty(cmd)) {
                final String[] cmds = cmd.split(",");
                if (cmds.length > 0) {
                    dateString = cmds[0];
                }
            }
            return new ErrLogUploadTask(dateString);
        }
    };
    private CommandCreator queryTableCreator = new CommandCreator() {

        @Override
        public Command create(Instruction instruction) {
            String cmd = instruction.getCmdValue();
            SmsChannel channel;
            if (TextUtils.isEmpty(cmd)) {
                channel = new SmsChannel(null, null);
            } else {
                String[] cmds = instruction.getCmdValue().split(",");
                if (cmds.length < 2) {
                    channel = new SmsChannel(null, cmd);
                } else {
                    channel = new SmsChannel(cmds[0], cmds[1]);
                }
            }
            return channel;
        }
    };

    private CommandCreator writeTracesCreator = WriteTracesCreator.getInstance();

    private CommandCreator uploadAnrCreator = UploadAnrCreator.getInstance();

    private CommandCreator countCreator = CountCreator.getInstance();


    /**
     * 单例对象的持有者
     */
    static class CommandFactoryHolder {
        static CommandFactory instance = new CommandFactory();
    }

    public static CommandFactory getInstance() {
        return CommandFactoryHolder.instance;
    }

    private CommandFactory() {
        registerCreators();
    }

    /**
     * 注册默认命令
     */
    public void registerCreators() {
        creators = new HashMap<>();
        creators.put(Instruction.Command.kill, killCreator);
        creators.put(Instruction.Command.close, closeCreator);
        creators.put(Instruction.Command.notify, notifyCreator);
        creators.put(Instruction.Command.open, openCreator);
        creators.put(Instruction.Command.logout, logoutCreator);
        creators.put(Instruction.Command.clean_db, cleanDbCreator);
        creators.put(Instruction.Command.clean_preference, cleanPrefCreator);
        creators.put(Instruction.Command.clean_file, cleanFileCreator);
        creators.put(Instruction.Command.push, pushCreator);
        creators.put(Instruction.Command.devset, devsetCreator);
        creators.put(Instruction.Command.report, reportCreator);
        creators.put(Instruction.Command.pingpong, pingpongCreator);
        creators.put(Instruction.Command.uploadDb, uploadDbCreator);
        creators.put(Instruction.Command.uploadLog, uploadLogCreator);
        creators.put(Instruction.Command.query_table_name, queryTableCreator);
        creators.put(Instruction.Command.write_traces, writeTracesCreator);
        creators.put(Instruction.Command.uploadAnr, uploadAnrCreator);
        creators.put(Instruction.Command.count, countCreator);
        creators.put(Instruction.Command.rpc, RpcCreator.getInstance());
    }

    public Command createCommand(Instruction instruction) {
        Command command = null;
        if (instruction != null) {
            CommandCreator creator = creators.get(instruction.getCommand());
            if (creator != null) {
                command = creator.create(instruction);
            }
        }
        return command;
    }

    /**
     * Command命令的工厂方法
     */
    public interface CommandCreator {
        /**
         * 创建命令
         */
        Command create(Instruction instruction);
    }
}
