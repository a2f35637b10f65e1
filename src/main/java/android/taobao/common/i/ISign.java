package android.taobao.common.i;

import java.util.Map;

/**
 * Signs a request from its parameters.
 */
public interface ISign {

    String getSign(Map<String, String> params);
}
