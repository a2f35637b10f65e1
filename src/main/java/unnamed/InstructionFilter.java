package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.terminal.Instruction;

public interface InstructionFilter {
    /**
     * 是否过滤掉该指令。
     * @return true表示跳过该指令
     */
    boolean shouldSkip(Instruction instruction , Context context);
}
