package com.selrovel.knock.constants;

/**
 * Error codes are numeric strings running from 22007 to 22013. As interface fields they are
 * implicitly public, static and final.
 */
public interface KnockingErrorCode {

        String FORBIDDEN_KNOCKING_MYSELF = "22007";

        String EMPTY_MESSAGE_CONTENT = "22008";

        String KNOCKEE_NOT_EXISTED = "22009";

        String KNOCKER_NOT_EXISTED = "22010";

        String KNOCKER_STRANGER_IS_SAME = "22011";

        String POST_MESSAGE_TO_STRANGER_SERVICE_UNAVAILABLE = "22012";

        String POST_MESSAGE_TO_STRANGER_OVERFLOW = "22013";

}
