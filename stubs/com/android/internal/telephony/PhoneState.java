// Stand-in for com.android.internal.telephony.PhoneState, a hidden class of the phone's system
// image (not in the SDK): tells whether a phone call is going on, from the platform's
// TelephonyManager (the call state it reports to a listener, else its current call state).
package com.android.internal.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneState {

    private static final PhoneState INSTANCE = new PhoneState();

    private Context context;
    private TelephonyManager telephony;
    private volatile int callState = TelephonyManager.CALL_STATE_IDLE;
    private volatile boolean listening;

    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callState = state;
        }
    };

    public static PhoneState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void initITelephony() {
        if (context != null) {
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public void registPhoneStateListener() {
        if (telephony != null && !listening) {
            try {
                telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                listening = true;
            } catch (SecurityException e) {
                listening = false;
            }
        }
    }

    public void unregistPhoneStateListener() {
        if (telephony != null && listening) {
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
            listening = false;
        }
    }

    /** Whether a call is ringing or going on. */
    @SuppressWarnings("deprecation")
    public boolean hasPhoneCall() {
        int state = callState;
        if (!listening && telephony != null) {
            try {
                state = telephony.getCallState();
            } catch (SecurityException e) {
                state = TelephonyManager.CALL_STATE_IDLE;
            }
        }
        return state != TelephonyManager.CALL_STATE_IDLE;
    }
}
