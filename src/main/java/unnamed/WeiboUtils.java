package unnamed;

import java.util.UUID;

public class WeiboUtils {
    /**
     * A new id for a shared object.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
