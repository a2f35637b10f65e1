package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.biz.setting.DevSettingActivity;

public class DevSettingsLauncher implements Command {
    @Override
    public void execute(Context context) {
        Intent intent = new Intent(context, DevSettingActivity.class);
        // Required because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
