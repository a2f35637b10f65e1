/*
 * Lets the user pick a location on a map and returns it to the calling screen. It gets one device
 * fix, centres the map there and works out a city name through reverse geocoding. It then pages
 * nearby places from an HTTP place-around endpoint into a list and returns the chosen venue when
 * the user confirms. Background threads (the location helper, geocoders and the POI fetch thread)
 * post numbered messages to MapHandler, which updates the views on the main thread. The mutable
 * fields queryMode, pageIndex, loading, noMorePois, city, province, poiItems and headerList are
 * shared by all of these paths and decide how each incoming result is merged into the list.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.map.LwPoiSearchActivity;
import com.alibaba.android.babylon.map.utils.POIInfoGeter;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.alibaba.android.babylon.widget.MapViewEx;
import com.alibaba.android.babylon.widget.ProgressTextBar;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.VenueVO;
import com.selrovel.sdk.android.support.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommandRequest;
import unnamed.DisplayUtils;
import unnamed.LocationHelper3;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.NetworkUtils3;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.StatsTracker;
import unnamed.VenueAdapter;

/**
 * On confirm the activity finishes with RESULT_OK. For the watermark action the result holds only
 * a "LocationName" string; otherwise it holds a LocationVO and the VenueVO under "locationVO" and
 * "venueVO". The "不显示位置" header row finishes the screen with no result set.
 */
public class MyMapActivity extends FragmentActivity{

    private FixedViewFlipper viewFlipper;
    private ProgressTextBar progressBar;
    /**
     * Obtained once in initMap and used by every camera and marker call afterwards, so initMap
     * must run before any message that touches it.
     */
    private AMap map;

    EditText searchInput;
    protected Marker selectedMarker;

    private AMapLocation location;
    private LatLng centerPoint;
    private LatLng pendingPoint;

    private TextView myLocationLabel;
    private TextView confirmButton;

    /**
     * Message codes for MapHandler.handleMessage. stateLocating shares the value 1 with the "POI
     * data returned" case, and stateDefault (also 1) is reused as a child index for the view
     * flipper.
     */
    private final int stateLocating = 1;
    private final int stateSearching = 2;
    private final int stateGps = 3;
    private final int stateGoogle = 4;
    private final int stateEmpty = 5;
    private final int stateDone = 8;
    private final int stateError = 9;
    private final int stateDefault = stateLocating;
    /**
     * Used for a single fix: the success callback stops and releases it and then sets this field
     * to null, so startLocating cannot run a second time.
     */
    LocationHelper3 locationHelper = new LocationHelper3();
    /** 定位点标记 */
    private Marker locationMarker = null;
    /** 定位精度圆圈 */
    private Circle accuracyCircle = null;
    /** 提示文本 */
    private TextView hintText = null;
    /** 定位按钮 */
    private ImageView locateButton = null;
    /** 最终选中的场馆 */
    private VenueVO selectedVenue = null;
    /** 正在加载中 */
    volatile boolean loading = false;
    /** 地图控件 */
    private MapViewEx mapView = null;
    /** 定位服务开启提示 */
    private RelativeLayout gpsTipLayout = null;
    /** 异步请求handler */
    private MapHandler handler = null;
    // 是否无poi
    boolean noMorePois = false;
    // poi列表
    private ListView poiList = null;
    /**
     * Index 0 is the "[位置]" row for the device fix. Results in location mode replace everything
     * after it, and the locate button copies this list back into poiItems.
     */
    private ArrayList<VenueVO> headerList = new ArrayList<VenueVO>();
    /**
     * The list backing poiAdapter. In explore mode index 0 is the "[位置]" row for the dragged map
     * centre, whose address the reverse-geocode callbacks fill in later.
     */
    private ArrayList<VenueVO> poiItems = new ArrayList<VenueVO>();
    private VenueAdapter poiAdapter = null;

