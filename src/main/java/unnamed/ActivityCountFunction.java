package unnamed;

import android.content.pm.PackageInfo;

final class ActivityCountFunction implements Converter2 {
    private static final ActivityCountFunction instance = new ActivityCountFunction();

    private ActivityCountFunction() {
    }

    public static Converter2 getInstance() {
        return instance;
    }

    @Override
    public Object convert(Object o) {
        PackageInfo info = (PackageInfo) o;
        return info.activities == null ? 0 : info.activities.length;
    }
}
