package unnamed;

import android.content.pm.PackageInfo;

final class ServiceCountFunction implements Converter2 {
    private static final ServiceCountFunction instance = new ServiceCountFunction();

    private ServiceCountFunction() {

    }

    public static Converter2 getInstance() {
        return instance;
    }

    @Override
    public Object convert(Object o) {
        return ((PackageInfo) o).services == null ? 0 : ((PackageInfo) o).services.length;
    }
}