    /**
     * Set from the location fix, reverse geocoding or a picked search result, and sent as the city
     * parameter of the POI request; an empty value is sent as is.
     */
    String city = "";
    private String action = "";
    /**
     * A touch-down removes every pending handler message, which includes delayed POI results and
     * the repeating GPS check, and hides the spinners. Lifting or moving outside starts a fresh
     * explore search at the new camera centre.
     */
    private MapViewEx.TouchEventListener mapTouchListener = new MapViewEx.TouchEventListener() {

        @Override
        public void onMapTouch(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacksAndMessages(null);
                hideLoading();
            } else if (ev.getAction() == MotionEvent.ACTION_OUTSIDE || ev.getAction() == MotionEvent.ACTION_UP) {
                // A drag drops any earlier selection and restarts paging. needReverse is set so
                // that the reverse-geocode result fills in the address of the new "[position]"
                // row.
                selectedVenue = null;
                pageIndex = 1;
                noMorePois = false;
                needReverse = true;
                queryMode = MODE_EXPLORE;
                poiPicked = false;
                centerPoint = map.getCameraPosition().target;
                // While a fetch is running, the centre is posted as stateDone so that MapHandler
                // records it as pending instead of starting a second request.
                if (loading) {
                    Message msg = handler.obtainMessage(stateDone);
                    msg.obj = centerPoint;
                    handler.sendMessage(msg);
                } else {
                    searchAround(centerPoint);
                }
            }
        }
    };
    /**
     * queryMode chooses how MapHandler merges a page. Explore (0) follows a map drag or a picked
     * place, roll (1) appends the next page while scrolling, and location (2) fills headerList
     * around the device row.
     */
    private static final int MODE_ROLL = 1;
    private static final int MODE_LOCATION = 2;
    private int pageIndex = 1;
    private static final  int MODE_EXPLORE = 0;
    private int queryMode = MODE_LOCATION; // roll=1
    // center=0 location=2
    boolean needReverse = false;
    private String province = "";
    /**
     * When true, the next explore result replaces poiItems rather than being appended after the
     * placeholder row; onActivityResult sets it and a map drag clears it.
     */
    private boolean poiPicked = false;
    /**
     * Together with pendingPoint, this holds a map centre that arrived while a fetch was running;
     * the stateDone case searches it once the list is free.
     */
    boolean pendingCenter = false;

    /**
     * Base URL read from Settings, with a built-in default; buildPoiUrl appends the city, page and
     * location parameters to it.
     */
    String poiSearchUrl = Settings.get("POI_SEARCH_URL", "https://restapi.amap.com/v3/place/around?key=YOUR_AMAP_KEY&sortrule=distance");

    /**
     * Records the venue the confirm button will return and hides the hint and progress bar.
     */
    private void selectVenue(VenueVO poi) {
        selectedVenue = poi;
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void hideLoading() {
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The handler is created before the list listeners and before startLocating, because the
     * callbacks wired here post to it. initMap must run before startLocating so that the map
     * exists when the fix arrives.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bc);
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction() == null ? "" : getIntent().getAction();
            // A venue passed in by the caller becomes the initial selection, so confirming before
            // picking anything returns it.
            selectedVenue = (VenueVO) intent.getSerializableExtra("location");
        }

        // Placeholder row for the device position; startLocating fills in its coordinates and
        // PoiInfoCallback fills in its address.
        VenueVO firstVo = new VenueVO();
        firstVo.setName("[位置]");
        headerList.add(firstVo);
        gpsTipLayout = (RelativeLayout) findViewById(R.id.k7);
        locateButton = (ImageView) findViewById(R.id.js);
        // Does nothing until a fix exists. It switches to location mode and restarts paging,
        // reverse-geocodes the fix to refresh the header address, and resets the list to the
        // header rows only.
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location != null) {
                    pageIndex = 1;
                    noMorePois = false;
                    queryMode = MODE_LOCATION;
                    LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                    centerPoint = curPoint;
                    POIInfoGeter.reverseGeocode(centerPoint, MyMapActivity.this, new PoiInfoCallback());
                    try {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(curPoint, 17f));
                        poiItems.clear();
                        poiItems.addAll(headerList);
                        poiAdapter.resetSelection();
                        poiAdapter.replaceItems(poiItems);
                    } catch (Exception ex) {
                        logMessage(ex.getMessage());
                    }
                }
            }
        });
        hintText = (TextView) findViewById(R.id.kw);
        hintText.setVisibility(View.INVISIBLE);
        mapView = (MapViewEx) findViewById(R.id.jq);
        mapView.onCreate(bundle);
        initHeader();
        handler = new MapHandler(MyMapActivity.this);
        poiList = (ListView) findViewById(R.id.ks);
        // Both nearby-pois actions add a "不显示位置" header row. Clicking it sends a hide_location
        // command and finishes without a result. Because the header row shifts list positions by
        // one, the item click handler subtracts one.
        if ("com.selrovel.get.nearby.pois.name".equalsIgnoreCase(action)
                || "com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
            TextView tv = new TextView(this);
            tv.setText("不显示位置");
            tv.setTextSize(18);
            tv.setTextColor(getResources().getColor(R.color.de));
            tv.setPadding(10, 30, 0, 30);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmButton.setEnabled(false);
                    // 发送隐藏位置命令
                    MessageSender.send(MainHandler.getInstance(), new CommandRequest("hide_location", null));
                    finish();
                }
            });
            poiList.addHeaderView(tv);
        }
        poiAdapter = new VenueAdapter(this);
        poiList.setAdapter(poiAdapter);
        poiAdapter.setListView(poiList);
        poiList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible, the list is not empty, more
                // pages are expected, no fetch is running and the list has scrolled past its first
                // row. For example, first=5, visible=6 and total=11 gives 5+6==11 and triggers a
                // fetch at the current centerPoint and city.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (visibleItemCount > 0) && !noMorePois && !loading && firstVisibleItem > 0) {
                    queryMode = MODE_ROLL;
                    needReverse = false;
                    searchPois("", centerPoint, city, false, null);
                }
            }
        });
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the optional header view. Subtracting one for those
                // actions and clamping at 0 maps the header row and the first data row to adapter
                // index 0.
                int selectIndex = position;
                if ("com.selrovel.get.nearby.pois.name".equalsIgnoreCase(action)
                        || "com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
                    selectIndex--;
                }
                if (selectIndex <= 0) {
                    selectIndex = 0;
                }
                poiAdapter.setSelectedIndex(selectIndex);
                VenueVO poi = poiAdapter.getItems().get(selectIndex);
                // Keeps the user's zoom unless it is below 15, in which case it jumps to 17.
                float curZoom = map.getCameraPosition().zoom;
                if (curZoom < 15) {
                    curZoom = 17;
                }
                try {
                    LatLng point;
                    // The "[当前位置]" row uses the live fix. Other rows parse their stored latitude
                    // and longitude strings, and a parse error or a missing fix is caught and
                    // logged. selectedVenue is still updated afterwards.
                    if (poi.getName().contains("[当前位置]")) {
                        point = new LatLng(location.getLatitude(), location.getLongitude());
                    } else {
                        point = new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude()));
                    }
                    // A single selection marker is created on the first click and moved on later
                    // clicks.
                    if (selectedMarker == null) {
                        selectedMarker = map.addMarker(new MarkerOptions()
                                .position(point)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.a52))
                                .perspective(true)
                                .anchor(0.5f, 0.5f));
                    } else {
                        selectedMarker.setPosition(point);
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, curZoom));
                } catch (Exception ex) {
                    Logger2.errorOrFile("IM", "map error", ex, true);
                }
                selectedVenue = poi;

            }
        });
        myLocationLabel = (TextView) findViewById(R.id.m1);
        if ("com.selrovel.get.nearby.pois.name".equalsIgnoreCase(action)
                || "com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
            myLocationLabel.setText("我的位置");
        } else {
            myLocationLabel.setText("位置");
        }

        viewFlipper = (FixedViewFlipper) findViewById(R.id.jp);
        // Shows child 1 of the flipper until the first result, where showPois switches to child 0.
        viewFlipper.setDisplayedChild(stateDefault);
        progressBar = (ProgressTextBar) findViewById(R.id.jr);
        progressBar.setText(R.string.yg);
        // 开启进度条
        progressBar.setVisibility(View.VISIBLE);

        searchInput = (EditText)findViewById(R.id.ku);
        // On ACTION_UP it opens the place search screen with request code 1 and the current city;
        // onActivityResult handles the picked item. Returning false lets the EditText handle the
        // event as usual.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                   Intent intent = new Intent(MyMapActivity.this, LwPoiSearchActivity.class);
                    intent.putExtra("city", city);
                    startActivityForResult(intent, 1);
                }

                return false;
            }
        });
        initMap();
        startLocating();
    }

    /**
     * Forwards the callback to the map view, as its lifecycle methods need.
     */
    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    /** 开始定位 */
    private void startLocating() {

        // A timeout or a failure posts stateGps, which starts the repeating GPS hint check in
        // MapHandler.
        locationHelper.requestLocation(this, new LocationHelper3.LocationCallback() {

            @Override
            public void onTimeout() {
                handler.sendEmptyMessage(stateGps);
            }

            @Override
            public void onLocationSuccess(AMapLocation location) {
                MyMapActivity.this.location = location;
                centerPoint = new LatLng(location.getLatitude(), location.getLongitude());
                VenueVO vo = headerList.get(0);
                vo.setLatitude(location.getLatitude() + "");
                vo.setLongitude(location.getLongitude() + "");
                if (!TextUtils.isEmpty(MyMapActivity.this.location.getCity())) {
                    city = MyMapActivity.this.location.getCity();
                    province = MyMapActivity.this.location.getProvince() == null ? "" : MyMapActivity.this.location.getProvince();
                    // A province name containing "市" replaces the city, and searchPois then
                    // prefixes addresses with the city alone.
                    if (province.contains("市")) {
                        city = province;
                    }
                    handler.sendMessage(handler.obtainMessage(stateSearching, centerPoint));
                }
                POIInfoGeter.reverseGeocode(centerPoint, getApplicationContext(), new PoiInfoCallback());
                // One fix is enough: the helper is stopped, released and dropped, so later
                // callbacks from it are not expected.
                locationHelper.stopLocation();
                locationHelper.release();
                locationHelper = null;
            }

            @Override
            public void onLocationFailed() {
                handler.sendEmptyMessage(stateGps);

            }
        });
    }

    /**
     * Forwarded to the map view before the superclass call, as its lifecycle needs.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Removing every pending message stops the self-reposting GPS check and any delayed POI result
     * from running after the view is destroyed.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The confirm button starts disabled. MapHandler enables it through code 1 when there is
     * content, code 6 or stateError, and code 7 disables it again.
     */
    private void initHeader() {
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.s0).setVisibility(View.VISIBLE);
        findViewById(R.id.s3).setVisibility(View.GONE);
        confirmButton = (TextView) findViewById(R.id.s2);
        confirmButton.setVisibility(View.VISIBLE);
        if ("com.selrovel.get.nearby.pois.name".equalsIgnoreCase(action)
                || "com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
            confirmButton.setText(getString(R.string.uc));
        } else {
            confirmButton.setText(getString(R.string.a29));
        }
        confirmButton.setEnabled(false);
        // Does nothing without a selected venue that has a latitude. Names are rewritten on the
        // selected object itself before it is returned.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVenue != null && !TextUtils.isEmpty(selectedVenue.getLatitude())) {
                    // 对于定位的点特殊处理
                    String name = selectedVenue.getName();
                    // Rows for the device or map position have no real name, so their address
                    // becomes the name. If the address contains the city, " · " is put after the
                    // city: city "X" and address "XY" give "X · Y". An empty address blocks
                    // confirming and shows a toast.
                    if (name.contains("[当前位置]") || name.contains("[位置]")) {
                        String address = selectedVenue.getAddress();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(MyMapActivity.this, "当前点的地理位置信息获取失败，无法发送", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (address.contains(city) && !TextUtils.isEmpty(city)) {
                            address = address.replace(city, city + " " + "·" + " ");
                        }
                        selectedVenue.setName(address);
                    } else {
                        // Ordinary places get the city as a prefix unless the name is the city
                        // itself: city "X" and name "P" give "X · P".
                        if (!TextUtils.isEmpty(city) && !city.equals(selectedVenue.getName())) {
                            selectedVenue.setName(city + " · " + selectedVenue.getName());
                        }
                    }
                    Intent i = new Intent();
                    if ("com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
                        i.putExtra("LocationName", selectedVenue.getName());
                    } else {
                        LocationVO locationVO = new LocationVO();
                        locationVO.setLatitude(selectedVenue.getLatitude());
                        locationVO.setLongitude(selectedVenue.getLongitude());
                        locationVO.setName(selectedVenue.getName());
                        i.putExtra("locationVO", locationVO);
                        i.putExtra("venueVO", selectedVenue);
                    }
                    // The chosen coordinates are reported to StatsTracker under a key that depends
                    // on whether the screen was opened by a nearby-pois action.
                    String location = "longitude=" + selectedVenue.getLongitude() + ",latitude=" + selectedVenue.getLatitude();
                    if ("com.selrovel.get.nearby.pois.name".equalsIgnoreCase(action)
                            || "com.selrovel.get.nearby.pois.name.fromwatermark".equalsIgnoreCase(action)) {
                        StatsTracker.clickButtonWithArgs("neary_location_value", new String[]{location});
                    } else {
                        StatsTracker.clickButtonWithArgs("mymap_location_value", new String[]{location});
                    }

                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    /**
     * Runs its body only while map is null. It turns off the built-in location button and zoom
     * controls and moves the logo. It seeds centerPoint from the camera so that searches have a
     * centre before any fix arrives.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            mapView.setOnTouchEvent(mapTouchListener);
            UiSettings setting = map.getUiSettings();
            setting.setMyLocationButtonEnabled(false);
            setting.setLogoPosition(2);
            setting.setZoomControlsEnabled(false);
            centerPoint = map.getCameraPosition().target;
        }
    }

    // 显示周边场馆
    private void showPois(ArrayList<VenueVO> loc, int lastIndex) {
        // An empty or null page shows a "not found" toast and stops the spinners, so an empty
        // result from any path (HTTP error, zero count, exception) ends here.
        if (loc == null || loc.size() == 0) {
            Toast.makeText(MyMapActivity.this, "未找到位置信息", Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        if (mapView.getVisibility() == View.INVISIBLE) {
            mapView.setVisibility(View.VISIBLE);
        }
        try {
            // Explore and location results replace the list and select the first row. Roll results
            // keep the selection and scroll so that the row three above the old end is at the top.
            // For example, 20 old rows and 20 new rows give setSelection(17).
            if (queryMode == MODE_EXPLORE || queryMode == MODE_LOCATION) {
                viewFlipper.setDisplayedChild(0);
                selectVenue(loc.get(0));
                poiAdapter.resetSelection();
                poiAdapter.replaceItems(loc);

            } else {
                poiAdapter.replaceItems(loc);
                poiAdapter.getListView().setSelection(lastIndex - 3);
            }
        } catch (Throwable e) {
            // Any Throwable from the list update is caught; only an OutOfMemoryError triggers a
            // garbage-collection request.
            if (e instanceof OutOfMemoryError) {
                try {
                    System.gc();
                } catch (Throwable e1) {
                }
            }
        }
    }

    public void logMessage(String content) {
        Logger2.error("tag", content);
    }

    /**
     * needReverse is cleared for any result, so a later reverse geocode in explore mode does not
     * overwrite poiItems[0]. For request 1 with RESULT_OK, the picked PoiItem becomes the new
     * centre and the next explore result replaces the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        needReverse = false;
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final PoiItem item = data.getParcelableExtra("value");
            if (item == null) return;
            poiPicked = true;
            pageIndex = 1;
            queryMode = MODE_EXPLORE;
            centerPoint = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            // If the picked item has neither a city nor a province, both are taken from a reverse
            // geocode first. Either path ends in applyCityInfo, which starts the search with the
            // item's title, so a result with the same name is moved to the top.
            if (TextUtils.isEmpty(item.getCityName()) && TextUtils.isEmpty(item.getProvinceName())) {
                POIInfoGeter.reverseGeocode(centerPoint, this, new POIInfoGeter.OnFirstLocationCallBack() {
                    @Override
                    public void onSuccess(RegeocodeResult items) {
                        RegeocodeAddress address = items.getRegeocodeAddress();
                        applyCityInfo(address.getCity(), address.getProvince(), item.getTitle());
                    }

                    @Override
                    public void onFailure(String errorInfo, int rCode) {
                        // On failure the search still runs, with an empty city.
                        city = "";
                        province = "";
                        applyCityInfo(city, province, item.getTitle());
                    }
                });
            } else {
                applyCityInfo(item.getCityName(), item.getProvinceName(), item.getTitle());
            }
            // The camera moves at once, without waiting for the search that applyCityInfo starts.
            float curZoom = map.getCameraPosition().zoom;
            if (curZoom < 15) {
                curZoom = 17;
            }

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, curZoom));
        }
    }

    /**
     * An empty city with a province naming a "市" or "自治区" uses the province for both fields;
     * otherwise the values are stored as given. It then starts a non-delayed POI search at
     * centerPoint.
     */
    public void applyCityInfo(String cityGeted, String provinceGeted, String title) {
        if (TextUtils.isEmpty(cityGeted) && !TextUtils.isEmpty(provinceGeted) && (provinceGeted.contains("市") || provinceGeted.contains("自治区"))) {
            city = provinceGeted;
            province = provinceGeted;
        } else {
            city = cityGeted;
            province = provinceGeted;
        }
        searchPois("", centerPoint, city, false, title);
    }

    /**
     * Plain concatenation; the caller passes the location as "longitude,latitude", and the values
     * are appended as given.
     */
    public String buildPoiUrl(String city, int pageIndex, String location) {
        return poiSearchUrl + "&city=" + city + "&page=" + pageIndex + "&location=" + location;
    }

    // 根据中心点获取周边POI
    private void searchPois(final String keyWord, final LatLng point, final String searchCity, final boolean mIsDelay, final String firstItem) {
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("GetPoiThread");
                // Fresh searches disable confirm through code 7 until new results arrive; paging
                // while scrolling leaves it as it is.
                if (queryMode != MODE_ROLL) {
                    handler.sendEmptyMessage(7);
                }
                String requesturl = buildPoiUrl(searchCity, pageIndex, centerPoint.longitude + "," + centerPoint.latitude);
                HttpGet get = new HttpGet(requesturl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String jsonstr = EntityUtils.toString(response.getEntity(), "utf-8");
                        JSONObject result = new JSONObject(jsonstr);
                        // A zero count on page 1 posts an empty list, which reaches showPois and
                        // shows the "not found" toast.
                        if (result.has("count") && (result.getInt("count") == 0) && (pageIndex == 1)) {
                            loading = false;
                            handler.sendMessage(handler.obtainMessage(1, new ArrayList<VenueVO>()));
                            return;
                        }
                        ArrayList<VenueVO> vo = new ArrayList<VenueVO>();
                        if (result.has("pois")) {
                            JSONArray poiarray = result.getJSONArray("pois");
                            // An empty pois array sets noMorePois, which stops the scroll listener
                            // from requesting more pages until a drag or the locate button clears
                            // it.
                            if (poiarray.length() == 0) {
                                noMorePois = true;
                            } else {
                                noMorePois = false;
                            }
                            for (int i = 0; i < poiarray.length(); i++) {
                                JSONObject poiJson = (JSONObject) poiarray.get(i);
                                VenueVO voitem = new VenueVO();
                                // A province containing "市" is left out of the address prefix;
                                // otherwise province then city is prepended to the place address.
                                if (province.contains("市")) {
                                    voitem.setAddress(city + poiJson.getString("address"));
                                } else {
                                    voitem.setAddress(province + city + poiJson.getString("address"));
                                }
                                voitem.setName(poiJson.getString("name"));
                                // The endpoint returns location as "longitude,latitude", so index
                                // 1 is the latitude and index 0 the longitude.
                                String latlong[] = poiJson.getString("location").split(",");
                                voitem.setLatitude(latlong[1]);
                                voitem.setLongitude(latlong[0]);
                                // 与指定名称相同的放到新数据的第一个
                                if (poiJson.getString("name").equals(firstItem)) {
                                    vo.add(0, voitem);
                                } else {
                                    vo.add(voitem);
                                }
                            }
                            // The page counter advances only when a pois array was parsed, so a
                            // failed request retries the same page.
                            pageIndex++;
                            Message msg = handler.obtainMessage(1, vo);
                            // An empty page also posts stateEmpty; that message is queued before
                            // the data message.
                            if (vo.size() == 0) {
                                handler.sendEmptyMessage(stateEmpty);
                            }
                            // Delayed (drag) searches first remove every pending message, then
                            // deliver the page after 500 ms. loading stays true until the end of
                            // run, and a touch-down within those 500 ms removes the page.
                            if (mIsDelay) {
                                handler.removeCallbacksAndMessages(null);
                                handler.sendMessageDelayed(msg, 500);
                            } else {
                                loading = false;
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                    } else {
                        // A non-200 status removes pending messages and posts an empty list;
                        // loading is cleared after the finally block.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendMessage(handler.obtainMessage(1, new ArrayList<VenueVO>()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    handler.sendMessage(handler.obtainMessage(1, new ArrayList<VenueVO>()));
                    return;
                } finally {
                    // Runs on every exit, including the early returns, so the client's connections
                    // are shut down each time.
                    client.getConnectionManager().shutdown();
                }
                loading = false;
            }
        }).start();

    }

    // 地图拖动时搜索景点
    private void searchAround(LatLng point) {
        if (poiItems != null && poiItems.size() >= 1) {
            poiItems.clear();
        }
        VenueVO vo = new VenueVO();
        vo.setName("[位置]");
        vo.setLatitude(point.latitude + "");
        vo.setLongitude(point.longitude + "");
        poiItems.add(vo);
        POIInfoGeter.reverseGeocode(point, this, new PoiInfoCallback());
        searchPois("", point, "", true, null);
    }

    /**
     * 解析单点
     */
    public static void reverseGeocode(final LatLng point, final PoiResultCallback queryPois) {
        if (null == queryPois) {
            return;
        }
        final String url = String.format("https://maps.googleapis.com/maps/api/geocode/json?sensor=true&language=zh-CN&latlng=%1$s,%2$s", point.latitude + "", point.longitude + "");
        ThreadPools.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonStrs = NetworkUtils3.downloadString(url);
                    if (StringUtils.isBlank(jsonStrs)) {
                        queryPois.onPoisLoaded(null);
                    } else {
                        JSONObject json = new JSONObject(jsonStrs);
                        if (!json.optString("status").equalsIgnoreCase("ok")) {
                            queryPois.onPoisLoaded(null);
                        } else {
                            // pick first address
                            JSONArray jsonArray = json.optJSONArray("results");
                            if (jsonArray == null || jsonArray.length() == 0) {
                                queryPois.onPoisLoaded(null);
                            } else {
                                JSONObject addr = jsonArray.getJSONObject(0);
                                ArrayList<VenueVO> list = new ArrayList<VenueVO>();
                                String formatted_address = addr.optString("formatted_address");
                                VenueVO vo = new VenueVO();
                                vo.setName(formatted_address);
                                vo.setAddress(formatted_address);
                                vo.setLatitude(point.latitude + "");
                                vo.setLongitude(point.longitude + "");
                                list.add(vo);
                                queryPois.onPoisLoaded(list);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    queryPois.onPoisLoaded(null);
                }
            }
        });
    }

    /**
     * Receives the result of the static reverseGeocode: null on failure, otherwise a one-item
     * list.
     */
    public static interface PoiResultCallback {
        public void onPoisLoaded(ArrayList<VenueVO> pois);
    }

    /**
     * Handles the library's reverse geocode for the placeholder rows. A failure with no result,
     * while the list has rows, marks row 0 as "未知位置"; any other failure disables confirm through
     * code 7.
     */
    class PoiInfoCallback implements POIInfoGeter.OnFirstLocationCallBack {

        @Override
        public void onFailure(String info, int errorCode) {
            if (errorCode == POIInfoGeter.OnFirstLocationCallBack.EorrCode.RegeocodeNoResult.getValue() && poiItems.size() > 0) {
                poiItems.get(0).setAddress("未知位置");
            } else {
                handler.sendEmptyMessage(7);
            }
        }

        /**
         * An empty formatted address clears pending messages and posts stateGoogle to fall back to
         * the Google geocoder. In location mode with a missing city or province, it posts
         * stateSearching, which starts the first POI search.
         */
        @Override
        public void onSuccess(RegeocodeResult item) {
            RegeocodeAddress address = item.getRegeocodeAddress();
            if (TextUtils.isEmpty(address.getFormatAddress())) {
                handler.removeCallbacksAndMessages(null);
                handler.sendMessage(handler.obtainMessage(stateGoogle, centerPoint));
            } else {
                if ((TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) && queryMode == MODE_LOCATION) {
                    handler.sendMessage(handler.obtainMessage(stateSearching, centerPoint));
                }
                // The label is the city, or the province when the city is empty, followed by the
                // street, or the district when the street is empty. city and province are updated
                // to match.
                StringBuilder sb = new StringBuilder();
                if (TextUtils.isEmpty(address.getCity())) {
                    sb.append(address.getProvince());
                    city = address.getProvince();
                    province = "";
                } else {
                    sb.append(address.getCity());
                    city = address.getCity();
                    province = address.getProvince();
                }
                if (TextUtils.isEmpty(address.getStreetNumber().getStreet())) {
                    sb.append(address.getDistrict());
                } else {
                    sb.append(address.getStreetNumber().getStreet());
                }
                // Explore mode writes the label to the dragged row only when needReverse is set,
                // and enables confirm through code 6 unless the label is blank. Location mode
                // writes it to the device header row. Roll mode makes no change.
                switch (queryMode) {
                    case MODE_EXPLORE:
                        if (needReverse && poiItems.size() > 0) {
                            poiItems.get(0).setAddress(sb.toString());
                            if (TextUtils.isEmpty(sb.toString().trim())) {
                                handler.sendEmptyMessage(7);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        }
                        break;
                    case MODE_LOCATION:
                        headerList.get(0).setAddress(sb.toString());
                        break;
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class MapHandler extends Handler {
        WeakReference<MyMapActivity> activityRef = null;

        public MapHandler(MyMapActivity activity) {
            activityRef = new WeakReference<MyMapActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // POI数据返回
                case 1: {
                    if (msg.obj != null) {
                        try {
                            ArrayList<VenueVO> data = (ArrayList<VenueVO>) msg.obj;
                            if (data != null) {
                                if (queryMode == MODE_EXPLORE) {
                                    if (poiPicked) {
                                        poiItems.clear();
                                    }
                                    poiItems.addAll(data);
                                    showPois(poiItems, 0);
                                    handler.sendEmptyMessage(stateDone);
                                } else if (queryMode == MODE_ROLL) {
                                    int lastIndex = poiItems.size();
                                    poiItems.addAll(data);
                                    showPois(poiItems, lastIndex);
                                } else {
                                    headerList.subList(1, headerList.size()).clear();
                                    headerList.addAll(data);
                                    poiItems.clear();
                                    poiItems.addAll(headerList);
                                    showPois(poiItems, 0);
                                }
                                VenueVO vo = poiItems.get(0);
                                if ((vo != null && vo.getAddress() != null && !vo.getAddress().equals("")) || poiItems.size() > 1) {
                                    confirmButton.setEnabled(true);
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.errorOrFile("IM", "map error ", ex, true);
                        }
                    }
                    break;
                }
                // 定位完成
                case stateSearching:
                    hideLoading();
                    if (msg.obj != null) {
                        LatLng point = (LatLng) msg.obj;
                        // 设置当前地图显示为当前位置
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
                        if (mapView.getVisibility() == View.INVISIBLE) {
                            mapView.setVisibility(View.VISIBLE);
                        }
                        if (locationMarker == null) {
                            MarkerOptions mo = new MarkerOptions().position(point).icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.z1));
                            mo.anchor(0.5f, 0.5f);
                            locationMarker = map.addMarker(mo);
                        }
                        if (accuracyCircle == null) {
                            CircleOptions co = new CircleOptions();
                            co.visible(true);
                            co.center(point);
                            co.radius(location.getAccuracy());
                            co.fillColor(Color.parseColor("#2500FFFF"));
                            co.strokeColor(Color.parseColor("#2EB0DD"));
                            co.strokeWidth(2);
                            co.visible(true);
                            accuracyCircle = map.addCircle(co);
                        }

                        float curZoom = map.getCameraPosition().zoom;
                        if (curZoom < 15) {
                            curZoom = 18;
                        }
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, curZoom));
                        searchPois("", point, city, false, null);
                    }
                    break;
                // GPS无法定位
                case 3: {
                    if (gpsTipLayout != null) {
                        try {
                            if (DisplayUtils.isGpsEnabled(MyMapActivity.this)) {
                                gpsTipLayout.removeAllViews();
                                gpsTipLayout.setVisibility(View.GONE);
                                findViewById(R.id.s0)
                                        .setVisibility(View.VISIBLE);
                            } else {
                                if (gpsTipLayout.getVisibility() != View.VISIBLE) {
                                    LayoutInflater inflater = MyMapActivity.this
                                            .getLayoutInflater();
                                    inflater.inflate(R.layout.e7,
                                            gpsTipLayout);
                                    gpsTipLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.s0)
                                            .setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (SecurityException ex) {
                            Toast.makeText(MyMapActivity.this, "定位服务未开启", Toast.LENGTH_SHORT).show();
                            Logger2.errorOrFile("COMMON", "gps error", ex, true);
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(3), 2000);
                    }
                    break;
                }
                // Fallback geocode: a result is posted as stateError, and null becomes an empty
                // list through code 1, which shows the "not found" toast.
                case 4:
                    try {
                        LatLng p = (LatLng) msg.obj;
                        reverseGeocode(p, new PoiResultCallback() {
                            @Override
                            public void onPoisLoaded(ArrayList<VenueVO> datas) {
                                if (datas != null) {
                                    handler.sendMessage(handler.obtainMessage(stateError, datas));
                                    logMessage("googleData>>" + datas.size());
                                } else {
                                    logMessage("googleData>>为空");
                                    handler.sendMessage(handler.obtainMessage(1, new ArrayList<VenueVO>()));
                                }
                            }
                        });
                    } catch (Exception e) {
                        logMessage("googleData>>异常");
                    }
                    break;
                case stateEmpty:
                    hideLoading();
                    logMessage("no poi any more");
                    break;
                case 6:
                    confirmButton.setEnabled(true);
                    break;
                case 7:
                    confirmButton.setEnabled(false);
                    break;
                // While a fetch runs, a centre carried in the message is stored as pending.
                // Otherwise it searches the carried point, or the pending one when the message has
                // none. Example: a drag ends during a page load, the point is stored, and the
                // stateDone sent after the explore result searches it.
                case stateDone:
                    if (loading) {
                        if (msg.obj != null) {
                            pendingPoint = (LatLng) msg.obj;
                            pendingCenter = true;
                        }
                        break;
                    }
                    if (msg.obj != null) {
                        searchAround((LatLng) msg.obj);
                    } else if (pendingCenter) {
                        searchAround(pendingPoint);
                        pendingCenter = false;
                    }
                    break;
                // Copies the first Google result's address and coordinates onto row 0, or adds the
                // results when the list is empty. It then refreshes the list and enables confirm.
                case stateError: {
                    ArrayList<VenueVO> data = (ArrayList<VenueVO>) msg.obj;
                    if (data != null) {
                        if (poiItems != null && poiItems.size() > 0) {
                            poiItems.get(0).setAddress(data.get(0).getAddress());
                            VenueVO vo = data.get(0);
                            poiItems.get(0).setLatitude(vo.getLatitude());
                            poiItems.get(0).setLongitude(vo.getLongitude());
                        } else if (poiItems != null) {
                            poiItems.addAll(data);
                        }
                        showPois(poiItems, 0);
                        confirmButton.setEnabled(true);
                    }
                    break;
                }
            }
        }
    }
}
