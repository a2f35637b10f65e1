/*
 * Forwards each duration event from the STATISTICS artifact to LocalModeImpl as category-8 JSON
 * data. startRecord registers the listener once, and stopRecord unregisters it. eventToJson
 * flattens an event and its sub-events into a single object.
 */
package com.alibaba.doraemon.impl.health.collector;

import android.content.Context;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.impl.statistics.aggregate.DurationEvent;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.statistics.StatisticsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCollector {
    
    public static final int TYPE_STAT_EVENT_INFO = 537997335;
    
    private boolean mIsStart;
    private Context mContext;
    private StatisticsListener mStatListener = new StatisticsListener() {
        @Override
        public void onUserChanged(String uid) {
        }

        @Override
        public void onDurationEvent(DurationEvent durationEvent) {
            // Null events are dropped. User changes are not reported at all.
            if (durationEvent != null) {
                LocalModeImpl.getInstance(mContext).notifyData(8, TYPE_STAT_EVENT_INFO, eventToJson(durationEvent));
            }
        }
    };
    
    public ResponseCollector(Context context) {
        mContext = context;
    }

    public synchronized void startRecord() {
        if (!mIsStart) {
            Statistics statistics =
                    (Statistics)Doraemon.getArtifact("STATISTICS");
            
            statistics.registerStatisticsListener(mStatListener);
            
            mIsStart = true;
        }
    }
    
    public synchronized void stopRecord() {
        // The artifact is looked up again here rather than cached, and the listener is
        // unregistered whether or not recording was started.
        Statistics statistics =
                (Statistics)Doraemon.getArtifact("STATISTICS");
        statistics.unregisterStatisticsListener(mStatListener);
        mIsStart = false;
    }
    
    /**
     * Builds {"name","start","value","subEvents":[...]}. There is one array entry per value in
     * mSubEvents, in that map's iteration order. For example, an event with two sub-events gives a
     * two-element array.
     */
    private JSONObject eventToJson(DurationEvent event) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", event.mEventName);
            jsonObject.put("start", event.mStart);
            jsonObject.put("value", event.mValue);
            JSONArray subEvents = new JSONArray();
            for (DurationEvent.SubEvent entrySubEvent : event.mSubEvents.values()) {
                JSONObject subEvent = new JSONObject();
                // A sub-event that fails to serialize is printed and left out, while the others
                // are still added.
                try {
                    subEvent.put("name", entrySubEvent.name);
                    subEvent.put("start", entrySubEvent.start);
                    subEvent.put("value", entrySubEvent.value);
                    subEvents.put(subEvent);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            jsonObject.put("subEvents", subEvents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
