/*
 * Runs a nearby-people radar screen: while searching, it polls a location-based neighbour service
 * every three seconds and adds the returned users as items in a radar layout. Each request sends
 * the last location fix plus filter text built from the nearby Wi-Fi MACs and Bluetooth addresses
 * found by a discovery loop that restarts itself. Results, tips and push updates all reach the
 * views through uiHandler messages keyed by number, and the searching flag gates both handlers.
 * onResume starts location, Bluetooth discovery, sound and polling; onPause saves the selected
 * items in the host activity and stops all of it.
 */
package com.alibaba.android.babylon.biz.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.map.widget.AutoEndScrollView;
import com.alibaba.android.babylon.biz.map.widget.RadarItemView;
import com.alibaba.android.babylon.biz.map.widget.RadarLayout;
import com.alibaba.android.babylon.biz.map.widget.RadarSearchView;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.push.receiver.MessageReceiverListener;
import com.alibaba.android.babylon.push.receiver.PublishMessageReceiver;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.amap.api.location.AMapLocation;
import com.selrovel.distance.model.DistanceVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatListLauncher;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.LocationHelper3;
import unnamed.NetworkUtils3;
import unnamed.StatsTracker;

/**
 * Both handlers are anonymous inner classes bound to the main looper; their pending messages are
 * cleared in stopSearch and onDestroy.
 */
@SuppressLint("HandlerLeak")
public class RadarSearchFragment extends FragmentBase {
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so every instance shares it; it is set in onActivityCreated from the nearby Wi-Fi
     * MACs and passed to each request.
     */
    public static String bssid = "";

    private RadarSearchView radarSearchView;
    private RadarLayout radarLayout;
    private AutoEndScrollView scrollView;
    private Button moreButton;
    private AMapLocation location;
    private TextView tipView;

    /**
     * Milliseconds from startSearch until message 3 checks whether the radar is still empty.
     */
    private final long searchTimeout = 7000;
    /**
     * Counts requests since the last resume or pause; the request that makes it 1 sends the flag
     * "1", later ones send "0".
     */
    private int requestCount = 0;
    /**
     * Delay in milliseconds between polling messages, so while searching a request is sent about
     * every 3 seconds.
     */
    private final int scanIntervalMillis = 3000;
    private Callback<ResultList<DistanceVO>> searchCallback;

    /**
     * Zero until the first startSearch; after that it marks that a search has run, which turns off
     * the first-start auto-scroll and makes onResume request location again.
     */
    private Long lastSearchTime = 0L;
    private LocationHelper3 locationHelper = new LocationHelper3();
    private PublishMessageReceiver pushReceiver;

    private MediaPlayer loopPlayer = null;
    /**
     * Static and shared; created in onActivityCreated or onResume and released and nulled in
     * onPause.
     */
    public static MediaPlayer ringPlayer;
    private String appVersion = "";
    private String deviceModel = "";

    private String baseFilters = "sex:2;event:1";
    /**
     * Built at field setup from the first baseFilters value, so onActivityCreated appends the
     * bssid term to each string separately, e.g. "sex:2;event:1;bigrange:1;bssid:X".
     */
    private String bigRangeFilters = baseFilters + ";bigrange:1";
    /**
     * Starts with baseFilters and switches to bigRangeFilters when message 3 finds the radar still
     * empty.
     */
    private String currentFilters = baseFilters;

