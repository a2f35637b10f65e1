// Stand-in for the maps vendor's search SDK class com.amap.api.services.route.WalkRouteResult (the
// vendor's SDK, not served): walking routes; the program asks for none.
package com.amap.api.services.route;

public class WalkRouteResult {
}
