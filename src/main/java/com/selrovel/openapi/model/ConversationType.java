package com.selrovel.openapi.model;

/**
 * Conversation kinds as plain string codes.
 */
public class ConversationType {

    public static final String OTO = "OTO"; // one to one
    public static final String MTM = "MTM"; // multi to multi
}
