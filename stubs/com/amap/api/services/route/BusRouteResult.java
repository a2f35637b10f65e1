// Stand-in for the maps vendor's search SDK class com.amap.api.services.route.BusRouteResult (the
// vendor's SDK, not served): bus routes; the program asks for none.
package com.amap.api.services.route;

public class BusRouteResult {
}
