/*
 * Holds one page of values of any type plus a total count, which may exceed the page size. Setters
 * return this, so calls chain as build does.
 */
package com.selrovel.distance.model;

import java.io.Serializable;
import java.util.List;

public class DistanceResultList<T> implements Serializable {
	private static final long	serialVersionUID	= 1854780526711130106L;

	private List<T>				values;
	private long				totalCount;

	/**
	 * The Class argument is never read; it only fixes T for the caller.
	 */
	public static <T> DistanceResultList<T> build(Class<T> clasz) {
		return new DistanceResultList<T>();
	}

	/**
	 * Stores the list by reference, not as a copy.
	 */
	public static <T> DistanceResultList<T> build(Class<T> clasz, List<T> values, long totalCount) {
		return new DistanceResultList<T>().setValues(values).setTotalCount(totalCount);
	}

	public List<T> getValues() {
		return values;
	}

	public DistanceResultList<T> setValues(List<T> values) {
		this.values = values;
		return this;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public DistanceResultList<T> setTotalCount(long totalCount) {
		this.totalCount = totalCount;
		return this;
	}

}
