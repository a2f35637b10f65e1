package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * Static front end over the TBS tracking library. Page, activity and button helpers prefix the
 * current user id to their arguments and swallow every exception, while the commitEvent overloads
 * pass calls straight through. init sets up the library and uninit ends it. configure stores the
 * event id, on/off flags and sample rate that reportNetworkMetric, shouldSample and the is-methods
 * read. All state is static and unsynchronized.
 */
public final class StatsTracker {

	/**
	 * Event id for network metrics. It is 61002 until configure replaces it, which is the same
	 * literal that UsageReporter.reportPerf sends.
	 */
	private static int networkEventId = 61002;

	/**
	 * Public and writable from outside, unlike the other flags. isTrackingEnabled also requires
	 * errorEnabled.
	 */
	public static boolean trackEnabled = false;

	private static boolean errorEnabled = false;

	private static boolean perfEnabled = false;

	/**
	 * The percentage of shouldSample calls that pass: 100 passes all of them and 0 passes none.
	 */
	private static int sampleRate = 100;

	/**
	 * When null or empty, no user prefix is added to page and activity arguments.
	 */
	private static String userId = null;

	/**
	 * 单击按钮事件.
	 * 
	 * @param buttonName
	 *            按钮名字.
	 */
	public static final void clickButton(String buttonName) {
		try {
			TBS.Page.ctrlClicked(CT.Button, buttonName);
		} catch (Throwable ex) {
		}
	}

	/**
	 * 单击按钮事件,可带参数.
	 * 
	 * @param buttonName
	 *            按钮名字.
	 * @param args
	 *            参数
	 */
	public static final void clickButtonWithArgs(String buttonName,
			String... args) {
		try {
			TBS.Adv.ctrlClicked(CT.Button, buttonName, args);
		} catch (Throwable ex) {
		}
	}

	/**
	 * 设置当前登录用户.
	 * 
	 * @param userId
	 *            用户ID
	 */
	public static void setUserId(String userId) {
		StatsTracker.userId = userId;
	}

