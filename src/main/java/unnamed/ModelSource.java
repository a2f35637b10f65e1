/*
 * Supplies model byte data for a step and reports the model count.
 */
package unnamed;

import android.content.Context;

public interface ModelSource {
    /**
     * 获取模型文件数量。
     */
    int countModels();

    /**
     * 获取所有模型文件的字节数据。
     */
    byte[][] loadModels(Context ctx);
}
