/*
 * Holds one process-wide map from each entry class to its parsed TableInfo; the holder class
 * creates the instance the first time getInstance is called. getAndSet builds a missing entry
 * through TableInfo.toTableInfo and caches only non-null results, so a class that fails to parse
 * is parsed again on each call.
 */
package com.alibaba.bee.impl;

import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.bee.impl.table.TableInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * cache of table class
 */
public class TableClassPool {
	private TableClassPool() {
	}

	static class InstanceHolder {
		public static TableClassPool sInstance;
		static {
			sInstance = new TableClassPool();
		}

		private InstanceHolder() {
		}
	}

	private ConcurrentHashMap<Class<?>, TableInfo<?>> classCache = new ConcurrentHashMap<Class<?>, TableInfo<?>>();

	public TableInfo<?> get(Class<? extends TableEntry> clazz) {
		return classCache.get(clazz);
	}

	public void put(Class<? extends TableEntry> clazz,
			TableInfo<? extends TableEntry> tableInfo) {
		classCache.put(clazz, tableInfo);
	}

	public void remove(Class<? extends TableEntry> clazz) {
		classCache.remove(clazz);
	}

	public void clear() {
		classCache.clear();
	}

	public TableInfo<?> getAndSet(Class<? extends TableEntry> clazz) {
		TableInfo<? extends Object> tableInfo = classCache.get(clazz);
		// Two threads that miss at the same time may both build a TableInfo; the later put
		// replaces the earlier one.
		if (tableInfo == null) {
			tableInfo = TableInfo.toTableInfo(clazz);
			if (tableInfo != null) {
				put(clazz, tableInfo);
			}
		}
		return tableInfo;
	}

	public static TableClassPool getInstance() {
		return InstanceHolder.sInstance;
	}
}
