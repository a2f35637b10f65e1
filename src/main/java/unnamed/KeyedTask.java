/*
 * Task keyed by class, sortKey and tag. Two tasks are equal when their identity strings match, and
 * weight plays no part. Subclasses supply execute, and may override identityKey to change what
 * counts as the same task.
 */
package unnamed;

import android.text.TextUtils;

/**
 * KeyedTask
 *
 *
 */

public abstract class KeyedTask {

    /**
     * sortKey
     * 排序的key
     */
    public long sortKey;

    /**
     * weight
     * 任务的权重
     */
    public long weight;

    /**
     * tag
     * 任务的标签
     */
    long tag;

    /**
     * identityKey
     * 任务的唯一标识，用于判断任务是否相同
     * 任务唯一性可以通过class名，sortkey，还有tag等参数来唯一标识
     * @return 唯一标识的字符串
     */
    protected String identityKey() {
        // The class's toString gives "class " plus the qualified name, and sortKey and tag are
        // appended as decimal digits with no separator.
        return getClass().toString() + sortKey + tag;
    }

    /**
     * equals
     * 判断两个任务是否相同，通过唯一标识来判断
     * @param obj
     * @return 相同为true不相同为false
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyedTask)) {
            return super.equals(obj);
        }
        return TextUtils.equals(identityKey(), ((KeyedTask) obj).identityKey());
    }

    @Override
    public int hashCode() {
        String key = identityKey();
        // Guards against an overriding identityKey that returns null.
        return key == null ? 0 : key.hashCode();
    }

    public abstract void execute();

}
