/*
 * Public static string values naming event kinds; each holds a lowercase word.
 */
package com.selrovel.openapi.model;

public class EventType {
    
	public static String CREATE = "create";
	@Deprecated
	public static String JOIN = "join";
	public static String POST = "post";
    public static String INVITE = "invite";
    public static String PUB_ACCOUNT = "pubaccount";
    public static String MEMBER= "member";
}
