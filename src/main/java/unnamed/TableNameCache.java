/*
 * Maps a conversation id and data type to the name of its message table, keeping results in a
 * 60-entry LRU cache keyed by conversation id and guarded by the single instance's lock. Type "1"
 * and unknown types use fixed names; types "0" and "2" get a per-conversation name built from an
 * MD5 hash of a prefixed id.
 */
package unnamed;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.selrovel.sdk.android.common.MD5Util;

public class TableNameCache {

    LruCache<String,String> tableNameCache;

    private TableNameCache() {
        tableNameCache = new LruCache<>(60);
    }

    private static class InstanceHolder{
        public static TableNameCache INSTANCE = new TableNameCache();
    }


    public static TableNameCache getInstance(){
        return InstanceHolder.INSTANCE;
    }


    public synchronized String getTableName(String conversationId, String dataType){

        String tableName ;
        try {
            tableName = tableNameCache.get(conversationId);
            if (TextUtils.isEmpty(tableName)) {
                tableName = buildTableName(conversationId, dataType);
                tableNameCache.put(conversationId,tableName);
            }

        } catch (NullPointerException ex) {
            Logger2.error("DB","create table name error",ex);
            tableName = buildTableName("",dataType);
        }

        return tableName;
    }

    private String buildTableName(String conversationId, String dataType) {

        String tableName;
        // Examples: "1" gives cdtbpubsms; "0" with id x gives "cdtb" plus the MD5 of "smsx"; "2"
        // gives "cdtb" plus the MD5 of "evtsmsx"; null or any other type gives cdtbother.
        if ("1".equals(dataType)) {
            tableName = "cdtbpubsms";
        } else if ("2".equals(dataType)) {
            String s = "evtsms" + conversationId;
            String md5 = MD5Util.md5(s, false);
            tableName = "cdtb" + md5;
        } else if ("0".equals(dataType)) {
            String s = "sms" + conversationId;
            String md5 = MD5Util.md5(s, false);
            tableName = "cdtb" + md5;
        } else {
            tableName = "cdtbother";
        }
        return tableName;
    }


}
