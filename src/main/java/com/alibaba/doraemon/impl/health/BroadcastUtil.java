/*
 * Holds shared constants for the health module: four integer command codes, one bit test on type
 * values, and string actions and keys grouped by the data they label (network, request, thread,
 * image memory, memory, OOM, Lwp, device). The class keeps no state and has no instance members.
 * Every field is a public static final int or String literal, so it is a compile-time constant
 * that Java inlines into each class that reads it. Changing a value here takes effect in those
 * classes only after they are recompiled.
 */
package com.alibaba.doraemon.impl.health;

public class BroadcastUtil {
    public static final int HEALTH_CMD_START_RECORD = 3299203;
    public static final int HEALTH_CMD_STOP_RECORD = 2101510;
    public static final int HEALTH_CMD_START_MONITOR = 3483779;
    public static final int HEALTH_CMD_STOP_MONITOR = 2118278;

    /**
     * 如果类型的最后四位全为0,则这个类型认为是无效的
     */
    public static boolean isValid(int type){
        // Masking the lowest four bits keeps typeLow in 0 to 15 whatever the sign of type, so
        // higher bits never affect the result. For example, 0x30 & 0xF is 0 and is rejected, 0x31
        // gives 1 and is accepted, and -16 gives 0 and is rejected.
        int typeLow = type & 0x000F;
        if(typeLow > 0){
            return true;
        }
        return false;
    }



    /**
     * These action strings and the key strings below share one namespaced prefix, unlike the short
     * JSON keys further down.
     */
    public static final String HEALTH_COLLECTOR_REQUEST_ACTION = "com.alibaba.doraemon.health.collector.REQUEST";
    public static final String HEALTH_COLLECTOR_RESPONSE_ACTION = "com.alibaba.doraemon.health.collector.RESPONSE";
    public static final String HEALTH_KEY_PACKAGE = "com.alibaba.doraemon.health.PACKAGE";
    public static final String HEALTH_KEY_TYPE = "com.alibaba.doraemon.health.TYPE";
    public static final String HEALTH_KEY_CMD = "com.alibaba.doraemon.health.CMD";
    public static final String HEALTH_KEY_DATA = "com.alibaba.doraemon.health.DATA";

    public static final String HEALTH_MONITOR_REQUEST_ACTION = "com.alibaba.doraemon.health.monitor.REQUEST";
    public static final String HEALTH_MONITOR_RESPONSE_ACTION = "com.alibaba.doraemon.health.monitor.RESPONSE";
    public static final String HEALTH_KEY_WARN_CODE = "com.alibaba.doraemon.health.WARNCODE";
    public static final String HEALTH_KEY_WARN_DESC = "com.alibaba.doraemon.health.WARNDESC";

    /**
     * 网络数据json
     */
    public static final String JSON_KEY_STAT_INFO = "StatInfo";	// 单次任务的流量统计数据根字段
    public static final String JSON_KEY_THREAD_INFO = "ThreadInfo";//单次任务的线程耗时数据
    public static final String JSON_KEY_METHOTD = "method"; 		// 请求的方法
    public static final String JSON_KEY_URL = "url";				// 请求的url
    public static final String JSON_KEY_TX_LENGTH = "txDataLen"; 	// 上行流量
    public static final String JSON_KEY_RX_LENGTH = "rxDataLen"; 	// 下行流量
    public static final String JSON_KEY_START = "start"; 			// 开始时间戳
    public static final String JSON_KEY_DISPLAY_MODE = "displayMode";

    public static final String JSON_KEY_PARAMS = "params";



    /**
     * RequestInfo
     */

    public static final String JSON_KEY_REQUEST_INFO = "RequestInfo";
    /**
     * These JSON keys are short plain words with no prefix, so each is the same text as any other
     * JSON field of that name.
     */
    public static final String JSON_KEY_SIZE = "size";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_VALUE = "value";// Value
    public static final String JSON_KEY_TYPE = "type";



    /**
     * 线程相关json;
     */
    public static final String JSON_KEY_SUB_EVENT = "subEvents";


    /**
     * 图片内存json
     */
    public static final String JSON_KEY_IMAGE_STATUS = "ImageMemoryStatus";
    public static final String JSON_KEY_BITMAP_STATUS = "bitmapStatus";
    public static final String JSON_KEY_VIEWS = "views";
    public static final String JSON_KEY_ACTIVITYS = "activitys";
    public static final String JSON_KEY_IMAGEBYTE_STATUS = "imageBytesStatus";
    public static final String JSON_KEY_BITMAP_SIZE = "bitmapsSize";
    public static final String JSON_KEY_IMAGEBYTES_SIZE = "imageBytesSize";
    public static final String JSON_KEY_ACTIVITY_LEAK = "mLeakedActivity";



    /**
     * 内存相关json
     */
    public static final String JSON_KEY_MEM_INFO = "mMemInfo";
    public static final String JSON_KEY_MODULE_NAME = "moduleName"; //moduleName
    public static final String JSON_KEY_HEAP_USE = "heapUsed";      //heapUsed
    public static final String JSON_KEY_HEAP_MAX = "heapMax";       //heapMax
    public static final String JSON_KEY_PASS = "TotalPss";          //TotalPss
    public static final String JSON_KEY_SHARE_DIRTY = "TotalSharedDirty"; //TotalSharedDirty
    public static final String JSON_KEY_PRIVATE_DIRTY = "TotalPrivateDirty"; //TotalPrivateDirty;


    public static final String JSON_KEY_OOM_INFO = "OOMInfo";//OOMInfo


    /**
     * Lwp
     */

    public static final String JSON_KEY_LWP_INFO = "LwpInfo";


    /**
     * DeviceInfo
     */
    public static final String JSON_KEY_DEVICE_INFO = "DeviceInfo";

}
