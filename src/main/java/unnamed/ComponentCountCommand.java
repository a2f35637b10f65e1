package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 统计Activity，Service, Receiver的数量。
 */
public class ComponentCountCommand implements Command {
    @Override
    public void execute(Context context) {
        String counts = String.format("Activites:%d ,Services:%d,receivers:%d", countActivities(context),
                countServices(context), countReceivers(context));
        ChatMessageSender2.sendMessage(counts, 0);
    }

    private int countActivities(Context context) {
        return countComponents(context, PackageManager.GET_ACTIVITIES, ActivityCountFunction.getInstance());
    }

    private int countServices(Context context) {
        return countComponents(context, PackageManager.GET_SERVICES, ServiceCountFunction.getInstance());
    }

    private int countReceivers(Context context) {
        return countComponents(context, PackageManager.GET_RECEIVERS, PackageInfoMapper.getInstance());
    }

    private int countComponents(Context context, int flags, Converter2<PackageInfo, Integer> func) {
        int i = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    flags);

            i = func.convert(info);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return i;
    }
}
