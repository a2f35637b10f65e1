package unnamed;

import android.content.SharedPreferences;

import com.alibaba.android.babylon.biz.terminal.Module;

/**
 * 模块开关，可以打开或者关闭某模块，开关状态保存在SharedPreferences中。
 */
@Deprecated
public class ModuleSwitch implements ModuleToggle {

    private static final String ModuleSwitchKey = "ModuleSwitchKey";

    private long switchBits = 0x7ffffffffffffc00L;

    private SharedPreferences preferences;

    private ModuleSwitch() {
        if (preferences == null) {
            preferences = PreferenceUtils.getInstance().getPreferences();
        }
        load();
    }

    static class ModuleSwitchHolder {
        static ModuleSwitch instance = new ModuleSwitch();
    }

    public static ModuleSwitch getInstance() {
        return ModuleSwitchHolder.instance;
    }

    /**
     * 查询模块是否被打开
     */
    public boolean isEnabled(Module module) {
        return module == null ? true : (switchBits & module.getValue()) != 0;
    }

    @Override
    public ModuleToggle enable(Module module) {
        if (!isEnabled(module)) {
            toggleBits(module.getValue());
        }
        return this;
    }

    @Override
    public ModuleToggle disable(Module module) {
        if (isEnabled(module)) {
            toggleBits(module.getValue());
        }
        return this;
    }

    /**
     * 切换某个模块对应的位，并保存
     */
    private void toggleBits(long module) {
        synchronized (ModuleSwitchKey) {
            switchBits = switchBits ^ module;
            save();
        }
    }

    private void save() {
        if (preferences != null) {
            preferences.edit().putLong(ModuleSwitchKey, switchBits).commit();
        }
    }

    private void load() {
        if (preferences == null) {
            switchBits = 0x7ffffffffffffc00L;
        } else {
            switchBits = preferences.getLong(ModuleSwitchKey, 0x7ffffffffffffc00L);
        }
    }
}
