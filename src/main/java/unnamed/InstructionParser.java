package unnamed;

import com.alibaba.android.babylon.biz.terminal.Instruction;
import com.alibaba.android.babylon.biz.terminal.Module;

import java.util.ArrayList;
import java.util.List;

public class InstructionParser {
    /**
     * 解析本地通道传递过来的指令
     */
    public static List<Instruction> parseLocal(String cmd) {
        List<Instruction> insList = null;
        if (cmd != null && cmd.startsWith("$:")) {
            cmd = cmd.substring(2);
            String[] ins = cmd.split(" ");
            insList = new ArrayList<>();
            Instruction instruction = parseInstruction(ins, Instruction.Channel.local);
            if (instruction != null) {
                insList.add(instruction);
            }
        }
        return insList;
    }

    /**
     * 将字符串转为命令
     */
    public static Instruction parseInstruction(String[] instructionStr, Instruction.Channel channel) {
        Instruction instruction = null;
        if (instructionStr != null && instructionStr.length > 0) {
            Instruction.Command cmd = parseCommand(instructionStr[0]);
            if (cmd != null) {
                instruction = new Instruction();
                instruction.setCommand(cmd);
                instruction.setChannel(channel);
                if (instructionStr.length > 1) {
                    if (!Instruction.Command.open.equals(cmd) && !Instruction.Command.close.equals(cmd)) {
                        parseValue(instruction, instructionStr[1]);
                    } else {
                        parseModule(instruction, instructionStr[1]);
                    }
                }
            }
        }

        return instruction;
    }

    /**
     * 解析服务器端推送过来的指令，这些指令格式如下：\n
     * 控制模块开关：$: close/open 模块名 \n
     * 客户端自杀 $: kill \n
     * 清理DB： $: clean_db dbname \n
     * 清理SP的某个条目：$: clean_preference key \n
     */
    public static List<Instruction> parseServer(String pushCmd) {
        List<Instruction> insList = null;
        if (pushCmd != null && pushCmd.startsWith("$:")) {
            pushCmd = pushCmd.substring(2).trim();
            String[] ins = pushCmd.split(" ");
            insList = new ArrayList<>();
            Instruction instruction = parseInstruction(ins, Instruction.Channel.server);
            if (instruction != null) {
                insList.add(instruction);
            }
        }
        return insList;
    }

    private static Instruction.Command parseCommand(String instructionStr) {
        Instruction.Command cmd = null;
        try {
            cmd = Instruction.Command.valueOf(instructionStr);
        } catch (IllegalArgumentException e) {
            // 未知指令，返回null
        }
        return cmd;
    }

    private static void parseModule(Instruction instruction, String instructionStr) {
        if (instructionStr != null && !"".equals(instructionStr)) {
            String type = instructionStr;
            Module module = null;
            try {
                module = Module.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException  ex){
                Logger2.error("terminal", "Not define module" + ex.getMessage());
            }
            instruction.setModule(module);
        }
    }

    private static void parseValue(Instruction instruction, String instructionStr) {
        if (instructionStr != null && !"".equals(instructionStr)) {
            instruction.setCmdValue(instructionStr);
        }
    }
}
