/*
 * Holds one shared string constant, "nearby", as the geo type value.
 */
package com.selrovel.knock.constants;

public interface KnockingConstants {

    String NEARBY_PEOPLE_GEO_TYPE = "nearby";

}
