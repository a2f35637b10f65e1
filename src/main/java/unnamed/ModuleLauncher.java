package unnamed;

import android.content.Context;

@Deprecated
public class ModuleLauncher implements Command {

    private final com.alibaba.android.babylon.biz.terminal.Module module;
    private ModuleToggle moduleSwitchable;

    public ModuleLauncher(com.alibaba.android.babylon.biz.terminal.Module module, ModuleToggle moduleSwitchable) {
        this.module = module;
        this.moduleSwitchable = moduleSwitchable;
    }

    @Override
    public void execute(Context context) {
        // If either the module or the toggle is null, start does nothing and logs nothing.
        if (module != null && moduleSwitchable != null) {
            moduleSwitchable.enable(module);
            Logger2.debug("termainal", "open " + module.toString());
        }
    }

}
