package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Properties of the phone sent when a device id is asked for.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** screen size in pixels, "width*height" */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** the radio firmware version, "" when unknown */
    public static String getBasebandVersion(Context context) {
        String radio = Build.getRadioVersion();
        return radio == null ? "" : radio;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getWifiMac() {
        return interfaceMac("wlan0");
    }

    public static String getEthernetMac(Context context) {
        return interfaceMac("eth0");
    }

    /**
     * The hardware address of a network interface as "aa:bb:..", from the system or from its
     * sysfs file; "" when there is no such interface.
     */
    private static String interfaceMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            // fall back to sysfs
        }
        File f = new File("/sys/class/net/" + name + "/address");
        if (!f.canRead()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[64];
                int n = in.read(buf);
                return n <= 0 ? "" : new String(buf, 0, n).trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
