/*
 * Stores a location as seven strings, including latitude, longitude, altitude, heading and speed,
 * filled one field per decode call by matching the index to @FieldId.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

public final class LocationModel implements Marshal {

    @FieldId(1)
    public String locationId;
    /**
     * Coordinates are kept as String, so index 2 needs a String such as "31.2". A Double value
     * throws ClassCastException, and any numeric use must parse the text.
     */
    @FieldId(2)
    public String latitude;
    @FieldId(3)
    public String longitude;
    @FieldId(4)
    public String altitude;
    @FieldId(5)
    public String heading;
    @FieldId(6)
    public String speed;
    @FieldId(7)
    public String name;

    @Override
    public void decode(int idx, Object value) {
        switch (idx) {
            case 1:
                locationId = (String) value;
                break;
            case 2:
                latitude = (String) value;
                break;
            case 3:
                longitude = (String) value;
                break;
            case 4:
                altitude = (String) value;
                break;
            case 5:
                heading = (String) value;
                break;
            case 6:
                speed = (String) value;
                break;
            case 7:
                name = (String) value;
                break;
            default:
                break;
        }
    }
}
