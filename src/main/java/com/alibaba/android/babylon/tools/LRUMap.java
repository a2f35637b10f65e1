/*
 * Insertion-ordered LinkedHashMap used as a bounded cache: get re-inserts a found key so it moves
 * to the end, and put trims the oldest keys from the front once size exceeds maxCount. Entries
 * dropped by trimming, or replaced by put, are passed to the onLRUObjRemoved hook. Only get and
 * put are synchronized.
 */
package com.alibaba.android.babylon.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = -8942943160445426394L;

    private int maxCount = 24;

    public LRUMap() { }

    public LRUMap(int maxCount){
        this.maxCount = maxCount;
    }

    @Override
    public synchronized V get(Object key) {
        V value = null;
        if(containsKey(key)){
            // Removing first makes the following put append the key at the end, and the hook is
            // not called for this move.
            value = remove(key);
            put((K) key, value);
            return super.get(key);
        }

        return value;
    }

    @Override
    public synchronized V put(K key, V value) {
        // Checked before insertion, so the map can reach maxCount + 1 entries; at 25 with maxCount
        // 24, removeNum is 1 + 24 / 4 = 7, leaving 18 before the new key is added.
        if(size() > maxCount){
            Iterator<K> iterator = keySet().iterator();
            int removeNum = size() - maxCount;
            removeNum = maxCount / 4 + removeNum;

            List<K> removeKey = new ArrayList<K>();
            if(iterator != null){
                int i = 0;
                while(iterator.hasNext()){
                    i++;
                    // Keys are collected first because removing from the map while iterating
                    // keySet would throw ConcurrentModificationException.
                    if(i > removeNum)
                    {
                        break;
                    }
                    K k = iterator.next();
                    removeKey.add(k);
                }

                for(K k : removeKey){
                    V obj = remove(k);
                    if(obj != null){
                        onLRUObjRemoved(k, obj);
                    }
                }
            }
        }
        if(containsKey(key)){
            V obj = remove(key);
            if(obj != null){
                onLRUObjRemoved(key, obj);
            }
        }
        return super.put(key, value);
    }

    public void setMaxCount(int max){
        maxCount = max;
    }

    public void onLRUObjRemoved(K key, V value) {}

}
