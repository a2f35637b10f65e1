/*
 * Decodes a reply body as one packed value and hands it to the callback. On success the value is
 * first converted to the callback's type. On INTERNAL_SERVER_ERROR it is read as a ResultError,
 * and on other statuses a ResultError is built from the status code and reason.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.Converter;
import com.selrovel.idl.MessageReader;
import com.selrovel.idl.msgpacklite.unpacker.StreamInput;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.status.Android;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ReplyPackHandler extends ReplyBaseHandler {

    protected void successHandler(Response response, RequestHandler<Object> callBack) {
        try {
            // onSuccess runs inside the try, so an exception it throws is also reported as
            // caught(ERROR_SYS, e) after onSuccess has been called.
            callBack.onSuccess(Converter.castByType(callBack.getType(),
                    this.readBodyObject(response)));
        } catch (Exception e) {
            callBack.caught(RpcContance.ERROR_SYS, e);
        }
    }

    protected void failHandler(Response response, RequestHandler<Object> callBack) {
        Response.Status status = response.startLine();
        if (status == Android.INTERNAL_SERVER_ERROR) {
            try {
                ResultError r = (ResultError) Converter.cast(ResultError.class,
                        this.readBodyObject(response));
                callBack.caught(r, null);
            } catch (Exception e) {
                callBack.caught(RpcContance.ERROR_SYS, e);
            }
        } else {
            // try another http codes
            ResultError error = new ResultError(new StringBuilder().append(
                    status.code()).toString(), status.reason());
            callBack.caught(error, null);
        }
    }

    /**
     * Only the first value in the body is read; a null or empty body gives null without creating a
     * reader.
     */
    private Object readBodyObject(Response response) throws IOException, Exception {
        byte[] bytes = this.readBody(response);
        if (bytes == null) {
            return null;
        } else {
            ByteArrayInputStream bops = null;
            try {
                bops = new ByteArrayInputStream(bytes);
                MessageReader reader = new MessageReader(new StreamInput(bops,
                        bytes.length));
                return reader.getNextValue();
            } finally {
                if (bops != null) {
                    try {
                        bops.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
