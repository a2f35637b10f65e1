package com.alibaba.android.babylon.biz.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.AddFriendActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The radar: the users near the location fix, and a group chat made of them. */
@RunWith(RobolectricTestRunner.class)
public class RadarSearchActivityTest {

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        AppTests.servers().reset();
        // the device plays the radar's sounds (one second each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(AppTests.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) AppTests.app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
    }

    /** The radar lists those near the fix, nearest first; the group chat is made of them on the server. */
    @Test
    public void findsTheUsersNearTheFixAndMakesAGroupChatOfThem() {
        // Bob and Cai search by the lake too, Cai a few hundred metres off; nobody else is near
        AppTests.servers().ask("10002", "/internal/location/getPerson", "x", "120.1600", "y", "30.2500");
        AppTests.servers().ask("10003", "/internal/location/getPerson", "x", "120.1630", "y", "30.2520");
        AddFriendActivity.start(AppTests.caller());
        AddFriendActivity add = AppTests.follow(AddFriendActivity.class);
        AppTests.click(add, R.id.gn);
        RadarSearchActivity radar = AppTests.follow(RadarSearchActivity.class);
        fix(30.2501, 120.1601);
        AppTests.waitFor("the users near", () -> AppTests.shownTexts(radar).startsWith("Bob\nCai\nPeople nearby: 2\n"));

        // the two people found, both chosen, make a group chat with the user
        AppTests.click(radar, R.id.aau);
        AppTests.waitFor("the people to chat with", () -> AppTests.shownTexts(radar).startsWith("Bob\nCai\n2 chosen\n"));
        AppTests.click(radar, R.id.aam);
        ChatListActivity chat = AppTests.follow(ChatListActivity.class);
        AppTests.waitFor("the group chat opened", () -> chat.getConversationId() != null);
        JSONObject group = JSON.parseObject(AppTests.servers().ask("10001", "/message/conversation/get",
                "conversationId", chat.getConversationId()));
        assertEquals("MTM", group.getString("type"));
        assertEquals(3, group.getJSONArray("participants").size());
    }

    /** With nobody within a kilometre for seven seconds the search widens; one person makes no group. */
    @Test
    public void withNobodyNearTheSearchWidensAndOnePersonMakesNoGroup() {
        // Cai searches about five kilometres east
        AppTests.servers().ask("10003", "/internal/location/getPerson", "x", "120.2100", "y", "30.2500");
        RadarSearchActivity.start(AppTests.caller());
        RadarSearchActivity radar = AppTests.follow(RadarSearchActivity.class);
        fix(30.2500, 120.1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppTests.waitFor("Cai in the wider search", () -> AppTests.shownTexts(radar).startsWith("Cai\nPeople nearby: 1\n"));
        assertFalse(radar.findViewById(R.id.aau).isShown());
    }

    /** The screen paused and resumed before the location fix came: the fix still finds the users near it. */
    @Test
    public void aFixAfterAPauseStillFindsTheUsersNear() {
        AppTests.servers().ask("10002", "/internal/location/getPerson", "x", "120.1600", "y", "30.2500");
        RadarSearchActivity.start(AppTests.caller());
        ActivityController<RadarSearchActivity> controller = Robolectric.buildActivity(RadarSearchActivity.class,
                AppTests.nextStarted(RadarSearchActivity.class)).setup();
        RadarSearchActivity radar = controller.get();
        controller.pause().resume();
        fix(30.2501, 120.1601);
        AppTests.waitFor("Bob near the fix", () -> AppTests.shownTexts(radar).startsWith("Bob\nPeople nearby: 1\n"));
    }
}
