package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.terminal.Module;

@Deprecated
public class ModuleOpenCommand implements Command{
    private ModuleToggle moduleSwitch;
    private final Module module;
    public ModuleOpenCommand(Module module, ModuleToggle moduleSwitch){
        this.module = module;
        this.moduleSwitch = moduleSwitch;
    }
    @Override
    public void execute(Context context) {
        if (module != null && moduleSwitch != null) {
            moduleSwitch.disable(module);
            Logger2.debug("terminal", "open" + module.toString());
        }
    }

}
