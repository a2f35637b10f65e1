package unnamed;

import android.content.Context;

/**
 * 清理SharedPreference的某个条目
 */
public class ClearPreferenceCommand implements Command {
    private String key;

    public ClearPreferenceCommand(String targetKey) {
        this.key = targetKey;
    }

    @Override
    public void execute(Context context) {
        if (!StringUtils.isBlank(key)) {
            PreferenceUtils.getInstance().getEditor().remove(key).commit();
        }
    }

}
