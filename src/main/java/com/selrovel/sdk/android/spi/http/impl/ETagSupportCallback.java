package com.selrovel.sdk.android.spi.http.impl;

import android.text.TextUtils;

import com.selrovel.sdk.android.ETagProvider;
import com.selrovel.sdk.android.Selrovel;

import java.util.Map;

import org.apache.http.Header;

/**
 * ETagSupport Callback, control all etag operations.
 *
 * @param <T>
 */
public abstract class ETagSupportCallback<T> extends GeneralCallback<T> {
    
    private Map<String, String> eTagParams = null;
    private String etagId;
    
    /**
     * Set etag id.
     * 
     * @param etagId
     */
    public void setEtagId(String etagId) {
        // The id is the url followed by the params' hashCode, e.g. "/feed" with params hashing to
        // 42 gives "/feed42". The params must be set first, or this throws.
        this.etagId = etagId + this.getETagParams().hashCode();
    }
    
    /**
     * Get etag params.
     * 
     * @return etag params
     */
    public Map<String, String> getETagParams() {
        return eTagParams;
    }

    /**
     * Set etag params that used to distinguish etag cache.
     * 
     * @param etagParams
     */
    public void setETagParams(Map<String, String> etagParams) {
        this.eTagParams = etagParams;
    }
    
    /**
     * Load etag from provider.
     *
     * @return the stored etag, or null
     */
    public ETagProvider.ETag<?> load() {
        return etagId == null 
                ? null 
                : Selrovel.currentETagProvider().load(etagId);
    }
    
    /**
     * Remove etag from provider.
     */
    public void remove() {
        if (!TextUtils.isEmpty(etagId)) {
            Selrovel.currentETagProvider().remove(etagId);
        }
    }
    
    /**
     * Store etag and data chunk to provider.
     * 
     * @param etagHeader
     * @param value
     */
    public void store(Header etagHeader, T value) {
        // Nothing is stored without an id or an ETag header.
        if (this.etagId != null) {
            ETagProvider.ETag<T> etag = new ETagProvider.ETag<T>();
            if (etagHeader != null) {
                etag.setKey(etagHeader.getValue());
                etag.setValue(value);
                Selrovel.currentETagProvider().store(this.etagId, etag); 
            }
        }
    }

    /**
     * Whether turn on the etag mechanism.
     * 
     * @param requestParams
     * @return true/false
     */
    public boolean enableETag(Map<String, Object> requestParams) {
        // A request value that is missing or differs returns false. Null or empty params also give
        // false, so the ETag stays off.
        boolean result = false;
        Map<String, String> eTagParams = this.getETagParams();
        if (eTagParams != null && requestParams != null) {
            for (Map.Entry<String, String> param : eTagParams.entrySet()) {
                if (!requestParams.containsKey(param.getKey())) {
                    return false;
                } else {
                    if (param.getValue() == null 
                            || requestParams.get(param.getKey()) == null) {
                        return false;
                    }
                    if (!param.getValue().equals(String.valueOf(requestParams.get(param.getKey())))) {
                        return false;
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
