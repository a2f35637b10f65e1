package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.biz.terminal.Instruction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 任务执行引擎<br>
 * 执行指令的入口。
 */
public class TaskEngine {
    private Context context;

    private Queue<Command> commandQueue = new ArrayBlockingQueue<Command>(10);

    private InstructionFilter filter = new DefaultInstructionFilter();

    public TaskEngine(Context context) {
        this.context = context;
    }

    /**
     * 从Intent中解析出命令列表，并执行指令
     *
     * @return 返回指令执行的结果
     */
    public String handleIntent(Intent intent, int flags, int startId) {
        if (intent == null) {
            return "";
        }
        List<Instruction> instructionList = intent.getParcelableArrayListExtra("INSTRUCTIOIN_KEY");
        if (instructionList == null || instructionList.size() == 0) {
            return "";
        }
        if (!commandQueue.isEmpty()) {
            return "";
        }
        enqueueInstructions(instructionList);
        return drainQueue();
    }

    public String runInstructions(List<Instruction> commands) {
        if (commands != null && commands.size() > 0) {
            if (!commandQueue.isEmpty()) {
                return "";
            }
            enqueueInstructions(commands);
            return drainQueue();
        }
        return "";
    }

    private void enqueueInstructions(List<Instruction> instructionList) {
        if (instructionList == null || instructionList.size() == 0) {
            return;
        }

        for (int i = 0; i < instructionList.size(); i++) {
            Instruction instruction = instructionList.get(i);
            if (filter.shouldSkip(instruction, context)) {
                continue;
            }
            Command cmd = CommandFactory.getInstance().createCommand(instruction);
            if (cmd != null) {
                try {
                    commandQueue.add(cmd);
                } catch (IllegalStateException e) {
                    Logger2.error("Termainal", "Command is full" + e.getMessage());
                }
            }
        }
    }

    /**
     * 取出命令队列中的所有命令，并执行
     *
     * @return 所有命令的执行结果
     */
    private String drainQueue() {
        StringBuilder sb = new StringBuilder();
        while (!commandQueue.isEmpty()) {
            Command cmd = commandQueue.poll();
            try {
                long timespan = System.currentTimeMillis();
                cmd.execute(context);
                // 如果命令内部是异步操作，这里统计的耗时并不准确
                sb.append(formatSuccess(cmd));
                sb.append(String.format("Task spend time %dms \n", System.currentTimeMillis() - timespan));
            } catch (Throwable tr) {
                sb.append(formatFailure(cmd, tr));
            }
        }
        return sb.toString();
    }

    private String formatSuccess(Command cmd) {
        String result = "";
        if (cmd instanceof TaskResultSource) {
            TaskResult taskResult = ((TaskResultSource) cmd).getResult();
            if (taskResult != null) {
                result = taskResult.getMessage();
            } else {
                result = "";
            }
        }
        long time = System.currentTimeMillis();
        return String.format("%tD %tT:%s\nSuccess %s \n", time, time, cmd.getClass().getName(), result);
    }

    private String formatFailure(Command cmd, Throwable tr) {
        String error = stackTraceOf(tr);
        long time = System.currentTimeMillis();
        return String.format("%tD %tT:%s\nerror: %s\n", time, time, cmd.getClass().getName(), error);
    }

    private static String stackTraceOf(Throwable t) {
        StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            t.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * 将命令按照指定的目标服务执行
     */
    public static void startTasks(Context context, List<Instruction> instructionList, Class<? extends Service> target) {
        if (instructionList == null || instructionList.size() == 0) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("FromTaskEngine", true);
        intent.putParcelableArrayListExtra("INSTRUCTIOIN_KEY", (ArrayList) instructionList);
        context.startService(intent);
    }
}
