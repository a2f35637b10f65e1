/*
 * Wraps AMap's LocationManagerProxy to get a location within a deadline. requestLocation registers
 * a listener and schedules a timer task, and whichever runs first reports through
 * LocationCallback. The listener and the timer task lock the helper instance around
 * waitingForLocation, so a fix that clears the flag first stops the timeout from reporting.
 * stopLocation only unregisters the listener; release also cancels the timer, and a later
 * requestLocation creates a fresh one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位辅助类
 */
public class LocationHelper3 {
	/**
	 * 定位回调函数
	 */
	public interface LocationCallback {

		void onTimeout();

		void onLocationSuccess(AMapLocation location);

		void onLocationFailed();

	}

	/**
	 * 检查gps是否开启
	 */
	public static boolean isGpsEnabled(Activity context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Created lazily by requestLocation and reused across calls until release clears it.
	 */
	LocationManagerProxy locationManager;
	ProxyLocationListener locationListener;
	Timer timer = new Timer();
	/**
	 * Delay in milliseconds before the timeout task runs: 15000 is 15 s.
	 */
	int timeoutMillis = 15000;
	/**
	 * Cleared by the first location result or by a failed proxy lookup; the timeout only reports
	 * while it is still true.
	 */
	boolean waitingForLocation = true;

	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Drops references and cancels the timer, so a timeout already scheduled does not run.
	 */
	public void release() {
		locationListener = null;
		locationManager = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	public void requestLocation(Context context, final LocationCallback listenner) {

		if (context == null) {
			throw new IllegalArgumentException(
					"please make suere the context you use is not null");
		}

		// 定位器
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
		}

		// With no proxy available, failure is reported at once and no timer is scheduled.
		if (locationManager == null) {
			listenner.onLocationFailed();
			waitingForLocation = false;
			return;
		}

		// The listener is built once, so it keeps the callback passed on the first call.
		if (locationListener == null) {
			locationListener = new ProxyLocationListener(listenner);
		}

		// timer
		if (timer == null) {
			timer = new Timer();
		}

		// Runs on the Timer's background thread, so onTimeout is called off the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (LocationHelper3.this) {
				if (waitingForLocation) {
					// remove the location listenner
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
					}
					// timeout reached
					if (listenner != null) {
						listenner.onTimeout();
					}
				}
				}
			}
		}, timeoutMillis);

		// Registration comes after the timer is scheduled, so the deadline counts from before
		// updates begin; 2000 and 500 are the minimum time and distance between updates.
		locationManager.requestLocationUpdates("lbs",
				2000, 500, locationListener);

	}

	/**
	 * Adapts AMap listener callbacks to LocationCallback; only the AMapLocation overload acts, and
	 * the platform Location methods are empty.
	 */
	class ProxyLocationListener implements AMapLocationListener {
		LocationCallback callback;

		public ProxyLocationListener(LocationCallback listener) {
			this.callback = listener;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			synchronized (LocationHelper3.this) {
			waitingForLocation = false;
			// A null result is reported as a failure rather than a success.
			if (aMapLocation == null) {
				if (callback != null) {
					callback.onLocationFailed();
				}
			} else {
				if (callback != null) {
					callback.onLocationSuccess(aMapLocation);
				}
			}
			}

		}

	}

}
