/*
 * Keeps a set of thread names in a lazily created singleton, and answers whether a given thread
 * name is in that set. The map is used only for its keys; every value is the same Boolean. check
 * accepts names in the parenthesized form that stat files use. If the exact name is not found, it
 * retries with each run of digits replaced by "[n]".
 */
package com.alibaba.doraemon.impl.health.Statistics.threadtime;

import java.util.HashMap;
import java.util.Map;

public class ThreadWhiteList {
    private static ThreadWhiteList mInstance;

    /**
     * This static map is created by the private constructor, so it exists only once getInstance
     * has run.
     */
    private static Map<String, Boolean> whitelist;
    private static final Boolean dummyValue = new Boolean(true);

    private ThreadWhiteList() {
        whitelist = new HashMap<String, Boolean>(50);
    }

    public static ThreadWhiteList getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadWhiteList();
        }
        return mInstance;
    }

    public void registToWhiteList(String threadName) {
        whitelist.put(threadName, dummyValue);
    }

    public void unregistFromWhiteList(String threadName) {
        whitelist.remove(threadName);
    }

    /**
     * A null or empty array does nothing. A call with one String picks the single-argument
     * overload rather than this varargs one.
     */
    public void registToWhiteList(String... threadNames) {
        if (threadNames != null && threadNames.length > 0) {
            for (String threadName : threadNames) {
                registToWhiteList(threadName);
            }
        }
    }

    public void unregistFromWhiteList(String... threadNames) {
        if ( threadNames!=null && threadNames.length>0 ){
            for ( String threadName : threadNames ) {
                unregistFromWhiteList(threadName);
            }
        }
    }

    /**
     * A null name counts as whitelisted and returns true. Example: "(pool-3-thread-12)" is
     * stripped to "pool-3-thread-12". If that key is missing, the lookup retries with
     * "pool-[n]-thread-[n]".
     */
    public boolean check(String threadName) {
        boolean isInWhiteList = true;
        if ( threadName!=null  ) {
            // At most one leading '(' and one trailing ')' are removed.
            if (threadName.startsWith("(")){
                threadName = threadName.substring(1);
            }
            if (threadName.endsWith(")")){
                threadName = threadName.substring(0, threadName.length()-1);
            }

            isInWhiteList = whitelist.containsKey(threadName);
            if ( !isInWhiteList ) {
                // retry with every digit run replaced by the "[n]" placeholder
                isInWhiteList = whitelist.containsKey(threadName.replaceAll("\\d+", "[n]"));
            }
        }
        return isInWhiteList;
    }
}
