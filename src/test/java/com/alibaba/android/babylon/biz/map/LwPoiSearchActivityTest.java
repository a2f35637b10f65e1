package com.alibaba.android.babylon.biz.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.MyMapActivity;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;

import unnamed.UriRouter;

/** The place search of the location picker (a location sent in a chat), through the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LwPoiSearchActivityTest {

    private ShadowGeocoder geocoder;

    @Before
    public void setUp() throws Exception {
        AppTests.servers();
        geocoder = shadowOf(ServiceThread.geocoder(AppTests.app()));
        geocoder.setFromLocation(new ArrayList<Address>());
    }

    private static Address place(String name, String street) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setAddressLine(0, street);
        address.setLatitude(30.25);
        address.setLongitude(120.15);
        return address;
    }

    /** The picker's search field opens the place search; a keyword lists the places, the one picked goes back. */
    @Test
    public void listsThePlacesForAKeywordAndHandsThePickBack() {
        List<Address> found = new ArrayList<Address>();
        found.add(place("Lakeside Studio", "1 Lake Road"));
        found.add(place("Lakeside Tea House", "8 Lake Road"));
        geocoder.setFromLocation(found);
        Activity chat = AppTests.caller();
        UriRouter.openPathForResultNoAction(chat, R.string.wg, 10037);
        MyMapActivity map = AppTests.follow(MyMapActivity.class);
        long now = SystemClock.uptimeMillis();
        map.findViewById(R.id.ku).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.findViewById(R.id.ku).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        LwPoiSearchActivity search = AppTests.follow(LwPoiSearchActivity.class);

        AppTests.type(search, R.id.auto_complete, "Lakeside");
        AppTests.click(search, R.id.search);
        ListView results = search.findViewById(R.id.list_poi_search_datas);
        AppTests.waitFor("the places found", () -> AppTests.shownTexts(results)
                .equals("Lakeside Studio\n浙江省杭州市1 Lake Road\nLakeside Tea House\n浙江省杭州市8 Lake Road\n"));
        shadowOf(results).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        PoiItem picked = shadowOf(search).getResultIntent().getParcelableExtra("value");
        assertEquals("Lakeside Tea House", picked.getTitle());
    }
}
