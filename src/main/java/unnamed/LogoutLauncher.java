package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.biz.login.LoginActivity;

public class LogoutLauncher implements Command {
    @Override
    public void execute(Context context) {
        // Logs out and finishes tracked activities before starting the login screen in a new task.
        BBLApplication.getInstance().logout();
        ActivityTracker.finishRegisteredActivities();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
