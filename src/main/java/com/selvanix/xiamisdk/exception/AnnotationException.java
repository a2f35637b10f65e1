/*
 * Checked exception with no message and no fields of its own.
 */
package com.selvanix.xiamisdk.exception;

public class AnnotationException extends Exception{ 
}
