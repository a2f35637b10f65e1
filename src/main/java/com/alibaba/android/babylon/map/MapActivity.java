/*
 * Shows a destination passed in the launching intent as a marker on an embedded AMap map, finds
 * the device's own position, and lets the user share the destination, open it in an external map
 * app or draw a driving route to it. onCreate reads the intent and builds the map. It then starts
 * two asynchronous jobs: reverse geocoding of the destination and a one-shot location request.
 * Both report back through the handler on the main thread. The current-position lookup fills
 * cityName and streetName, the destination lookup fills formatAddress and destinationCityName, and
 * the navigation menu and the open*Map methods read these shared fields later. Route drawing goes
 * through the RouteSearch built in initMap and finishes in onDriveRouteSearched.
 */
package com.alibaba.android.babylon.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selrovel.openapi.model.LocationVO;
import com.alibaba.android.babylon.map.utils.POIInfoGeter;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppResources;
import unnamed.LocationHelper3;
import unnamed.NetworkUtils3;

public class MapActivity extends FragmentActivity implements InfoWindowAdapter, OnRouteSearchListener {
	private ViewFlipper viewFlipper;
	private ProgressBar loadingBar;
	private AMap aMap;
	private TextView headerTitle;
	private ActionBar actionBar;
	private LatLng currentLatLng;
	/**
	 * Saved by drawRoute so that onDriveRouteSearched can put the exact start and end points at
	 * the ends of the polyline.
	 */
	private LatLng routeStartPoint, routeEndPoint;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	/**
	 * Full address of the destination from reverse geocoding; the info window shows a default
	 * string until it arrives.
	 */
	String formatAddress;
	/**
	 * Street plus house number of the current position; the open*Map methods refuse to launch
	 * while this is empty.
	 */
	String streetName;

	/**
	 * Set from the location callback thread before the update message is posted, so handler code
	 * can read it with the location.
	 */
	AMapLocation currentLocation;
	/**
	 * Handler message codes; MSG_RETRY_GEOCODE carries the LatLng in obj and the fetchAddress mode
	 * in arg1.
	 */
	private final int MSG_SHOW_INFO_WINDOW = 1;
	private final int MSG_LOCATION_UPDATE = 2;
	private final int MSG_LOCATION_UNAVAILABLE = 3;
	private final int MSG_RETRY_GEOCODE = 4;
	private final int MSG_LOCATION_FAILED = 5;
	private final int routeColor = Color.parseColor("#2DBEEF");
	private final float routeWidth = 15f;
	/**
	 * Last drawn route, kept so the route button can remove it when it toggles back.
	 */
	private Polyline routeLine = null;
	/**
	 * Tracks foreground state: a location failure shows a dialog while resumed and only a toast
	 * otherwise.
	 */
	boolean isResumed = false;
	// 底部菜单
	private RelativeLayout menuLayout = null;
	private RelativeLayout sendMenuLayout = null;
	private TextView naviTargetText = null;
	private Button autonaviButton = null;
	private Button baiduButton = null;
	private Button tencentButton = null;
	private Button googleButton = null;
	private Button showRouteButton = null;
	private Button menuCancelButton = null;
	private RelativeLayout noGpsLayout = null;

	private Button sendToFriendButton = null;
	private Button sendCancelButton = null;

	private LatLng destinationLatLng = null;
	private Marker currentLocationMarker = null;
	private Marker destinationMarker = null;
	private Circle accuracyCircle = null;
	/**
	 * City of the current position; it is compared with destinationCityName to decide whether the
	 * route option is offered.
	 */
	String cityName = "";
	String destinationCityName = "";
	private ImageView locationButton = null;
	LocationHelper3 locationHelper = new LocationHelper3();
	private boolean showNaviFlag = true;

	/**
	 * Holds the destination name and its latitude/longitude as strings, exactly as received from
	 * the intent; this object is what gets shared.
	 */
	private LocationVO destinationInfo = new LocationVO();
	private boolean showShareButton = true;

	/**
	 * 静态方法，启动地图
	 */
	@Deprecated
	public static void startMap(Activity activity, String title, String lat, String log) {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("lat", lat);
		intent.putExtra("log", log);
		activity.startActivity(intent);
	}

