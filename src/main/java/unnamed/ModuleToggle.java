package unnamed;

import com.alibaba.android.babylon.biz.terminal.Module;

/**
 * 用于切换模块的开关
 */
@Deprecated
public interface ModuleToggle {
    ModuleToggle enable(Module module);

    ModuleToggle disable(Module module);
}
