/*
 * Four string constants for how two users are connected; the class keeps no state.
 */
package com.selrovel.openapi.model;

public class ConnectionType {
    
    public static final String FOLLOWERS = "followers"; // 粉丝
    public static final String  FOLLOWING = "following"; // 关注对象
    public static final String  BILATERAL = "bilateral"; // 双向关注（朋友）
    public static final String  NONCONTACT = "noncontact"; //陌生关系
}
