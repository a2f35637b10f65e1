/*
 * Collects the parameters of one user-recommendation request: requesting user, location, sexual
 * preference, geo and device type, paging offset and size, sizes for promoted and nearby users,
 * and a set of user ids to exclude. Each setter returns this, so a request can be built in one
 * chain such as new RecommendUserRequestContext().setUserId(id).setOffset(0).setSize(20). Numbers
 * default to 0; strings and the exclusion set default to null. equals and hashCode cover all
 * eleven fields.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class RecommendUserRequestContext implements Serializable{
    private String userId;
    private double longitude;
    private double latitude;
    private int sexualPrefer;
    private String geoType;
    private String deviceType;
    private int offset;
    private int size;
    private int promoteUserSize;
    private int nearByUserSize;
    /**
     * May be null; the getter substitutes an empty set, but equals and hashCode read the raw
     * field.
     */
    private Set<String> excludedUserIdsSet;

    public int getPromoteUserSize() {
        return promoteUserSize;
    }

    public RecommendUserRequestContext setPromoteUserSize(int promoteUserSize) {
        this.promoteUserSize = promoteUserSize;
        return this;
    }

    public int getNearByUserSize() {
        return nearByUserSize;
    }

    public RecommendUserRequestContext setNearByUserSize(int nearByUserSize) {
        this.nearByUserSize = nearByUserSize;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public RecommendUserRequestContext setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public RecommendUserRequestContext setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public RecommendUserRequestContext setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public int getSexualPrefer() {
        return sexualPrefer;
    }

    public RecommendUserRequestContext setSexualPrefer(int sexualPrefer) {
        this.sexualPrefer = sexualPrefer;
        return this;
    }

    public String getGeoType() {
        return geoType;
    }

    public RecommendUserRequestContext setGeoType(String geoType) {
        this.geoType = geoType;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public RecommendUserRequestContext setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public RecommendUserRequestContext setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getSize() {
        return size;
    }

    public RecommendUserRequestContext setSize(int size) {
        this.size = size;
        return this;
    }

    public Set<String> getExcludedUserIdsSet() {
        // With no set supplied, this returns the immutable Collections.emptySet, and adding to it
        // throws UnsupportedOperationException; otherwise the stored set itself comes back, so
        // changes to it affect this context.
        return excludedUserIdsSet == null ? Collections.<String>emptySet() : excludedUserIdsSet;
    }

    public RecommendUserRequestContext setExcludedUserIdsSet(Set<String> excludedUserIdsSet) {
        // Keeps the caller's set by reference, so later changes to that set show up here and in
        // hashCode.
        this.excludedUserIdsSet = excludedUserIdsSet;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RecommendUserRequestContext");
        sb.append("{userId='").append(userId).append('\'');
        sb.append(", longitude=").append(longitude);
        sb.append(", latitude=").append(latitude);
        sb.append(", sexualPrefer=").append(sexualPrefer);
        sb.append(", geoType='").append(geoType).append('\'');
        sb.append(", deviceType='").append(deviceType).append('\'');
        sb.append(", offset=").append(offset);
        sb.append(", size=").append(size);
        sb.append(", promoteUserSize=").append(promoteUserSize);
        sb.append(", nearByUserSize=").append(nearByUserSize);
        // Prints only the set's size, read through the getter so a null set shows as 0.
        sb.append(", excludedUserIdsSet.size()=").append(getExcludedUserIdsSet().size());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecommendUserRequestContext)) return false;

        RecommendUserRequestContext that = (RecommendUserRequestContext) o;

        if (size != that.size) return false;
        // Double.compare rather than == makes NaN equal NaN and 0.0 differ from -0.0, matching the
        // doubleToLongBits values hashCode uses.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (nearByUserSize != that.nearByUserSize) return false;
        if (offset != that.offset) return false;
        if (promoteUserSize != that.promoteUserSize) return false;
        if (sexualPrefer != that.sexualPrefer) return false;
        if (deviceType != null ? !deviceType.equals(that.deviceType) : that.deviceType != null)
            return false;
        // Compares the raw field, so a context with a null set and one with an empty set are
        // unequal even though both getters return an empty set.
        if (excludedUserIdsSet != null ? !excludedUserIdsSet.equals(that.excludedUserIdsSet) : that.excludedUserIdsSet != null)
            return false;
        if (geoType != null ? !geoType.equals(that.geoType) : that.geoType != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = userId != null ? userId.hashCode() : 0;
        // Each double's bit pattern is folded into an int by XORing its high and low 32 bits.
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + sexualPrefer;
        result = 31 * result + (geoType != null ? geoType.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + offset;
        result = 31 * result + size;
        result = 31 * result + promoteUserSize;
        result = 31 * result + nearByUserSize;
        result = 31 * result + (excludedUserIdsSet != null ? excludedUserIdsSet.hashCode() : 0);
        return result;
    }
}