    private boolean searching = true;
    private boolean emptyTipShown = false;
    /**
     * Rebuilt on each "push_friends" push and handed to message 6 like a server result.
     */
    private ArrayList<DistanceVO> pushedUsers = null;
    /**
     * Message 0 is the polling loop: it sends one request and then posts itself again, so a single
     * sendEmptyMessage(0) keeps polling until searching goes false or the messages are removed.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Polling stops once the layout holds 500 or more items, or when the search has
                // been stopped.
                if (!searching || radarLayout.getItemSize() > 499) {
                    break;
                }
                // Without a location fix, the request goes out with latitude and longitude of 0.0,
                // leaving the Wi-Fi and Bluetooth terms in the filters as the only position data.
                double latTmp = 0.0d;
                double lngTmp = 0.0d;
                if (location != null) {
                    latTmp = location.getLatitude();
                    lngTmp = location.getLongitude();
                }
                requestNearby(latTmp, lngTmp, 0, 36, bssid, searchCallback);

                // The network-error tip is shown only when there is neither a location fix nor an
                // available network.
                if (location == null && !NetworkUtils3.isNetworkAvailable(getActivity())) {
                    showTip(getResources().getString(R.string.a0e));
                }

                if (!searching) {
                    break;
                }
                searchHandler.sendEmptyMessageDelayed(0, scanIntervalMillis);
            default:
                break;
            }

        }
    };

    /**
     * Handles the UI messages: 2 opens a chat with a user, 3 is the empty-result timeout, 5
     * updates the count tip, 6 adds users to the radar, 8 shows a tip with a fade-in.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                if (msg.obj != null) {
                    UserVO userLogin = (UserVO) msg.obj;
                    ChatListLauncher.openUserChat(getActivity(), userLogin);
                }
                break;

            case 3:
                // Fires searchTimeout after startSearch; if nothing was found yet it widens the
                // query by switching to bigRangeFilters for the next polls and records that the
                // empty tip has been shown.
                if (radarLayout.getItemSize() == 0 && searching) {
                    currentFilters = bigRangeFilters;
                    showTip(getResources().getString(R.string.a0c));
                    if (!NetworkUtils3.isNetworkAvailable(getActivity())) {
                        // The network-error tip is posted after the empty tip, so it replaces it
                        // in tipView when there is no network.
                        showTip(getResources().getString(R.string.a0e));
                    }
                    emptyTipShown = true;
                }
                break;
            case 5:
                // With items in the priority list, the count tip replaces the empty tip and the
                // pending timeout messages are dropped, so the bigrange switch does not happen.
                if (radarLayout.getPriorityBeanList().size() > 0) {
                    int itemCount = radarLayout.getItemSize();
                    showTip(String.format(getResources().getString(R.string.a0b), itemCount));
                    uiHandler.removeMessages(3);
                    uiHandler.removeMessages(7);
                } else if (!emptyTipShown) {
                    showTip(getResources().getString(R.string.a0c));
                }
                break;
            case 6: {
                if (msg.obj == null) {
                    break;
                }
                // msg.obj comes from searchCallback or from the push handler; both send an
                // ArrayList of DistanceVO.
                ArrayList<DistanceVO> list = (ArrayList<DistanceVO>) msg.obj;
                if (!searching || list == null || list.size() < 1) {
                    break;
                }
                for (int i = 0; i < list.size(); i++) {
                    DistanceVO vo = list.get(i);
                    RadarItemView.RadarItemBean bean = new RadarItemView.RadarItemBean();
                    bean.uid = vo.id;
                    bean.name = vo.name;
                    // The avatar URL is built at 120 by 120.
                    bean.imgUrl = LWUserAvatarImage.buildAvatarUrl(vo.avatar, 120, 120);
                    if (vo.sex != null) {
                        bean.sex = vo.sex;
                    }
                    // If the relation index cannot be mapped, the exception is printed and the
                    // bean is still added with its default status.
                    try {
                        bean.status = RadarItemView.statusFromIndex(vo.relation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    radarLayout.addItem(bean);
                }

                // The button is shown only when there are at least two items; the first time it
                // appears it slides up 100 pixels over 300 ms.
                if (radarLayout.getItemSize() >= 2) {
                    if (moreButton.getVisibility() != View.VISIBLE) {
                        moreButton.setVisibility(View.VISIBLE);
                        TranslateAnimation ani = new TranslateAnimation(0, 0, 100.0f, 0);
                        ani.setDuration(300);
                        moreButton.setAnimation(ani);
                        ani.startNow();
                    }
                } else {
                    moreButton.setVisibility(View.INVISIBLE);
                }
            }
                break;
            case 8:
                Object obj = msg.obj;
                // A tip sent before tipView is bound (onActivityCreated binds it) is dropped.
                if (obj == null || tipView == null) {
                    break;
                }
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(obj.toString());
                AlphaAnimation ani = new AlphaAnimation(0.0f, 1.0f);
                ani.setDuration(500);
                tipView.setAnimation(ani);
                ani.startNow();
                break;
            default:
                break;
            }
        }
    };
    HashSet<String> bluetoothAddresses = new HashSet<String>();
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获得已经搜索到的蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF"; the set
                // keeps each address once.
                String address = device.getAddress().replaceAll(":", "");
                bluetoothAddresses.add(address);
            }
            // 搜索结束后重新开始搜索
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Restarting discovery when it finishes keeps the address set growing for as long
                // as searching is true.
                if (bluetoothAdapter != null && searching) {
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostActivity and rootView are fields inherited from FragmentBase.
        bssid = NetworkUtils3.getNearbyWifiMacs(hostActivity);
        // With nearby MACs found, both filter strings gain ";bssid:" plus the value, e.g.
        // "sex:2;event:1" becomes "sex:2;event:1;bssid:X".
        if (!bssid.equalsIgnoreCase("")) {
            try {
                baseFilters += ";bssid:" + bssid;
                bigRangeFilters += ";bssid:" + bssid;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Must come after the append, because currentFilters keeps the String it was given at
        // field setup.
        currentFilters = baseFilters;
        moreButton = (Button) rootView.findViewById(R.id.aau);
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((RadarSearchActivity) hostActivity).showCreateChatGroup(radarLayout
                        .getNearbyFriends(), scrollView.getScrollY());

            }
        });
        radarLayout = (RadarLayout) rootView.findViewById(R.id.aaq);
        radarLayout.setHandler(uiHandler);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        radarLayout.setViewInflater(inflater);
        scrollView = (AutoEndScrollView) rootView.findViewById(R.id.aap);

        // If the version lookup fails, appVersion stays "" and is sent that way.
        try {
            String pkName = hostActivity.getPackageName();
            appVersion = hostActivity.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }

        new Build();
        deviceModel = Build.MODEL;

        ringPlayer = MediaPlayer.create(getActivity(), R.raw.p);
        // The looping sound plays while searching; playLoop and pauseLoop start and pause it.
        loopPlayer = MediaPlayer.create(hostActivity, R.raw.o);
        loopPlayer.setLooping(true);

        searchCallback = new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object t) {
                handleResult((ResultList<DistanceVO>) t);
            }

            public void handleResult(ResultList<DistanceVO> result) {
                // Results that arrive after stopSearch are dropped here, and message 6 checks
                // searching again when it runs.
                if (searching) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(6, (ArrayList<DistanceVO>) result
                            .getValues()));
                }
            }
        };
        tipView = (TextView) rootView.findViewById(R.id.aav);
        // The first tip appears 500 ms after the views are set up.
        showTipDelayed(getResources().getString(R.string.a0c), 500);
        radarSearchView = (RadarSearchView) rootView.findViewById(R.id.aao);
        // The location fix arrives asynchronously, so early polls may go out with 0.0 coordinates.
        initLocation();
    }

    private void startSearch() {
        playLoop();
        // Auto-scroll to the end is turned on only for the first search; stopSearch turns it off
        // and later resumes leave it off.
        if (lastSearchTime == 0) {
            scrollView.setAutoScrollToEnd(true);
        }
        // Removing any pending timeout first means each start has at most one message 3 waiting.
        uiHandler.removeMessages(3);
        StatsTracker.clickButton("friend_radar_send_click");
        searching = true;
        // Kicks off the polling loop in searchHandler.
        searchHandler.sendEmptyMessage(0);
        if (!emptyTipShown) {
            uiHandler.sendEmptyMessageDelayed(3, searchTimeout);
        }
        lastSearchTime = System.currentTimeMillis();

    }

    /**
     * Stops sound, location, scrolling and both handlers; searching is set false before the queues
     * are cleared, so callbacks still in flight are ignored.
     */
    private void stopSearch() {
        pauseLoop();
        locationHelper.stopLocation();
        // The helper is released here, which is why onResume calls initLocation again once a
        // search has run.
        locationHelper.release();
        scrollView.setAutoScrollToEnd(false);
        searching = false;
        searchHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (radarSearchView != null) {
            radarSearchView.stopSearch();
        }
    }

