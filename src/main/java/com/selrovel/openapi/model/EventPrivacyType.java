/*
 * Two public static string values for event visibility: public and private.
 */
package com.selrovel.openapi.model;

public class EventPrivacyType {
	
	public static String PUBLIC = "public";
    public static String PRIVATE = "private";
}
