/*
 * Checked exception with only the default no-argument constructor.
 */
package com.selvanix.xiamisdk.exception;

public class MissRequestParamsException extends Exception {

}
