package com.alibaba.android.babylon.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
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
import org.robolectric.shadows.ShadowToast;

/** Places found by key word through the maps SDK (whose stand-in asks the platform's geocoder). */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchActivityTest {

    private ShadowGeocoder geocoder;

    @Before
    public void setUp() throws Exception {
        AppTests.servers();
        geocoder = shadowOf(ServiceThread.geocoder(AppTests.app()));
        geocoder.setErrorMessage(null);
        geocoder.setFromLocation(new ArrayList<Address>());
    }

    private static Address place(String name, String province, String city, String street) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setAddressLine(0, street);
        address.setLatitude(30.25);
        address.setLongitude(120.15);
        return address;
    }

    /** No screen of the program opens this one: it is started with the city it reads, for a result. */
    private static PoiSearchActivity open() {
        return AppTests.launch(new Intent(AppTests.app(), PoiSearchActivity.class).putExtra("city", "杭州市"));
    }

    private static ListView results(Activity screen) {
        return screen.findViewById(R.id.list_poi_search_datas);
    }

    @Test
    public void aTypedKeywordListsThePlacesAndAnEmptyOneSearchesNothing() {
        List<Address> found = new ArrayList<Address>();
        found.add(place("西湖", "浙江省", "杭州市", "龙井路1号"));
        found.add(place("西湖文化广场", "浙江省", "杭州市", "中山北路"));
        // a city that is a province of its own is not named twice
        found.add(place("西湖饭店", "北京市", "北京市", "西单北大街"));
        geocoder.setFromLocation(found);
        PoiSearchActivity search = open();

        AppTests.type(search, R.id.auto_complete, "   ");
        AppTests.click(search, R.id.search);
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.progressBar_pm).isShown());
        assertEquals(0, results(search).getCount());

        AppTests.type(search, R.id.auto_complete, "西湖");
        AppTests.click(search, R.id.search);
        // each place with its province, city and street
        AppTests.waitFor("the places found", () -> AppTests.shownTexts(results(search)).equals(
                "西湖\n浙江省杭州市龙井路1号\n西湖文化广场\n浙江省杭州市中山北路\n西湖饭店\n北京市西单北大街\n"));
        // the last row shown asks for the next page, which is empty: all is loaded, the list stays
        AppTests.waitFor("the next page", () -> search.allLoaded && !search.isSearching);
        assertFalse(search.findViewById(R.id.progressBar_pm).isShown());
        assertFalse(search.findViewById(R.id.txt_poi_search_no_result).isShown());
        assertEquals(3, results(search).getCount());

        // the person picks a place: it goes back to the screen that asked
        shadowOf(results(search)).performItemClick(1);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        PoiItem picked = shadowOf(search).getResultIntent().getParcelableExtra("value");
        assertEquals("西湖文化广场", picked.getTitle());
    }

    @Test
    public void noPlaceFoundAndAnUnreachableServiceAreTold() {
        PoiSearchActivity search = open();
        AppTests.type(search, R.id.auto_complete, "nowhere");
        AppTests.click(search, R.id.search);
        AppTests.waitFor("the no-result text", () -> search.findViewById(R.id.txt_poi_search_no_result).isShown());
        assertEquals("没有搜索到关键词为'nowhere'的结果", text(search, R.id.txt_poi_search_no_result));

        geocoder.setErrorMessage("no network");
        AppTests.type(search, R.id.auto_complete, "西湖");
        AppTests.click(search, R.id.search);
        AppTests.waitFor("the error text", () -> "出错了……".equals(text(search, R.id.txt_poi_search_no_result)));
        assertFalse(search.findViewById(R.id.progressBar_pm).isShown());
        assertEquals(0, results(search).getCount());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
