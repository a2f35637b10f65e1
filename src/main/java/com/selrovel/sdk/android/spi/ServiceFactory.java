package com.selrovel.sdk.android.spi;

import com.selrovel.sdk.android.service.impl.BaseService;

/**
 * Provides service instances by type.
 */
public interface ServiceFactory {

    /**
     * Returns the service instance for the given BaseService subtype.
     */
    public <T extends BaseService> T getService(Class<T> cls);
}
