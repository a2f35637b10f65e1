/*
 * Two public static string values naming event sort orders: time and score.
 */
package com.selrovel.openapi.model;

public class EventOrderType {

	public static String BY_TIME = "time";
	public static String BY_SCORE = "score";
}
