/*
 * Holds result code strings in a final class. Each constant's value is identical to its own name,
 * so a received code is matched against these constants with equals.
 */
package com.cyrarex.kakalib.api.beans;

public final class ErrorCode {
	public static final String SUCCESS = "SUCCESS";
	public static final String OPERATION_ILLGAL = "OPERATION_ILLGAL";
	public static final String OPERATION_SERVICE_ERROR = "OPERATION_SERVICE_ERROR";
	public static final String OPERATION_DATABASE_ERROR = "OPERATION_DATABASE_ERROR";
	public static final String OPERATION_TIMEOUT = "OPERATION_TIMEOUT";
	public static final String OPERATION_UNKNOWN_ERROR = "OPERATION_UNKNOWN_ERROR";
	public static final String PARAM_NULL = "PARAM_NULL";
	public static final String PARAM_ILLEGAL = "PARAM_ILLEGAL";
}
