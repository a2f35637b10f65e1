package com.alibaba.bee.impl;

/**
 * @param <T> database type
 */
public interface DBHelper<T> {
	/**
	 * Supplies the database object, whose type is fixed by T.
	 */
	T getDatabase();
}