	/**
	 * 跟踪进入一个页面.
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public static void enterPage(String pageName) {
		enterPageWithArgs(pageName, null);
	}

	/**
	 * 跟踪进入一个页面,并设置页面参数.
	 * 
	 * @param pageName
	 *            页面名称
	 * @param args
	 *            页面参数
	 */
	public static void enterPageWithArgs(String pageName, String args) {
		try {
			if (TextUtils.isEmpty(userId)) {
				// Without a user id, the caller's args, possibly null, go through unchanged.
				TBS.Adv.enter(pageName, args);
			} else {
				// With userId 42 and args a=1, the sent string is userId=42,a=1; with no args it
				// is just userId=42.
				String argStr = "userId=" + userId;
				if (!TextUtils.isEmpty(args)) {
					argStr += "," + args;
				}
				TBS.Adv.enter(pageName, argStr);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * 跟踪离开一个页面.
	 * 
	 * @param pageName
	 *            页面名称
	 */
	public static void leavePage(String pageName) {
		leavePageWithArgs(pageName, null);
	}

	/**
	 * 跟踪离开一个页面,并设置离开页面时的参数.
	 * 
	 * @param pageName
	 *            页面名称
	 * @param args
	 *            页面参数
	 */
	public static void leavePageWithArgs(String pageName, String args) {
		try {
			if (TextUtils.isEmpty(userId)) {
				TBS.Adv.leave(pageName, args);
			} else {
				String argStr = "userId=" + userId;
				if (!TextUtils.isEmpty(args)) {
					argStr += "," + args;
				}
				TBS.Adv.leave(pageName, argStr);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * 跟踪进入一个Activity.
	 * 
	 * @param activity
	 *            Activity实例.
	 */
	public static void enterActivity(Activity activity) {
		enterActivityWithArgs(activity, null);
	}

	/**
	 * 跟踪进入一个Activity,并设置页面参数.
	 * 
	 * @param activity
	 *            Activity实例.
	 * 
	 * @param args
	 *            页面参数.
	 */
	public static void enterActivityWithArgs(Activity activity, String args) {
		try {
			if (TextUtils.isEmpty(userId)) {
				// The page name is the activity's simple class name, the same name
				// LifecycleTracker filters on.
				TBS.Adv.enter(activity.getClass().getSimpleName(), args);
			} else {
				String argStr = "userId=" + userId;
				if (!TextUtils.isEmpty(args)) {
					argStr += "," + args;
				}
				TBS.Adv.enter(activity.getClass().getSimpleName(), argStr);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * 跟踪离开一个Activity.
	 * 
	 * @param activity
	 *            Activity实例.
	 */
	public static void leaveActivity(Activity activity) {
		leaveActivityWithArgs(activity, null);
	}

	/**
	 * 跟踪离开一个Activity并设置离开页面时的参数.
	 * 
	 * @param activity
	 *            Activity实例.
	 * @param args
	 *            页面参数.
	 */
	public static void leaveActivityWithArgs(Activity activity, String args) {
		try {
			if (TextUtils.isEmpty(userId)) {
				TBS.Adv.leave(activity.getClass().getSimpleName(), args);
			} else {
				String argStr = "userId=" + userId;
				if (!TextUtils.isEmpty(args)) {
					argStr += "," + args;
				}
				TBS.Adv.leave(activity.getClass().getSimpleName(), argStr);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * 上传一个用户自定义的事件.
	 * 
	 * @param eventId
	 *            事件ID
	 * @param arg1
	 *            事件参数1
	 * @param arg2
	 *            事件参数2
	 * @param label
	 *            事件参数3
	 * @param args
	 *            事件参数列表
	 */
	public static void commitEvent(int eventId, Object arg1, Object arg2,
			Object label, String... args) {
		// Unlike the page and button helpers, the commitEvent overloads catch nothing, so a
		// failure inside TBS reaches the caller.
		TBS.Ext.commitEvent(eventId, arg1, arg2, label, args);
	}

	/**
	 * 上传一个用户自定义的事件.
	 * 
	 * @param eventId
	 *            事件ID
	 * @param arg1
	 *            事件参数1
	 * @param arg2
	 *            事件参数2
	 * @param label
	 *            事件参数3
	 */
	public static void commitEvent(int eventId, Object arg1, Object arg2,
			Object label) {
		TBS.Ext.commitEvent(eventId, arg1, arg2, label);
	}

	/**
	 * 上传一个用户自定义的事件.
	 * 
	 * @param eventId
	 *            事件ID
	 * @param arg1
	 *            事件参数1
	 * @param arg2
	 *            事件参数2
	 */
	public static void commitEvent(int eventId, Object arg1, Object arg2) {
		TBS.Ext.commitEvent(eventId, arg1, arg2);
	}

	/**
	 * 上传一个用户自定义的事件.
	 * 
	 * @param eventId
	 *            事件ID
	 * @param arg1
	 *            事件参数1
	 */
	public static void commitEvent(int eventId, Object arg1) {
		TBS.Ext.commitEvent(eventId, arg1);
	}

	/**
	 * 上传一个用户自定义的事件.
	 * 
	 * @param eventId
	 *            事件ID
	 */
	public static void commitEvent(int eventId) {
		TBS.Ext.commitEvent(eventId);
	}

	/**
	 * 上传一个按名字的事件. The same names ("pic_edit", "mobilechat_send_result") are also sent
	 * through clickButtonWithArgs, so a named event is recorded the same way and, like it, never
	 * throws.
	 * 
	 * @param eventName
	 *            事件名字
	 * @param args
	 *            参数
	 */
	public static void commitEvent(String eventName, String... args) {
		clickButtonWithArgs(eventName, args);
	}

	/**
	 * 更新用户帐号.
	 * 
	 * @param userId
	 *            用户帐号.
	 */
	public static void updateUserAccountIfPresent(String userId) {
		try {
			if (!TextUtils.isEmpty(userId)) {
				// A null or empty id is skipped. updateUserAccount below has neither this check
				// nor the catch.
				TBS.updateUserAccount(userId);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Sends at most one event per metric. It needs the metric to report the network as ready, a
	 * passing sample draw and no earlier send. The arguments take the form
	 * wt=time,fu=sent,fd=received, then ,cl=limit,rl=increment when limit is positive, and always
	 * ,ec=cause. With statistics off, only the ec pair is added, so the string begins with its
	 * comma.
	 */
	public static void reportNetworkMetric(NetworkStats utmetric) {
		try {
			if (utmetric.isNetworkReady() && shouldSample()
					&& !utmetric.isEvented()) {
				// The metric is marked before committing, so a throw while building or sending
				// still counts it as sent.
				utmetric.setEvented(true);
				StringBuffer args = new StringBuffer();
				if (utmetric.isStatsEnabled()) {
					args.append("wt").append("=").append(utmetric.getElapsedTime())
							.append(",").append("fu").append("=")
							.append(utmetric.getSentBytes()).append(",")
							.append("fd").append("=")
							.append(utmetric.accumulateReceivedBytes());
					if (utmetric.limit > 0) {
						args.append(",").append("cl").append("=")
								.append(utmetric.limit).append(",").append("rl")
								.append("=").append(utmetric.increment);
					}
				}
				args.append(",").append("ec").append("=")
						.append(utmetric.getErrorCause());
				TBS.Ext.commitEvent(networkEventId, null,
						utmetric.getPath(),
						utmetric.count, args.toString());
			}
		} catch (Throwable e) {
		}
	}

	private static void applyTrackConfig(int eventId, boolean enabled,
			boolean errorEnabled, boolean perfEnabled) {
		StatsTracker.networkEventId = eventId;
		StatsTracker.trackEnabled = enabled;
		StatsTracker.errorEnabled = errorEnabled;
		StatsTracker.perfEnabled = perfEnabled;
	}

	/**
	 * All five values are replaced together. sampleRate is a percentage, so values above 100 act
	 * like 100 and values at or below 0 stop every sample.
	 */
	public static void configure(int eventId, boolean enabled,
			boolean errorEnabled, boolean perfEnabled, int sampleRate) {
		applyTrackConfig(eventId, enabled, errorEnabled, perfEnabled);
		StatsTracker.sampleRate = sampleRate;
	}

	public static boolean isTrackingEnabled() {
		return trackEnabled && errorEnabled;
	}

	public static boolean isPerfEnabled() {
		return perfEnabled;
	}

	public static boolean shouldSample() {
		// Draws a number from 0 to 99. With sampleRate 30, the draws 0 to 29 pass, which is about
		// 30 percent of calls.
		int radom = (int) (Math.random() * 100);
		return radom < sampleRate;
	}

	/**
	 * Sets up TBS in a fixed order that ends with TBS.init: environment, crash handler flags,
	 * debug mode with the crash handler off for non-production builds, then channel and key.
	 * Errors are logged, not rethrown.
	 */
	public static void init(String ttid, Context context,
			boolean isProductionApk, String appKey, String appSecret) {
		try {
			TBS.setEnvironment(context);
			TBS.CrashHandler.disableEffect();
			TBS.CrashHandler.setSubmitToSystemFlag();
			if (!isProductionApk) {
				TBS.turnDebug();
				TBS.CrashHandler.turnOff();
			}
			TBS.setChannel(ttid);
			TBS.setKey(appKey, appSecret);

			TBS.init();
		} catch (Throwable ex) {
			Logger2.debug("BBL", "initUserTrackError--->>", ex);
		}
	}

	public static void uninit() {
		try {
			TBS.uninit();
		} catch (Throwable ex) {
			Logger2.debug("BBL", "initUserTrackError--->>", ex);
		}
	}

	public static void updateUserAccount(String account) {
		TBS.updateUserAccount(account);
	}

	public static void commitPageEvent(String pageName, int eventID, Object arg1,
			Object arg2, Object label, String ... args) {
		
		TBS.Ext.commitEvent(pageName,eventID,arg1,arg2,label,args);
	}
	
	/**
	 * Forwards an empty argument array, not null, to the varargs overload.
	 */
	public static void commitPageEvent(String pageName, int eventID, Object arg1,
			Object arg2, Object label) {
		commitPageEvent(pageName,eventID,arg1,arg2,label,new String[]{});
	}	

}
