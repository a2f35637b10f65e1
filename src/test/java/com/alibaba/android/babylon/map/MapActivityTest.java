package com.alibaba.android.babylon.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.selrovel.openapi.model.LocationVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The map of a shared place, with the person's own position (the maps SDK's stand-in takes it from the platform). */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        AppTests.servers();
        shadowOf(AppTests.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) AppTests.app().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Opens the map of a place as a location message in a chat does. */
    private static MapActivity openPlace() {
        MapActivity.startMapWithNaviFlag(AppTests.caller(), "西湖", "30.25", "120.15", true);
        return AppTests.follow(MapActivity.class);
    }

    private static AMap map(MapActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static boolean marked(MapActivity screen, double latitude, double longitude) {
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMapShowsThePlaceAndTheLocationFix() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapActivity screen = openPlace();
        assertEquals("西湖", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        assertTrue(marked(screen, 30.25, 120.15));
        AppTests.click(screen, R.id.map_location);
        assertEquals("未获得当前位置", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.16);
        fix.setAccuracy(40);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        AppTests.waitFor("the fix on the map", () -> marked(screen, 30.27, 120.16));

        // my location: the map turns to the fix
        AppTests.click(screen, R.id.map_location);
        CameraPosition camera = map(screen).getCameraPosition();
        assertEquals(30.27, camera.target.latitude, 1e-9);
        assertEquals(120.16, camera.target.longitude, 1e-9);
        assertEquals(17f, camera.zoom, 0f);
    }

    /** The header's more button offers the place to a friend: the recent chats open with it. */
    @Test
    public void thePlaceIsSentOnToAFriend() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapActivity screen = openPlace();
        assertTrue(screen.findViewById(R.id.right_button).isShown());
        AppTests.click(screen, R.id.right_button);
        AppTests.click(screen, R.id.map_menu_send_sendtofriend);
        Intent chats = AppTests.nextStarted(RecentIMListActivity.class);
        assertEquals("西湖", ((LocationVO) chats.getSerializableExtra("loc")).getName());
    }

    @Test
    public void locationServicesOffAreTold() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity screen = openPlace();
        AppTests.waitFor("the location error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.lbs_location_error), shadowOf(dialog).getMessage().toString());
        // the place is still marked
        assertTrue(marked(screen, 30.25, 120.15));
    }
}
