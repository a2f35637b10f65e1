/*
 * Marker annotation with no elements; with no retention given it defaults to class retention, so
 * reflection cannot see it at runtime.
 */
package com.alibaba.doraemon.image.utils;

public @interface VisibleForTesting
{
}
