package unnamed;

import android.content.pm.PackageInfo;

/**
 * Stateless, so one shared instance serves every caller of getInstance.
 */
final class PackageInfoMapper implements Converter2 {

    private static final PackageInfoMapper instance = new PackageInfoMapper();

    private PackageInfoMapper(){}

    public static Converter2 getInstance(){
        return instance;
    }

    @Override
    public Object convert(Object o) {
        // Input must be a PackageInfo; any other type throws ClassCastException.
        return ((PackageInfo) o).receivers == null ? 0 : ((PackageInfo) o).receivers.length;
    }

}