    private void initLocation() {

        locationHelper.requestLocation(
                getActivity(), new LocationHelper3.LocationCallback() {

            @Override
            public void onTimeout() {
            }

            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                // Stored for the next poll; onTimeout and onLocationFailed leave the previous
                // value in place.
                location = aMapLocation;
            }

            @Override
            public void onLocationFailed() {
            }
        });
    }

    /**
     * Builds the filter text and sends one neighbour request; the result goes to callback.
     */
    private ServiceTicket requestNearby(double lat, double lng, int offset, int size,
                                        String bssid,
                                        Callback<ResultList<DistanceVO>> callback) {
        int ptype = 0;
        // ptype is 1 only when the fix came from a provider named "GPS_PROVIDER", ignoring case,
        // and 0 otherwise.
        if (location != null && "GPS_PROVIDER".equalsIgnoreCase(location.getProvider())) {
            ptype = 1;
        }
        requestCount++;

        String bluetoothAddress = NetworkUtils3.joinMacAddresses(bluetoothAddresses);
        String filters = currentFilters;
        // The joined Bluetooth addresses are added after a comma, e.g. "sex:2;event:1," followed
        // by the joined list.
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            filters += "," + bluetoothAddress;
        }
        // Longitude is passed before latitude.
        return Selrovel.getLocService().getListNeighours(Double.valueOf(lng), Double.valueOf(lat),
                Double.valueOf(0), Integer.valueOf(ptype), filters, offset,
                size, appVersion, "selrovel", deviceModel, -1, "", requestCount == 1 ? "1" : "0",
                callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.l0;
    }

    @Override
    public void onResume() {

        // The device's own Bluetooth address, without colons, joins the set before discovery
        // starts.
        if (bluetoothAdapter != null) {
            String myBlutoothAddress = bluetoothAdapter.getAddress();
            if (!TextUtils.isEmpty(myBlutoothAddress)) {
                bluetoothAddresses.add(myBlutoothAddress.replaceAll(":", ""));
            }
            bluetoothAdapter.startDiscovery();
        }

        // Resetting these lets the first request after resume send "1" and lets the empty-result
        // timeout be scheduled again.
        requestCount = 0;
        emptyTipShown = false;
        super.onResume();
        registerPushReceiver();
        try {

            if (ringPlayer == null) {
                ringPlayer = MediaPlayer.create(getActivity(), R.raw.p);
            }
            // Location is only requested again here after a search has run; the first time,
            // onActivityCreated has already requested it.
            if (lastSearchTime != 0) {
                initLocation();
            }
            if (radarSearchView != null) {
                radarSearchView.startSearch();
            }
            startSearch();

            // Items saved by onPause are restored into the layout only when the layout has no
            // priority items, replacing whatever it shows.
            ArrayList<RadarItemView.RadarItemBean> cache = ((RadarSearchActivity) getActivity()).selectedItems;
            if (cache != null) {
                if (radarLayout.getPriorityBeanList().size() == 0 && cache.size() > 0) {
                    radarLayout.clearItems();
                    radarLayout.addItems(cache, true, true);

                    if (radarLayout.getItemSize() >= 2) {
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.INVISIBLE);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
        }
        // Releases the looping player; ringPlayer is released in onPause.
        if (loopPlayer != null) {
            if (loopPlayer.isPlaying()) {
                loopPlayer.stop();
            }
            loopPlayer.release();
            loopPlayer = null;
        }
        super.onDestroy();
    }

    private void playLoop() {
        if (loopPlayer != null && !loopPlayer.isPlaying()) {
            // Rewinds so the sound starts from the beginning each time a search starts.
            loopPlayer.seekTo(0);
            loopPlayer.start();
        }
    }

    private void pauseLoop() {
        if (loopPlayer != null) {
            loopPlayer.pause();
        }
    }

    @Override
    public void onPause() {
        // selectedItems is read back in onResume to rebuild the radar.
        requestCount = 0;
        super.onPause();
        ((RadarSearchActivity) getActivity()).selectedItems = radarLayout.getPriorityBeanList();
        // Everything is stopped before the push receiver is unregistered, so no UI message stays
        // queued.
        stopSearch();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        try {
            // The receiver is registered anew on each onResume, so unregistering here keeps one
            // registration per resume.
            getActivity().unregisterReceiver(pushReceiver);
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception e) {
            Logger2.error("NearbyPeopleFragment", "error :" +
                    e.getMessage());
        }
    }

    private void registerPushReceiver() {

        pushReceiver = new PublishMessageReceiver();
        pushReceiver.setmMessageReceiverListener(new MessageReceiverListener() {
            @Override
            public void handler(Map<String, Object> parameters) {
                // Keys are checked in order, and a push sets one item's status by uid: Friend for
                // "friends_confim", Hi for "friends_count".
                if (parameters.containsKey("friends_confim")) {
                    String uid = (String) parameters.get("uid");
                    if (uid != null) {
                        RadarItemView.RadarItemBean bean = new RadarItemView.RadarItemBean();
                        bean.uid = uid;
                        bean.status = RadarItemView.statusFromIndex(RadarItemView.RadarItemStatus.Friend
                                .ordinal());
                        radarLayout.updateItem(bean);
                        Logger2.error("NearbyPeopleFragment", "Push received Confirm");
                    }
                } else if (parameters.containsKey("friends_count")) {//接受hi
                    String uid = (String) parameters.get("uid");
                    if (uid != null) {
                        RadarItemView.RadarItemBean bean = new RadarItemView.RadarItemBean();
                        bean.uid = uid;
                        bean.status = RadarItemView.statusFromIndex(RadarItemView.RadarItemStatus.Hi
                                .ordinal());
                        radarLayout.updateItem(bean);
                        Logger2.error("NearbyPeopleFragment", "Push received Hi");
                    }
                } else if (parameters.containsKey("push_friends")) { // push
                    Logger2.debug("NearbyPeopleFragment", "Push received new friend");
                    pushedUsers = new ArrayList<DistanceVO>();
                    // If parsing fails partway, the users read before the failure are still sent.
                    try {
                        String jsonstr = (String) parameters.get("push_radar_data");
                        JSONObject root = new JSONObject(jsonstr);
                        JSONArray infos = root.optJSONArray("push_radar_data");
                        if (infos != null && infos.length() > 0) {
                            int count = infos.length();
                            for (int i = 0; i < count; i++) {
                                DistanceVO obj = new DistanceVO();
                                JSONObject o = infos.getJSONObject(i);
                                obj.id = o.optString("id");
                                obj.name = o.optString("name");
                                obj.avatar = o.optString("avatar");
                                obj.sex = o.optInt("sex");
                                obj.relation = o.optInt("relation");
                                pushedUsers.add(obj);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        uiHandler.sendMessage(uiHandler.obtainMessage(6, pushedUsers));
                    } catch (Exception e) {
                        Logger2.debug("NearbyPeopleFragment", e.getMessage());
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrovel.android.friends.confim");
        filter.addAction("com.selrovel.android.new.friends");
        filter.addAction("com.selrovel.android.push.friends");
        getActivity().registerReceiver(pushReceiver, filter);
    }

    private void showTip(String tip) {
        // Every tip goes through message 8, so the view is only touched on the handler's thread.
        uiHandler.sendMessage(uiHandler.obtainMessage(8, tip));
    }

    private void showTipDelayed(String tip, int delay) {
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(8, tip), delay);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The receiver is registered in onAttach only when the device has a Bluetooth adapter,
            // so without one this call throws and the exception is swallowed.
            getActivity().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getDefaultAdapter returns null on devices without Bluetooth, which turns off all
        // discovery in this class.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            getActivity().registerReceiver(bluetoothReceiver, filter);
        }
    }

}
