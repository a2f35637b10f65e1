/*
 * Receives the outcome of a location lookup: an address with coordinates, or an error message.
 */
package unnamed;

public interface LocationCallback {
    void onLocated(String addess, double latitude, double longitude);
    void onError(String error);
}