	/**
	 * 比startMap多了一个show的标志位
	 */
	public static void startMapWithNaviFlag(Activity activity, String title, String lat, String log, boolean show) {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("lat", lat);
		intent.putExtra("log", log);
		intent.putExtra("showNaviFlag", show);
		activity.startActivity(intent);
	}

	public void loge(String content) {
		Log.e("tag", content);
	}

	/**
	 * Sends the destination through an implicit action intent under the key "loc"; the bundle is
	 * built by the send button handler.
	 */
	private void sendLocationToFriend(Context c, Bundle bundle) {
		Intent intent = new Intent("com.selrovel.recent.im.lbs.repeat.friend");
		intent.putExtras(bundle);
		c.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever bottom menu is open. Only when both are gone does it finish
		// and return conversationId and messageId copied from the launching intent.
		if (menuLayout.getVisibility() == View.GONE && sendMenuLayout.getVisibility() == View.GONE) {
			Intent returnIntent = getIntent();
			if (returnIntent != null) {
				Intent intent = new Intent();
				intent.putExtra("conversationId", getIntent().getStringExtra("conversationId"));
				intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
				setResult(RESULT_OK, intent);
			}
			finish();
		} else {
			menuLayout.setVisibility(View.GONE);
			sendMenuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.activity_navi_map);

		actionBar = getActionBar();
		initHeader();

		noGpsLayout = (RelativeLayout) findViewById(AppResources.IdRes.mapnavi_nogps);

		menuLayout = (RelativeLayout) findViewById(AppResources.IdRes.map_navi_menu);
		menuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});

		sendMenuLayout = (RelativeLayout) findViewById(AppResources.IdRes.map_navi_menu_send);
		sendMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMenuLayout.setVisibility(View.GONE);
			}
		});

		naviTargetText = (TextView) findViewById(AppResources.IdRes.map_menu_navi_des_text);
		autonaviButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_autonavi_btn);
		autonaviButton.setOnClickListener(dismissMenuListener);
		baiduButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_baidu_btn);
		baiduButton.setOnClickListener(dismissMenuListener);
		tencentButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_tencent_btn);
		tencentButton.setOnClickListener(dismissMenuListener);
		googleButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_google_btn);
		googleButton.setOnClickListener(dismissMenuListener);
		showRouteButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_show_route_btn);
		showRouteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text is the toggle state: with the show-route label it draws a route
				// from the current location, otherwise it removes routeLine and restores that
				// label.
				if (showRouteButton.getText().toString().equalsIgnoreCase("显示线路")) {
					showRouteButton.setText("隐藏线路");
					menuLayout.setVisibility(View.GONE);
					drawRoute(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), destinationLatLng);
				} else {
					if (routeLine != null) {
						routeLine.remove();
					}
					showRouteButton.setText("显示线路");
				}
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuCancelButton = (Button) findViewById(AppResources.IdRes.map_menu_navi_cancel_btn);
		menuCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});

		sendToFriendButton = (Button) findViewById(AppResources.IdRes.map_menu_send_sendtofriend);
		sendToFriendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("loc", destinationInfo);
				sendLocationToFriend(MapActivity.this, bundle);
				sendMenuLayout.setVisibility(View.GONE);
			}
		});
		sendCancelButton = (Button) findViewById(AppResources.IdRes.map_menu_send_cancel_btn);
		sendCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMenuLayout.setVisibility(View.GONE);
			}
		});

		headerTitle = (TextView) findViewById(AppResources.IdRes.header_title);
		headerTitle.setText("位置");
		headerTitle.setGravity(Gravity.CENTER);
		viewFlipper = (ViewFlipper) findViewById(AppResources.IdRes.view_flipper);
		viewFlipper.setDisplayedChild(1);
		loadingBar = (ProgressBar) findViewById(AppResources.IdRes.loading);

		Intent intent = getIntent();
		if (intent != null) {
			showShareButton = intent.getBooleanExtra("isShowShareBtn", true);
			findViewById(AppResources.IdRes.header_right).setVisibility(showShareButton ? View.VISIBLE : View.GONE);
			showNaviFlag = intent.getBooleanExtra("showNaviFlag", true);
			destinationInfo.setName(intent.getStringExtra("title"));
			destinationInfo.setLatitude(intent.getStringExtra("lat"));
			destinationInfo.setLongitude(intent.getStringExtra("log"));

			// A destination point is built only when both strings are non-null and non-empty;
			// otherwise destinationLatLng stays null and no marker, camera move or title tap
			// happens.
			if (destinationInfo.getLatitude() != null && !destinationInfo.getLatitude().equalsIgnoreCase("") && destinationInfo.getLongitude() != null
					&& !destinationInfo.getLongitude().equalsIgnoreCase("")) {
				destinationLatLng = new LatLng(Double.parseDouble(destinationInfo.getLatitude()), Double.parseDouble(destinationInfo.getLongitude()));
			}
			headerTitle.setText(destinationInfo.getName());
			headerTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (destinationLatLng != null) {
						try {
							aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLng, 17));
						} catch (Exception ex) {
							loge(ex.getMessage());
						}
					}
				}
			});
			// Mode 2 makes the geocode callback fill the destination address fields. The callback
			// posts to the handler, so it never runs before onCreate returns.
			fetchAddress(destinationLatLng, 2);
			// initMap must come before showDestinationMarker, which adds a marker to aMap, and
			// before any drawRoute, which uses routeSearch.
			initMap();
			showDestinationMarker();
		}

		// Location is requested whether or not an intent was present; the result arrives later as
		// MSG_LOCATION_UPDATE or MSG_LOCATION_FAILED.
		requestLocation();
		locationButton = (ImageView) findViewById(AppResources.IdRes.map_location);
		locationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLocation != null) {
					try{
						LatLng curPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curPoint, 17));
					} catch (Exception ex) {
						loge(ex.getMessage());
					}
				} else {
					Toast.makeText(MapActivity.this, "未获得当前位置", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are dropped so geocode retries and location updates cannot
		// touch views after the activity is destroyed.
		isResumed = false;
		locationHelper.stopLocation();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Falls back from city to province and then to "", so a null address or missing names give an
	 * empty string, never null.
	 */
	public String getCityName(RegeocodeAddress address) {
		String cityname = "";
		if (address == null) {
			return cityname;
		}
		cityname = address.getCity();
		if (TextUtils.isEmpty(cityname)) {
			cityname = address.getProvince();
		}
		if (TextUtils.isEmpty(cityname)) {
			cityname = "";
		}
		return cityname;

	}

	/**
	 * msgWhat picks what the result fills: 1 gives the current position's city and street, 2 gives
	 * the destination's address and city and refreshes its info window. On error code 2 or 3 while
	 * the network is up, the same request is reposted after 2000 ms. It keeps retrying until it
	 * succeeds, gets another code or loses the network.
	 */
	private void fetchAddress(LatLng point, final int msgWhat) {
		POIInfoGeter.reverseGeocode(point, this, new POIInfoGeter.OnFirstLocationCallBack() {

			@Override
			public void onSuccess(RegeocodeResult item) {
				RegeocodeAddress address = item.getRegeocodeAddress();
				if (msgWhat == 1) {
					cityName = getCityName(address);
					streetName = address.getStreetNumber().getStreet() + address.getStreetNumber().getNumber();
				} else if (msgWhat == 2) {
					formatAddress = address.getFormatAddress();
					destinationCityName = getCityName(address);
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_INFO_WINDOW));
				}
			}

			@Override
			public void onFailure(String info, int errorCode) {
				if ((errorCode == 2 || errorCode == 3) && NetworkUtils3.isNetworkAvailable(MapActivity.this)) {
					// retry
					Message msg = handler.obtainMessage(MSG_RETRY_GEOCODE, point);
					msg.arg1 = msgWhat;
					handler.sendMessageDelayed(msg, 2 * 1000);
				}
			}
		});
	}

	private void requestLocation() {

		locationHelper.requestLocation(this, new LocationHelper3.LocationCallback() {

			@Override
			public void onTimeout() {
				handler.sendEmptyMessage(MSG_LOCATION_FAILED);
			}

			@Override
			public void onLocationSuccess(AMapLocation location) {
				// currentLocation is written before the message is posted, so the handler and
				// later clicks see it, and updates stop after the first success.
				currentLocation = location;
				handler.sendMessage(handler.obtainMessage(MSG_LOCATION_UPDATE, location));
				locationHelper.stopLocation();
			}

			@Override
			public void onLocationFailed() {
				handler.sendEmptyMessage(MSG_LOCATION_FAILED);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		// Releasing the helper on pause means a request still pending then may never report back.
		locationHelper.release();
	}

	private void initHeader() {
		findViewById(AppResources.IdRes.header_right).setVisibility(View.VISIBLE);
		findViewById(AppResources.IdRes.header_left).setVisibility(View.VISIBLE);
		ImageButton headerLeftBtn = (ImageButton)findViewById(AppResources.IdRes.left_button);
		headerLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay is treated as shown for both this custom value and VISIBLE; while it
				// is, back closes the overlay and restores the share button instead of leaving.
				if (noGpsLayout.getVisibility() == 67108864 || noGpsLayout.getVisibility() == View.VISIBLE) {
					noGpsLayout.setVisibility(View.GONE);
					findViewById(AppResources.IdRes.header_right).setVisibility(View.VISIBLE);
					return;
				}
				Intent returnIntent = getIntent();
				if (returnIntent != null) {
					Intent intent = new Intent();
					intent.putExtra("conversationId", getIntent().getStringExtra("conversationId"));
					intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		final ImageView moreView = (ImageView) findViewById(AppResources.IdRes.right_button);
		moreView.setImageResource(AppResources.DrawableRes.search_more);
		moreView.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMenuLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initMap() {
		// Runs once: later calls keep the existing map and route search, so the adapter and
		// listener are registered only once.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.map)).getMap();
			aMap.setInfoWindowAdapter(this);
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		}
	}

	private void showDestinationMarker() {
		viewFlipper.setDisplayedChild(0);
		if (destinationLatLng != null) {
			// The marker is draggable, but the info window always shows destinationInfo, so
			// dragging does not change the shown or shared position.
			destinationMarker = aMap.addMarker(new MarkerOptions().position(destinationLatLng)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.poi_item_icon))));
			destinationMarker.setDraggable(true);
			destinationMarker.setTitle(destinationInfo.getName());
			destinationMarker.showInfoWindow();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setLogoPosition(2);
			// Zoom 18 centers closely on the destination; a tap on the title later animates to
			// zoom 17.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLng, 18f));
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods inflate and fill the same layout, so the window looks the same
		// whichever one the map uses.
		View infoContent = getLayoutInflater().inflate(AppResources.LayoutRes.map_sendpoi_info, null);
		fillInfoWindow(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(AppResources.LayoutRes.map_sendpoi_info, null);
		fillInfoWindow(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Content comes from destinationInfo and formatAddress, not from the marker, which is why
	 * showing the window again after geocoding updates the address.
	 */
	public void fillInfoWindow(Marker marker, View view) {
		String title = destinationInfo.getName();
		TextView titleUi = ((TextView) view.findViewById(AppResources.IdRes.map_sendpoi_name));
		TextView addrUi = ((TextView) view.findViewById(AppResources.IdRes.map_sendpoi_addr));
		if (title != null && !title.equalsIgnoreCase("")) {
			titleUi.setText(title);
		} else {
			titleUi.setText(getResources().getString(AppResources.StringRes.map_sendpoi_default_name));
		}

		if (!TextUtils.isEmpty(formatAddress)) {
			addrUi.setText(formatAddress);
		} else {
			addrUi.setText(getResources().getString(AppResources.StringRes.map_sendpoi_default_addr));
		}
		Button navi = (Button) view.findViewById(AppResources.IdRes.map_sendpoi_navi);
		if (showNaviFlag) {
			navi.setOnClickListener(naviClickListener);
		} else {
			navi.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the navigation menu and then opens the app matching the tapped button; the tencent
	 * button is hidden by naviClickListener and has no action here.
	 */
	private View.OnClickListener dismissMenuListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuLayout.setVisibility(View.GONE);
			if (v == autonaviButton) {
				openGaoDeMap();
			} else if (v == baiduButton) {
				openBaiDuMap();
			} else if (v == googleButton) {
				openGoogleMap();
			}
		}
	};

	/**
	 * Built on the thread that creates the activity, the main thread, so geocode and location
	 * callbacks from other threads get to views through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_INFO_WINDOW:
					if (destinationMarker != null) {
						destinationMarker.showInfoWindow();
					}
					break;
				case MSG_LOCATION_UPDATE:
					if (msg.obj != null) {
						AMapLocation location = (AMapLocation) msg.obj;
						currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						// A NaN or zero latitude is treated as no fix, so nothing is geocoded or
						// drawn.
						if (!(Double.isNaN(currentLatLng.latitude) || currentLatLng.latitude == 0.0)) {
							fetchAddress(currentLatLng, 1);
							// The marker and the accuracy circle are created only once. Later
							// updates neither move them nor resize the circle.
							if (currentLocationMarker == null) {
								MarkerOptions mo = new MarkerOptions().position(currentLatLng).icon(
										BitmapDescriptorFactory.fromResource(AppResources.DrawableRes.blue_ball));
								mo.anchor(0.5f, 0.5f);
								currentLocationMarker = aMap.addMarker(mo);
							}


							// accuracy bound
							if (accuracyCircle == null) {
								CircleOptions co = new CircleOptions();
								co.visible(true);
								co.center(currentLatLng);
								// The circle radius is the accuracy reported by the fix that first
								// drew it.
								co.radius(currentLocation.getAccuracy());
								co.fillColor(Color.parseColor("#2500FFFF"));
								co.strokeColor(Color.parseColor("#2EB0DD"));
								co.strokeWidth(2);
								co.visible(true);
								accuracyCircle = aMap.addCircle(co);
							}
						}
					}
					break;
				case MSG_LOCATION_UNAVAILABLE:
					if (noGpsLayout != null) {
						if (!LocationHelper3.isGpsEnabled(MapActivity.this)) {
							// The cannot-locate layout is inflated into noGpsLayout only while it
							// is not already in this state, so repeated messages do not stack
							// copies.
							if (noGpsLayout.getVisibility() != 67108864) {
								LayoutInflater inflater = getLayoutInflater();
								inflater.inflate(AppResources.LayoutRes.common_cant_location, noGpsLayout);
								noGpsLayout.setVisibility(67108864);
								findViewById(AppResources.IdRes.header_right).setVisibility(View.INVISIBLE);
								if (menuLayout != null) {
									menuLayout.setVisibility(View.INVISIBLE);
								}
							}
						} else {
							// Once GPS is on, the overlay views are removed and the header's right
							// button comes back.
							noGpsLayout.removeAllViews();
							noGpsLayout.setVisibility(View.GONE);
							findViewById(AppResources.IdRes.header_right).setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(AppResources.IdRes.header_right).setVisibility(View.VISIBLE);
					}

					break;
				case MSG_RETRY_GEOCODE:
					// Replays fetchAddress with the stored point and mode, which may post another
					// retry.
					fetchAddress((LatLng) msg.obj, msg.arg1);
					break;
				case MSG_LOCATION_FAILED:	//提示定位失败
					if (isResumed) {
						showLocationError();
					} else {
						Toast.makeText(MapActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
			}
			return false;
		}
	});

	private View.OnClickListener naviClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The navigate button fills the menu before it opens. Each external app button shows
			// only if its package is installed, and the third needs its map activity enabled as
			// well.
			naviTargetText.setText(String.format(getResources().getString(AppResources.StringRes.map_sendpoi_navi_target), destinationInfo.getName()));
			autonaviButton.setVisibility(isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_autonavi_pkgname)) ? View.VISIBLE : View.GONE);
			baiduButton.setVisibility(isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_baidu_pkgname)) ? View.VISIBLE : View.GONE);
			tencentButton.setVisibility(View.GONE);
			googleButton.setVisibility(isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_google_pkgname)) && isActivityEnabled(getString(AppResources.StringRes.map_sendpoi_google_pkgname), "com.google.android.maps.MapsActivity") ? View.VISIBLE : View.GONE);
			showRouteButton.setVisibility(View.GONE);
			// The route option needs a known current city equal to the destination's. Example:
			// both geocodes resolve to the same city string, so it is visible. If the current city
			// is still "" or differs, it is hidden.
			if (!TextUtils.isEmpty(cityName)) {
				if (cityName.equals(destinationCityName)) {
					showRouteButton.setVisibility(View.VISIBLE);
				} else {
					showRouteButton.setVisibility(View.GONE);
				}
			} else {
				showRouteButton.setVisibility(View.GONE);
			}
			menuLayout.setVisibility(View.VISIBLE);
		}
	};

	private void openGaoDeMap() {
		// Launching needs a non-null fix with a non-NaN latitude, a nonzero longitude and a
		// resolved streetName. Before the current-position geocode succeeds it only shows the
		// still-locating toast.
		if (currentLocation == null || Double.isNaN(currentLocation.getLatitude()) || currentLocation.getLongitude() == 0.0 || TextUtils.isEmpty(streetName)) {
			Toast.makeText(MapActivity.this, "正在定位当前位置", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_autonavi_pkgname))) {
			try {
				// The route URI carries the start position and streetName and the destination's
				// raw latitude, longitude and name strings. The intent is limited to the installed
				// package.
				String stringUrl = "androidamap://route?sourceApplication=" + getResources().getString(AppResources.StringRes.map_name);
				stringUrl += "&slat=" + currentLocation.getLatitude();
				stringUrl += "&slon=" + currentLocation.getLongitude();
				stringUrl += "&sname=" + streetName;
				stringUrl += "&dlat=" + destinationInfo.getLatitude();
				stringUrl += "&dlon=" + destinationInfo.getLongitude();
				stringUrl += "&dname=" + destinationInfo.getName();
				stringUrl += "&dev=0&m=0&t=2&showType=1";
				Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringUrl));
				intent.setPackage(getResources().getString(AppResources.StringRes.map_sendpoi_autonavi_pkgname));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void openBaiDuMap() {
		if (currentLocation == null || Double.isNaN(currentLocation.getLatitude()) || currentLocation.getLongitude() == 0.0 || TextUtils.isEmpty(streetName)) {
			Toast.makeText(MapActivity.this, "正在定位当前位置", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_baidu_pkgname))) {
			try {
				// An intent: URI holding origin, destination, driving mode, source and coordinate
				// type gcj02, with the target scheme and package in its fragment. Intent.getIntent
				// turns it into the launch intent.
				String stringUrl = "intent://map/direction";
				stringUrl += "?origin=latlng:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "|name:" + streetName;
				stringUrl += "&destination=" + destinationInfo.getName() + "|latlng:" + destinationInfo.getLatitude() + "," + destinationInfo.getLongitude();
				stringUrl += "&mode=driving";
				stringUrl += "&src=" + getResources().getString(AppResources.StringRes.map_company_name) + "|" + getResources().getString(AppResources.StringRes.map_name);
				stringUrl += "&coord_type=gcj02" + "#Intent;scheme=bdapp;package=" + getResources().getString(AppResources.StringRes.map_sendpoi_baidu_pkgname) + ";end";
				Intent intent = Intent.getIntent(stringUrl);
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	private void openGoogleMap() {
		if (currentLocation == null || Double.isNaN(currentLocation.getLatitude()) || currentLocation.getLongitude() == 0.0 || TextUtils.isEmpty(streetName)) {
			Toast.makeText(MapActivity.this, "正在定位当前位置", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isPackageInstalled(getResources().getString(AppResources.StringRes.map_sendpoi_google_pkgname))) {
			// A web directions URL with start and destination coordinates. setClassName sends it
			// straight to the maps activity that naviClickListener checked is enabled.
			String stringUrl = "http://ditu.google.cn/maps?";
			String saddr = "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
			String daddr = "&daddr=" + destinationInfo.getLatitude() + "," + destinationInfo.getLongitude();
			String htl = "&hl=zh&f=d&dirflg=d";
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				android.net.Uri uri = android.net.Uri.parse(stringUrl + saddr + daddr + htl);
				intent.setData(uri);
				intent.addFlags(0);
				final String pkname = "com.google.android.apps.maps";
				intent.setClassName(pkname, "com.google.android.maps.MapsActivity");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the package up in PackageManager; NameNotFoundException means not installed.
	 */
	private boolean isPackageInstalled(String pkName) {
		boolean isInstalled = false;
		try {
			if (null != getPackageManager().getPackageInfo(pkName, 0)) {
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Reads the enabled flag of the named activity; any lookup failure, such as a missing package
	 * or activity, gives false.
	 */
	private boolean isActivityEnabled(String pkName, String activityName) {
		boolean enabled = false;
		try {
			ComponentName compName = new ComponentName(pkName, activityName);
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(compName, 0);
			enabled = activityInfo.enabled;
		} catch (Exception e) {
		}
		return enabled;
	}

	public void drawRoute(LatLng startPoint, LatLng endPoint) {
		// Rejects a null, NaN or zero-latitude start with a please-wait toast; the result comes
		// back in onDriveRouteSearched.
		if (startPoint == null || Double.isNaN(startPoint.latitude) || startPoint.latitude == 0.0) {
			Toast.makeText(MapActivity.this, "正在定位,请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		this.routeStartPoint = startPoint;
		this.routeEndPoint = endPoint;
		FromAndTo fromAndTo = new FromAndTo(new LatLonPoint(startPoint.latitude, startPoint.longitude), new LatLonPoint(endPoint.latitude, endPoint.longitude));
		// Asks for the default driving strategy with no waypoints or avoid areas; the search runs
		// asynchronously on routeSearch.
		DriveRouteQuery query = new DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	private ArrayList<LatLng> routePoints = null;

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only rCode 0 with at least one path is drawn; any other code shows the same route error
		// toast.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Only the first path is used; its points are the saved start point, then every
				// step's polyline points in order, then the saved end point.
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				routePoints = new ArrayList<LatLng>();
				if (routeStartPoint != null) {
					routePoints.add(routeStartPoint);
				}
				List<DriveStep> ds = drivePath.getSteps();
				int step = ds.size();
				for (int i = 0; i < step; i++) {
					List<LatLonPoint> dp = ds.get(i).getPolyline();
					int latSize = dp.size();
					for (int j = 0; j < latSize; j++) {
						LatLonPoint clp = dp.get(j);
						routePoints.add(new LatLng(clp.getLatitude(), clp.getLongitude()));
					}
				}
				if (routeEndPoint != null) {
					routePoints.add(routeEndPoint);
				}
				PolylineOptions lineOptions = new PolylineOptions();
				lineOptions.addAll(routePoints);
				lineOptions.setUseTexture(true);
				lineOptions.color(routeColor);
				lineOptions.width(routeWidth);
				routeLine = aMap.addPolyline(lineOptions);
				// The sentinels give way to the first point, leaving the smallest and largest
				// latitude and longitude. Example: points (30.1, 120.2) and (30.3, 120.0) give the
				// corners (30.1, 120.0) and (30.3, 120.2).
				double minx = 999d, miny = 999d, maxx = -1d, maxy = -1d;
				for (LatLng p : routePoints) {
					if (minx > p.latitude)
						minx = p.latitude;
					if (maxx < p.latitude)
						maxx = p.latitude;
					if (miny > p.longitude)
						miny = p.longitude;
					if (maxy < p.longitude)
						maxy = p.longitude;
				}
				LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(minx, miny)).include(new LatLng(maxx, maxy)).build();
				// Fits the route bounding box into view with 50 pixels of padding.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
			} else {
				Toast.makeText(this, "未找到路线", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, getResources().getString(AppResources.StringRes.map_request_route_error), Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, getResources().getString(AppResources.StringRes.map_request_route_error), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getResources().getString(AppResources.StringRes.map_request_route_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	private void showLocationError() {
		// Skips the dialog while finishing; the message is the GPS error text when GPS is enabled
		// and the general location error text when it is not.
		if (!isFinishing()) {
			String msg = getString(AppResources.StringRes.lbs_location_gps_error);
			if (!LocationHelper3.isGpsEnabled(this)) {
				msg = getString(AppResources.StringRes.lbs_location_error);
			}
			new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(AppResources.StringRes.map_ok), null).show();
		}
	}
}
