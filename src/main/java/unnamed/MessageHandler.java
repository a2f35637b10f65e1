package unnamed;

import android.os.Handler;

/**
 *Activity消息处理触发接口
 */
public interface MessageHandler extends Handler.Callback {
}
