/*
 * Serializable pair of a Boolean success flag and an Integer error number, set through a fluent
 * build and compared field by field.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

public class DistanceUpdateResult implements Serializable {

    private static final long serialVersionUID = 8437324903210547328L;

    private Boolean success;

    private Integer errorno;

    /**
     * The int code is boxed into errorno, so build never leaves it null, while success is null
     * whenever null is passed.
     */
    public static DistanceUpdateResult build(Boolean success, int code) {
        return new DistanceUpdateResult().setSuccess(success).setErrorno(code);
    }

    public Integer getErrorno() {
        return errorno;
    }

    public DistanceUpdateResult setErrorno(Integer errorno) {
        this.errorno = errorno;
        return this;
    }

    public Boolean getSuccess() {
        return success;
    }

    public DistanceUpdateResult setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "DistanceUpdateResult [success=" + success + ", errorno=" + errorno + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so build(true, 0) hashes to
        // 31*(31*1+1231)+0 = 39122.
        result = prime * result + ((success == null) ? 0 : success.hashCode());
        result = prime * result + ((errorno == null) ? 0 : errorno.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DistanceUpdateResult other = (DistanceUpdateResult) obj;
        // Null-safe comparison: a null field equals only a null field in the other object.
        if (success == null) {
            if (other.success != null)
                return false;
        } else if (!success.equals(other.success))
            return false;
        if (errorno == null) {
            if (other.errorno != null)
                return false;
        } else if (!errorno.equals(other.errorno))
            return false;
        return true;
    }

}
