package unnamed;

import android.content.Context;
import android.os.Build;

import com.alibaba.android.babylon.biz.terminal.Instruction;

/**
 * 默认指令过滤器
 */
public class DefaultInstructionFilter implements InstructionFilter {

    @Override
    public boolean shouldSkip(Instruction instruction, Context context) {
        return instruction == null ||
                isExpired(instruction) ||
                !matchesAppVersion(instruction, context) ||
                !matchesDeviceModel(instruction) ||
                !matchesSdkVersion(instruction);
    }

    /**
     * 指令是否过期
     */
    private boolean isExpired(Instruction instruction) {
        return (instruction.getExpiredTime() != 0) && (System.currentTimeMillis() - instruction.getExpiredTime() > 0);
    }

    /**
     * 是否匹配指定的应用版本
     */
    private boolean matchesAppVersion(Instruction instruction, Context context) {
        boolean match = true;
        if (!StringUtils.isBlank(instruction.getTargetVersion())) {
            String version = String.valueOf(DisplayUtils.getVersionCode(context));
            if (!version.equals(instruction.getTargetVersion())) {
                match = false;
            }
        }

        return match;
    }

    /**
     * 指定执行的SDK版本
     */
    private boolean matchesSdkVersion(Instruction instruction) {
        boolean match = true;
        if (instruction.getAndroidVersion() != 0) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion != instruction.getAndroidVersion()) {
                match = false;
            }
        }
        return match;
    }

    /**
     * 限制执行设备的型号
     */
    private boolean matchesDeviceModel(Instruction instruction) {
        boolean match = true;
        if (!StringUtils.isBlank(instruction.getDeviceType())) {
            String deviceType = Build.MODEL;
            if (!instruction.getDeviceType().equals(deviceType)) {
                match = false;
            }
        }

        return match;
    }
}
