/*
 * Implements the Statistics interface in two parts. The first is an offline duration tracker: it
 * keeps DurationEvent objects in a map keyed by event id or "module:eventId", caps the map at
 * EVENT_MAX_SIZE using a key list in start order, and runs only in debug or gray mode. When an
 * event and all its sub-events are finished, every registered listener receives it and the entry
 * is dropped. The second part forwards metric calls to DoraemonUT or AppMonitor and skips them in
 * debug mode. When the UT package is absent, those calls either throw for one hard-coded host
 * package or log a warning.
 */
package com.alibaba.doraemon.impl.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.aggregate.DurationEvent;
import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.statistics.StatisticsListener;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.Transaction;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.selrovel.protocol.log.BizLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsImpl implements Statistics {

    private static final String TAG                   = "StatisticsImpl";
    public static final int     CASE_TYPE_ACTIVITY    = 1;
    public static final int     CASE_TYPE_FRAGMENT    = 2;
    public static final int     CASE_TYPE_CUSTOM      = 3;
    /**
     * Event id passed to DoraemonUT.commitEvent by the recordStatistics case 771 branch.
     */
    private static final int    CUSTOM_STATISTIC_LOGIN_FAIL = 66301;
    /**
     * Fixed event id under which both commitWarnEvent overloads report through
     * DoraemonUT.commitPerfEvent; the caller's name travels as a field, not as the id.
     */
    private static final int    WARN_EVENT_ID = 66306;
    /**
     * Joins module and event id into one map key: module "chat" and event "open" give "chat:open".
     * The String[] overloads expect keys already in this form, or plain ids.
     */
    private static final String KEY_SEPARATOR = ":";
    /**
     * Read only for the host package name, when deciding whether a missing UT package throws or
     * just warns.
     */
    private Context mContext;
    /**
     * Guarded by its own monitor. ArrayList accepts the same listener twice, and such a listener
     * is then called twice per event.
     */
    private final List<StatisticsListener> mListeners = new ArrayList<>();
    /**
     * Live offline events by key. This map's monitor also guards mEventsList, and listener
     * notification nests mListeners inside it; mDurationEvents then mListeners is the only nesting
     * order the class uses.
     */
    private final Map<String, DurationEvent> mDurationEvents = new HashMap<>();
    /**
     * Keys in start order, used to evict the oldest live event. Removal on completion uses
     * remove(Object), which drops only the first matching entry.
     */
    private final List<String> mEventsList = new ArrayList<>();

    /**
     * Counts list entries, not distinct events. Eviction drops an event without notifying
     * listeners.
     */
    private static final int EVENT_MAX_SIZE = 20;

    public StatisticsImpl(Context context) {
        // DoraemonUT receives the context here, before any init call, so its static context is set
        // as soon as this object exists.
        DoraemonUT.setContext(context);
        mContext = context;
    }

    @Override
    public void initTBS(Application application, String ttid, int mode, String appKey,
                        String appSecret) {
        // Only forwards to DoraemonUT.init. The metric methods below do not check that this ran;
        // they test DoraemonUT.sHasUTPkg instead.
        DoraemonUT.init(application, ttid, mode, appKey, appSecret);
    }

    @Override
    public void uninitTBS() {
        // Forwards to DoraemonUT. Tracked offline events and registered listeners are left as they
        // are.
        DoraemonUT.uninit();
    }

    @Override
    public void setUid(String currentUid) {
        // The uid is stored inside DoraemonUT, and getUid reads it back from there rather than
        // from this object.
        DoraemonUT.setCurrentUserId(currentUid);
    }

    @Override
    public String getUid() {
        return DoraemonUT.getCurrentUserId();
    }

    @Override
    public void startOffLineDurationStatistics(String eventId) {
        // Null or empty ids are ignored without logging.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // Offline timing runs only in debug or gray mode, the opposite of the online methods
        // further down, which skip debug mode and run otherwise.
        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        DurationEvent statEvent = new DurationEvent(eventId);

        synchronized (mDurationEvents) {
            // Restarting an id replaces the earlier DurationEvent without reporting it and appends
            // the key again, so that key takes two places toward the cap.
            mDurationEvents.put(eventId, statEvent);
            mEventsList.add(eventId);
            // With 20 keys listed, a 21st start makes the size 21. Index 0, the earliest start
            // still listed, is then removed from both the list and the map.
            if (mEventsList.size() > EVENT_MAX_SIZE) {
                String tmpEvent = mEventsList.remove(0);
                mDurationEvents.remove(tmpEvent);
            }
        }
    }

    @Override
    public void endOffLineDurationStatistics(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        synchronized (mDurationEvents) {
            // A missing entry means the id was never started, was already reported, was evicted or
            // was removed, and the call does nothing.
            DurationEvent statEvent = mDurationEvents.get(eventId);
            if (statEvent == null) {
                return;
            }

            statEvent.endEvent();
            // Reports only when the event says it is finished and no sub-event is still open.
            // Otherwise the entry stays, so a later sub-event end can report it.
            if (statEvent.mIsFinished && statEvent.mUnFinishedCount == 0) {
                // Listeners run while both monitors are held, so a slow listener delays every
                // other thread's offline calls.
                synchronized (mListeners) {
                    for (StatisticsListener listener : mListeners) {
                        listener.onDurationEvent(statEvent);
                    }
                }

                // Dropping the entry after notification means a second end for the same id finds
                // nothing and cannot report the event twice.
                mDurationEvents.remove(eventId);
                mEventsList.remove(eventId);
            }
        }
    }

    @Override
    public void startOffLineSubDurationStatistics(String parentEventId, String subEventId) {
        if (TextUtils.isEmpty(parentEventId) || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        synchronized (mDurationEvents) {
            // Sub-events attach only to a parent already started under this exact key; a parent
            // started with the module overload is stored under "module:eventId" and is not found
            // by its bare id.
            DurationEvent statEvent = mDurationEvents.get(parentEventId);
            if (statEvent == null) {
                return;
            }
            statEvent.startSubEvent(subEventId);
        }
    }

    @Override
    public void endOffLineSubDurationStatistics(String parentEventId, String subEventId) {
        if (TextUtils.isEmpty(parentEventId) || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        synchronized (mDurationEvents) {
            DurationEvent statEvent = mDurationEvents.get(parentEventId);
            if (statEvent == null) {
                return;
            }
            statEvent.endSubEvent(subEventId);
            // Same completion test as the parent end. If the parent was already ended, closing its
            // last open sub-event triggers the report from here instead.
            if (statEvent.mIsFinished && statEvent.mUnFinishedCount == 0) {
                synchronized (mListeners) {
                    for (StatisticsListener listener : mListeners) {
                        listener.onDurationEvent(statEvent);
                    }
                }

                mDurationEvents.remove(parentEventId);
                mEventsList.remove(parentEventId);
            }
        }
    }

    @Override
    public void startOffLineDurationStatistics(String module, String eventId) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        DurationEvent statEvent = new DurationEvent(module, eventId);
        // Module "feed" and event "load" give the key "feed:load", kept apart from an event
        // started with the one-argument overload as plain "load".
        String key = module + KEY_SEPARATOR + eventId;

        synchronized (mDurationEvents) {
            mDurationEvents.put(key, statEvent);
            mEventsList.add(key);
            if (mEventsList.size() > EVENT_MAX_SIZE) {
                String tmpEvent = mEventsList.remove(0);
                mDurationEvents.remove(tmpEvent);
            }
        }
    }

    @Override
    public void endOffLineDurationStatistics(String module, String eventId) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        // Must be built the same way as in the start overload, or the lookup below misses and the
        // end is silently ignored.
        String key = module + KEY_SEPARATOR + eventId;

        synchronized (mDurationEvents) {
            DurationEvent statEvent = mDurationEvents.get(key);
            if (statEvent == null) {
                return;
            }

            statEvent.endEvent();
            if (statEvent.mIsFinished && statEvent.mUnFinishedCount == 0) {
                synchronized (mListeners) {
                    for (StatisticsListener listener : mListeners) {
                        listener.onDurationEvent(statEvent);
                    }
                }

                mDurationEvents.remove(key);
                mEventsList.remove(key);
            }
        }
    }

    @Override
    public void startOffLineSubDurationStatistics(String module, String parentEventId,
                                                  String subEventId) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(parentEventId) || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        // Parent key composed as in the module start overload; the sub-event id itself is passed
        // on unchanged.
        String key = module + KEY_SEPARATOR + parentEventId;

        synchronized (mDurationEvents) {
            DurationEvent statEvent = mDurationEvents.get(key);
            if (statEvent == null) {
                return;
            }
            statEvent.startSubEvent(subEventId);
        }
    }

    @Override
    public void endOffLineSubDurationStatistics(String module, String parentEventId, String subEventId) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(parentEventId) || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        // Key built the same way as the module start, so only parents started with this module are
        // matched.
        String key = module + KEY_SEPARATOR + parentEventId;

        synchronized (mDurationEvents) {
            DurationEvent statEvent = mDurationEvents.get(key);
            if (statEvent == null) {
                return;
            }
            statEvent.endSubEvent(subEventId);
            if (statEvent.mIsFinished && statEvent.mUnFinishedCount == 0) {
                synchronized (mListeners) {
                    for (StatisticsListener listener : mListeners) {
                        listener.onDurationEvent(statEvent);
                    }
                }

                mDurationEvents.remove(key);
                mEventsList.remove(key);
            }
        }
    }

    @Override
    public void startOffLineSubDurationStatistics(String[] keyArray, String subEventId) {
        // Each element is used as a map key as given, with no module joined on, so callers pass
        // plain ids or already composed "module:eventId" strings.
        if (keyArray == null || keyArray.length == 0 || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        synchronized (mDurationEvents) {
            // Keys with no live event are skipped and the rest still get the sub-event, so one
            // call can mark the same step in several parents at once.
            for (String key : keyArray) {
                DurationEvent statEvent = mDurationEvents.get(key);
                if (statEvent == null) {
                    continue;
                }
                statEvent.startSubEvent(subEventId);
            }
        }
    }

    @Override
    public void endOffLineSubDurationStatistics(String[] keyArray, String subEventId) {
        if (keyArray == null || keyArray.length == 0 || TextUtils.isEmpty(subEventId)) {
            return;
        }

        int envType = Doraemon.getRunningMode();
        if (envType != Doraemon.MODE_DEBUG && envType != Doraemon.MODE_GRAY) {
            return;
        }

        synchronized (mDurationEvents) {
            // Each key is checked and reported on its own; one parent finishing and being removed
            // does not stop the loop over the remaining keys.
            for (String key : keyArray) {
                DurationEvent statEvent = mDurationEvents.get(key);
                if (statEvent == null) {
                    continue;
                }
                statEvent.endSubEvent(subEventId);
                if (statEvent.mIsFinished && statEvent.mUnFinishedCount == 0) {
                    synchronized (mListeners) {
                        for (StatisticsListener listener : mListeners) {
                            listener.onDurationEvent(statEvent);
                        }
                    }

                    mDurationEvents.remove(key);
                    mEventsList.remove(key);
                }
            }
        }
    }

    @Override
    public void removeOffLineDurationStatistics(String key) {
        // Discards an event without notifying listeners. Unlike the other offline methods, this
        // one works in every running mode.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (mDurationEvents) {
            mDurationEvents.remove(key);
            mEventsList.remove(key);
        }
    }

    @Override
    public void startDurationStatistics(String module, String eventId, String value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        // Online duration statistics are skipped in debug mode only; gray and any other mode reach
        // AppMonitor.
        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        // Without the UT package, the call throws RuntimeException when the host package matches
        // the hard-coded name, and otherwise only logs a warning and records nothing. The same
        // guard repeats in each method below that reaches UT.
        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // Timing state for this pair is held by AppMonitor, not by this object, so nothing
            // here ties a begin to its end.
            AppMonitor.Stat.begin(module, eventId, value);
        }
    }

    @Override
    public void endDurationStatistics(String module, String eventId, String value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Stat.end(module, eventId, value);
        }
    }

    @Override
    public void commitCountEvent(String module, String eventId, double value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // Same empty-name, debug-mode and UT-package checks as the duration calls, then a
            // plain forward to the AppMonitor counter.
            AppMonitor.Counter.commit(module, eventId, value);
        }
    }

    @Override
    public void commitCountEvent(String module, String eventId, String arg, double value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // The extra arg is passed through to AppMonitor unchanged and is not checked for
            // emptiness.
            AppMonitor.Counter.commit(module, eventId, arg, value);
        }
    }

    @Override
    public void commitRateSuccess(String module, String eventId) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // The success and fail variants below share the same guards and differ only in which
            // AppMonitor.Alarm call they make.
            AppMonitor.Alarm.commitSuccess(module, eventId);
        }
    }

    @Override
    public void commitRateFail(String module, String eventId, String errorCode, String errorMsg) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Alarm.commitFail(module, eventId, errorCode, errorMsg);
        }
    }

    @Override
    public void commitRateSuccess(String module, String eventId, String value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Alarm.commitSuccess(module, eventId, value);
        }
    }

    @Override
    public void commitRateFail(String module, String eventId, String value, String errorCode, String errorMsg) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Alarm.commitFail(module, eventId, value, errorCode, errorMsg);
        }
    }

    @Override
    public void registerMeasure(String module, String eventId, String measure) {
        // Registration checks neither empty names nor running mode, so it still runs in debug
        // mode, where the commits that use it are skipped.
        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // Wraps the single measure name in a new MeasureSet so it goes through the same
            // AppMonitor.register call as the set-based overload.
            MeasureSet measureSet = MeasureSet.create();
            Measure m = new Measure(measure);
            measureSet.addMeasure(m);
            AppMonitor.register(module, eventId, measureSet);
        }
    }

    @Override
    public void register(String module, String eventId, MeasureSet measureSet) {
        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.register(module, eventId, measureSet);
        }
    }

    @Override
    public void register(String module, String name, MeasureSet measureSet, DimensionSet dimensionSet) {
        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.register(module, name, measureSet, dimensionSet);
        }
    }

    @Override
    public void commit(String module, String name, DimensionValueSet dimensionValueSet, MeasureValueSet measureValueSet) {
        // The three commit overloads differ only in what they pass to AppMonitor.Stat.commit:
        // dimensions with a measure set, dimensions with one value, or a bare value.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Stat.commit(module, name, dimensionValueSet, measureValueSet);
        }
    }

    @Override
    public void commit(String module, String name, DimensionValueSet dimensionValueSet, double value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Stat.commit(module, name, dimensionValueSet, value);
        }
    }

    @Override
    public void commit(String module, String name, double value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            AppMonitor.Stat.commit(module, name, value);
        }
    }

    @Override
    public void commitWarnEvent(String module, String name, String msg, double value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // The caller's name and msg are sent as fields of the fixed WARN_EVENT_ID event,
            // tagged by module.
            DoraemonUT.commitPerfEvent(module, WARN_EVENT_ID, name, msg, value);
        }
    }

    @Override
    public void commitWarnEvent(String module, String name, String msg, double value, String[] args) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name)) {
            return;
        }

        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            return;
        }

        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            // args are passed on as extra fields of the same fixed warn event.
            DoraemonUT.commitPerfEvent(module, WARN_EVENT_ID, name, msg, value, args);
        }
    }

    @Override
    public void commitFaultEvent(int errorCode) {
        // Fault events bypass the mode and UT-package checks: every code is logged at debug level
        // and handed to BizLogger.
        DoraemonLog.d("FaultEvent", "fault event errorCode ====>" + errorCode);
        BizLogger.logErrCode(errorCode);
    }

    @Override
    public void recordStatistics(int eventId, String page, String... args) {
        // Dispatches on the numeric id to one DoraemonUT call. Ids with no case are ignored, and
        // the meaning of page changes from case to case.
        switch (eventId) {
            case 2:
                // For cases 2 and 3, a null or empty args falls back to the one-argument page
                // call; otherwise only args[0] is used.
                if (args != null && args.length > 0) {
                    DoraemonUT.enterPage(page, args[0]);
                } else {
                    DoraemonUT.enterPage(page);
                }
                break;
            case 3:
                if (args != null && args.length > 0) {
                    DoraemonUT.leavePage(page, args[0]);
                } else {
                    DoraemonUT.leavePage(page);
                }
                break;
            case 513:
                // args is handed over whole and unchecked, including when it is null.
                DoraemonUT.ctrlClicked(page, args);
                break;
            case 514:
                int index = 0;
                // Unlike cases 2 and 3, this reads args.length without a null check, so args must
                // be non-null. An empty array gives index 0, and "4" gives 4; non-numeric text
                // makes parseInt throw NumberFormatException.
                if (args.length > 0) {
                    index = Integer.parseInt(args[0]);
                }
                DoraemonUT.itemClicked(page, index);
                break;
            case 769:
                // Here page holds the user account. DoraemonUT is updated even when it is empty,
                // but listeners hear of the change only when it is non-empty.
                DoraemonUT.updateUserAccount(page);
                if (!TextUtils.isEmpty(page)) {
                    synchronized (mListeners) {
                        if (mListeners.size() > 0) {
                            for (StatisticsListener listener : mListeners) {
                                listener.onUserChanged(page);
                            }
                        }
                    }
                }
                break;
            case 770:
                DoraemonUT.userRegister(page);
                break;
            case 771:
                // args must be non-null here as well; without a first element, the event is
                // committed with a null argument.
                if (args.length > 0) {
                    DoraemonUT.commitEvent(CUSTOM_STATISTIC_LOGIN_FAIL, page, args[0]);
                } else {
                    DoraemonUT.commitEvent(CUSTOM_STATISTIC_LOGIN_FAIL, page, (String) null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void uploadStatistics() {
        // Forces DoraemonUT to send what it has buffered. It uses the same UT-package guard as the
        // metric calls but no running-mode check.
        if (!DoraemonUT.sHasUTPkg) {
            if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        } else {
            DoraemonUT.forceUpload();
        }
    }

    @Override
    public AtomStatistics getAtomStatistics() {
        // Each call returns a new object holding its own transaction, so a start and its end must
        // go through the same returned instance.
        return new AtomStatistics() {

            Transaction transaction;

            @Override
            public void startDurationStatistics(String module, String eventId, String value) {
                if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
                    return;
                }

                if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
                    return;
                }

                if (!DoraemonUT.sHasUTPkg) {
                    if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                        throw new RuntimeException("please add UT module !");
                    } else {
                        DoraemonLog.w(TAG, "please add UT module");
                    }
                } else {
                    // Starting again on the same instance replaces the transaction without ending
                    // the previous one.
                    transaction = AppMonitor.Stat.createTransaction(module, eventId);
                    transaction.begin(value);
                }
            }

            @Override
            public void endDurationStatistics(String module, String eventId, String value) {
                if (TextUtils.isEmpty(module) || TextUtils.isEmpty(eventId)) {
                    return;
                }

                if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
                    return;
                }

                if (!DoraemonUT.sHasUTPkg) {
                    if ("com.alibaba.android.rimet".equals(mContext.getPackageName())) {
                        throw new RuntimeException("please add UT module !");
                    } else {
                        DoraemonLog.w(TAG, "please add UT module");
                    }
                } else {
                    // If start never created a transaction (debug mode, missing UT package or
                    // empty names), end does nothing. Module and eventId are only checked for
                    // emptiness, never matched against the transaction.
                    if (transaction != null) {
                        transaction.end(value);
                    }
                }

            }
        };
    }

    @Override
    public void registerStatisticsListener(StatisticsListener listener) {
        synchronized (mListeners) {
            // Listeners added here receive completed offline events and, through recordStatistics
            // case 769, user changes.
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterStatisticsListener(StatisticsListener listener) {
        synchronized (mListeners) {
            // Removes one occurrence only, so a listener registered twice stays registered once.
            mListeners.remove(listener);
        }
    }
}
