/*
 * Checked exception with only the default no-argument constructor.
 */
package com.selvanix.xiamisdk.exception;

public class MissRequestAnnotationException extends Exception {

}
