/*
 * Handle for a submitted request to cancel, redo, or read its parameters.
 */
package com.selrovel.sdk.android.spi.http;

import java.util.Map;

public interface ServiceTicket {

    public void cancle();

    public void redo();

    public Map<String, Object> getRequestParameters();

}
