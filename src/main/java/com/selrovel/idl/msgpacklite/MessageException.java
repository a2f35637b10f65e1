package com.selrovel.idl.msgpacklite;

import java.io.IOException;

/**
 * A value that cannot be packed, or a decoded value that does not fit its target type.
 */
public class MessageException extends IOException {

    public MessageException(String message) {
        super(message);
    }
}
